package com.mivanor.gateway;

import com.mivanor.wisepad.sdk.core.cipher.impl.RandomizedCipher;
import com.mivanor.wisepad.sdk.core.cipher.impl.SimpleCipher;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.codec.binary.text.ByteCodec;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the payment gateway of the card-payment SDK: its websocket (login wm24) and its HTTP side (SOAP wm5
 * change password, wm32 last transaction, REST invoice verification). Requests are decoded with the SDK's own cipher
 * and key tables, replies are written in the form the SDK parses. Its store is given at start, one record a line:
 * {@code merchant|userId|password|name|MID|TID}, {@code api|clientCode|apiUser|apiPassword|merchantUserId[|JF access key]},
 * {@code trx|merchantUserId|invoiceNo|amount|date|last4|cardHolder|authCode|rrNo|stan|voucherNo|responseCode|type|cardType}
 * (date dd/MM/yyyy,hh:mm a) and the EMI plans {@code emi|bankCode|bankName|months|yearlyRate%|cashBack%|minAmount|maxAmount|BIN...}.
 * Cash and cheque sales (wm4) are added to it, receipts with signatures (wm45) kept, sales looked up (wm17) and voided
 * (wm51, type VOID). EMI: the plans for a card (wm77), the bank-EMI REST calls (banks with tenures, a bank's BINs, tokens)
 * and EMI card sales, stored with tenure, bank code, token and monthly instalment; a card sale with cash is stored (type
 * SALEWITHCASH) with its sale and cash amounts after the total. Sales are found by reference (SOAP VerifyTxnUsingRefNo).
 */
public class PaymentGateway {

    private final Map<String, String[]> merchants = new HashMap<>();
    private final Map<String, String[]> apiUsers = new HashMap<>();
    private final List<String[]> transactions = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> references = new HashMap<>();
    private final Map<String, byte[]> signatures = new HashMap<>();
    private final Map<String, String[]> cards = new HashMap<>();
    private final List<String[]> emiPlans = new ArrayList<>();
    private final Map<String, String[]> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int dropSale;
    private WebSocketServer socketServer;
    private HttpServer httpServer;

    public PaymentGateway(List<String> store) {
        for (String line : store) add(line);
    }

    /** Adds a record to the store (the forms above). */
    public synchronized void add(String line) {
        String[] f = line.trim().split("\\|", -1);
        if (f[0].equals("merchant")) merchants.put(f[1], f);
        else if (f[0].equals("api")) apiUsers.put(f[1], f);
        else if (f[0].equals("trx")) transactions.add(f);
        else if (f[0].equals("card")) cards.put(f[1].substring(0, 6) + f[1].substring(f[1].length() - 4), f);
        else if (f[0].equals("emi")) emiPlans.add(f);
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
                    + token + "</j><s>" + merchant[3] + "</s><t>" + merchant[4] + "</t><u>" + merchant[5] + "</u><bh>" + clientCode(merchant[1])
                    + "</bh></zz>");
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
        if ("wm77".equals(act)) return pack(token, emiOptions(tag(zz, "b"), new BigDecimal(tag(zz, "c"))));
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
        if (act.matches("wm(7|8|54|55)")) {
            if (dropSale == 1) return drop();
            String reply = pack(token, cardSale(act, merchant, zz, tag(frame.substring(frame.indexOf("</a>")), "d")));
            return dropSale == 2 ? drop() : reply;
        }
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
     * The receipt is the text of the tag l (magnetic) or p (chip), indented XML as the SDK reads it.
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
        // an EMI sale names a plan offered for the card, and a brand EMI sale the token issued for this sale
        String tenure = tag(zz, chip ? "ab" : "z"), bank = tag(zz, chip ? "ad" : "ac"), tokenId = tag(zz, "az");
        String[] plan = null, issued = tokens.get(tokenId);
        for (String[] e : emiPlans)
            if (e[1].equals(bank) && e[3].equals(tenure) && hasBin(e, first6) && inRange(e, new BigDecimal(amount))) plan = e;
        boolean tokenValid = tokenId.isEmpty() || issued != null && Arrays.asList(issued).equals(Arrays.asList(merchant[1],
                new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString(), bank, first6, tenure));
        if (!tenure.isEmpty() && (plan == null || !tokenValid))
            return "<zz><a>false</a><b>12</b><c>" + (plan == null ? "emi option not available" : "invalid emi token") + "</c></zz>";
        tokens.remove(tokenId);
        BigDecimal[] emi = plan == null ? null : emi(plan, new BigDecimal(amount));
        String date = new SimpleDateFormat("dd/MM/yyyy,hh:mm a", Locale.US).format(new Date());
        String auth = String.format("AU%04d", n), rrn = String.format("RR%04d", n), stan = String.format("%06d", n), voucher = String.format("V%05d", n);
        String type = first6.startsWith("4") ? "VISA" : first6.startsWith("5") ? "MASTER" : "RUPAY";
        // a sale with cash gives the sale and the cash amounts apart (and the total)
        boolean withCash = "Y".equals(tag(zz, chip ? "v" : "t"));
        String[] sale = {"trx", merchant[1], invoice, amount, date, last4, name, auth, rrn, stan, voucher, "00",
                plan != null ? "EMI" : act.equals("wm54") || act.equals("wm55") ? "PREAUTH" : withCash ? "SALEWITHCASH" : "SALE", type};
        transactions.add(plan != null ? Stream.concat(Arrays.stream(sale), Stream.of(tenure, bank, tokenId, emi[0].toPlainString())).toArray(String[]::new)
                : withCash ? Stream.concat(Arrays.stream(sale), Stream.of(tag(zz, chip ? "k" : "n"), tag(zz, chip ? "u" : "s"))).toArray(String[]::new) : sale);
        String receipt = "<MERCHANTNAME>" + merchant[3] + "</MERCHANTNAME><DATETIME>" + date + "</DATETIME><MID>" + merchant[4] + "</MID><TID>"
                + merchant[5] + "</TID><BATCHNO>1</BATCHNO><INVOICENO>" + invoice + "</INVOICENO><REFNO>" + invoice + "</REFNO><VOUCHERNO>" + voucher
                + "</VOUCHERNO><CARDNO>" + last4 + "</CARDNO><AUTHCODE>" + auth + "</AUTHCODE><RRNO>" + rrn + "</RRNO><TOTALAMOUNT>"
                + amount + "</TOTALAMOUNT>" + (plan == null ? "" : "<BANKNAME>" + plan[2] + "</BANKNAME><NoOfEMI>" + tenure + "</NoOfEMI><ApplInttRate>"
                + plan[4] + "</ApplInttRate><EMI_PM_Amount>" + emi[0] + "</EMI_PM_Amount><Total_Pay_Amount>" + emi[1] + "</Total_Pay_Amount><BillNo>"
                + voucher + "</BillNo>");
        if (!chip) return "<zz><a>true</a><b>00</b><d>" + stan + "</d><e>" + rrn + "</e><f>" + auth + "</f><g>" + date + "</g><m>" + merchant[4]
                + "</m><n>" + merchant[5] + "</n><o>1</o><p>" + voucher + "</p><q>" + type + "</q><l>\n" + receipt + "</l></zz>";
        String arc = card != null && card.length > 3 ? card[3] : "00";
        return "<zz><a>true</a><b>00</b><d>" + stan + "</d><e>" + rrn + "</e><f>" + auth + "</f><g>" + date + "</g><h>" + merchant[5] + "</h><i>"
                + emvTag(iccTlv, "5F24") + "</i><j>" + type + "</j><k>8A02" + String.format("%02X%02X", (int) arc.charAt(0), (int) arc.charAt(1))
                + "</k><q>false</q><r>" + merchant[4] + "</r><s>" + merchant[5] + "</s><t>1</t><u>" + voucher + "</u><p>\n" + receipt + "</p></zz>";
    }

    private static String emvTag(String tlv, String name) {
        for (int i = 0; i + 4 <= tlv.length(); ) {
            int t = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2, l = Integer.parseInt(tlv.substring(i + t, i + t + 2), 16);
            if (tlv.substring(i, i + t).equalsIgnoreCase(name)) return tlv.substring(i + t + 2, i + t + 2 + 2 * l);
            i += t + 2 + 2 * l;
        }
        return "";
    }

    /** wm77: the plans offered for a card's first six digits and an amount, one {@code <zz>} each, or "record not found". */
    private String emiOptions(String first6, BigDecimal amount) {
        StringBuilder zz = new StringBuilder();
        for (String[] e : emiPlans) {
            if (!hasBin(e, first6) || !inRange(e, amount)) continue;
            BigDecimal[] emi = emi(e, amount);
            zz.append("<zz><EMIBankCode>" + e[1] + "</EMIBankCode><EMI_Month>" + e[3] + "</EMI_Month><EMI_Rate>" + e[4] + "</EMI_Rate><EMI_Amt>"
                    + emi[0] + "</EMI_Amt><Cash_Back_Rate>" + e[5] + "</Cash_Back_Rate><Cash_Back_Amt>" + emi[2] + "</Cash_Back_Amt></zz>");
        }
        return zz.length() == 0 ? "<zz><ErrMsg>record not found</ErrMsg></zz>" : "<de>" + zz + "</de>";
    }

    private static boolean hasBin(String[] plan, String first6) {
        return Arrays.asList(plan).subList(8, plan.length).contains(first6);
    }

    private static boolean inRange(String[] plan, BigDecimal amount) {
        return amount.compareTo(new BigDecimal(plan[6])) >= 0 && amount.compareTo(new BigDecimal(plan[7])) <= 0;
    }

    /** A plan's monthly instalment (reducing balance at the yearly rate), total payable and cash back for an amount. */
    private static BigDecimal[] emi(String[] plan, BigDecimal amount) {
        int months = Integer.parseInt(plan[3]);
        double rate = Double.parseDouble(plan[4]) / 1200;
        BigDecimal monthly = BigDecimal.valueOf(rate == 0 ? amount.doubleValue() / months
                : amount.doubleValue() * rate / (1 - Math.pow(1 + rate, -months))).setScale(2, RoundingMode.HALF_UP);
        return new BigDecimal[] {monthly, monthly.multiply(BigDecimal.valueOf(months)),
                amount.multiply(new BigDecimal(plan[5])).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)};
    }

    /** The bank-EMI REST side: the banks' tenures for an amount, a bank's BINs, and the JF token for a brand EMI sale. */
    private synchronized String emiRest(String call, String query, String body) throws Exception {
        StringBuilder data = new StringBuilder();
        if (call.equals("generatetoken")) return token(body);
        if (call.equals("emibanklistwithtenure")) {
            BigDecimal amount = new BigDecimal(match("emi_amount=([\\d.]+)", query));
            for (String[] e : emiPlans) {
                if (amount.compareTo(new BigDecimal(e[7])) > 0) continue;
                BigDecimal[] emi = emi(e, amount);
                data.append(data.length() == 0 ? "" : ",").append(String.format("{\"bank_EMI_Code\":\"%s\",\"bank_Name\":\"%s\",\"tenure\":\"%s\","
                        + "\"emI_Rate\":%s,\"payable_amt\":%s,\"emI_Amt\":%s,\"cash_Back_Rate\":%s,\"cash_Back_Amt\":%s,\"item_File_Name\":\"\","
                        + "\"minAmount\":%s,\"maxAmount\":%s}", e[1], e[2], e[3], e[4], emi[1], emi[0], e[5], emi[2], e[6], e[7]));
            }
        } else {
            String bank = json(body, "emi_bank_code");
            LinkedHashSet<String> bins = new LinkedHashSet<>();
            for (String[] e : emiPlans) if (e[1].equals(bank)) bins.addAll(Arrays.asList(e).subList(8, e.length));
            for (String bin : bins) data.append(data.length() == 0 ? "" : ",").append("{\"emiBankCode\":\"" + bank + "\",\"binNo\":\"" + bin + "\"}");
        }
        return data.length() == 0 ? "{\"status\":\"false\",\"responseMessage\":\"no emi offer found\"}"
                : "{\"status\":\"true\",\"data\":[" + data + "]}";
    }

    /**
     * JF token for a brand EMI sale: the client known by its code and its mac (sha256 of amount, type, client code and its
     * access key), the plan offered for the bank, BIN, tenure and amount (in paise); kept until the sale names it.
     */
    private String token(String body) throws Exception {
        String amount = json(body, "amount"), clientCode = json(body, "clientcode");
        String[] api = apiUsers.get(clientCode);
        if (api == null || api.length < 6 || !json(body, "mac").equals(mac(amount + json(body, "txntype") + clientCode + api[5])))
            return "{\"F039\":\"01\",\"Desc\":\"invalid client code or mac\"}";
        BigDecimal value = new BigDecimal(amount).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
        String[] issued = {api[4], value.toPlainString(), json(body, "bankname"), json(body, "bin"), json(body, "noofemi")};
        for (String[] e : emiPlans) {
            if (e[1].equals(issued[2]) && e[3].equals(issued[4]) && hasBin(e, issued[3]) && inRange(e, value)) {
                String token = String.format("%08d", random.nextInt(100000000));
                tokens.put(token, issued);
                return "{\"F039\":\"00\",\"token\":\"" + token + "\"}";
            }
        }
        return "{\"F039\":\"05\",\"Desc\":\"no emi offer for this bank, bin and tenure\"}";
    }

    private static String mac(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The client code of the merchant's API user ("" when it has none). */
    private String clientCode(String userId) {
        for (String[] api : apiUsers.values()) if (api[4].equals(userId)) return api[1];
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
        String path = exchange.getRequestURI().getPath(), call = path.substring(path.lastIndexOf('/') + 1);
        if (body.contains("<VerifyTxnUsingRefNo ")) {
            reply = verifyTxn(unescape(tag(body, "Client_Code")), unescape(tag(body, "UserId")), unescape(tag(body, "UserPwd")),
                    unescape(tag(body, "RefNo")));
        } else if (call.matches("emibanklistwithtenure|emibankbinlist|generatetoken")) {
            try {
                reply = emiRest(call, exchange.getRequestURI().getQuery(), body);
            } catch (Exception e) {
                reply = "{\"status\":\"false\",\"responseMessage\":\"invalid request\",\"F039\":\"30\",\"Desc\":\"invalid request\"}";
            }
            type = "application/json";
        } else if (path.endsWith("MswipeCardSaleVerificationApi")) {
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

    /** The websocket loses the connection on the next card sale, before the sale is stored or after. */
    public synchronized void dropNextSale(boolean stored) {
        dropSale = stored ? 2 : 1;
    }

    private String drop() {
        dropSale = 0;
        return null;
    }

    /** SOAP VerifyTxnUsingRefNo (header MyHeader: an api user's credentials): the api merchant's sale of that reference. */
    private synchronized String verifyTxn(String clientCode, String user, String password, String refNo) {
        String[] api = apiUsers.get(clientCode), trx = null;
        for (String[] t : transactions) if (api != null && t[1].equals(api[4]) && t[2].equals(refNo)) trx = t;
        String result = api == null || !api[2].equals(user) || !api[3].equals(password) ? "<Status>false</Status><Reason>invalid credentials</Reason>"
                : trx == null ? "<Status>false</Status><Reason>no transaction found for reference " + escape(refNo) + "</Reason>"
                : "<Status>true</Status><ResponseData><InvoiceNO>" + trx[2] + "</InvoiceNO><ReferenceNo>" + trx[2] + "</ReferenceNo><TxnDate>"
                + trx[4] + "</TxnDate><Amount>" + trx[3] + "</Amount><ResponseMsg>" + status(trx) + "</ResponseMsg><Merchant>"
                + escape(merchants.get(trx[1])[3]) + "</Merchant><CardHolder>" + escape(trx[6]) + "</CardHolder><TransactionNo>" + trx[10]
                + "</TransactionNo><AuthCode>" + trx[7] + "</AuthCode><RRNO>" + trx[8] + "</RRNO><DummyBatchNo>1</DummyBatchNo><Card_Last_Digits>"
                + trx[5] + "</Card_Last_Digits></ResponseData>";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + "<VerifyTxnUsingRefNoResponse xmlns=\"MSWIPEUTIL\"><VerifyTxnUsingRefNoResult>" + result
                + "</VerifyTxnUsingRefNoResult></VerifyTxnUsingRefNoResponse></soap12:Body></soap12:Envelope>";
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

    /** A string or number member of a flat JSON object. */
    private static String json(String body, String name) {
        return match("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)", body);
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
