package com.mivanor.gateway;

import com.mivanor.wisepad.sdk.core.cipher.impl.RandomizedCipher;
import com.mivanor.wisepad.sdk.core.cipher.impl.SimpleCipher;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the payment gateway of the card-payment SDK: its websocket (login wm24) and its HTTP side (SOAP wm5
 * change password, wm32 last transaction, REST invoice verification). Requests are decoded with the SDK's own cipher
 * and key tables, replies are written in the form the SDK parses. Its store is given at start, one record a line:
 * {@code merchant|userId|password|name|MID|TID}, {@code api|clientCode|apiUser|apiPassword|merchantUserId} and
 * {@code trx|merchantUserId|invoiceNo|amount|date|last4|cardHolder|authCode|rrNo|stan|voucherNo|responseCode|type|cardType}.
 */
public class PaymentGateway {

    private final Map<String, String[]> merchants = new HashMap<>();
    private final Map<String, String[]> apiUsers = new HashMap<>();
    private final List<String[]> transactions = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> references = new HashMap<>();
    private WebSocketServer socketServer;
    private HttpServer httpServer;

    public PaymentGateway(List<String> store) {
        for (String line : store) {
            String[] f = line.trim().split("\\|", -1);
            if (f[0].equals("merchant")) merchants.put(f[1], f);
            else if (f[0].equals("api")) apiUsers.put(f[1], f);
            else if (f[0].equals("trx")) transactions.add(f);
        }
    }

    /** Starts both sides on the given ports (0: any free port). */
    public PaymentGateway start(int wsPort, int httpPort) throws IOException {
        socketServer = new WebSocketServer(wsPort, this);
        socketServer.start();
        httpServer = HttpServer.create(new InetSocketAddress(httpPort), 0);
        httpServer.createContext("/", this::handleHttp);
        httpServer.start();
        return this;
    }

    public int getWebSocketPort() {
        return socketServer.getPort();
    }

    public int getHttpPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() throws IOException {
        socketServer.close();
        httpServer.stop(0);
    }

    public synchronized String getPassword(String userId) {
        return merchants.get(userId)[2];
    }

