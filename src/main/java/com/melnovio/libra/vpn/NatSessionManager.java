package com.melnovio.libra.vpn;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The connections that the tunnel hands to the local relay, keyed by the app's source port.
 */
public class NatSessionManager {
    private static final ConcurrentHashMap<Short, NatSession> sessions = new ConcurrentHashMap<>();

    public static NatSession getSession(short portKey) {
        return sessions.get(portKey);
    }

    /**
     * Replaces any session held under the same port. The host starts as the dotted address, and
     * the service puts the host name in its place when the first data names one.
     */
    public static NatSession createSession(short portKey, int remoteAddress, short remotePort) {
        NatSession session = new NatSession();
        session.remoteAddress = remoteAddress;
        session.remotePort = remotePort;
        session.remoteHost = (remoteAddress >>> 24) + "." + ((remoteAddress >> 16) & 0xFF) + "."
                + ((remoteAddress >> 8) & 0xFF) + "." + (remoteAddress & 0xFF);
        sessions.put(portKey, session);
        return session;
    }

    public static class NatSession {
        public int remoteAddress;
        public short remotePort;
        public String remoteHost;
        public long lastNanoTime;
        public int packetsSent;
        public int bytesSent;
    }
}
