package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;

import com.evretec.utils.log4j.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link to the update server. Each message goes with a 2-byte length in front (big-endian);
 * {@link #receive()} gives the answer with that length, head and TLV body.
 */
public class ConnectionHelper {
    private final Logger logger = Logger.getLogger(ConnectionHelper.class);
    private final String ip;
    private final int port;
    private final int timeout;
    private Socket socket;

    public ConnectionHelper(String ip, int port, int timeout, Context context) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
    }

    public boolean connect() {
        try {
            close();
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), timeout);
            socket.setSoTimeout(timeout);
            return true;
        } catch (Exception e) {
            logger.error("connect " + ip + ":" + port, e);
            return false;
        }
    }

    public boolean send(byte[] packet, String mesg) {
        return send(packet, mesg, null);
    }

    /** Sends the packet, followed by the file's content when a file is given. */
    public boolean send(byte[] packet, String mesg, File file) {
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            int len = packet.length + (file == null ? 0 : (int) file.length());
            out.writeShort(len);
            out.write(packet);
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
            out.flush();
            return true;
        } catch (Exception e) {
            logger.error(mesg, e);
            return false;
        }
    }

    public byte[] receive() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int len = in.readUnsignedShort();
            byte[] res = new byte[len + 2];
            res[0] = (byte) (len >> 8);
            res[1] = (byte) len;
            in.readFully(res, 2, len);
            return res;
        } catch (Exception e) {
            logger.error("receive", e);
            return null;
        }
    }

    java.io.InputStream getInputStream() throws java.io.IOException {
        return socket.getInputStream();
    }

    public void close() throws java.io.IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
