package com.melnovio.libra.vpn.tcpip;

import com.melnovio.libra.ptqotd.AppUtils;

public final class PacketUtils {

    /**
     * "10.8.0.2" gives 0x0A080002.
     */
    public static int ipStringToInt(String ip) {
        return (int) AppUtils.ipToLong(ip);
    }

    /**
     * Sets the IP header checksum and the TCP checksum, which covers the pseudo-header.
     */
    public static void ComputeTCPChecksum(IpHeader ipHeader, TcpHeader tcpHeader) {
        computeChecksums(ipHeader, tcpHeader, 16);
    }

    /**
     * Sets the IP header checksum and the UDP checksum, which covers the pseudo-header.
     */
    public static void ComputeUDPChecksum(IpHeader ipHeader, UdpHeader udpHeader) {
        computeChecksums(ipHeader, udpHeader, 6);
    }

    private static void computeChecksums(IpHeader ipHeader, TransportHeader header, int checksumField) {
        byte[] data = ipHeader.m_Data;
        int offset = header.m_Offset;
        writeShort(data, ipHeader.m_Offset + 10, (short) 0);
        writeShort(data, ipHeader.m_Offset + 10, checksum(0, data, ipHeader.m_Offset, ipHeader.getHeaderLength()));

        int length = ipHeader.getDataLength();
        writeShort(data, offset + checksumField, (short) 0);
        long sum = sum(data, ipHeader.m_Offset + 12, 8) + ipHeader.getProtocol() + length;
        short value = checksum(sum, data, offset, length);
        // UDP sends 0 as "no checksum", so a computed 0 goes out as all ones.
        if (value == 0 && ipHeader.getProtocol() == 17) value = (short) 0xFFFF;
        writeShort(data, offset + checksumField, value);
    }

    private static short checksum(long sum, byte[] data, int offset, int length) {
        sum += sum(data, offset, length);
        while ((sum >> 16) > 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (short) ~sum;
    }

    // Adds up 16-bit big-endian words; an odd last byte is padded with zero.
    private static long sum(byte[] data, int offset, int length) {
        long sum = 0;
        for (int i = 0; i < length; i += 2) {
            int high = (data[offset + i] & 0xFF) << 8;
            sum += i + 1 < length ? high | (data[offset + i + 1] & 0xFF) : high;
        }
        return sum;
    }

    static short readShort(byte[] data, int offset) {
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    static int readInt(byte[] data, int offset) {
        return (readShort(data, offset) << 16) | (readShort(data, offset + 2) & 0xFFFF);
    }

    static void writeInt(byte[] data, int offset, int value) {
        writeShort(data, offset, (short) (value >> 16));
        writeShort(data, offset + 2, (short) value);
    }
}
