package com.melnovio.libra;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tunnel device, which the host can't give here: establish() hands the service
 * one end of a local socket pair, and the test reads and writes IP packets at the other end. A
 * socket that the service protects stays off the tunnel anyway.
 */
public final class TunnelDevice {
    /**
     * The test's end of the tunnel, once the service has established it.
     */
    public static volatile SocketChannel appSide;
    /**
     * The apps that the service let into the tunnel, or kept out of it.
     */
    public static final List<String> allowed = new ArrayList<>();
    public static final List<String> disallowed = new ArrayList<>();
    // Held so that the service's end stays open while the service uses it.
    private static SocketChannel deviceSide;

    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        VpnService.Builder builder;

        // The system checks these; the stand-in takes them as they come.
        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) {
            allowed.add(packageName);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) {
            disallowed.add(packageName);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            Path path = Files.createTempDirectory("tun").resolve("socket");
            try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
                server.bind(UnixDomainSocketAddress.of(path));
                SocketChannel app = SocketChannel.open(UnixDomainSocketAddress.of(path));
                SocketChannel device = server.accept();
                Field fd = device.getClass().getDeclaredField("fd");
                fd.setAccessible(true);
                appSide = app;
                deviceSide = device;
                return new ParcelFileDescriptor((FileDescriptor) fd.get(device));
            }
        }
    }

    @Implements(VpnService.class)
    public static class ShadowService extends ShadowVpnService {
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            return true;
        }
    }

    /**
     * Closes the test's end, which ends the service's reads, and forgets the apps.
     */
    public static void reset() {
        try {
            if (appSide != null) appSide.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        appSide = null;
        allowed.clear();
        disallowed.clear();
    }

    /**
     * Writes one packet into the tunnel, as an app would.
     */
    public static void send(byte[] packet) throws Exception {
        appSide.write(ByteBuffer.wrap(packet));
    }

    /**
     * Reads the next packet that the service writes back to the apps.
     */
    public static byte[] receive() throws Exception {
        ByteBuffer header = ByteBuffer.allocate(4);
        while (header.hasRemaining()) appSide.read(header);
        ByteBuffer packet = ByteBuffer.allocate(header.getShort(2) & 0xFFFF);
        packet.put(header.array());
        while (packet.hasRemaining()) appSide.read(packet);
        return packet.array();
    }
}
