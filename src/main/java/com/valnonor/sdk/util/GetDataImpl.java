package com.valnonor.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.ChargeCouponListResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.CouponMyListResult;
import com.valnonor.sdk.domain.CouponTrumpetResult;
import com.valnonor.sdk.domain.DJqListResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.FloatTrumpetResult;
import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.NoticeJumpResult;
import com.valnonor.sdk.domain.OrderListResult;
import com.valnonor.sdk.domain.PayDataResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.domain.SumbitPayResult;
import com.valnonor.sdk.domain.SystemMessageResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The game platform's API. Each call is a blocking POST to the API base + the method's name, with a
 * JSON body of its arguments and the session's appid, gameid, agentid, username and
 * trumpetusername; the reply fills the method's result (or is handed back as it is). Any failure
 * gives null. Call it off the main thread.
 */
public class GetDataImpl {

    private static GetDataImpl instance;

    private final Gson gson = new Gson();

    private GetDataImpl() {
    }

    /**
     * Synchronized so two threads cannot create two instances. Settings are loaded whenever api is
     * still unset.
     */
    public static synchronized GetDataImpl getInstance(Context context) {
        if (ValnonorSDKAppService.api == null) {
            ValnonorSDKAppService.loadSettings(context);
        }
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    /** A body from name, value pairs. */
    private static JSONObject args(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /**
     * Any parse failure, including null text or a JSON array, gives null.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The reply's body, or null when the call fails or the reply is not a JSON object. */
    private String post(String method, JSONObject body) {
        // A body that json() could not parse arrives here as null. No request is made and the call
        // gives null.
        if (body == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Copied so the session keys are never added to the caller's own object (BindPhone and
            // the charge calls pass one).
            body = new JSONObject(body.toString());
            // If userinfo is null, the exception is caught below and the call gives null. A null
            // session value leaves its key out.
            Object[] session = {"appid", ValnonorSDKAppService.appid, "gameid", ValnonorSDKAppService.gameid,
                    "agentid", ValnonorSDKAppService.agentid, "username", ValnonorSDKAppService.userinfo.username,
                    "trumpetusername", ValnonorSDKAppService.userinfo.trumpetusername};
            for (int i = 0; i < session.length; i += 2) {
                // Keys the caller set win. chargefuli sends its own appid, agentid, username and
                // gameid.
                if (!body.has((String) session[i])) {
                    body.put((String) session[i], session[i + 1]);
                }
            }
            connection = (HttpURLConnection) new URL(ValnonorSDKAppService.api + method).openConnection();
            connection.setRequestMethod("POST");
            // 10 s to connect and 15 s between reads. A timeout throws and the call gives null.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only status 200 counts. Any other status gives null without the body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // Always decoded as UTF-8, whatever the reply's headers say.
            String text = reply.toString("UTF-8");
            // Parsed only to check that the reply is an object. Callers get the raw text.
            return json(text) == null ? null : text;
        } catch (Exception e) {
            Logger.msg(method + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private <T> T call(String method, JSONObject body, Class<T> type) {
        String reply = post(method, body);
        try {
            // Gson skips reply fields the class lacks and leaves absent ones at their defaults. A
            // type mismatch throws and gives null.
            return reply == null ? null : gson.fromJson(reply, type);
        } catch (Exception e) {
            Logger.msg(method + " reply not understood: " + e);
            return null;
        }
    }

    public MainfragmentResult GetMainDatas() {
        return call("GetMainDatas", args(), MainfragmentResult.class);
    }

    public GongLueResult GetGonglueDatas(String limit, String page) {
        return call("GetGonglueDatas", args("limit", limit, "page", page), GongLueResult.class);
    }

    public CouponListResult GetCouponList() {
        return call("GetCouponList", args(), CouponListResult.class);
    }

    /** Claims the coupon for the sub-account id. */
    public ABCResult ReceiveCouponOne(String couponId, int id) {
        return call("ReceiveCouponOne", args("couponId", couponId, "id", id), ABCResult.class);
    }

    public CouponTrumpetResult GetCouponTrumpet(String couponId) {
        return call("GetCouponTrumpet", args("couponId", couponId), CouponTrumpetResult.class);
    }

    public CouponMyListResult GetMyCouponList(String page) {
        return call("GetMyCouponList", args("page", page), CouponMyListResult.class);
    }

    /** status "1": usable vouchers, "0": the others. */
    public DJqListResult DJqListResult(int page, String status) {
        return call("DJqListResult", args("page", page, "status", status), com.valnonor.sdk.domain.DJqListResult.class);
    }

    public DealResult getdealdata(String page) {
        return call("getdealdata", args("page", page), DealResult.class);
    }

    /**
     * json is the body text. Text that is not a JSON object gives null and sends nothing.
     */
    public ResultCode identify(String json) {
        return call("identify", json(json), ResultCode.class);
    }

    public SystemMessageResult GetMessage(int page) {
        return call("GetMessage", args("page", page), SystemMessageResult.class);
    }

    public ABCResult MessageReady(String messageId) {
        return call("MessageReady", args("messageId", messageId), ABCResult.class);
    }

    public OrderListResult OrderList(int page) {
        return call("OrderList", args("page", page), OrderListResult.class);
    }

    public FloatTrumpetResult GetTrumpetList() {
        return call("GetTrumpetList", args(), FloatTrumpetResult.class);
    }

    public ResultCode addtrumpet(String json) {
        return call("addtrumpet", json(json), ResultCode.class);
    }

    public ABCResult ChangeNick(String nick, String trumpetId) {
        return call("ChangeNick", args("nick", nick, "trumpetId", trumpetId), ABCResult.class);
    }

    /** isDisplay "1": servers already open, "0": those coming. */
    public ServerResult getServertime(String page, String isDisplay) {
        return call("getServertime", args("page", page, "isDisplay", isDisplay), ServerResult.class);
    }

    public GiftResult GetGiftDatas(String page) {
        return call("GetGiftDatas", args("page", page), GiftResult.class);
    }

    public GiftReceiveResult GetGiftReceive(String giftId) {
        return call("GetGiftReceive", args("giftId", giftId), GiftReceiveResult.class);
    }

    /** The preset top-up amounts, as the reply's JSON. */
    public String getPtbChargeValues() {
        // Raw reply text, already checked to be a JSON object.
        return post("getPtbChargeValues", args());
    }

    /** A platform-coin top-up order and its pay page, as the reply's JSON. */
    public String SumbitPTBcharge(String money, String extra, String payType) {
        return post("SumbitPTBcharge", args("money", money, "extra", extra, "payType", payType));
    }

    public ABCResult ChangePassword(String yzm, String phone, String newPassword) {
        return call("ChangePassword", args("yzm", yzm, "phone", phone, "newPassword", newPassword), ABCResult.class);
    }

    /** Sends an SMS code to the phone. */
    public ABCResult GetPhoneYzm(String type, String phone) {
        return call("GetPhoneYzm", args("type", type, "phone", phone), ABCResult.class);
    }

    public ResultCode getIdentifyCode(String json) {
        return call("getIdentifyCode", json(json), ResultCode.class);
    }

    public ABCResult BindPhone(JSONObject json) {
        return call("BindPhone", json, ABCResult.class);
    }

    public NoticeJumpResult getNotice(String noticeId) {
        return call("getNotice", args("noticeId", noticeId), NoticeJumpResult.class);
    }

    /** Asks to cancel the account, as the reply's JSON. */
    public String CancellaionSumbit(String password) {
        return post("CancellaionSumbit", args("password", password));
    }

    public PayDataResult ReferCharge(JSONObject json) {
        return call("ReferCharge", json, PayDataResult.class);
    }

    public PayDataResult ReferChargeCoupon(JSONObject json) {
        return call("ReferChargeCoupon", json, PayDataResult.class);
    }

    public PayDataResult ReferChargeCard(JSONObject json) {
        return call("ReferChargeCard", json, PayDataResult.class);
    }

    public SumbitPayResult SumbieCharge(JSONObject json) {
        return call("SumbieCharge", json, SumbitPayResult.class);
    }

    /** Pays with welfare coins. */
    public ResultCode chargefuli(String type, double paymoney, double discount, double costPrice, String imei,
                                 String appid, String agentid, String username, String trumpetUsername,
                                 String roleid, String serverid, String gameid, String productname,
                                 String productdesc, String attach, String fcallbackurl, String cid) {
        // Its own appid, agentid, username and gameid replace the session's. The lowercase
        // trumpetusername is still added next to trumpetUsername. A null argument drops its key,
        // and a session key of that name then fills it.
        return call("chargefuli", args("type", type, "paymoney", paymoney, "discount", discount,
                "costPrice", costPrice, "imei", imei, "appid", appid, "agentid", agentid, "username", username,
                "trumpetUsername", trumpetUsername, "roleid", roleid, "serverid", serverid, "gameid", gameid,
                "productname", productname, "productdesc", productdesc, "attach", attach,
                "fcallbackurl", fcallbackurl, "cid", cid), ResultCode.class);
    }

    /** The current sub-account's coupons for an order of this amount, with the card applied. */
    public ChargeCouponListResult GetChargeCouponList(double money, int cardId) {
        // money goes as a JSON number, for example 6.0.
        return call("GetChargeCouponList", args("money", money, "cardId", cardId), ChargeCouponListResult.class);
    }

    /** Whether the order is paid: a is "1" when it is. */
    public ABCResult GetOrderStatus(String orderId) {
        return call("GetOrderStatus", args("orderId", orderId), ABCResult.class);
    }
}
