package com.melnovio.libra.vpn;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Finds the host that the first data of a connection names: the Host header of an HTTP request,
 * or the server name of a TLS ClientHello.
 */
public class HostNameParser {
    private static final String[] HTTP_METHODS = {"GET ", "POST ", "HEAD ", "PUT ", "DELETE ", "OPTIONS ", "PATCH ", "CONNECT ", "TRACE "};

    /**
     * Returns null for anything else, or when the host is not found in the given bytes.
     */
    public static String parseHost(byte[] buffer, int offset, int count) {
        try {
            if (count > 5 && buffer[offset] == 0x16 && buffer[offset + 1] == 0x03) {
                return parseServerName(buffer, offset, offset + count);
            }
            String text = new String(buffer, offset, count, StandardCharsets.ISO_8859_1);
            for (String method : HTTP_METHODS) {
                if (text.startsWith(method)) {
                    return parseHostHeader(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String parseHostHeader(String request) {
        for (String line : request.split("\r\n")) {
            if (line.isEmpty()) break;
            if (line.toLowerCase(Locale.ROOT).startsWith("host:")) {
                String host = line.substring(5).trim();
                int colon = host.lastIndexOf(':');
                // "example.com:8080" gives "example.com"; a bare IPv6 address keeps its colons.
                if (colon > 0 && host.indexOf(':') == colon) host = host.substring(0, colon);
                return host;
            }
        }
        return null;
    }

    // TLS record header (5 bytes), then the ClientHello: type, length (3), version (2), random (32),
    // session id, cipher suites, compression methods, extensions.
    private static String parseServerName(byte[] data, int offset, int end) {
        int pos = offset + 5;
        if (pos >= end || data[pos] != 0x01) return null;
        pos += 4 + 2 + 32;
        pos += 1 + (data[pos] & 0xFF);
        pos += 2 + readUnsignedShort(data, pos);
        pos += 1 + (data[pos] & 0xFF);
        int extensionsEnd = Math.min(end, pos + 2 + readUnsignedShort(data, pos));
        pos += 2;
        while (pos + 4 <= extensionsEnd) {
            int type = readUnsignedShort(data, pos);
            int length = readUnsignedShort(data, pos + 2);
            pos += 4;
            // server_name: list length (2), name type (1, 0 = host name), name length (2), name
            if (type == 0 && pos + 5 <= extensionsEnd && data[pos + 2] == 0) {
                int nameLength = readUnsignedShort(data, pos + 3);
                if (pos + 5 + nameLength > extensionsEnd) return null;
                return new String(data, pos + 5, nameLength, StandardCharsets.US_ASCII);
            }
            pos += length;
        }
        return null;
    }

    private static int readUnsignedShort(byte[] data, int pos) {
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }
}
