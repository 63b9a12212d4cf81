/*
 * Checks rules the app's jobs depend on, each against the app's own code. SysConfig must survive
 * storage field by field, and the first run must store one default config. The server list must be
 * grouped and flagged in a set way, and a request for an unknown country's line must report
 * nothing. HostNameParser and DnsPacket are fed valid and malformed input, and the helpers host
 * and clientHello build the HTTP text and TLS bytes for the parser.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.hrmo.VPNProfile;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;
import com.melnovio.libra.vpn.HostNameParser;
import com.melnovio.libra.vpn.dns.DnsPacket;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void configKeepsEveryFieldThroughStorage() throws Exception {
        // The first call stores the default config, so the next one reads it back from storage.
        DbUtils.getConfig();
        // As stored: text fields come back empty rather than absent.
        JSONObject all = DbUtils.getConfig().toJson();
        // 59 keys, each present, including the text fields that are empty.
        assertEquals(59, all.length());
        // Fields held as long; they get values above the int range, so a field cut down to int in
        // storage would change.
        List<String> longs = Arrays.asList("pnihtb", "xnjns", "ltswwp", "qxz", "wh", "gc", "expireTime");
        int i = 1;
        for (Iterator<String> keys = all.keys(); keys.hasNext(); i++) {
            String key = keys.next();
            Object value = all.get(key);
            // Gives each key its own value by position: strings become "v" plus the index, long
            // fields 3,000,000,000 times the index (21,000,000,000 for the seventh key), and the
            // rest the index itself, so two fields swapped in storage would show.
            all.put(key, value instanceof String ? "v" + i : longs.contains(key) ? 3_000_000_000L * i : i);
        }
        DbUtils.updateSystemConfig(new SysConfig().parser(all.toString()));
        // Compared as strings, so the key order must come back the same as well as the values.
        assertEquals(all.toString(), DbUtils.getConfig().toJson().toString());
    }

    @Test
    public void firstRunStoresADefaultConfigOnce() throws Exception {
        SysConfig config = DbUtils.getConfig();
        // A random UUID in lowercase hex, in the 8-4-4-4-12 form.
        assertTrue(config.getUid().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(1, config.getAdGroup());
        assertEquals(1, config.toJson().getInt("enabled"));
        String[] apps = config.getSelectedApps().split(",");
        assertEquals(18, apps.length);
        assertEquals("com.android.chrome", apps[0]);
        assertEquals("com.vivo.browser", apps[17]);
        // The same uid on a second read: the default is stored once, not made again.
        assertEquals(config.getUid(), DbUtils.getConfig().getUid());
    }

    @Test
    public void linesAreGroupedWithTheFirstFiveFlaggedAndEmptyGroupsDropped() throws Exception {
        StringBuilder us = new StringBuilder();
        // Seven US lines with ports 1000 to 1006.
        for (int line = 0; line < 7; line++) us.append(line > 0 ? "," : "").append("{\"country_code\":\"US\",\"socks5\":\"").append(1000 + line).append("\"}");
        // FR has no lines, and JP's one line has only a country code.
        Files.writeString(host.data.resolve("servers.json"), "{\"US\":[" + us + "],\"FR\":[],\"JP\":[{\"country_code\":\"JP\"}]}");
        List<LinkedHashMap<String, List<VPNProfile>>> groups = new ArrayList<>();
        VPNUtils.loadVPNDatas(RuntimeEnvironment.getApplication(), groups::add);
        // The callback comes later, so the looper is run until the map arrives.
        Host.runUntil(() -> !groups.isEmpty());

        LinkedHashMap<String, List<VPNProfile>> map = groups.get(0);
        // FR is dropped as empty, and the file's order is kept.
        assertEquals(Arrays.asList("US", "JP"), new ArrayList<>(map.keySet()));
        for (int line = 0; line < 7; line++) {
            assertEquals(line < 5, map.get("US").get(line).isAd());
            assertEquals(String.valueOf(1000 + line), map.get("US").get(line).getSocks5());
        }
        // A lone line is among the first five, so it is flagged too.
        assertTrue(map.get("JP").get(0).isAd());
    }

    @Test
    public void aLineForAnUnknownCountryCallsNothing() throws Exception {
        List<VPNProfile> unknown = new ArrayList<>();
        List<VPNProfile> known = new ArrayList<>();
        VPNUtils.loadIPDatas(RuntimeEnvironment.getApplication(), "ZZ", "uid", unknown::add);
        VPNUtils.loadIPDatas(RuntimeEnvironment.getApplication(), "GB", "uid", known::add);
        // GB's line comes from the copied base servers data.
        Host.runUntil(() -> !known.isEmpty());
        // 25 more rounds after GB's answer give the ZZ request time to call back if it were going
        // to.
        for (int round = 0; round < 25; round++) Host.runUntil(() -> true);
        assertEquals("GB", known.get(0).getCountry_code());
        assertEquals("1080", known.get(0).getSocks5());
        assertTrue(unknown.isEmpty());
    }

    @Test
    public void hostIsFoundInHttpAndTlsOnly() {
        // The header name is matched without regard to case, and the port after the colon is
        // dropped.
        assertEquals("example.com", host("GET / HTTP/1.1\r\nUser-Agent: x\r\nhost: example.com:8080\r\n\r\n"));
        assertEquals("10.0.0.1", host("POST /a HTTP/1.0\r\nHost: 10.0.0.1\r\n\r\n"));
        // A Host line after the blank line belongs to the body, so no host is found.
        assertNull(host("GET / HTTP/1.1\r\nAccept: */*\r\n\r\nHost: late.example\r\n"));
        // Text that is neither an HTTP request nor a TLS record yields null.
        assertNull(host("SSH-2.0-OpenSSH_9.2\r\n"));
        byte[] hello = clientHello("secure.example");
        assertEquals("secure.example", HostNameParser.parseHost(hello, 0, hello.length));
        byte[] noName = clientHello(null);
        assertNull(HostNameParser.parseHost(noName, 0, noName.length));
        // The hello is 79 bytes; cut at 60, it ends inside the server_name extension's header,
        // before the name.
        assertNull(HostNameParser.parseHost(hello, 0, 60));
    }

    @Test
    public void dnsPacketRejectsWhatIsNotAMessage() {
        byte[] query = ByteBuffer.allocate(29).putShort((short) 0x2b2b).putShort((short) 0x0100).putShort((short) 1)
                .put(new byte[6]).put(new byte[]{3, 'w', 'w', 'w', 3, 'c', 'o', 'm', 0}).putInt(0x00010001).array();
        DnsPacket packet = DnsPacket.fromBytes(ByteBuffer.wrap(query));
        assertEquals(0x2b2b, packet.header.id);
        assertEquals(1, packet.header.questionCount);
        // 11 bytes is shorter than the 12-byte header.
        assertNull(DnsPacket.fromBytes(ByteBuffer.wrap(new byte[11])));
        // 24 bytes ends one byte before the question's class is complete.
        assertNull(DnsPacket.fromBytes(ByteBuffer.wrap(Arrays.copyOf(query, 24))));
        byte[] longLabel = query.clone();
        // The first label's length byte is set to 64, above the 63 that a DNS label may hold.
        longLabel[12] = 64;
        assertNull(DnsPacket.fromBytes(ByteBuffer.wrap(longLabel)));
        assertNull(DnsPacket.fromBytes(ByteBuffer.wrap("GET / HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII))));
    }

    static String host(String request) {
        byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
        // Parses the whole request, from offset 0 to its end.
        return HostNameParser.parseHost(bytes, 0, bytes.length);
    }

    // A TLS record with a ClientHello, with a server_name extension when a name is given.
    static byte[] clientHello(String name) {
        // An empty extension comes first, so the parser must step over one extension before it
        // reaches server_name.
        ByteArrayOutputStream extensions = new ByteArrayOutputStream();
        extensions.writeBytes(new byte[]{0x00, 0x17, 0, 0});
        if (name != null) {
            byte[] host = name.getBytes(StandardCharsets.US_ASCII);
            // The server_name extension is type 0, extension length 5 + n, list length 3 + n, name
            // type 0 for a host name, name length n, then the n name bytes; a 14-byte name gives
            // 23 bytes.
            extensions.writeBytes(ByteBuffer.allocate(9 + host.length).putShort((short) 0).putShort((short) (5 + host.length))
                    .putShort((short) (3 + host.length)).put((byte) 0).putShort((short) host.length).put(host).array());
        }
        byte[] ext = extensions.toByteArray();
        // The ClientHello body holds the version, a 32-byte random, an empty session id, one
        // cipher suite, one compression method and the extensions: 43 bytes plus the extensions.
        ByteBuffer body = ByteBuffer.allocate(2 + 32 + 1 + 4 + 2 + 2 + ext.length).putShort((short) 0x0303).put(new byte[32])
                .put((byte) 0).putShort((short) 2).putShort((short) 0x002f).put((byte) 1).put((byte) 0)
                .putShort((short) ext.length).put(ext);
        int length = body.capacity();
        // Wrapped in a handshake record (type 0x16) and a ClientHello handshake header (type 1)
        // with a 3-byte length, 9 header bytes in all.
        return ByteBuffer.allocate(9 + length).put((byte) 0x16).putShort((short) 0x0301).putShort((short) (4 + length))
                .put((byte) 1).put((byte) 0).putShort((short) length).put(body.array()).array();
    }
}
