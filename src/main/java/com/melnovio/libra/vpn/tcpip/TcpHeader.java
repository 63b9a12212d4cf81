package com.melnovio.libra.vpn.tcpip;

/**
 * A TCP header read and written in place; m_Offset is where it starts in m_Data.
 */
public class TcpHeader {
    public byte[] m_Data;
    public int m_Offset;

    public TcpHeader(byte[] data, int offset) {
        this.m_Data = data;
        this.m_Offset = offset;
    }

    public short getSourcePort() {
        return PacketUtils.readShort(m_Data, m_Offset);
    }

    public void setSourcePort(short value) {
        PacketUtils.writeShort(m_Data, m_Offset, value);
    }

    public short getDestinationPort() {
        return PacketUtils.readShort(m_Data, m_Offset + 2);
    }

    public void setDestinationPort(short value) {
        PacketUtils.writeShort(m_Data, m_Offset + 2, value);
    }

    /**
     * In bytes: the data offset field counts 32-bit words.
     */
    public int getHeaderLength() {
        return ((m_Data[m_Offset + 12] & 0xFF) >> 4) * 4;
    }
}
