/*
 * Runs a VPN that pulls all device traffic into a tun interface, sends every TCP flow to a local
 * SOCKS5 forwarding server by rewriting addresses and ports, and hands DNS queries on UDP port 53
 * to a DNS proxy. The static start and stop helpers send intents, and onStartCommand turns these
 * into mStart or kill. mStart starts the proxy and DNS threads, then a worker thread builds the
 * interface and reads packets into one shared buffer. The IP, TCP, UDP and DNS views all point
 * into that same buffer. NAT sessions are keyed by the app's source port and link each outgoing
 * packet to its reply. A one-second timer stops the service once the stored expiry time has
 * passed, and registered listeners are told when the running state changes.
 */
package com.melnovio.libra.vpn;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.melnovio.libra.IConstant;
import com.melnovio.libra.R;
import com.melnovio.libra.vpn.dns.DnsPacket;
import com.melnovio.libra.vpn.tcpip.UdpHeader;
import com.melnovio.libra.vpn.tcpip.PacketUtils;
import com.melnovio.libra.vpn.tcpip.TcpHeader;
import com.melnovio.libra.vpn.tcpip.IpHeader;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalVpnService extends VpnService {
    /**
     * Address of the tun interface: app packets carry it as their source, and every rewritten
     * packet is sent back to it, so redirected connections reach the local proxy.
     */
    private static final String LOCAL_PROXY = "10.8.0.2";
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that first
     * loads this class; the expiry timer runs there.
     */
    private static final Handler HANDLER = new Handler();
    private static final String ACTION_START = "start";
    private static final String ACTION_STOP = "stop";
    /**
     * Copy-on-write, so onStatusChanged can loop over the listeners while other threads add or
     * remove them.
     */
    private static List<onStatusChangedListener> statusChangedListeners = new CopyOnWriteArrayList<onStatusChangedListener>();
    private ParcelFileDescriptor mInterface = null;
    private Thread vpnThread;
    private VpnService.Builder builder;
    private ByteBuffer dnsBuffer;
    private FileOutputStream vpnout;


    private int localAddress;
    /**
     * One buffer of 20000 bytes, reused for every read; header views wrap it, so a packet's
     * contents are valid only until the next read.
     */
    private byte[] packet;
    private IpHeader ipHeader;
    private TcpHeader tcpHeader;
    private UdpHeader udpHeader;

    private Socks5ProxyServer proxy;
    private DnsProxy dnsProxy;

    public boolean isRunning() {
        return mInterface != null && vpnThread != null && !vpnThread.isInterrupted();
    }

    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, LocalVpnService.class);
            intent.setAction(ACTION_START);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, LocalVpnService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    /**
     * 构建vpn隧道
     */
    private final void buildPFD() {
        try {
            builder = new VpnService.Builder();
            builder.setSession(getString(R.string.app_name));
            // Matches the size of the packet buffer, so a single read can hold any packet the
            // interface delivers.
            builder.setMtu(20000);
            /**
             * 分配VPN接口的IPv4和IPv6地址
             */
            builder.addAddress(LOCAL_PROXY, 32);
            builder.addAddress("10.1.10.1", 32);
            builder.addAddress("fd00:1:fd00:1:fd00:1:fd00:1", 128);
            /**
             *
             * 通过VPN网络路由路由数据包
             * 路由控制哪一个地址前缀请求传递到VPN
             */
            builder.addRoute("0.0.0.0", 0);
            builder.addRoute("0:0:0:0:0:0:0:0", 0);

            // These servers fall inside the catch-all routes below, so their queries come back
            // through the tun as UDP to port 53.
            for (String eachDns : AppUtils.getDefaultDns()) {
                builder.addDnsServer(eachDns);
            }
            SysConfig config = DbUtils.getConfig();
            List<String> proxyApps = AppUtils.jsonArray2List(config.getProxy_pgname());
            //模式为0时只排除本应用
            if (config.getProxyMode() == 0) {
                builder.addDisallowedApplication(getPackageName());
            } else {
                // In the other mode with an empty app list, no allow or deny rule is set, so every
                // app, this one included, uses the VPN.
                if (proxyApps.size() > 0) {
                    //只让用户指定的应用走代理
                    builder.addAllowedApplication(getPackageName());
                    for (int i = 0; i < proxyApps.size(); i++) {
                        builder.addAllowedApplication(proxyApps.get(i));
                    }
                }
            }
            // Returns null when the user has not granted VPN permission; an exception also leaves
            // mInterface null, and the worker then calls kill.
            mInterface = builder.establish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing if a session is already running; otherwise sets up the shared buffer and its
     * views, starts both servers, then starts the worker thread that owns the tun.
     */
    private final void mStart() {
        try {
            if (isRunning()) {
                return;
            }
            localAddress = PacketUtils.ipStringToInt(LOCAL_PROXY);
            packet = new byte[20000];

            // TCP and UDP views start at 20, but onIPPacketReceived resets their offset to the
            // real IP header length for each packet.
            ipHeader = new IpHeader(packet, 0);
            tcpHeader = new TcpHeader(packet, 20);
            udpHeader = new UdpHeader(packet, 20);

            // Offset 28 is a 20-byte IP header plus an 8-byte UDP header, so the slice begins at
            // the DNS payload when the IP header has no options.
            dnsBuffer = ((ByteBuffer) ((Buffer) ByteBuffer.wrap(packet)).position(28)).slice();
            //启动代理服务器
            proxy = new Socks5ProxyServer(this, 0);
            proxy.start();
            //启动DNS服务器
            dnsProxy = new DnsProxy(this);
            dnsProxy.start();
            //开始连接VPN
            vpnThread = new Thread(() -> {
                buildPFD();
                if (mInterface != null) {
                    FileInputStream in = new FileInputStream(mInterface.getFileDescriptor());
                    vpnout = new FileOutputStream(mInterface.getFileDescriptor());
                    onStatusChanged(true);
                    sendBroadcast(new Intent(IConstant.vpn_connected_action));
                    SysConfig config = DbUtils.getConfig();
                    config.setStartTime(System.currentTimeMillis());
                    DbUtils.updateSystemConfig(config);
                    // Removing the timer before posting it keeps repeated starts from running two
                    // timers at once.
                    HANDLER.removeCallbacks(timer);
                    HANDLER.postDelayed(timer, 1000);
                    int size = 0;
                    try {
                        // A read of 0 means no packet is waiting, so the outer loop sleeps 20 ms
                        // and tries again; -1 means end of stream, and an interrupt also ends the
                        // loop.
                        while (size != -1 && !vpnThread.isInterrupted()) {
                            while ((size = in.read(packet)) > 0 && !vpnThread.isInterrupted()) {
                                // kill interrupts both servers, so this check also ends the read
                                // loop during a stop.
                                if (dnsProxy.isInterrupted() || proxy.isInterrupted()) {
                                    in.close();
                                    throw new Exception("Server stopped.");
                                }
                                onIPPacketReceived(ipHeader, size);
                            }
                            Thread.sleep(20);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            in.close();
                            // After a stop, and a start, the fields are another session's.
                            if (vpnThread == Thread.currentThread()) {
                                vpnout.close();
                                if (mInterface != null) {
                                    mInterface.close();
                                    mInterface = null;
                                }
                                kill();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    kill();
                }
            });
            vpnThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service; nothing is started in
        // that case.
        if (intent == null) {
            return START_STICKY;
        }
        if (ACTION_START.equals(intent.getAction())) {
            mStart();
        }
        if (ACTION_STOP.equals(intent.getAction())) {
            kill();
        }
        return START_STICKY;
    }

    /**
     * 解析IP
     */
    public void onIPPacketReceived(IpHeader ipHeader, int size) throws IOException {
        // Only TCP (6) and UDP (17) are handled; packets of any other protocol are never written
        // back, so they are dropped.
        switch (ipHeader.getProtocol()) {
            case 6: // TCP
                tcpHeader.m_Offset = ipHeader.getHeaderLength();
                if (ipHeader.getSourceIP() == localAddress) {
                    if (tcpHeader.getSourcePort() == proxy.port) {
                        NatSessionManager.NatSession session = NatSessionManager.getSession(tcpHeader.getDestinationPort());
                        if (session != null) {
                            ipHeader.setSourceIP(ipHeader.getDestinationIP());
                            tcpHeader.setSourcePort(session.remotePort);
                            ipHeader.setDestinationIP(localAddress);

                            PacketUtils.ComputeTCPChecksum(ipHeader, tcpHeader);
                            vpnout.write(ipHeader.m_Data, ipHeader.m_Offset, size);
                        }
                    } else {
                        short portKey = tcpHeader.getSourcePort();
                        NatSessionManager.NatSession session = NatSessionManager.getSession(portKey);
                        // A new session replaces the old one when no session exists for the port
                        // or when its stored destination differs from this packet's destination.
                        if (session == null || session.remoteAddress != ipHeader.getDestinationIP() || session.remotePort != tcpHeader.getDestinationPort()) {
                            session = NatSessionManager.createSession(portKey, ipHeader.getDestinationIP(), tcpHeader.getDestinationPort());
                        }

                        session.lastNanoTime = System.nanoTime();
                        session.packetsSent++;

                        int tcpDataSize = ipHeader.getDataLength() - tcpHeader.getHeaderLength();
                        // The second packet of a session is dropped when it carries no payload.
                        if (session.packetsSent == 2 && tcpDataSize == 0) {
                            return;
                        }

                        // Only the first packet that carries a payload is searched for a host
                        // name; the Tunnel later asks the SOCKS5 server to connect to that name.
                        if (session.bytesSent == 0 && tcpDataSize > 10) {
                            int dataOffset = tcpHeader.m_Offset + tcpHeader.getHeaderLength();
                            String host = HostNameParser.parseHost(tcpHeader.m_Data, dataOffset, tcpDataSize);
                            if (host != null) {
                                session.remoteHost = host;
                            }
                        }
                        // The destination IP becomes the source and the packet is aimed at the
                        // proxy port. The app's source port is kept, so the proxy can find the
                        // session from the port of the accepted socket.
                        ipHeader.setSourceIP(ipHeader.getDestinationIP());
                        ipHeader.setDestinationIP(localAddress);
                        tcpHeader.setDestinationPort(proxy.port);
                        PacketUtils.ComputeTCPChecksum(ipHeader, tcpHeader);
                        vpnout.write(ipHeader.m_Data, ipHeader.m_Offset, size);
                        session.bytesSent += tcpDataSize;
                    }
                }
                break;
            case 17: // UDP
                udpHeader.m_Offset = ipHeader.getHeaderLength();
                if (ipHeader.getSourceIP() == localAddress) {
                    // Only DNS queries are passed on; any other UDP packet is dropped.
                    if(udpHeader.getDestinationPort() == 53){
                        ((Buffer) dnsBuffer).clear();
                        ((Buffer) dnsBuffer).limit(ipHeader.getDataLength() - 8);
                        // The limit is the IP payload length minus the 8-byte UDP header, so the
                        // parser sees only the DNS message.
                        DnsPacket dnsPacket = DnsPacket.fromBytes(dnsBuffer);
                        if (dnsPacket != null && dnsPacket.header.questionCount > 0) {
                            dnsProxy.onDnsRequestReceived(ipHeader, udpHeader, dnsPacket);
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Used to write a finished UDP packet into the tun: the checksum is recomputed first, then the
     * full IP length is written from the header's offset.
     */
    public void sendUDPPacket(IpHeader ipHeader, UdpHeader udpHeader) {
        try {
            PacketUtils.ComputeUDPChecksum(ipHeader, udpHeader);
            vpnout.write(ipHeader.m_Data, ipHeader.m_Offset, ipHeader.getTotalLength());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRevoke() {
        kill();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        kill();
        super.onDestroy();
    }

    /**
     * Interrupts both servers, closes the tun, stops the service and tells listeners. Setting
     * vpnThread to null makes isRunning false and makes the worker's finally block skip its own
     * cleanup.
     */
    public void kill() {
        try {
            if (vpnThread != null) {
                vpnThread.interrupt();
                vpnThread = null;
            }
            if (proxy != null) {
                proxy.interrupt();
                proxy = null;
            }
            if (dnsProxy != null) {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
            if (mInterface != null) {
                mInterface.close();
                mInterface = null;
            }
            stopSelf();
            onStatusChanged(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A transaction with code LAST_CALL_TRANSACTION calls onRevoke and tears the VPN down; any
     * other code goes to Binder's default handling.
     */
    public class ServiceBinder extends Binder {

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == IBinder.LAST_CALL_TRANSACTION) {//code revoke
                onRevoke();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public LocalVpnService getService() {
            return LocalVpnService.this;
        }
    }

    /**
     * Runs once a second on HANDLER. When the expiry time is reached and the service is running,
     * it calls kill and stops posting itself; otherwise it posts itself again. Example: with
     * expiry 5000 ms away, it runs about five more times.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            try {
                SysConfig config = DbUtils.getConfig();
                long now = System.currentTimeMillis();
                if (config.getExpireTime() - now <= 0) {
                    if (isRunning()) {
                        kill();
                        return;
                    }
                }
                HANDLER.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    public interface onStatusChangedListener {
        void onStatusChanged(boolean isRunning);
    }

    /**
     * The contains check keeps the same listener from being added twice.
     */
    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        if (!statusChangedListeners.contains(listener)) {
            statusChangedListeners.add(listener);
        }
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        if (statusChangedListeners.contains(listener)) {
            statusChangedListeners.remove(listener);
        }
    }

    /**
     * Callbacks run on the calling thread: the worker thread for true, and the thread that called
     * kill for false.
     */
    private void onStatusChanged(boolean isRunning) {
        for (onStatusChangedListener listener : statusChangedListeners) {
            listener.onStatusChanged(isRunning);
        }
    }
}
