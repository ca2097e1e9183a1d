package com.mivanor.gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** Stand-in: the payment gateway's websocket side (RFC 6455 over a plain socket), one thread per client. */
class WebSocketServer extends Thread {

    private final ServerSocket serverSocket;
    private final PaymentGateway gateway;

    WebSocketServer(int port, PaymentGateway gateway) throws IOException {
        this.serverSocket = new ServerSocket(port);
        this.gateway = gateway;
        setDaemon(true);
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> serve(socket));
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String key = null;
            for (String line = readLine(in); line.length() != 0; line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            if (key == null) return;
            byte[] sha1 = MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            // the SDK drops the first frame after each connect; sent with the first reply, as the SDK arms that only once connected
            boolean greeted = false;
            java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
            while (true) {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = head & 0x0f;
                if (opcode == 8) {
                    send(out, 8, payload);
                    return;
                } else if (opcode == 9) {
                    send(out, 10, payload);
                } else if (opcode <= 2) {
                    message.write(payload);
                    if ((head & 0x80) != 0) {
                        String reply = gateway.handleFrame(new String(message.toByteArray(), StandardCharsets.ISO_8859_1));
                        message.reset();
                        if (reply == null) { // the connection is lost (reset) a moment later, before the reply
                            Thread.sleep(300);
                            s.setSoLinger(true, 0);
                            return;
                        }
                        if (!greeted) send(out, 1, "connected".getBytes(StandardCharsets.UTF_8));
                        greeted = true;
                        send(out, 1, reply.getBytes(StandardCharsets.ISO_8859_1));
                    }
                }
            }
        } catch (Exception e) {
            // client gone
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static synchronized void send(OutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        } else {
            out.write(127);
            for (int i = 7; i >= 0; i--) out.write(i > 3 ? 0 : (payload.length >> (8 * i)) & 0xff);
        }
        out.write(payload);
        out.flush();
    }
}
