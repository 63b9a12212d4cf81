package com.melnovio.libra.vpn.tcpip;

/**
 * A TCP header read and written in place.
 */
public class TcpHeader extends TransportHeader {

    public TcpHeader(byte[] data, int offset) {
        super(data, offset);
    }

    /**
     * In bytes: the data offset field counts 32-bit words.
     */
    public int getHeaderLength() {
        return ((m_Data[m_Offset + 12] & 0xFF) >> 4) * 4;
    }
}
