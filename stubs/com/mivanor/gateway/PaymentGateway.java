package com.mivanor.gateway;

import com.mivanor.wisepad.sdk.core.cipher.impl.RandomizedCipher;
import com.mivanor.wisepad.sdk.core.cipher.impl.SimpleCipher;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.codec.binary.text.ByteCodec;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the payment gateway of the card-payment SDK: its websocket (login wm24) and its HTTP side (SOAP wm5
 * change password, wm32 last transaction, REST invoice verification). Requests are decoded with the SDK's own cipher
 * and key tables, replies are written in the form the SDK parses. Its store is given at start, one record a line:
 * {@code merchant|userId|password|name|MID|TID}, {@code api|clientCode|apiUser|apiPassword|merchantUserId} and
 * {@code trx|merchantUserId|invoiceNo|amount|date|last4|cardHolder|authCode|rrNo|stan|voucherNo|responseCode|type|cardType}
 * (date dd/MM/yyyy,hh:mm a). Cash and cheque sales (wm4) are added to it, receipts with signatures (wm45) kept, sales
 * looked up (wm17) and voided (wm51, type VOID).
 */
public class PaymentGateway {

    private final Map<String, String[]> merchants = new HashMap<>();
    private final Map<String, String[]> apiUsers = new HashMap<>();
    private final List<String[]> transactions = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> references = new HashMap<>();
    private final Map<String, byte[]> signatures = new HashMap<>();
    private final Map<String, String[]> cards = new HashMap<>();
    private WebSocketServer socketServer;
    private HttpServer httpServer;

