/*
 * Accepts the TCP connections that the VPN service redirects to its local port and forwards each
 * one through an upstream SOCKS5 server. That server's address, port and username/password come
 * from stored config. run binds, publishes the port it got, and passes each accepted socket to a
 * Tunnel on the shared executor. A Tunnel finds its NAT session from the client port, opens a
 * protected upstream socket, performs the SOCKS5 handshake using the session's host name and
 * original port, and then runs two pump tasks until either side closes. Of the two handshake
 * methods, one sends a domain name and reads the reply one byte at a time; the other sends an IPv4
 * or IPv6 address.
 */
package com.melnovio.libra.vpn;

import com.melnovio.libra.IConstant;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class Socks5ProxyServer extends Thread {
    /**
     * Stored as a short, like the port fields of the TCP header, so the service compares them
     * directly; ports above 32767 become negative on both sides of that comparison.
     */
    public short port;
    LocalVpnService service;
    // =============================sock5============================
    private final static byte VER = 0x05;
    /**
     * Version byte of the username/password sub-negotiation, not of SOCKS itself.
     */
    private final static byte VER_NP = 0x01;
    private final static byte METHODS = 0x01;
    private final static byte METHOD_NAME_PASS = 0x02;// 用户名密码验证
    private final static byte AUTH_OK = 0x00;
    private final static byte RSV = 0X00;
    private final static byte CONNECT = 0X01;// 只支持tcp代理
    /**
     * SOCKS5 address types: 1 is IPv4, 3 is a domain name, 4 is IPv6.
     */
    private final static byte IPV4 = 0x01;// IPv4
    private final static byte IPV6 = 0x04;// IPv6
    private final static byte IPHOST = 0x03;// 服务器需要解析域名


    public Socks5ProxyServer(LocalVpnService service, int port) {
        this.service = service;
        this.port = (short) port;
    }

    @Override
    public void run() {
        try {
            ServerSocketChannel channel = ServerSocketChannel.open();
            channel.socket().bind(new InetSocketAddress(port));
            // Reads back the real port after binding to 0; the service redirects packets to it.
            this.port = (short) ((InetSocketAddress) channel.socket().getLocalSocketAddress()).getPort();
            while (true) {
                // Interrupting a thread blocked in accept on this interruptible channel closes the
                // channel and throws, which ends the loop through the catch.
                SocketChannel socket = channel.accept();
                if (socket == null) {
                    break;
                }
                // 处理多个客户端连接
                if (isInterrupted()) {
                    socket.close();
                    break;
                }
                // A Tunnel is a Thread, but here it runs only as a task on the shared executor.
                IConstant.EXECUTOR_SERVICE.submit(new Tunnel(socket));
            }
            channel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class Tunnel extends Thread {
        SocketChannel socket;
        SocketChannel server;

        public Tunnel(SocketChannel socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                //获取连接者的信息
                NatSessionManager.NatSession session =
                        NatSessionManager.getSession((short) socket.socket().getPort());
                // The peer port of the accepted socket is the app's original source port, because
                // the service kept it when rewriting; without a matching session the connection is
                // closed.
                if (session != null) {
                    // The peer address is the app's original destination IP, which the service put
                    // in as the source.
                    InetSocketAddress socketAddress =
                            (InetSocketAddress) socket.socket().getRemoteSocketAddress();
                    // protect keeps this socket's traffic out of the tun; without it, upstream
                    // packets would be captured and redirected again.
                    server = SocketChannel.open();
                    //设置通讯套接字不经过VPN
                    service.protect(server.socket());
                    // The SOCKS5 port is stored as text; if it fails to parse, the catch below
                    // closes both sockets.
                    SysConfig config = DbUtils.getConfig();
                    //连接远程服务器
                    server.connect(new InetSocketAddress(config.getProxyAddress(), Integer.parseInt(config.getSocks5())));
                    if (auth(server, session.remoteHost, socketAddress.getAddress().getHostAddress(), session.remotePort)) {
                        relay();
                    } else {
                        // Sends a failed handshake to the catch, which closes both ends.
                        throw new Exception("");
                    }
                } else {
                    close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                close();
            }
        }

        /**
         * Closes both ends, which also ends the other direction's blocked read.
         */
        private void close() {
            try {
                socket.close();
                if (server != null) {
                    server.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 判断是否已关闭连接
         *
         * @return 是否已关闭
         */
        private final boolean isClosed() {
            // Either socket counts as closed if it is missing, not connected, or shut down in
            // either direction, so one half-closed side stops both pumps.
            boolean serverClose = server == null || !server.isConnected() || server.socket().isInputShutdown() || server.socket().isOutputShutdown();
            boolean socketClose = socket == null || !socket.isConnected() || socket.socket().isInputShutdown() || socket.socket().isOutputShutdown();
            return serverClose || socketClose;
        }

        /**
         * 数据传输
         */
        private final Runnable read = () -> {
            // Carries bytes from the app to the upstream server, up to 32767 bytes per read.
            // isInterrupted here checks the Tunnel object's own flag, not the executor thread's
            // flag.
            ByteBuffer buffer = ByteBuffer.allocate(32767);
            // The loop continues while broken is true; end of stream or any exception sets it
            // false.
            boolean broken = true;
            while (broken && !isInterrupted()) {
                try {
                    if (isClosed()) {
                        break;
                    }
                    int len = socket.read(buffer);
                    if (len > 0) {
                        //读取连接者数据，并转发到远程
                        AppUtils.writeBuffer(server, AppUtils.getBuffer(buffer));
                        ((Buffer) buffer).clear();
                    } else if (len == -1) {
                        broken = false;
                    }
                } catch (Exception e) {
                    broken = false;
                }
            }
            // Closing both ends makes the other pump's blocked read fail, so it exits too.
            close();
        };

        /**
         * 数据传输
         */
        private final Runnable write = () -> {
            // Carries bytes from the upstream server back to the app under the same exit rules as
            // the read task.
            ByteBuffer buffer = ByteBuffer.allocate(32767);
            boolean broken = true;
            while (broken && !isInterrupted()) {
                try {
                    if (isClosed()) {
                        break;
                    }
                    int len = server.read(buffer);
                    if (len > 0) {
                        AppUtils.writeBuffer(socket, buffer);
                        ((Buffer) buffer).clear();
                    } else if (len == -1) {
                        broken = false;
                    }
                } catch (Exception e) {
                    broken = false;
                }
            }
            close();
        };

        /**
         * 开始转发读写操作
         */
        public void relay() {
            // relay returns at once: the Tunnel task ends while the two pumps keep running on the
            // executor.
            IConstant.EXECUTOR_SERVICE.submit(read);
            IConstant.EXECUTOR_SERVICE.submit(write);
        }
    }

    /**
     * 读取一个字节
     */
    private final byte readByte(SocketChannel socketChannel){
        // Blocking read of one byte; end of stream or an exception returns -1.
        ByteBuffer buffer = ByteBuffer.allocate(1);
        try {
            if (socketChannel.read(buffer) == -1) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return buffer.array()[0];
    }
    /**
     * 通过SOCKS5代理以域名方式请求连接目标
     */
    private final boolean auth(SocketChannel socket,String host,String realHost,short realPort){
        try {
            //去配置里取账号密码
            SysConfig config = DbUtils.getConfig();
            String username = config.getUsername();
            String password = config.getPassword();

            /**
             * 发送连接请求
             * 版本5,方法数量1,用户名密码验证
             * | VER | METHODS | METHODS  |
             * | --- | --- | ---- |
             * | 1   | 1   |   1-255  |
             */
            ByteBuffer buffer = ByteBuffer.allocate(32767);
            // Greeting 05 01 02: version 5, one method offered, method 2 (username/password).
            buffer.put(VER);
            buffer.put(METHODS);
            buffer.put(METHOD_NAME_PASS);
            AppUtils.writeBuffer(socket, AppUtils.getBuffer(buffer));

            //等待连接回包
            /**
             * 版本5，验证支持，用户名密码验证
             * | VER | METHODS | METHODS  |
             * | --- | --- | ---- |
             * | 1   | 1   |1-255    |
             */
            byte sockVer = readByte(socket);
            // The server must answer with version 5 and choose method 2; any other answer fails
            // the handshake.
            if(sockVer != VER){
                return false;
            }
            byte method = readByte(socket);
            if(method != METHOD_NAME_PASS){
                return false;
            }
            //发送用户名密码
            /**
             * USERNAME PASSOWRD
             * |NAME_VER|USER_LEN|USER|PASSWORD_LEN|PASSWORD|
             * |1 |1|1-255|1|1-255|
             * NAME_VER: 版本，现为1
             * USER_LEN: 用户名占位字节长度
             * USER: 用户名
             * PASSWORD_LEN: 密码占位字节长度
             * PASSWORD: 密码
             */
            ((Buffer) buffer).clear();
            buffer.put(VER_NP);
            // Each field is a length byte followed by its bytes. Example: user "ab" and password
            // "xyz" are sent as 01 02 61 62 03 78 79 7A.
            buffer.put((byte) username.getBytes().length);
            buffer.put(username.getBytes());
            buffer.put((byte) password.getBytes().length);
            buffer.put(password.getBytes());
            AppUtils.writeBuffer(socket, AppUtils.getBuffer(buffer));

            //等待验证回包
            /**
             * 版本1，密码验证成功状态
             * | STATUS_VER | REP |
             * | --- | --- |
             * | 1   | 1   |
             */
            byte ver = readByte(socket);
            // Only the reply 01 00 counts as successful authentication.
            if(ver != VER_NP){
                return false;
            }
            byte status = readByte(socket);
            if(status != AUTH_OK){
                return false;
            }

            //发送请求地址和端口
            /**
             * | VER | CMD | RSV  | ATYP | DST.ADDR | DST.PORT  |
             * | --- | --- | ---- |------|----------|------|
             * | 1   | 1  | X'00' |   1  |    动态  | 实际长 |
             */
            ((Buffer) buffer).clear();
            buffer.put(VER);
            buffer.put(CONNECT);
            buffer.put(RSV);
            // Address type 3 sends the host name behind a one-byte length, then the port in
            // big-endian order. Example: host "a.com", port 443 gives 05 01 00 03 05 "a.com" 01
            // BB.
            buffer.put(IPHOST);
            byte[] hostBytes = host.getBytes();
            buffer.put((byte)hostBytes.length);
            buffer.put(hostBytes);
            buffer.putShort(realPort);
            AppUtils.writeBuffer(socket, AppUtils.getBuffer(buffer));

            //等待应答信息
            /**
             * 版本5，认证回应
             * | VER|STATUS | RSV  | ATYP | DST.ADDR | DST.PORT  |
             * | --- | --- | ---- |------|----------|------|
             * | 1   | 1  | X'00' |   1  |    动态  | 实际长度 |
             */
            readByte(socket);
            // The first reply byte (version) is skipped; the second is the reply code and must be
            // 0.
            if(readByte(socket) != 0x00){
                return false;
            }
            readByte(socket);
            int readSize = 0;
            byte ipType = readByte(socket);
            // The bound address that follows is drained so the relay starts on payload: 4+2 bytes
            // for IPv4, a length byte plus 2 for a name, 16+2 for IPv6, and nothing for an unknown
            // type.
            switch (ipType){
                case IPV4:
                    readSize = 4+2;
                    break;
                case IPHOST:
                    readSize = (readByte(socket) & 0xFF)+2;
                    break;
                case IPV6:
                    readSize = 16+2;
                    break;
                default:
                    readSize = 0;
                    break;
            }
            while (readSize > 0){
                readSize--;
                readByte(socket);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private final boolean auth(SocketChannel socket,String host,short realPort){
        try {
            //去配置里取账号密码
            SysConfig config = DbUtils.getConfig();
            String username = config.getUsername();
            String password = config.getPassword();
            //发送鉴权
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            buffer.put(VER);
            buffer.put(METHODS);
            buffer.put(METHOD_NAME_PASS);
            AppUtils.writeBuffer(socket, AppUtils.getBuffer(buffer));
            //等待应答
            ((Buffer) buffer).clear();
            socket.read(buffer);
            byte[] recBytes = buffer.array();
            if (recBytes[0] != VER) {
                return false;
            }
            if (recBytes[1] != METHOD_NAME_PASS) {
                return false;
            }
            //发送用户名密码
            ((Buffer) buffer).clear();
            buffer.put(VER_NP);
            buffer.put((byte) username.getBytes().length);
            buffer.put(username.getBytes());
            buffer.put((byte) password.getBytes().length);
            buffer.put(password.getBytes());
            AppUtils.writeBuffer(socket, AppUtils.getBuffer(buffer));
            //等待应答
            ((Buffer) buffer).clear();
            socket.read(buffer);
            recBytes = buffer.array();
            if(recBytes[0] != VER_NP){
                return false;
            }
            if(recBytes[1] != AUTH_OK){
                return false;
            }
            //发送连接请求
            ((Buffer) buffer).clear();
            buffer.put(VER);
            buffer.put(CONNECT);
            buffer.put(RSV);
            boolean isIpv6 = host.contains(":");
            buffer.put(isIpv6 ? IPV6 : IPV4);
            if(isIpv6){
                buffer.put(AppUtils.getIpBytes(host));
            }else{
                buffer.putInt((int) AppUtils.ipToLong(host));
            }
            buffer.putShort(realPort);
            AppUtils.writeBuffer(socket, AppUtils.getBuffer(buffer));
            //等待应答信息
            ((Buffer) buffer).clear();
            socket.read(buffer);
            recBytes = buffer.array();
            // Success is judged only from the reply code in the second byte.
            return  recBytes[1] == 0x00;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