    /** Websocket request frame: {@code <d act="wmNN"><a>E1 fields</a><b><c>E2(<zz>…</zz>)</c></b></d>}. */
    synchronized String handleFrame(String frame) {
        try {
            if (!"wm24".equals(match("<d act=\"(\\w+)\"", frame))) return "false~request not supported";
            String[] merchant = merchants.get(new SimpleCipher().unpack(tag(tag(frame, "a"), "b"), null));
            String zz;
            try {
                zz = unpack(merchant[2], tag(frame.substring(frame.indexOf("</a>")), "c"));
            } catch (Exception e) {
                zz = "";
            }
            if (merchant == null || !merchant[2].equals(tag(zz, "a"))) return "false~invalid user id or password";
            String referenceId = "RF" + merchant[1];
            String token = UUID.randomUUID().toString().replace("-", "");
            references.put(referenceId, merchant[1]);
            sessions.put(token, merchant[1]);
            return pack(merchant[2], "<zz><a>true</a><b>true</b><c>" + merchant[3] + "</c><e>" + referenceId + "</e><i>INR</i><j>"
                    + token + "</j><s>" + merchant[3] + "</s><t>" + merchant[4] + "</t><u>" + merchant[5] + "</u></zz>");
        } catch (Exception e) {
            return "false~invalid request";
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        String type = "application/soap+xml; charset=utf-8";
        if (exchange.getRequestURI().getPath().endsWith("MswipeCardSaleVerificationApi")) {
            reply = verify(exchange.getRequestHeaders().getFirst("userId"), exchange.getRequestHeaders().getFirst("password"),
                    match("\"client_code\"\\s*:\\s*\"([^\"]*)\"", body), match("\"mer_invoiceno\"\\s*:\\s*\"([^\"]*)\"", body));
            type = "application/json";
        } else {
            String act = match("<(wm\\d+) ", body);
            String de = tag(body, "p1").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                    + "<soap:Body><" + act + "Response xmlns=\"MSWIPEGATEWAY\"><" + act + "Result>" + escape(soapRequest(act, de))
                    + "</" + act + "Result></" + act + "Response></soap:Body></soap:Envelope>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** SOAP request {@code <de><mt1>E1 refId, version, session token</mt1><mt2><t1>E2(<mt3>…</mt3>)</t1></mt2></de>}. */
    private synchronized String soapRequest(String act, String de) {
        try {
            SimpleCipher simple = new SimpleCipher();
            String token = simple.unpack(tag(tag(de, "mt1"), "t3"), null);
            String userId = sessions.get(token);
            if (userId == null || !userId.equals(references.get(simple.unpack(tag(tag(de, "mt1"), "t1"), null))))
                return "false~invalid session, please login again";
            String mt3 = unpack(token, tag(tag(de, "mt2"), "t1"));
            String[] merchant = merchants.get(userId);
            if ("wm5".equals(act)) {
                if (!merchant[2].equals(unescape(tag(mt3, "t3"))))
                    return pack(token, "<de><t1>false</t1><t2>the old password is wrong</t2></de>");
                merchant[2] = unescape(tag(mt3, "t2"));
                String newToken = UUID.randomUUID().toString().replace("-", "");
                sessions.remove(token);
                sessions.put(newToken, userId);
                return pack(token, "<de><t1>true</t1><t2>password changed successfully</t2><t3>" + newToken + "</t3></de>");
            }
            if ("wm32".equals(act)) {
                String[] last = null;
                for (String[] t : transactions) if (t[1].equals(userId)) last = t;
                if (last == null) return pack(token, "<de><ErrMsg>no transaction found</ErrMsg></de>");
                return pack(token, "<de><t1>" + last[4] + "</t1><t2>" + last[6] + "</t2><t3>" + last[5] + "</t3><t4>" + last[3]
                        + "</t4><t5>" + last[12] + "</t5><t6></t6><t7>" + last[10] + "</t7><t8>" + last[7] + "</t8><t9>" + last[8]
                        + "</t9><t10>" + last[9] + "</t10><t11>" + status(last) + "</t11><t12>" + status(last) + "</t12><t13>"
                        + merchant[4] + "</t13><t14>" + merchant[5] + "</t14><t15>1</t15><t17>" + last[2] + "</t17><t18>"
                        + last[13] + "</t18></de>");
            }
            return "false~request not supported";
        } catch (Exception e) {
            return "false~invalid request";
        }
    }

    private synchronized String verify(String user, String password, String clientCode, String invoiceNo) {
        String[] api = apiUsers.get(clientCode);
        if (api == null || !api[2].equals(user) || !api[3].equals(password))
            return "{\"status\":\"false\",\"ErrMsg\":\"invalid credentials\"}";
        for (String[] t : transactions) {
            if (t[1].equals(api[4]) && t[2].equals(invoiceNo)) {
                return "{\"status\":\"true\",\"VerificationData\":{\"InvoiceNO\":\"" + t[2] + "\",\"ReferenceNo\":\"" + t[2]
                        + "\",\"Amount\":\"" + t[3] + "\",\"TxnDate\":\"" + t[4] + "\",\"ResponseMsg\":\"" + status(t)
                        + "\",\"ResponseCode\":\"" + t[11] + "\",\"Merchant\":\"" + merchants.get(t[1])[3] + "\",\"CardHolder\":\""
                        + t[6] + "\",\"AuthCode\":\"" + t[7] + "\",\"RRNO\":\"" + t[8] + "\",\"Card_Last_Digits\":\"" + t[5]
                        + "\",\"JV_Voucher_No\":\"" + t[10] + "\"}}";
            }
        }
        return "{\"status\":\"false\",\"ErrMsg\":\"no transaction found for invoice " + invoiceNo + "\"}";
    }

    private static String status(String[] trx) {
        return trx[11].equals("00") ? "approved" : "declined";
    }

    /** The SDK's mode-2 cipher keys each message with the first six characters of the password or session token. */
    private static String unpack(String serial, String data) throws Exception {
        return new RandomizedCipher().unpack(data, serial.substring(0, 6).getBytes(StandardCharsets.US_ASCII));
    }

    private static String pack(String serial, String data) throws Exception {
        // the cipher reads the serial from the SDK's configuration, which holds the same value on the SDK's side
        SdkConfig.deviceSerial = serial;
        return new RandomizedCipher().pack(data);
    }

    private static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">", start);
        return start < 0 || end < 0 ? "" : xml.substring(start + name.length() + 2, end);
    }

    private static String match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Runs the gateway: {@code PaymentGateway <store file> [<websocket port> <http port>]}. */
    public static void main(String[] args) throws Exception {
        PaymentGateway gateway = new PaymentGateway(Files.readAllLines(Paths.get(args[0])))
                .start(args.length > 2 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("payment gateway: -Dmivanor.gateway.ws=localhost:" + gateway.getWebSocketPort()
                + " -Dmivanor.gateway.http=localhost:" + gateway.getHttpPort());
    }
}