    public PaymentGateway(List<String> store) {
        for (String line : store) {
            String[] f = line.trim().split("\\|", -1);
            if (f[0].equals("merchant")) merchants.put(f[1], f);
            else if (f[0].equals("api")) apiUsers.put(f[1], f);
            else if (f[0].equals("trx")) transactions.add(f);
            else if (f[0].equals("card")) cards.put(f[1].substring(0, 6) + f[1].substring(f[1].length() - 4), f);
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
            String act = match("<d act=\"(\\w+)\"", frame);
            if (!"wm24".equals(act)) return socketRequest(act, frame);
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

    /** Other websocket requests: {@code <a><b>E1(refId)</b><c>E1(version)</c><d>E1(session token)</d>[<e>…</e>]</a>}. */
    private String socketRequest(String act, String frame) throws Exception {
        SimpleCipher simple = new SimpleCipher();
        String a = tag(frame, "a");
        String token = simple.unpack(tag(a, "d"), null);
        String userId = sessions.get(token);
        if (userId == null || !userId.equals(references.get(simple.unpack(tag(a, "b"), null))))
            return "false~invalid session, please login again";
        String zz = unpack(token, tag(frame.substring(frame.indexOf("</a>")), "c"));
        String[] merchant = merchants.get(userId);
        if ("wm4".equals(act)) return pack(token, cashSale(merchant, zz));
        if ("wm45".equals(act)) {
            String[] t = find(userId, zz, "b", "c");
            if (t == null) return pack(token, "<zz><ErrMsg>transaction not found</ErrMsg></zz>");
            signatures.put(t[10], ByteCodec.decode(tag(a, "e").getBytes(StandardCharsets.US_ASCII)));
            return pack(token, "<zz><a>true</a></zz>");
        }
        if ("wm17".equals(act) || "wm51".equals(act)) {
            boolean lookup = "wm17".equals(act);
            String[] t = lookup ? find(userId, zz, "b", "c", "d") : find(userId, zz, "d", "c", "b", "e", "f");
            if (t == null) return pack(token, lookup ? "<zz><ErrMsg>no transaction found</ErrMsg></zz>"
                    : "<zz><a>false</a><c>transaction not found</c></zz>");
            if (!lookup) {
                t[12] = "VOID";
                return pack(token, "<zz><a>true</a><g>" + t[4] + "</g><i>" + t[13] + "</i></zz>");
            }
            return pack(token, "<zz><a>" + t[4] + "</a><b>" + t[5] + "</b><c>" + t[3] + "</c><f>" + t[9] + "</f><g>" + t[10]
                    + "</g><h>" + t[7] + "</h><i>" + t[8] + "</i></zz>");
        }
        if (act.matches("wm(7|8|54|55)")) return pack(token, cardSale(act, merchant, zz, tag(frame.substring(frame.indexOf("</a>")), "d")));
        if ("wm48".equals(act)) {
            int end = 8 + Integer.parseInt(frame.substring(4, 8));
            signatures.put(tag(zz, "d"), frame.substring(end).getBytes(StandardCharsets.ISO_8859_1));
            for (String[] t : transactions)
                if (t[1].equals(userId) && t[5].equals(tag(zz, "b")) && t[9].equals(tag(zz, "d"))) return pack(token, "<zz><b>y</b></zz>");
            return pack(token, "<zz><b>n</b><e>transaction not found</e></zz>");
        }
        if ("wm52".equals(act)) {
            for (String[] t : transactions) {
                if (t[1].equals(userId) && t[9].equals(tag(zz, "e")) && t[5].equals(tag(zz, "d"))) {
                    t[12] = "REVERSAL";
                    return pack(token, "<zz><a>true</a><c>transaction reversed</c></zz>");
                }
            }
            return pack(token, "<zz><a>false</a><c>transaction not found</c></zz>");
        }
        return "false~request not supported";
    }

    /**
     * Card sale, magnetic (wm7, pre-auth wm54) or chip (wm8, pre-auth wm55): approved unless the store has
     * {@code card|PAN|responseCode[|card's response code]}; an approved chip sale carries the issuer data for the card (8A).
     */
    private String cardSale(String act, String[] merchant, String zz, String iccTlv) {
        boolean chip = act.equals("wm8") || act.equals("wm55");
        String first6 = chip ? "" : tag(zz, "b").split("\\|")[0], last4 = (chip ? tag(zz, "d") : tag(zz, "e")).split("\\|")[0];
        String name = (chip ? tag(zz, "c") : tag(zz, "d")).replace("<![CDATA[", "").replace("]]>", "").trim();
        if (chip) {
            String pan = emvTag(iccTlv, "5A").replace("F", "");
            first6 = pan.length() >= 6 ? pan.substring(0, 6) : pan;
        }
        String[] card = cards.get(first6 + last4);
        String code = card == null ? "00" : card[2];
        if (!code.equals("00")) return "<zz><a>false</a><b>" + code + "</b><c>transaction declined</c></zz>";
        int n = transactions.size() + 1;
        String invoice = tag(zz, chip ? "b" : "c"), amount = tag(zz, chip ? "f" : "i");
        String date = new SimpleDateFormat("dd/MM/yyyy,hh:mm a", Locale.US).format(new Date());
        String auth = String.format("AU%04d", n), rrn = String.format("RR%04d", n), stan = String.format("%06d", n), voucher = String.format("V%05d", n);
        String type = first6.startsWith("4") ? "VISA" : first6.startsWith("5") ? "MASTER" : "RUPAY";
        transactions.add(new String[] {"trx", merchant[1], invoice, amount, date, last4, name, auth, rrn, stan, voucher, "00",
                act.equals("wm54") || act.equals("wm55") ? "PREAUTH" : "SALE", type});
        String receipt = "<MERCHANTNAME>" + merchant[3] + "</MERCHANTNAME><DATETIME>" + date + "</DATETIME><MID>" + merchant[4] + "</MID><TID>"
                + merchant[5] + "</TID><CARDNO>" + last4 + "</CARDNO><APPRCODE>" + auth + "</APPRCODE><RRNO>" + rrn + "</RRNO><TOTALAMOUNT>"
                + amount + "</TOTALAMOUNT>";
        if (!chip) return "<zz><a>true</a><b>00</b><d>" + stan + "</d><e>" + rrn + "</e><f>" + auth + "</f><g>" + date + "</g><m>" + merchant[4]
                + "</m><n>" + merchant[5] + "</n><o>1</o><p>" + voucher + "</p><q>" + type + "</q><l></l>" + receipt + "</zz>";
        String arc = card != null && card.length > 3 ? card[3] : "00";
        return "<zz><a>true</a><b>00</b><d>" + stan + "</d><e>" + rrn + "</e><f>" + auth + "</f><g>" + date + "</g><h>" + merchant[5] + "</h><i>"
                + emvTag(iccTlv, "5F24") + "</i><j>" + type + "</j><k>8A02" + String.format("%02X%02X", (int) arc.charAt(0), (int) arc.charAt(1))
                + "</k><q>false</q><r>" + merchant[4] + "</r><s>" + merchant[5] + "</s><t>1</t><u>" + voucher + "</u><p></p>" + receipt + "</zz>";
    }

    private static String emvTag(String tlv, String name) {
        for (int i = 0; i + 4 <= tlv.length(); ) {
            int t = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2, l = Integer.parseInt(tlv.substring(i + t, i + t + 2), 16);
            if (tlv.substring(i, i + t).equalsIgnoreCase(name)) return tlv.substring(i + t + 2, i + t + 2 + 2 * l);
            i += t + 2 + 2 * l;
        }
        return "";
    }

    /** Cash or cheque sale (wm4): b mobile, c receipt no, d e-mail, e amount, f notes, g Cash|Cheque, h cheque no, i cheque date. */
    private String cashSale(String[] merchant, String zz) {
        boolean cheque = "Cheque".equals(tag(zz, "g"));
        if (cheque && tag(zz, "h").isEmpty()) return "<zz><ErrMsg>cheque number is required</ErrMsg></zz>";
        String invoice = String.format("INV%05d", transactions.size() + 1), voucher = String.format("V%05d", transactions.size() + 1);
        String date = new SimpleDateFormat("dd/MM/yyyy,hh:mm a", Locale.US).format(new Date());
        transactions.add(new String[] {"trx", merchant[1], invoice, tag(zz, "e"), date, "", "", "", "", "", voucher, "00",
                cheque ? "CHEQUE" : "CASH", "", tag(zz, "h"), tag(zz, "i")});
        return "<zz><a>" + invoice + "</a><b>" + merchant[4] + "</b><c>" + merchant[5] + "</c><d>" + voucher + "</d><e>" + date
                + "</e><f></f><g><MERCHANTNAME>" + merchant[3] + "</MERCHANTNAME><DATETIME>" + date + "</DATETIME><MID>" + merchant[4]
                + "</MID><TID>" + merchant[5] + "</TID><VOUCHERNO>" + voucher + "</VOUCHERNO><INVOICENO>" + invoice + "</INVOICENO><REFNO>"
                + tag(zz, "c") + "</REFNO><TXTYPE>" + tag(zz, "g") + "</TXTYPE><CURRENCY>INR</CURRENCY><TOTALAMOUNT>" + tag(zz, "e")
                + "</TOTALAMOUNT><CHEQUENO>" + tag(zz, "h") + "</CHEQUENO><CHEQUEDATE>" + tag(zz, "i") + "</CHEQUEDATE></g></zz>";
    }

    /**
     * The merchant's sale (not voided) whose fields match the request's tags, given in the order invoice, voucher
     * (receipt) or last 4 digits, amount, date (yyyy-M-d), STAN, voucher (lookup and void).
     */
    private String[] find(String userId, String zz, String... tags) {
        for (String[] t : transactions) {
            if (!t[1].equals(userId) || "VOID".equals(t[12])) continue;
            boolean match = tags.length == 2 ? t[2].equals(tag(zz, tags[0])) && t[10].equals(tag(zz, tags[1]))
                    : t[5].equals(tag(zz, tags[0])) && new BigDecimal(t[3]).compareTo(new BigDecimal(tag(zz, tags[1]))) == 0
                    && LocalDate.parse(t[4].split(",")[0], DateTimeFormatter.ofPattern("dd/MM/yyyy"))
                    .equals(LocalDate.parse(tag(zz, tags[2]), DateTimeFormatter.ofPattern("yyyy-M-d")))
                    && (tags.length == 3 || t[9].equals(tag(zz, tags[3])) && t[10].equals(tag(zz, tags[4])));
            if (match) return t;
        }
        return null;
    }

    /** The signature uploaded with a cash sale's receipt (wm45, by voucher number) or a card sale's (wm48, by STAN). */
    public synchronized byte[] getSignature(String voucherNo) {
        return signatures.get(voucherNo);
    }

    /** The sale of the given invoice number as its store line. */
    public synchronized String[] getTransaction(String invoiceNo) {
        for (String[] t : transactions) if (t[2].equals(invoiceNo)) return t;
        return null;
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
