/*
 * Reads and writes IPv4 fields big-endian, directly in m_Data at m_Offset. Setters change the very
 * packet the caller holds, and no checksum is updated here.
 */
package com.melnovio.libra.vpn.tcpip;

/**
 * An IPv4 header read and written in place in a packet buffer.
 */
public class IpHeader {
    public byte[] m_Data;
    public int m_Offset;

    public IpHeader(byte[] data, int offset) {
        this.m_Data = data;
        this.m_Offset = offset;
    }

    public int getProtocol() {
        return m_Data[m_Offset + 9] & 0xFF;
    }

    /**
     * In bytes: the IHL field counts 32-bit words.
     */
    public int getHeaderLength() {
        return (m_Data[m_Offset] & 0x0F) * 4;
    }

    public int getTotalLength() {
        // Masked to unsigned, so a 40000-byte total does not read back negative.
        return PacketUtils.readShort(m_Data, m_Offset + 2) & 0xFFFF;
    }

    public void setTotalLength(int value) {
        PacketUtils.writeShort(m_Data, m_Offset + 2, (short) value);
    }

    public int getDataLength() {
        // Payload size, so a 60-byte packet with a 20-byte header gives 40.
        return getTotalLength() - getHeaderLength();
    }

    public int getSourceIP() {
        return PacketUtils.readInt(m_Data, m_Offset + 12);
    }

    public void setSourceIP(int value) {
        PacketUtils.writeInt(m_Data, m_Offset + 12, value);
    }

    public int getDestinationIP() {
        return PacketUtils.readInt(m_Data, m_Offset + 16);
    }

    public void setDestinationIP(int value) {
        PacketUtils.writeInt(m_Data, m_Offset + 16, value);
    }
}
