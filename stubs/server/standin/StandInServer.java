/*
 * Stand-in for the servers the two SDKs talk to: the speed SDK's config URL and the game platform's
 * API (sign-in data, billing, coupons, content). It runs on the JDK's HTTP server on 127.0.0.1,
 * keeps its state in memory, and answers each request from the request and its seed data
 * (standin-data.json beside it). Platform calls are POSTs to /<GetDataImpl method> with a JSON body
 * that carries username and trumpetusername (the current sub-account). Billing answers unpaid:
 * orders stay unpaid and balance payments are refused unless a test calls markPaymentMade. SMS
 * codes are printed to stdout instead of being sent. It is compiled with the test sources and
 * started by the tests and by the example.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class StandInServer {

    public static final int DEFAULT_PORT = 18765;
    public static final String BASE_URL = "http://127.0.0.1:" + DEFAULT_PORT + "/";

    private static StandInServer running;
    /** Set only by a test's own call: from then on payments complete. */
    private static volatile boolean paymentMade;

    private final HttpServer http;
    private JSONObject data;
    private final Random random = new Random();
    /** Phone number to the last SMS code sent to it. */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Orders by their id, in the order taken: quotes from ReferCharge and top-ups. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private int nextId = 1000;

    private StandInServer() throws Exception {
        data = new JSONObject(readSeed());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", DEFAULT_PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the default port once for this JVM; a server already there is used. */
    public static synchronized void ensureStarted() {
        if (running != null) {
            return;
        }
        try {
            running = new StandInServer();
        } catch (BindException e) {
            // Another class loader of this JVM started it already.
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests only: back to the seed data, with no orders, codes or payments made. */
    public static void reset() throws Exception {
        ensureStarted();
        paymentMade = false;
        if (running != null) {
            synchronized (running) {
                running.data = new JSONObject(readSeed());
                running.orders.clear();
                running.smsCodes.clear();
            }
        }
    }

    /** For tests only: the live data, for a test to change what the platform holds. */
    public static JSONObject data() {
        return running.data;
    }

    /** For tests only: the last SMS code sent to the phone (what the user would read). */
    public static String lastCode(String phone) {
        synchronized (running) {
            return running.smsCodes.get(phone);
        }
    }

    /** For tests only: whether payments complete (the default answer is unpaid). */
    public static void markPaymentMade(boolean made) {
        paymentMade = made;
    }

    public static void main(String[] args) throws Exception {
        new StandInServer();
        System.out.println("stand-in server on " + BASE_URL);
    }

    private static String readSeed() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("standin-data.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject body = request.isEmpty() ? new JSONObject() : new JSONObject(request);
            if (path.equals("page") || path.equals("pay")) {
                type = "text/html; charset=utf-8";
                reply = "<html><body><h1>" + (path.equals("pay") ? "支付 " + query.get("order") : query.get("name"))
                        + "</h1><p>stand-in page</p></body></html>";
            } else {
                JSONObject answer;
                synchronized (this) {
                    answer = answer(path, query, body);
                }
                reply = answer == null ? null : answer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = null;
        }
        byte[] bytes = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> query, JSONObject body) throws Exception {
        if (path.equals("speedconfig")) {
            // The switches of the game named in the query; an unknown game has them all off.
            JSONObject config = data.getJSONObject("speedConfig").optJSONObject(String.valueOf(query.get("game")));
            return new JSONObject().put("code", config == null ? 1 : 0)
                    .put("data", config == null ? new JSONObject() : config);
        }
        settle();
        JSONObject account = data.getJSONObject("account");
        String username = body.has("username") ? body.optString("username") : body.optString("zz", body.optString("z"));
        if (!account.getString("username").equals(username)) {
            return failure("用户未登录");
        }
        String trumpet = body.optString("trumpetusername");
        switch (path) {
            case "GetMainDatas":
                return mainData(account);
            case "GetGonglueDatas": {
                JSONArray guides = data.getJSONArray("guides");
                int size = Math.max(1, body.optInt("limit", 6));
                int page = body.optInt("page", 1);
                return new JSONObject().put("list", page(guides, page, size)).put("current", page)
                        .put("pageCount", lastPage(guides.length(), size));
            }
            case "GetCouponList": {
                JSONArray list = new JSONArray();
                for (JSONObject coupon : each(data.getJSONArray("coupons"))) {
                    list.put(new JSONObject(coupon.toString())
                            .put("isReceived", claimOf(coupon.getInt("id"), trumpet) == null ? 0 : 1));
                }
                return abc("1", "").put("c", list);
            }
            case "GetCouponTrumpet": {
                JSONArray list = new JSONArray();
                for (JSONObject t : each(account.getJSONArray("trumpets"))) {
                    boolean received = claimOf(body.optInt("couponId"), String.valueOf(t.getInt("accountId"))) != null;
                    list.put(new JSONObject().put("id", t.getInt("accountId")).put("name", t.getString("name"))
                            .put("isReceived", received ? 1 : 0));
                }
                return abc("1", "").put("c", list);
            }
            case "ReceiveCouponOne":
                return receiveCoupon(account, body.optInt("couponId"), body.optInt("id"));
            case "GetMyCouponList":
                return myCoupons(account, body.optInt("page", 1));
            case "DJqListResult": {
                JSONArray vouchers = new JSONArray();
                boolean usable = "1".equals(body.optString("status"));
                for (JSONObject voucher : each(data.getJSONArray("vouchers"))) {
                    if (voucher.getBoolean("usable") == usable) {
                        vouchers.put(voucher);
                    }
                }
                return abc("1", "").put("c", new JSONObject().put("data", page(vouchers, body.optInt("page", 1), 6))
                        .put("last_page", lastPage(vouchers.length(), 6)));
            }
            case "getdealdata": {
                JSONArray deals = data.getJSONArray("deals");
                int page = body.optInt("page", 1);
                return new JSONObject().put("lists", page(deals, page, 3)).put("now_page", page)
                        .put("total_page", lastPage(deals.length(), 3));
            }
            case "identify":
                return identify(account, body);
            case "GetMessage": {
                JSONArray messages = data.getJSONArray("messages");
                int page = body.optInt("page", 1);
                return new JSONObject().put("data", page(messages, page, 5)).put("current_page", page)
                        .put("last_page", lastPage(messages.length(), 5));
            }
            case "MessageReady": {
                JSONObject message = first(data.getJSONArray("messages"),
                        m -> String.valueOf(m.optInt("id")).equals(body.optString("messageId")));
                if (message == null) {
                    return abc("0", "消息不存在");
                }
                message.put("isRead", true);
                return abc("1", "已读");
            }
            case "OrderList": {
                JSONArray list = new JSONArray(data.getJSONArray("orders").toString());
                for (JSONObject order : orders.values()) {
                    if (order.has("cpOrderId")) {
                        list.put(new JSONObject().put("orderId", order.getString("orderId"))
                                .put("money", String.format(Locale.ROOT, "%.2f", order.getDouble("amount")))
                                .put("payName", order.optBoolean("paid") ? order.getString("payName") : "未支付")
                                .put("dateline", order.getString("dateline")));
                    }
                }
                return abc("1", "").put("c", new JSONObject().put("data", page(list, body.optInt("page", 1), 4))
                        .put("last_page", lastPage(list.length(), 4)));
            }
            case "GetTrumpetList":
                return abc("1", "").put("c", account.getJSONArray("trumpets"));
            case "addtrumpet":
                return addTrumpet(account, body.optString("x").trim());
            case "ChangeNick":
                return changeNick(account, body.optString("nick").trim(), body.optString("trumpetId"));
            case "getServertime": {
                JSONArray servers = new JSONArray();
                for (JSONObject server : each(data.getJSONArray("servers"))) {
                    if (server.getString("is_display").equals(body.optString("isDisplay"))) {
                        servers.put(server);
                    }
                }
                int page = body.optInt("page", 1);
                return new JSONObject().put("data", page(servers, page, 3)).put("current_page", page)
                        .put("last_page", lastPage(servers.length(), 3));
            }
            case "GetGiftDatas":
                return gifts(body.optInt("page", 1));
            case "GetGiftReceive":
                return receiveGift(body.optInt("giftId"));
            case "getPtbChargeValues":
                return new JSONObject().put("jarray", data.getJSONArray("ptbValues"));
            case "SumbitPTBcharge":
                return topUp(body.optString("money"), body.optString("payType"));
            case "GetPhoneYzm":
                return abc("1", "验证码已发送").put("c", sendCode(body.optString("phone")));
            case "getIdentifyCode":
                sendCode(body.optString("b"));
                return new JSONObject().put("code", 1).put("msg", "验证码已发送");
            case "ChangePassword":
                if (!codeMatches(body.optString("phone"), body.optString("yzm"))) {
                    return abc("0", "验证码错误");
                }
                if (body.optString("newPassword").length() < 6) {
                    return abc("0", "密码至少6位");
                }
                account.put("password", body.optString("newPassword"));
                return abc("1", "密码已修改");
            case "BindPhone":
                if (!codeMatches(body.optString("mobile"), body.optString("yzm"))) {
                    return abc("0", "验证码错误");
                }
                account.put("mobile", body.optString("mobile"));
                return abc("1", "绑定成功");
            case "getNotice": {
                for (JSONObject notice : each(data.getJSONArray("notices"))) {
                    if (String.valueOf(notice.getInt("id")).equals(body.optString("noticeId"))) {
                        notice.put("clicks", notice.optInt("clicks") + 1);
                    }
                }
                return abc("1", "").put("c", data.getJSONArray("notices"));
            }
            case "CancellaionSumbit":
                return account.getString("password").equals(body.optString("password"))
                        ? new JSONObject().put("code", 1).put("msg", "注销申请已提交，7天后生效")
                        : new JSONObject().put("code", 0).put("msg", "密码错误");
            case "ReferCharge":
                return newOrder(account, body);
            case "ReferChargeCoupon": {
                JSONObject order = orderOf(body.optString("x"));
                if (order == null) {
                    return failure("订单不存在");
                }
                String logId = body.optString("l");
                order.put("couponLogId", logId.isEmpty() || logId.equals("0") ? 0 : Integer.parseInt(logId));
                return quote(account, order);
            }
            case "ReferChargeCard": {
                JSONObject order = orderOf(body.optString("x"));
                if (order == null) {
                    return failure("订单不存在");
                }
                String cardId = body.optString("c");
                order.put("cardId", cardId.isEmpty() ? 0 : Integer.parseInt(cardId));
                return quote(account, order);
            }
            case "GetChargeCouponList":
                return chargeCoupons(body.optDouble("money", 0), trumpet);
            case "SumbieCharge":
                return pay(account, body);
            case "GetOrderStatus": {
                JSONObject order = orders.get(body.optString("orderId"));
                if (order == null) {
                    return abc("0", "订单不存在");
                }
                return order.optBoolean("paid") ? abc("1", "已支付").put("c", order.getString("orderId"))
                        : abc("0", "未支付").put("c", order.getString("orderId"));
            }
            case "chargefuli": {
                double money = body.optDouble("paymoney", 0);
                if (!paymentMade) {
                    return new JSONObject().put("code", 0).put("msg", "支付未完成");
                }
                if (money <= 0 || account.getDouble("welfareBalance") < money) {
                    return new JSONObject().put("code", 0).put("msg", "福利币余额不足");
                }
                account.put("welfareBalance", round(account.getDouble("welfareBalance") - money));
                return new JSONObject().put("code", 1).put("msg", "支付成功");
            }
            default:
                return null;
        }
    }

    /**
     * Runs before each platform request: once payments are marked made, every order sent to a
     * pay page is paid, as the platform's payment notice would settle it; a top-up's coins are
     * credited.
     */
    private void settle() throws Exception {
        if (!paymentMade) {
            return;
        }
        JSONObject account = data.getJSONObject("account");
        for (JSONObject order : orders.values()) {
            if (order.optBoolean("submitted") && !order.optBoolean("paid")) {
                order.put("paid", true);
                if (order.optBoolean("topUp")) {
                    account.put("money", round(account.getDouble("money") + order.getDouble("amount")));
                }
            }
        }
    }

    /** The name of the payment of that pay type, as the seed's payments list has it. */
    private String payName(String payType) throws Exception {
        JSONObject payment = first(data.getJSONArray("payments"), p -> p.optString("payType").equals(payType));
        return payment == null ? payType : payment.getString("name");
    }

    private static JSONObject abc(String a, String b) throws Exception {
        return new JSONObject().put("a", a).put("b", b);
    }

    /** A refusal that every reply shape reads: a/b and code/msg. */
    private static JSONObject failure(String message) throws Exception {
        return new JSONObject().put("a", "0").put("b", message).put("code", 0).put("msg", message);
    }

    private static Iterable<JSONObject> each(JSONArray array) {
        java.util.List<JSONObject> items = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    /** One page (1-based) of size items. */
    private static JSONArray page(JSONArray items, int page, int size) {
        JSONArray slice = new JSONArray();
        for (int i = (Math.max(page, 1) - 1) * size; i < Math.min(items.length(), Math.max(page, 1) * size); i++) {
            slice.put(items.opt(i));
        }
        return slice;
    }

    private static int lastPage(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }

    private JSONObject mainData(JSONObject account) throws Exception {
        JSONArray messages = data.getJSONArray("messages");
        int unread = 0;
        String latest = "";
        for (JSONObject message : each(messages)) {
            if (!message.getBoolean("isRead")) {
                unread++;
            }
            latest = message.getString("title");
        }
        JSONObject game = data.getJSONObject("game");
        JSONObject uinfo = new JSONObject().put("avatar", account.getString("avatar"))
                .put("money", account.getDouble("money")).put("couponBalance", account.getDouble("couponBalance"))
                .put("welfareBalance", account.getDouble("welfareBalance")).put("systemMsgNum", unread)
                .put("newMsg", latest).put("id_card", account.getBoolean("verified") ? "1" : "0")
                .put("mobile", account.getString("mobile").isEmpty() ? "0" : "1");
        return abc("1", "").put("c", new JSONObject().put("uinfo", uinfo).put("nav", game.getJSONArray("nav"))
                .put("ginfo", new JSONObject().put("fanli", game.getString("fanli")))
                .put("post", new JSONObject().put("url", game.getString("post"))));
    }

    /** The first item of the list that matches, or null. */
    private static JSONObject first(JSONArray items, Predicate<JSONObject> match) {
        for (JSONObject item : each(items)) {
            if (match.test(item)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject claimOf(int couponId, String accountId) throws Exception {
        return first(data.getJSONArray("couponClaims"), claim -> claim.optInt("couponId") == couponId
                && String.valueOf(claim.optInt("accountId")).equals(accountId));
    }

    private JSONObject couponOf(int couponId) throws Exception {
        return first(data.getJSONArray("coupons"), coupon -> coupon.optInt("id") == couponId);
    }

    private JSONObject trumpetOf(JSONObject account, String accountId) throws Exception {
        return first(account.getJSONArray("trumpets"), t -> String.valueOf(t.optInt("accountId")).equals(accountId));
    }

    private JSONObject receiveCoupon(JSONObject account, int couponId, int accountId) throws Exception {
        if (couponOf(couponId) == null || trumpetOf(account, String.valueOf(accountId)) == null) {
            return abc("0", "代金券或小号不存在");
        }
        if (claimOf(couponId, String.valueOf(accountId)) != null) {
            return abc("0", "该小号已领取过");
        }
        data.getJSONArray("couponClaims").put(new JSONObject().put("logId", ++nextId)
                .put("couponId", couponId).put("accountId", accountId));
        return abc("1", "领取成功");
    }

    private JSONObject myCoupons(JSONObject account, int page) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject claim : each(data.getJSONArray("couponClaims"))) {
            JSONObject coupon = couponOf(claim.getInt("couponId"));
            JSONObject owner = trumpetOf(account, String.valueOf(claim.getInt("accountId")));
            list.put(new JSONObject(coupon.toString()).put("account_name", owner == null ? "" : owner.getString("name")));
        }
        return abc("1", "").put("c", new JSONObject().put("data", page(list, page, 2))
                .put("last_page", lastPage(list.length(), 2)));
    }

    /** Name and an 18-character ID number whose first 17 are digits and the last a digit or X. */
    private JSONObject identify(JSONObject account, JSONObject body) throws Exception {
        String name = body.optString("r").trim();
        String number = body.optString("id").trim();
        if (name.isEmpty()) {
            return new JSONObject().put("code", 0).put("data", "请填写真实姓名");
        }
        if (!number.matches("\\d{17}[\\dXx]")) {
            return new JSONObject().put("code", 0).put("data", "身份证号格式不正确");
        }
        account.put("verified", true);
        return new JSONObject().put("code", 1).put("data", "实名认证成功");
    }

    private JSONObject addTrumpet(JSONObject account, String name) throws Exception {
        JSONObject datas;
        if (name.isEmpty()) {
            datas = new JSONObject().put("code", "0").put("msg", "请输入小号名称");
        } else {
            int id = 0;
            for (JSONObject t : each(account.getJSONArray("trumpets"))) {
                id = Math.max(id, t.getInt("accountId"));
            }
            account.getJSONArray("trumpets").put(new JSONObject().put("accountId", id + 1).put("name", name));
            datas = new JSONObject().put("code", "1").put("msg", "添加成功");
        }
        return new JSONObject().put("code", 1).put("datas", datas);
    }

    private JSONObject changeNick(JSONObject account, String nick, String accountId) throws Exception {
        JSONObject t = trumpetOf(account, accountId);
        if (t == null) {
            return abc("0", "小号不存在");
        }
        if (nick.isEmpty()) {
            return abc("0", "请输入小号名称");
        }
        t.put("name", nick);
        return abc("1", "修改成功");
    }

    private JSONObject gifts(int page) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject gift : each(data.getJSONArray("gifts"))) {
            int total = gift.getInt("total");
            int surplus = total - gift.getInt("used");
            list.put(new JSONObject().put("id", gift.getInt("id")).put("name", gift.getString("name"))
                    .put("content", gift.getString("content")).put("type", gift.getString("type"))
                    .put("surplus_num", surplus).put("useNum", gift.getInt("used"))
                    .put("percent", surplus * 100 / total).put("code", gift.optString("mine")));
        }
        return new JSONObject().put("data", page(list, page, 2)).put("current_page", page)
                .put("last_page", lastPage(list.length(), 2));
    }

    /** Hands this user the next code of the gift, once. */
    private JSONObject receiveGift(int giftId) throws Exception {
        for (JSONObject gift : each(data.getJSONArray("gifts"))) {
            if (gift.getInt("id") != giftId) {
                continue;
            }
            if (!gift.optString("mine").isEmpty()) {
                return abc("0", "已领取过该礼包");
            }
            JSONArray codes = gift.getJSONArray("codes");
            if (gift.getInt("used") >= gift.getInt("total") || codes.length() == 0) {
                return abc("0", "礼包已抢完");
            }
            String code = (String) codes.remove(0);
            gift.put("mine", code).put("used", gift.getInt("used") + 1);
            return abc("1", "领取成功").put("c", code);
        }
        return abc("0", "礼包不存在");
    }

    private JSONObject topUp(String money, String payType) throws Exception {
        double amount;
        try {
            amount = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return abc("0", "请输入充值金额");
        }
        String orderId = "PTB" + (++nextId);
        orders.put(orderId, new JSONObject().put("orderId", orderId).put("amount", amount)
                .put("topUp", true).put("submitted", true));
        String url = BASE_URL + "pay?order=" + orderId;
        if (payType.startsWith("wx")) {
            return abc("1", "").put("c", new JSONObject().put("orderId", orderId)
                    .put("paydata", new JSONObject().put("mweb_url", url)));
        }
        return abc("1", "").put("c", new JSONObject().put("orderId", orderId).put("alipaydata", url));
    }

    private String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("stand-in SMS to " + phone + ": " + code);
        return "";
    }

    private boolean codeMatches(String phone, String code) {
        return !phone.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private JSONObject orderOf(String cpOrderId) throws Exception {
        JSONObject found = null;
        for (JSONObject order : orders.values()) {
            if (cpOrderId.equals(order.optString("cpOrderId")) && (found == null
                    || order.getInt("seq") > found.getInt("seq"))) {
                found = order;
            }
        }
        return found;
    }

    /** A new order from the game's charge request; the quote follows. */
    private JSONObject newOrder(JSONObject account, JSONObject body) throws Exception {
        if (account.getString("mobile").isEmpty()) {
            return new JSONObject().put("code", -5).put("msg", "请先绑定手机");
        }
        double amount = body.optDouble("b", 0);
        if (amount <= 0) {
            return failure("金额不正确");
        }
        String orderId = "SO" + (++nextId);
        JSONObject order = new JSONObject().put("orderId", orderId).put("seq", nextId).put("amount", amount)
                .put("cpOrderId", body.optString("x")).put("trumpet", body.optString("aa"))
                .put("cardId", 0).put("couponLogId", 0)
                .put("dateline", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        orders.put(orderId, order);
        return quote(account, order);
    }

    private JSONObject cardOf(int cardId) throws Exception {
        return first(data.getJSONArray("cards"), card -> card.optInt("id") == cardId);
    }

    private JSONObject claimByLog(int logId) throws Exception {
        return first(data.getJSONArray("couponClaims"), claim -> claim.optInt("logId") == logId);
    }

    private static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    /**
     * What the order costs: the game's discount, or the chosen card's (in tenths: 85 is 8.5折)
     * plus the card's price; the chosen coupon comes off on the coupon path.
     */
    private JSONObject quote(JSONObject account, JSONObject order) throws Exception {
        double amount = order.getDouble("amount");
        JSONObject card = cardOf(order.getInt("cardId"));
        int discount = card == null ? data.getJSONObject("game").getInt("discount") : card.getInt("discount");
        double cardPrice = card == null ? 0 : card.getDouble("price");
        JSONObject claim = claimByLog(order.getInt("couponLogId"));
        JSONObject coupon = claim == null ? null : couponOf(claim.getInt("couponId"));
        double couponMoney = coupon == null ? 0 : coupon.getDouble("amount");
        double realMoney = round(amount * discount / 100.0 + cardPrice);
        double couponPath = round(Math.max(0, amount * discount / 100.0 - couponMoney) + cardPrice);
        order.put("realMoney", realMoney).put("couponPathMoney", couponPath);
        JSONObject quote = new JSONObject().put("discount", discount).put("orderDiscount", discount)
                .put("extend", data.getJSONArray("cards")).put("isShowMonthCard", data.getInt("showMonthCard"))
                .put("isShowSaveCard", data.getInt("showSaveCard")).put("yhqMoney", couponMoney)
                .put("yhqName", coupon == null ? "" : coupon.getDouble("amount") + "元代金券")
                .put("realMoney", realMoney).put("orderId", order.getString("orderId"))
                .put("payment", data.getJSONArray("payments")).put("balance", account.getDouble("money"))
                .put("couponBalance", account.getDouble("couponBalance"))
                .put("welfareBalance", account.getDouble("welfareBalance")).put("orderRealMoney", couponPath)
                .put("couponType", new JSONObject().put("realMoney", couponPath))
                .put("balanceDesc", "平台币余额 " + account.getDouble("money"));
        return new JSONObject().put("code", 1).put("msg", "").put("data", quote);
    }

    /** The claimed coupons of the current sub-account that the amount reaches the condition of. */
    private JSONObject chargeCoupons(double money, String trumpet) throws Exception {
        JSONArray usable = new JSONArray();
        for (JSONObject claim : each(data.getJSONArray("couponClaims"))) {
            JSONObject coupon = couponOf(claim.getInt("couponId"));
            if (String.valueOf(claim.getInt("accountId")).equals(trumpet) && money >= coupon.getDouble("useCondition")) {
                usable.put(new JSONObject().put("coupon_log_id", claim.getInt("logId"))
                        .put("amount", coupon.getDouble("amount")).put("useCondition", coupon.getDouble("useCondition"))
                        .put("end", coupon.getString("end")));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("can_use_list", usable));
    }

    /**
     * Pays an order. The coupon path ("coupon") takes the coupon balance, then welfare when "gw" is
     * "1". The platform path takes platform coins when they cover the order; when they do not, the
     * paired H5 channel in "z" (ali..., wx...) gets a pay page, and the order is paid once payments
     * are marked made. Balance payments are refused until then.
     */
    private JSONObject pay(JSONObject account, JSONObject body) throws Exception {
        JSONObject order = orders.get(body.optString("x"));
        if (order == null) {
            return new JSONObject().put("a", 0).put("b", "订单不存在");
        }
        String payType = body.optString("z");
        if (body.optString("dt").equals("coupon")) {
            double due = order.getDouble("couponPathMoney");
            double coupon = account.getDouble("couponBalance");
            double welfare = "1".equals(body.optString("gw")) ? account.getDouble("welfareBalance") : 0;
            if (!paymentMade) {
                return new JSONObject().put("a", 0).put("b", "支付未完成");
            }
            if (coupon + welfare < due) {
                return new JSONObject().put("a", 0).put("b", "余额不足");
            }
            double fromCoupon = Math.min(coupon, due);
            account.put("couponBalance", round(coupon - fromCoupon));
            account.put("welfareBalance", round(account.getDouble("welfareBalance") - (due - fromCoupon)));
            order.put("paid", true).put("payName", payName("coupon"));
            return new JSONObject().put("a", 1).put("b", "支付成功").put("c", new JSONObject()
                    .put("paytype", due > fromCoupon ? "welfare_coupon" : "coupon"));
        }
        double due = order.getDouble("realMoney");
        if (account.getDouble("money") >= due) {
            if (!paymentMade) {
                return new JSONObject().put("a", 0).put("b", "支付未完成");
            }
            account.put("money", round(account.getDouble("money") - due));
            order.put("paid", true).put("payName", payName("platform"));
            return new JSONObject().put("a", 1).put("b", "支付成功").put("c", new JSONObject().put("paytype", "platform"));
        }
        if (payType.startsWith("ali") || payType.startsWith("wx")) {
            order.put("submitted", true).put("payName", payName(payType));
            String url = BASE_URL + "pay?order=" + order.getString("orderId");
            return new JSONObject().put("a", 1).put("b", "").put("c", new JSONObject().put("paytype", payType)
                    .put("alipaydata", url).put("wxpaydata", new JSONObject().put("mweb_url", url)));
        }
        return new JSONObject().put("a", 0).put("b", "平台币余额不足");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
