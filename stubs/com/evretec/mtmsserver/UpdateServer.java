/*
 * Stand-in for the MTMS update platform (a server outside this program), on this machine at the port a run or
 * test gives. It speaks the TLV protocol of com.evretec.smartposapi.systemupdate: each message is a 2-byte
 * length, a 9-byte head (echoed back) and TLVs. Business 9F30 "03" (terminal info: 9F3E serial number, BF47 the
 * terminal's packed "type|id|1||version||" list) is answered with the packages published here whose version the
 * terminal does not have (9F41 count in hex text, BF48 packed task lines, 9F19 / 9F1A this server as the mirror);
 * "00" (heartbeat) with "00"; "04" (download: 9F06 id, 9F0C version, 9F0D bytes held) with 9F0E the size, 9F11 the
 * file type and then the rest of the file. Unknown packages get "D1", a message without a serial number "02".
 */
package com.evretec.mtmsserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer implements Runnable {
    private final ServerSocket socket;
    private final Map<String, String[]> packages = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final List<String> terminals = new ArrayList<>();

    public UpdateServer(int port) throws IOException {
        socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "update-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Offers a package (type 3: a driver, firmware, ROM or OEM package) under its program id and version. */
    public synchronized void publish(String programId, String version, File file) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
        packages.put(programId, new String[] {version, md5, String.valueOf(file.length())});
        files.put(programId, file);
    }

    /** Serial numbers of the terminals that reported in. */
    public synchronized List<String> getTerminals() {
        return new ArrayList<>(terminals);
    }

    public void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                byte[] msg = new byte[in.readUnsignedShort()];
                in.readFully(msg);
                answer(msg, new DataOutputStream(client.getOutputStream()));
            } catch (IOException e) {
                // the next connection starts afresh
            }
        }
    }

    private synchronized void answer(byte[] msg, DataOutputStream out) throws IOException {
        Map<String, byte[]> req = parse(msg, 9);
        Map<String, byte[]> res = new LinkedHashMap<>();
        String business = text(req.get("9F30"));
        File rest = null;
        long offset = 0;
        if (text(req.get("9F3E")).isEmpty() && !"04".equals(business)) {
            res.put("9F0F", "02".getBytes());
        } else if ("03".equals(business)) {
            terminals.add(text(req.get("9F3E")));
            Map<String, String> held = new LinkedHashMap<>();
            for (byte[] line : parse(req.get("BF47"), 0).values()) {
                String[] f = new String(line).split("\\|");
                held.put(f[1], f.length > 4 ? f[4] : "");
            }
            List<String> tasks = new ArrayList<>();
            for (Map.Entry<String, String[]> p : packages.entrySet()) {
                String[] v = p.getValue();
                if (!v[0].equals(held.get(p.getKey()))) {
                    tasks.add("3|" + p.getKey() + "|1|0||0|" + v[0] + "|" + v[1] + "||0|" + v[2] + "||" + v[2] + "|0");
                }
            }
            String mirror = "127.0.0.1:" + socket.getLocalPort();
            res.put("9F0F", "00".getBytes());
            res.put("9F19", mirror.getBytes());
            res.put("9F1A", mirror.getBytes());
            res.put("9F41", Integer.toHexString(tasks.size()).getBytes());
            ByteArrayOutputStream array = new ByteArrayOutputStream();
            for (int i = 0; i < tasks.size(); i++) {
                tlv(array, Integer.toHexString(0x81 + i), tasks.get(i).getBytes());
            }
            res.put("BF48", array.toByteArray());
        } else if ("04".equals(business)) {
            String id = text(req.get("9F06"));
            String[] p = packages.get(id);
            if (p == null || !p[0].equals(text(req.get("9F0C")))) {
                res.put("9F0F", "D1".getBytes());
            } else {
                rest = files.get(id);
                offset = Long.parseLong(text(req.get("9F0D")));
                String name = rest.getName();
                res.put("9F0F", "00".getBytes());
                res.put("9F0E", p[2].getBytes());
                res.put("9F11", name.substring(name.lastIndexOf('.') + 1).getBytes());
            }
        } else {
            res.put("9F0F", "00".getBytes());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(msg, 0, 9);
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
            tlv(body, e.getKey(), e.getValue());
        }
        out.writeShort(body.size());
        body.writeTo(out);
        if (rest != null) {
            try (RandomAccessFile f = new RandomAccessFile(rest, "r")) {
                byte[] data = new byte[(int) (f.length() - offset)];
                f.seek(offset);
                f.readFully(data);
                out.write(data);
            }
        }
        out.flush();
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value);
    }

    private static Map<String, byte[]> parse(byte[] data, int pos) {
        Map<String, byte[]> map = new LinkedHashMap<>();
        while (data != null && pos < data.length) {
            int start = pos;
            if ((data[pos++] & 0x1F) == 0x1F) {
                while ((data[pos++] & 0x80) == 0x80) {
                    // more tag bytes
                }
            }
            StringBuilder tag = new StringBuilder();
            for (int i = start; i < pos; i++) {
                tag.append(String.format("%02X", data[i]));
            }
            int len = data[pos++] & 0xFF;
            if (len == 0x81) {
                len = data[pos++] & 0xFF;
            } else if (len == 0x82) {
                len = (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
                pos += 2;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, pos, value, 0, len);
            pos += len;
            map.put(tag.toString(), value);
        }
        return map;
    }

    private static void tlv(ByteArrayOutputStream out, String tag, byte[] value) {
        for (int i = 0; i < tag.length(); i += 2) {
            out.write(Integer.parseInt(tag.substring(i, i + 2), 16));
        }
        if (value.length >= 0x100) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length >= 0x80) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
