package com.melnovio.libra.vpn.tcpip;

/**
 * A UDP header read and written in place; m_Offset is where it starts in m_Data.
 */
public class UdpHeader {
    public byte[] m_Data;
    public int m_Offset;

    public UdpHeader(byte[] data, int offset) {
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
     * Header and data together, in bytes.
     */
    public void setTotalLength(int value) {
        PacketUtils.writeShort(m_Data, m_Offset + 4, (short) value);
    }
}
