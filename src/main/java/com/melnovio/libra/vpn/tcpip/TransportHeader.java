package com.melnovio.libra.vpn.tcpip;

/**
 * What TCP and UDP headers share: the ports, read and written in place; m_Offset is where the
 * header starts in m_Data.
 */
public abstract class TransportHeader {
    public byte[] m_Data;
    public int m_Offset;

    TransportHeader(byte[] data, int offset) {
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
}
