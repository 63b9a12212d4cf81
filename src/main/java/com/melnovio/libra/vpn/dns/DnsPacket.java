package com.melnovio.libra.vpn.dns;

import java.nio.ByteBuffer;

/**
 * A DNS message: its header, checked against the questions that follow it.
 */
public class DnsPacket {
    public Header header;

    public static class Header {
        public short id;
        public short questionCount;
    }

    /**
     * Reads from the buffer's position to its limit, which it leaves as they are. Returns null
     * when the bytes are not a DNS message: shorter than a header, or questions that run past the
     * end.
     */
    public static DnsPacket fromBytes(ByteBuffer buffer) {
        int start = buffer.position();
        int end = buffer.limit();
        if (end - start < 12) return null;
        DnsPacket packet = new DnsPacket();
        packet.header = new Header();
        packet.header.id = buffer.getShort(start);
        packet.header.questionCount = buffer.getShort(start + 4);
        int pos = start + 12;
        for (int i = 0; i < (packet.header.questionCount & 0xFFFF); i++) {
            // A name is a run of labels, each led by its length, ended by a zero length.
            int length;
            while ((length = buffer.get(pos) & 0xFF) != 0) {
                if (length > 63) return null;
                pos += 1 + length;
                if (pos >= end) return null;
            }
            // the zero length, then type and class
            pos += 5;
            if (pos > end) return null;
        }
        return packet;
    }
}
