/*
 * Forwards DNS over a real UDP socket: onDnsRequestReceived keeps each query's IP and UDP headers
 * under its DNS id and sends only the DNS payload on, and run() matches each answer to those
 * headers by id. It then rebuilds a packet with addresses and ports swapped and hands it to the
 * service. The pending-headers map is shared between the caller's thread and this one. Stopping
 * goes through interrupt(), which also unblocks the receive.
 */
package com.melnovio.libra.vpn;

import com.melnovio.libra.vpn.dns.DnsPacket;
import com.melnovio.libra.vpn.tcpip.IpHeader;
import com.melnovio.libra.vpn.tcpip.UdpHeader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the apps' DNS queries out of the tunnel to the server that each was sent to, and writes
 * each answer back to the app as if that server had sent it through the tunnel.
 */
public class DnsProxy extends Thread {
    private final LocalVpnService service;
    private final DatagramSocket socket;
    /**
     * The IP and UDP headers of each query waiting for its answer, by DNS id.
     */
    private final ConcurrentHashMap<Short, byte[]> queries = new ConcurrentHashMap<>();

    public DnsProxy(LocalVpnService service) throws SocketException {
        this.service = service;
        socket = new DatagramSocket();
        // Exempts this socket from the tunnel, so forwarded queries do not come back in through
        // it.
        service.protect(socket);
    }

    public void onDnsRequestReceived(IpHeader ipHeader, UdpHeader udpHeader, DnsPacket dnsPacket) {
        try {
            // The 8 is the fixed UDP header size, so a 20-byte IP header keeps 28 bytes.
            int headersLength = ipHeader.getHeaderLength() + 8;
            // A second query with the same id replaces the first one's headers before either is
            // answered.
            queries.put(dnsPacket.header.id, Arrays.copyOfRange(ipHeader.m_Data, ipHeader.m_Offset, ipHeader.m_Offset + headersLength));
            // The int goes out big-endian, so 0x0A080002 becomes 10.8.0.2.
            InetAddress server = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ipHeader.getDestinationIP()).array());
            // The port is masked because the short reads negative above 32767.
            socket.send(new DatagramPacket(ipHeader.m_Data, ipHeader.m_Offset + headersLength,
                    ipHeader.getTotalLength() - headersLength, server, udpHeader.getDestinationPort() & 0xFFFF));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        byte[] answer = new byte[65535];
        while (!isInterrupted()) {
            try {
                DatagramPacket received = new DatagramPacket(answer, answer.length);
                socket.receive(received);
                // Anything under the 12-byte DNS header has no id to match.
                if (received.getLength() < 12) continue;
                // The first two bytes of the answer are its id; unmatched or repeated answers are
                // dropped.
                byte[] headers = queries.remove(ByteBuffer.wrap(answer).getShort());
                if (headers == null) continue;

                // The stored headers come first, then the answer.
                byte[] packet = Arrays.copyOf(headers, headers.length + received.getLength());
                System.arraycopy(answer, 0, packet, headers.length, received.getLength());
                IpHeader ipHeader = new IpHeader(packet, 0);
                UdpHeader udpHeader = new UdpHeader(packet, ipHeader.getHeaderLength());
                int app = ipHeader.getSourceIP();
                short appPort = udpHeader.getSourcePort();
                ipHeader.setSourceIP(ipHeader.getDestinationIP());
                ipHeader.setDestinationIP(app);
                // Lengths are reset because the answer's size differs from the query's; a 20-byte
                // header with a 100-byte answer gives 128 here and 108 for UDP.
                ipHeader.setTotalLength(packet.length);
                udpHeader.setSourcePort(udpHeader.getDestinationPort());
                udpHeader.setDestinationPort(appPort);
                udpHeader.setTotalLength(packet.length - ipHeader.getHeaderLength());
                service.sendUDPPacket(ipHeader, udpHeader);
            } catch (Exception e) {
                // A closed socket means interrupt() ran, so the loop ends instead of spinning on
                // errors.
                if (socket.isClosed()) break;
                e.printStackTrace();
            }
        }
        socket.close();
    }

    /**
     * Closes the socket too, which ends a receive that is waiting.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        socket.close();
    }
}
