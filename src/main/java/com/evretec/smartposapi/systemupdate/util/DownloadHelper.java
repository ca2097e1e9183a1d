package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;

import com.evretec.smartposapi.systemupdate.OnSysUpdateCallback;
import com.evretec.smartposapi.systemupdate.tlv.Pair;
import com.evretec.smartposapi.systemupdate.tlv.TagBinaryValue;
import com.evretec.smartposapi.systemupdate.tlv.TlvUtil;
import com.evretec.utils.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Resumable download of one task's package from a mirror. Request: head + TLV {9F30 "04", 9F06 program id,
 * 9F0C version, 9F0D bytes already held}. Answer: head + TLV {9F0F answer code, 9F0E whole size, 9F11 file type},
 * then the rest of the file as raw bytes.
 */
public class DownloadHelper {
    private final Logger logger = Logger.getLogger(DownloadHelper.class);
    private final ConnectionHelper conn;
    private final Strategy app;
    private final OnSysUpdateCallback callback;
    private final File file;

    public DownloadHelper(String ip, int port, int timeout, Strategy app, Context context, OnSysUpdateCallback callback) {
        this.conn = new ConnectionHelper(ip, port, timeout, context);
        this.app = app;
        this.callback = callback;
        this.file = new File(CommonConst.getAppPackagePath(app));
    }

    public boolean connect() {
        return conn.connect();
    }

    public boolean send() {
        try {
            Map<String, Pair<Integer, byte[]>> map = new HashMap<String, Pair<Integer, byte[]>>();
            TagBinaryValue<byte[]> tlv = new TagBinaryValue<byte[]>();
            tlv.setTag("9F30").setValue(BytesUtil.getBytes("04")).put(map);
            tlv.setTag("9F06").setValue(BytesUtil.getBytes(app.getProgramid())).put(map);
            tlv.setTag("9F0C").setValue(BytesUtil.getBytes(app.getVersion())).put(map);
            tlv.setTag("9F0D").setValue(BytesUtil.getBytes(String.valueOf(file.length()))).put(map);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(BytesUtil.getBytes(Constant.getRequestHead()));
            out.write(TlvUtil.encodingTLV(map));
            return conn.send(out.toByteArray(), "download");
        } catch (Exception e) {
            logger.error("download request", e);
            return false;
        }
    }

    /** Reads the answer and the file; the result log says "0" with the saved path when the file is whole. */
    public ResultLog receive() {
        ResultLog log = new ResultLog();
        log.setResult("1");
        try {
            byte[] res = conn.receive();
            if (res == null || res.length < 11) {
                return log;
            }
            byte[] body = new byte[res.length - 11];
            System.arraycopy(res, 11, body, 0, body.length);
            Map<String, Pair<Integer, byte[]>> map = TlvUtil.decodingTLV(body);
            TagBinaryValue<byte[]> tlv = new TagBinaryValue<byte[]>();
            String code = new String(tlv.setTag("9F0F").getValue(map));
            if (!"00".equals(code)) {
                callback.onError(code, ResponseCodeConst.map.get(code));
                return log;
            }
            long size = Long.parseLong(new String(tlv.setTag("9F0E").getValue(map)));
            log.setFileType(new String(tlv.setTag("9F11").getValue(map)));
            file.getParentFile().mkdirs();
            DataInputStream in = new DataInputStream(conn.getInputStream());
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                byte[] buf = new byte[8192];
                long held = file.length();
                while (held < size) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, size - held));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    held += n;
                }
                callback.onProgressMessage(app.getProgramid() + " " + held + "/" + size);
                if (held == size) {
                    log.setResult("0");
                    log.setSavePath(file.getPath());
                }
            }
        } catch (Exception e) {
            logger.error("download", e);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
                logger.error("close", e);
            }
        }
        log.setEndtime(CommonUtils.getCurrentDate("yyyyMMddHHmmss"));
        return log;
    }
}
