package com.melnovio.libra.vpn.tcpip;

/**
 * A UDP header read and written in place.
 */
public class UdpHeader extends TransportHeader {

    public UdpHeader(byte[] data, int offset) {
        super(data, offset);
    }

    /**
     * Header and data together, in bytes.
     */
    public void setTotalLength(int value) {
        PacketUtils.writeShort(m_Data, m_Offset + 4, (short) value);
    }
}
