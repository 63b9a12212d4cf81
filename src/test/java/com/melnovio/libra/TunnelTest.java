/*
 * Runs packets through the VPN service's tunnel. setUp saves a line that points the SOCKS relay at
 * Backend's port and credentials, starts LocalVpnService and waits until TunnelDevice holds the
 * test's end of the tunnel. Tests write hand-built IPv4 packets with TunnelDevice.send and read
 * what the service writes back with receive, checking addresses, ports and checksums at fixed
 * offsets after a 20-byte IP header. The TCP test then connects a real socket to the port the
 * service rewrote the SYN to. The DNS test answers the forwarded query from a socket on 127.0.0.2.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.vpn.LocalVpnService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import backend.Backend;

/**
 * The tunnel, through the service's own packet code: the test stands in for the apps and the
 * kernel at the tunnel's far end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunnelDevice.ShadowBuilder.class, TunnelDevice.ShadowService.class})
public class TunnelTest {
    @Rule
    public final Host host = new Host();

    // Used as the apps' address in every packet the test sends and expects back.
    static final byte[] TUN = {10, 8, 0, 2};
    static final byte[] LOOPBACK = {127, 0, 0, 1};

    @Before
    public void setUp() throws Exception {
        SysConfig config = DbUtils.getConfig();
        config.setLineName("US-Line 1");
        config.setSocks5(String.valueOf(Backend.SOCKS_PORT));
        config.setUsername(Backend.SOCKS_USER);
        config.setPassword(Backend.SOCKS_PASSWORD);
        config.setProxyAddress("127.0.0.1");
        // The line expires an hour (3600000 ms) from now.
        config.setExpireTime(System.currentTimeMillis() + 3600000);
        DbUtils.updateSystemConfig(config);
        LocalVpnService.start(RuntimeEnvironment.getApplication());
        Host.runUntil(() -> Host.service.isRunning() && TunnelDevice.appSide != null);
    }

    @Test
    public void tcpConnectionReachesPageThroughRelayAndExit() throws Exception {
        // The service is expected to keep only its own package out of the tunnel, through
        // addDisallowedApplication.
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getPackageName()), TunnelDevice.disallowed);
        try (Socket app = new Socket()) {
            // Binding first fixes a real local port, so the SYN below carries the same source port
            // that this socket later connects from.
            app.bind(new InetSocketAddress("127.0.0.1", 0));
            int appPort = app.getLocalPort();
            // The app's SYN to 127.0.0.1:80 comes back addressed to the relay, from the remote host.
            TunnelDevice.send(tcp(TUN, appPort, LOOPBACK, 80, 0x02, ""));
            byte[] toRelay = TunnelDevice.receive();
            assertValid(toRelay);
            assertArrayEquals(LOOPBACK, Arrays.copyOfRange(toRelay, 12, 16));
            assertArrayEquals(TUN, Arrays.copyOfRange(toRelay, 16, 20));
            assertEquals(appPort, port(toRelay, 20));
            int relayPort = port(toRelay, 22);

            // The relay's answer goes back to the app as if from 127.0.0.1:80.
            TunnelDevice.send(tcp(TUN, relayPort, LOOPBACK, appPort, 0x12, ""));
            byte[] toApp = TunnelDevice.receive();
            assertValid(toApp);
            assertArrayEquals(LOOPBACK, Arrays.copyOfRange(toApp, 12, 16));
            assertArrayEquals(TUN, Arrays.copyOfRange(toApp, 16, 20));
            assertEquals(80, port(toApp, 20));
            assertEquals(appPort, port(toApp, 22));

            // The first data names the host; then the kernel's part: the app's connection reaches the relay.
            String request = "GET /page.html HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n";
            // Flags 0x18 are PSH and ACK, with the request as payload.
            TunnelDevice.send(tcp(TUN, appPort, LOOPBACK, 80, 0x18, request));
            assertValid(TunnelDevice.receive());
            app.connect(new InetSocketAddress("127.0.0.1", relayPort));
            app.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
            // readUntil stops at Backend.PAGE or at end of stream, so the status line is checked
            // on whatever arrived by then.
            assertTrue(readUntil(app, Backend.PAGE).contains("200 OK"));
            // The page's server hangs up after it, and so does the relay.
            assertEquals(-1, app.getInputStream().read());
        }
    }

    @Test
    public void relayWithRefusedLoginCarriesNothing() throws Exception {
        SysConfig config = DbUtils.getConfig();
        config.setPassword("wrong");
        // Only the password changes, so the relay is reached but its login is expected to be
        // refused.
        DbUtils.updateSystemConfig(config);
        try (Socket app = new Socket()) {
            app.bind(new InetSocketAddress("127.0.0.1", 0));
            TunnelDevice.send(tcp(TUN, app.getLocalPort(), LOOPBACK, 80, 0x02, ""));
            int relayPort = port(TunnelDevice.receive(), 22);
            app.connect(new InetSocketAddress("127.0.0.1", relayPort));
            app.getOutputStream().write("GET /page.html HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // A relay that stays silent raises SocketTimeoutException after 10 s, which is not a
            // SocketException, so the catch below does not swallow it and the test fails.
            app.setSoTimeout(10000);
            try {
                assertEquals(-1, app.getInputStream().read());
            } catch (SocketException reset) {
                // hung up with the request unread
            }
        }
    }

    @Test
    public void restartWhileTheOldTunnelIsStillBeingReadKeepsTheNewSession() throws Exception {
        // Kept so the wait below can tell the new tunnel from the old one by identity.
        SocketChannel oldTunnel = TunnelDevice.appSide;
        LocalVpnService.stop(RuntimeEnvironment.getApplication());
        LocalVpnService.start(RuntimeEnvironment.getApplication());
        Host.runUntil(() -> Host.service.isRunning() && TunnelDevice.appSide != oldTunnel);
        // Only now does the old thread's read end.
        oldTunnel.close();
        // The pause lets the old read end before the service is checked again.
        Thread.sleep(1000);
        assertTrue(Host.service.isRunning());
        // Any valid packet back shows the new tunnel is being read.
        TunnelDevice.send(tcp(TUN, 40001, LOOPBACK, 80, 0x02, ""));
        assertValid(TunnelDevice.receive());
    }

    @Test
    public void dnsQueryIsAnsweredThroughTheProxy() throws Exception {
        byte[] dnsServer = {127, 0, 0, 2};
        try (DatagramSocket answerer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 53))) {
            byte[] query = ByteBuffer.allocate(29).putShort((short) 0x1234).putShort((short) 0x0100).putShort((short) 1)
                    .put(new byte[6]).put(new byte[]{3, 'w', 'w', 'w', 3, 'c', 'o', 'm', 0}).putShort((short) 1).putShort((short) 1).array();
            TunnelDevice.send(udp(TUN, 40000, dnsServer, 53, query));

            DatagramPacket received = new DatagramPacket(new byte[512], 512);
            answerer.setSoTimeout(10000);
            answerer.receive(received);
            // The query's bytes must reach the answerer unchanged.
            assertArrayEquals(query, Arrays.copyOf(received.getData(), received.getLength()));
            byte[] answer = query.clone();
            // 0x8180 sets the response bit and keeps recursion desired with recursion available,
            // turning the query into an answer with the same id.
            answer[2] = (byte) 0x81;
            answer[3] = (byte) 0x80;
            answerer.send(new DatagramPacket(answer, answer.length, received.getSocketAddress()));

            byte[] reply = TunnelDevice.receive();
            assertValid(reply);
            assertArrayEquals(dnsServer, Arrays.copyOfRange(reply, 12, 16));
            assertArrayEquals(TUN, Arrays.copyOfRange(reply, 16, 20));
            assertEquals(53, port(reply, 20));
            assertEquals(40000, port(reply, 22));
            // The UDP payload starts at 28, after the 20-byte IP and 8-byte UDP headers.
            assertArrayEquals(answer, Arrays.copyOfRange(reply, 28, reply.length));
        }
    }

    // Builds a 20-byte TCP header. The sequence is 1000 and the acknowledgement is 0 for a bare
    // SYN (0x02), 2000 otherwise. The data offset is 5 words (0x50) and the window 65535, with a
    // zero checksum and urgent pointer.
    static byte[] tcp(byte[] source, int sourcePort, byte[] destination, int destinationPort, int flags, String data) {
        byte[] payload = data.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer segment = ByteBuffer.allocate(20 + payload.length).putShort((short) sourcePort).putShort((short) destinationPort)
                .putInt(1000).putInt(flags == 0x02 ? 0 : 2000).put((byte) 0x50).put((byte) flags).putShort((short) 65535)
                .putInt(0).put(payload);
        return ip(6, source, destination, segment.array());
    }

    // The UDP length field counts the 8-byte header plus the payload; a checksum of 0 means none
    // in IPv4.
    static byte[] udp(byte[] source, int sourcePort, byte[] destination, int destinationPort, byte[] payload) {
        ByteBuffer datagram = ByteBuffer.allocate(8 + payload.length).putShort((short) sourcePort)
                .putShort((short) destinationPort).putShort((short) (8 + payload.length)).putShort((short) 0).put(payload);
        return ip(17, source, destination, datagram.array());
    }

    // 0x45 is version 4 with a 5-word header, and 0x40000000 sets don't-fragment with id and
    // offset 0. TTL is 64 and the header checksum is left 0; assertValid is applied only to
    // packets the service writes.
    static byte[] ip(int protocol, byte[] source, byte[] destination, byte[] data) {
        return ByteBuffer.allocate(20 + data.length).put((byte) 0x45).put((byte) 0).putShort((short) (20 + data.length))
                .putInt(0x40000000).put((byte) 64).put((byte) protocol).putShort((short) 0).put(source).put(destination)
                .put(data).array();
    }

    // Reads a big-endian 16-bit value; bytes 0x00 0x50 give 80.
    static int port(byte[] packet, int offset) {
        return ((packet[offset] & 0xFF) << 8) | (packet[offset + 1] & 0xFF);
    }

    /**
     * Both the IP header and the TCP or UDP checksum over its pseudo-header add up right.
     */
    static void assertValid(byte[] packet) {
        // A header holding its correct checksum sums to 0xFFFF in ones' complement.
        assertEquals(0xFFFF, sum(0, packet, 0, 20));
        int length = packet.length - 20;
        // The pseudo-header adds both addresses, the protocol byte at 9 and the segment length,
        // taken as everything past a 20-byte IP header.
        long pseudo = sum(0, packet, 12, 8) + (packet[9] & 0xFF) + length;
        assertEquals(0xFFFF, sum(pseudo, packet, 20, length));
    }

    // Adds 16-bit big-endian words onto sum, padding an odd last byte with zero, then folds
    // carries back in. For example, 0xFFFF plus 0x0001 is 0x10000, which folds to 0x0001.
    static long sum(long sum, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i += 2) {
            sum += ((data[offset + i] & 0xFF) << 8) | (i + 1 < length ? data[offset + i + 1] & 0xFF : 0);
        }
        while ((sum >> 16) > 0) sum = (sum & 0xFFFF) + (sum >> 16);
        return sum;
    }

    static String readUntil(Socket socket, String end) throws Exception {
        socket.setSoTimeout(10000);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while (!got.toString(StandardCharsets.UTF_8).contains(end) && (n = in.read(buffer)) > 0) got.write(buffer, 0, n);
        return got.toString(StandardCharsets.UTF_8);
    }
}
