// Stand-in for the Flash app's backend (the FlashServices API: user-service, trip-service, trip-handler,
// messaging-service), which cannot be had: an HTTP server on this machine over its own in-memory store, loaded from a
// JSON data file ({"agents":[...], "trips":[{"tripId","userId","tripStatus","taskList":[{"tasks":[...]}]}],
// "payouts":[{"userId","selectedMonth",...}], "locationConfig":{...}}). It issues OTPs (printed to its log), checks the
// Authorization token (401 otherwise) and moves trips and tasks through their states as the app reports them.
// Keys of its own in a task: "blocked" (refused at arrival), "incentive", "callStatus"; in an item: "price"; in an
// agent: "versionExpired" (the agent's app is too old: every call after sign-in is refused with "Version got expired").
// Start: java flash.backend.FlashBackend [port] [data file], or -Dflash.backend.port / -Dflash.backend.data.
package flash.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FlashBackend {
    private static final String[] PAYMENT_MODES = {"COD", "CHEQUE", "CAD", "PAYMENT_LINK", "QR_CODE"};
    private static final Pattern TRIP_END = Pattern.compile("trip-service/trips/([^/]+)/end");

    private final File dataFile;
    private JsonObject store;
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private final List<String> log = new ArrayList<>();
    private int serial = 1000;

    private FlashBackend(File dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("flash.backend.port", "8080"));
        String data = args.length > 1 ? args[1] : System.getProperty("flash.backend.data");
        if (data == null) throw new IllegalArgumentException("data file: argument 2 or -Dflash.backend.data");
        start(port, new File(data));
    }

    /** Starts the server on the loopback address (port 0: any free port, see getPort()) over the data file's store. */
    public static FlashBackend start(int port, File dataFile) throws IOException {
        FlashBackend backend = new FlashBackend(dataFile);
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        backend.log("listening on port " + backend.getPort() + ", data " + dataFile.getName());
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the data file's store: sessions, OTPs and every change the app reported are dropped. */
    public synchronized void reset() throws IOException {
        store = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        sessions.clear();
        otps.clear();
    }

    /** The customer pays the task's pending QR code or payment link (as the payment gateway would report it). */
    public synchronized void customerPays(int taskId) {
        JsonObject task = findTask(null, "taskId", String.valueOf(taskId));
        if (task != null) paid(task, task.has("pgOrderId") ? "QR_CODE" : "PAYMENT_LINK");
    }

    /** A task as the store holds it now, for a run or test to read. */
    public synchronized JsonObject task(int taskId) {
        return findTask(null, "taskId", String.valueOf(taskId));
    }

    /** An agent as the store holds it now (with the push token it registered under "fcmToken"), for a run or test. */
    public synchronized JsonObject agent(String userId) {
        for (JsonElement e : store.getAsJsonArray("agents")) {
            if (str(e.getAsJsonObject(), "userId").equals(userId)) return e.getAsJsonObject();
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/(api/)?", "");
        byte[] raw = ex.getRequestBody().readAllBytes();
        int code = 200;
        JsonElement answer;
        try {
            answer = route(ex, path, raw);
        } catch (Refusal r) {
            code = r.code;
            answer = error(r.status, r.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = error("BAD_REQUEST", String.valueOf(e));
        }
        log(ex.getRequestMethod() + " " + path + " -> " + code);
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement route(HttpExchange ex, String path, byte[] raw) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject body = type != null && type.startsWith("multipart/") ? multipart(type, raw)
                : raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (path) {
            case "user-service/auth/numberSignIn": return numberSignIn(body);
            case "user-service/auth/numberSignIn/verify":
            case "user-service/auth/signIn": return verify(body);
            default:
        }
        JsonObject agent = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (agent == null) throw new Refusal(401, "UNAUTHORIZED", "Please login again");
        if (agent.has("versionExpired") && agent.get("versionExpired").getAsBoolean()) {
            throw new Refusal(426, "VERSION_EXPIRED", "Version got expired, please update the app");
        }
        if (path.startsWith("trip-") && !agent.getAsJsonArray("roles").contains(new JsonPrimitive("sprinter"))) {
            throw new Refusal(403, "FORBIDDEN", "Trips are for sprinters only");
        }
        switch (path) {
            case "user-service/auth/signOut":
                sessions.remove(ex.getRequestHeaders().getFirst("Authorization"));
                return new JsonObject();
            case "trip-service/agents/available": return markPresent(agent, null);
            case "trip-service/agents/profile": return profile(agent);
            case "trip-service/trips/assigned": return trip(agent, false);
            case "trip-service/trips/summary/last": return trip(agent, true);
            case "trip-handler/trips/location-config": return store.get("locationConfig");
            case "trip-service/trips/scan/shipment/info": return taskList(task(agent, "shipmentId", body));
            case "trip-service/trips/out_for_delivery": return outForDelivery(agent, body);
            case "trip-service/trips/task/arrived": return arrived(agent, task(agent, "taskId", body), ex.getRequestHeaders().getFirst("assetId"), body);
            case "trip-handler/trips/undeliveredStatus": return callStatus(task(agent, "taskId", query(ex)));
            case "trip-service/trips/task/unfinished": return finish(task(agent, "taskId", body), "UNFINISHED", body);
            case "trip-service/trips/task/postpone": return finish(task(agent, "taskId", body), "POSTPONED", body);
            case "trip-service/trips/task/cancelled": return finish(task(agent, "taskId", body), "CANCELLED", body);
            case "trip-service/trips/task/completed": return completed(task(agent, "taskId", body), body);
            case "trip-service/trips/task/return": return finish(task(agent, "taskId", body), "COMPLETED", body);
            case "trip-service/trips/task/remove": return removeTask(task(agent, "taskId", body));
            case "trip-service/trips/task": return amountDue(task(agent, "taskId", body));
            case "trip-service/shipments/item/details": return item(task(agent, "shipmentId", body), body);
            case "trip-service/payments/partial_delivery/amount": return partialAmount(task(agent, "taskId", body), body);
            case "trip-service/payments/get_current_status": return amountDue(task(agent, "taskId", body));
            case "trip-service/payments/initiate": return initiate(task(agent, "taskId", body), body);
            case "trip-service/payments/status": return record(findTask(agent, "taskId", str(body, "taskId")), "paymentStatus", body);
            case "trip-service/trips/task/payment_completed": return paymentCompleted(task(agent, "taskId", body), body);
            case "trip-handler/payments/sendPaymentLink": return paymentLink(task(agent, "taskId", body), body);
            case "trip-handler/trips/task/create_adhoc": return adhoc(agent, body);
            case "trip-service/payouts/breakup/details": return payouts(agent, body);
            case "trip-service/trips/task/signature_delivery": return record(task(agent, "taskId", body), "signature", body);
            case "trip-service/trips/task/acknowledgment_slip": return acknowledgement(task(agent, "taskId", body), body);
            case "messaging-service/sns/register/fcmtoken": return record(agent, "fcmToken", body);
            default:
        }
        Matcher end = TRIP_END.matcher(path);
        if (end.matches()) return endTrip(agent, end.group(1));
        String id = path.substring(path.lastIndexOf('/') + 1);
        switch (path.substring(0, path.lastIndexOf('/') + 1)) {
            case "trip-service/trips/scan/shipment/": return taskList(task(agent, "shipmentId", byId("shipmentId", id)));
            case "trip-handler/payments/task/get_qr/": return qr(task(agent, "taskId", byId("taskId", id)), body, false);
            case "trip-handler/payments/task/regenerate_qr/": return qr(task(agent, "taskId", byId("taskId", id)), body, true);
            case "trip-handler/payments/online_payment/task/check_qr_status/": return qrStatus(task(agent, "taskId", byId("taskId", id)));
            default:
        }
        throw new Refusal(404, "NOT_FOUND", "No such endpoint: " + path);
    }

    private JsonElement numberSignIn(JsonObject body) {
        String phone = str(body, "phone");
        if (agentByPhone(phone) == null) throw new Refusal(404, "NOT_FOUND", "This number is not registered");
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(phone, otp);
        log("OTP for " + phone + ": " + otp);
        return new JsonObject();
    }

    private JsonElement verify(JsonObject body) {
        String phone = str(body, "phone");
        String otp = otps.get(phone);
        if (otp == null || !otp.equals(str(body, "otp"))) throw new Refusal(400, "INVALID_OTP", "Invalid OTP");
        otps.remove(phone);
        JsonObject agent = agentByPhone(phone);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        sessions.put(token.toString(), agent);
        JsonObject profile = new JsonObject();
        profile.addProperty("token", token.toString());
        for (String key : new String[]{"name", "userId", "roles", "assignedAssetName", "enablePackaging", "assignedAssetId", "adhocPickupEnabled"}) {
            if (agent.has(key)) profile.add(key, agent.get(key));
        }
        return profile;
    }

    private JsonElement markPresent(JsonObject agent, JsonObject task) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        JsonElement modes = task != null && task.has("allowPaymentMode") ? task.get("allowPaymentMode") : agent.get("allowPaymentMode");
        answer.add("allowPaymentMode", modes != null ? modes : gson.toJsonTree(PAYMENT_MODES));
        agent.addProperty("available", true);
        return answer;
    }

    private JsonElement profile(JsonObject agent) {
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"name", "email", "serviceCity", "assignedAssetId", "assignedAssetName"}) {
            if (agent.has(key)) profile.add(key, agent.get(key));
        }
        profile.add("mobile", agent.get("phone"));
        return profile;
    }

    /** The agent's open trip, or its last ended one; a trip-less answer still has an empty taskList. */
    private JsonElement trip(JsonObject agent, boolean ended) {
        JsonObject found = null;
        for (JsonElement e : store.getAsJsonArray("trips")) {
            JsonObject trip = e.getAsJsonObject();
            if (str(trip, "userId").equals(str(agent, "userId")) && "COMPLETED".equals(str(trip, "tripStatus")) == ended) found = trip;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("tripId", found == null ? 0 : found.get("tripId").getAsInt());
        if (found != null) answer.add("tripStatus", found.get("tripStatus"));
        answer.add("taskList", found == null ? new JsonArray() : found.get("taskList"));
        return answer;
    }

    private JsonElement taskList(JsonObject task) {
        JsonObject answer = new JsonObject();
        JsonArray tasks = new JsonArray();
        tasks.add(task);
        answer.add("tasks", tasks);
        return answer;
    }

    private JsonElement outForDelivery(JsonObject agent, JsonObject body) {
        JsonObject trip = tripOf(agent, str(body, "tripId"));
        if (!"CREATED".equals(str(trip, "tripStatus"))) throw new Refusal(422, "INVALID_STATE", "Trip is already out for delivery");
        for (JsonElement e : body.getAsJsonArray("priorities")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject task = task(agent, "taskId", p);
            task.add("priority", p.get("priority"));
            task.addProperty("scanned", true);
        }
        trip.addProperty("tripStatus", "OUT_FOR_DELIVERY");
        return new JsonObject();
    }

    private JsonElement arrived(JsonObject agent, JsonObject task, String assetId, JsonObject body) {
        if (task.has("blocked") && task.get("blocked").getAsBoolean()) {
            task.addProperty("status", "BLOCKED");
            throw new Refusal(422, "BLOCKED", "This order is blocked");
        }
        task.addProperty("status", "AT_LOCATION");
        task.addProperty("assetId", assetId);
        record(task, "arrivedAt", body);
        return markPresent(agent, task);
    }

    private JsonElement callStatus(JsonObject task) {
        if (task.has("callStatus")) return task.get("callStatus");
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"cancel", "postpone", "notAtHome"}) answer.addProperty(key, true);
        return answer;
    }

    private JsonElement finish(JsonObject task, String status, JsonObject body) {
        if (isFinished(task)) throw new Refusal(422, "INVALID_STATE", "Task is already " + str(task, "status"));
        task.addProperty("status", status);
        record(task, "report", body);
        JsonObject answer = new JsonObject();
        JsonArray incentives = new JsonArray();
        if (task.has("incentive") && !status.equals("CANCELLED")) {
            JsonObject incentive = new JsonObject();
            incentive.add("amount", task.get("incentive"));
            incentives.add(incentive);
        }
        answer.add("incentiveDetails", incentives);
        return answer;
    }

    private JsonElement completed(JsonObject task, JsonObject body) {
        JsonElement answer = finish(task, "COMPLETED", body);
        if (body.has("paymentType")) task.add("actualPaymentType", body.get("paymentType"));
        if (body.has("partialDelivery")) task.add("partialDelivered", body.get("partialDelivery"));
        return answer;
    }

    private JsonElement removeTask(JsonObject task) {
        for (JsonElement trip : store.getAsJsonArray("trips")) {
            for (JsonElement list : trip.getAsJsonObject().getAsJsonArray("taskList")) list.getAsJsonObject().getAsJsonArray("tasks").remove(task);
        }
        return new JsonObject();
    }

    private JsonElement amountDue(JsonObject task) {
        boolean paid = "PREPAID".equals(str(task, "paymentType")) || task.has("paid");
        JsonObject answer = new JsonObject();
        answer.addProperty("amountToBeCollected", paid ? 0.0 : task.get("shipmentValue").getAsDouble());
        return answer;
    }

    private JsonElement item(JsonObject task, JsonObject body) {
        for (JsonElement e : task.getAsJsonArray("items")) {
            if (str(e.getAsJsonObject(), "barcode").equals(str(body, "itemBarcode"))) return e;
        }
        throw new Refusal(404, "NOT_FOUND", "Item " + str(body, "itemBarcode") + " is not in this shipment");
    }

    /** What the customer still pays: the shipment's value less the price of each returned item (nothing if prepaid). */
    private JsonElement partialAmount(JsonObject task, JsonObject body) {
        double amount = task.get("shipmentValue").getAsDouble();
        for (JsonElement p : body.getAsJsonArray("products")) {
            JsonObject product = p.getAsJsonObject();
            for (JsonElement e : task.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                boolean same = product.has("itemId") ? str(item, "itemId").equals(str(product, "itemId"))
                        : str(item, "ucode").equals(str(product, "ucode")) && str(item, "batchNumber").equals(str(product, "batchNumber"));
                if (same && item.has("price")) amount -= item.get("price").getAsDouble() * product.get("returnedQuantity").getAsInt();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("amountToBeCollected", "PREPAID".equals(str(task, "paymentType")) ? 0.0 : Math.max(0.0, amount));
        return answer;
    }

    private JsonElement initiate(JsonObject task, JsonObject body) {
        task.addProperty("status", "PAYMENT_INITIATED");
        task.addProperty("paymentId", "PAY" + ++serial);
        record(task, "payment", body);
        JsonObject answer = new JsonObject();
        answer.add("referenceId", task.get("referenceId"));
        answer.addProperty("amount", body.has("amount") ? body.get("amount").getAsString() : task.get("shipmentValue").getAsString());
        answer.add("paymentId", task.get("paymentId"));
        return answer;
    }

    private JsonElement paymentCompleted(JsonObject task, JsonObject body) {
        record(task, "paymentCompleted", body);
        if (body.has("partialDelivery")) task.add("partialDelivered", body.get("partialDelivery"));
        paid(task, str(body, "actualPaymentType"));
        return new JsonObject();
    }

    private JsonElement paymentLink(JsonObject task, JsonObject body) {
        task.add("paymentLinkTo", body.get("mobileNumber"));
        log("payment link for task " + str(task, "taskId") + " sent to " + str(body, "mobileNumber"));
        JsonObject answer = new JsonObject();
        answer.addProperty("taskId", str(task, "taskId"));
        answer.addProperty("status", "SUCCESS");
        return answer;
    }

    private JsonElement qr(JsonObject task, JsonObject body, boolean regenerate) {
        JsonObject answer = new JsonObject();
        answer.addProperty("taskId", str(task, "taskId"));
        if (task.has("paid")) {
            answer.addProperty("status", "SUCCESS");
            return answer;
        }
        if (regenerate || !task.has("pgOrderId")) {
            task.addProperty("pgOrderId", "PG" + ++serial);
            task.addProperty("qrCode", "upi://pay?pa=flash@upi&tr=" + str(task, "pgOrderId") + "&am=" + str(body, "amount"));
            task.addProperty("status", "PAYMENT_INITIATED");
        }
        answer.add("pgOrderId", task.get("pgOrderId"));
        answer.add("qrCode", task.get("qrCode"));
        answer.addProperty("qrImage", qrImage(str(task, "qrCode")));
        answer.add("amount", body.get("amount"));
        answer.addProperty("status", "PENDING");
        return answer;
    }

    private JsonElement qrStatus(JsonObject task) {
        JsonObject answer = new JsonObject();
        answer.addProperty("taskId", str(task, "taskId"));
        answer.addProperty("status", task.has("paid") ? "SUCCESS" : "PENDING");
        answer.add("pgOrderId", task.get("pgOrderId"));
        return answer;
    }

    /** An ad-hoc return picked up at the address of an existing task of the trip, added to the trip as done. */
    private JsonElement adhoc(JsonObject agent, JsonObject body) {
        JsonObject trip = tripOf(agent, str(body, "tripId"));
        JsonObject at = findTask(agent, "taskId", str(body, "selectedTaskId"));
        if (at == null) throw new Refusal(404, "NOT_FOUND", "Task " + str(body, "selectedTaskId") + " not found");
        JsonObject task = at.deepCopy();
        task.addProperty("taskId", ++serial);
        task.addProperty("shipmentId", String.valueOf(serial));
        task.add("type", body.get("taskType"));
        task.addProperty("status", "COMPLETED");
        task.add("items", new JsonArray());
        task.remove("priority");
        record(task, "pickedUp", body);
        trip.getAsJsonArray("taskList").get(0).getAsJsonObject().getAsJsonArray("tasks").add(task);
        log("ad-hoc task " + serial + " picked up at task " + str(body, "selectedTaskId"));
        return new JsonObject();
    }

    private JsonElement payouts(JsonObject agent, JsonObject body) {
        for (JsonElement e : store.getAsJsonArray("payouts")) {
            JsonObject payout = e.getAsJsonObject();
            if (str(payout, "userId").equals(str(agent, "userId")) && str(payout, "selectedMonth").equals(str(body, "selectedMonth"))) return payout;
        }
        JsonObject none = new JsonObject();
        none.add("dayWiseBreakup", new JsonArray());
        return none;
    }

    private JsonElement acknowledgement(JsonObject task, JsonObject body) {
        if (!task.has("acknowledgementSlips")) task.add("acknowledgementSlips", new JsonArray());
        task.getAsJsonArray("acknowledgementSlips").add(body);
        return new JsonObject();
    }

    private JsonElement endTrip(JsonObject agent, String tripId) {
        tripOf(agent, tripId).addProperty("tripStatus", "COMPLETED");
        return new JsonObject();
    }

    private void paid(JsonObject task, String paymentType) {
        task.addProperty("paid", true);
        task.addProperty("status", "PAYMENT_COMPLETED");
        task.addProperty("actualPaymentType", paymentType);
    }

    private JsonElement record(JsonObject on, String key, JsonObject body) {
        if (on == null) throw new Refusal(404, "NOT_FOUND", "Task not found");
        on.add(key, body);
        return new JsonObject();
    }

    private static boolean isFinished(JsonObject task) {
        String status = str(task, "status");
        return status.equals("COMPLETED") || status.equals("UNFINISHED") || status.equals("POSTPONED") || status.startsWith("CANCELLED");
    }

    private JsonObject task(JsonObject agent, String key, JsonObject body) {
        JsonObject task = findTask(agent, key, str(body, key));
        if (task == null) throw new Refusal(404, "NOT_FOUND", "No task with " + key + " " + str(body, key));
        return task;
    }

    /** The task whose key has the value, in the agent's trips (any agent's if null). */
    private JsonObject findTask(JsonObject agent, String key, String value) {
        for (JsonElement trip : store.getAsJsonArray("trips")) {
            if (agent != null && !str(trip.getAsJsonObject(), "userId").equals(str(agent, "userId"))) continue;
            for (JsonElement list : trip.getAsJsonObject().getAsJsonArray("taskList")) {
                for (JsonElement task : list.getAsJsonObject().getAsJsonArray("tasks")) {
                    if (str(task.getAsJsonObject(), key).equals(value)) return task.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject tripOf(JsonObject agent, String tripId) {
        for (JsonElement e : store.getAsJsonArray("trips")) {
            JsonObject trip = e.getAsJsonObject();
            if (str(trip, "tripId").equals(tripId) && str(trip, "userId").equals(str(agent, "userId"))) return trip;
        }
        throw new Refusal(404, "NOT_FOUND", "No trip " + tripId);
    }

    private JsonObject agentByPhone(String phone) {
        for (JsonElement e : store.getAsJsonArray("agents")) {
            if (str(e.getAsJsonObject(), "phone").equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject query(HttpExchange ex) {
        JsonObject query = new JsonObject();
        String q = ex.getRequestURI().getQuery();
        if (q != null) for (String pair : q.split("&")) {
            String[] kv = pair.split("=", 2);
            query.addProperty(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    /** The parts of a multipart body by name: text as it is, a file as its name, content type and bytes (base64). */
    private static JsonObject multipart(String type, byte[] raw) {
        JsonObject parts = new JsonObject();
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.replaceFirst(".*boundary=", ""))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find()) continue;
            String value = part.substring(split + 4, part.length() - 2);
            if (name.group(3) == null) {
                parts.addProperty(name.group(1), value);
                continue;
            }
            JsonObject file = new JsonObject();
            file.addProperty("filename", name.group(3));
            Matcher mime = Pattern.compile("Content-Type: *([^\r\n]*)").matcher(part.substring(0, split));
            if (mime.find()) file.addProperty("contentType", mime.group(1));
            file.addProperty("data", Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.ISO_8859_1)));
            parts.add(name.group(1), file);
        }
        return parts;
    }

    private static String qrImage(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject byId(String key, String id) {
        JsonObject body = new JsonObject();
        body.addProperty(key, id);
        return body;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                ? e.getAsBigDecimal().stripTrailingZeros().toPlainString() : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject error(String status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        return error;
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[flash-backend] " + line);
        System.out.flush();
    }

    /** The lines logged so far (requests, OTPs issued, payment links sent). */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    private static final class Refusal extends RuntimeException {
        final int code;
        final String status;

        Refusal(int code, String status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }
}
