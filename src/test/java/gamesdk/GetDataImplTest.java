package gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrevex.speedlib.R;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PayDataResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import standin.StandInServer;

/** The game SDK's platform calls and helpers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GetDataImplTest {

    private Application app;
    private GetDataImpl api;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        ValnonorSDKAppService.loadSettings(app);
        api = GetDataImpl.getInstance(app);
    }

    @After
    public void tearDown() {
        ValnonorSDKAppService.loadSettings(app);
    }

    private static JSONObject order() throws Exception {
        return new JSONObject().put("b", 68.0).put("x", "CP-1").put("aa", ValnonorSDKAppService.userinfo.trumpetusername);
    }

    /** Every call once, as the SDK makes it; each gives its result. */
    private List<Supplier<Object>> everyCall() throws Exception {
        JSONObject order = order();
        List<Supplier<Object>> calls = new ArrayList<>();
        calls.add(api::GetMainDatas);
        calls.add(() -> api.GetGonglueDatas("3", "1"));
        calls.add(api::GetCouponList);
        calls.add(() -> api.ReceiveCouponOne("11", 2));
        calls.add(() -> api.GetCouponTrumpet("11"));
        calls.add(() -> api.GetMyCouponList("1"));
        calls.add(() -> api.DJqListResult(1, "1"));
        calls.add(() -> api.getdealdata("1"));
        calls.add(() -> api.identify("{\"i\":\"player01\",\"r\":\"张三\",\"g\":\"2001\",\"id\":\"110101199003071234\"}"));
        calls.add(() -> api.GetMessage(1));
        calls.add(() -> api.MessageReady("3"));
        calls.add(() -> api.OrderList(1));
        calls.add(api::GetTrumpetList);
        calls.add(() -> api.addtrumpet("{\"x\":\"新小号\"}"));
        calls.add(() -> api.ChangeNick("刷图二号", "2"));
        calls.add(() -> api.getServertime("1", "1"));
        calls.add(() -> api.GetGiftDatas("1"));
        calls.add(() -> api.GetGiftReceive("31"));
        calls.add(api::getPtbChargeValues);
        calls.add(() -> api.SumbitPTBcharge("30", "", "alipay_bank"));
        calls.add(() -> api.GetPhoneYzm("5", "13800000000"));
        calls.add(() -> api.ChangePassword("000000", "13800000000", "newpass99"));
        calls.add(() -> api.getIdentifyCode("{\"b\":\"13800000000\",\"z\":\"1001\",\"c\":\"5\"}"));
        calls.add(() -> api.BindPhone(new JSONObject()));
        calls.add(() -> api.getNotice("41"));
        calls.add(() -> api.CancellaionSumbit("wrong"));
        calls.add(() -> api.ReferCharge(order));
        calls.add(() -> api.ReferChargeCoupon(order));
        calls.add(() -> api.ReferChargeCard(order));
        calls.add(() -> api.SumbieCharge(new JSONObject()));
        calls.add(() -> api.chargefuli("flb", 5, 100, 5, "", "1001", "default", "player01", "1", "r", "s", "2001", "p", "d", "", "", "c"));
        calls.add(() -> api.GetChargeCouponList(68, 0));
        calls.add(() -> api.GetOrderStatus("SO-none"));
        return calls;
    }

    @Test
    public void everyCallReachesTheServerAndFailsToNullWithoutIt() throws Exception {
        for (Supplier<Object> call : everyCall()) {
            assertNotNull(call.get());
        }
        assertEquals("刷图二号", api.GetTrumpetList().getC().get(1).getName());
        assertEquals("one of four unread was read", 3, api.GetMainDatas().getC().getUinfo().getSystemMsgNum());

        ValnonorSDKAppService.api = "http://127.0.0.1:1/";
        for (Supplier<Object> call : everyCall()) {
            assertNull(call.get());
        }
    }

    @Test
    public void beansFillFromNestedRepliesAndBadRepliesGiveNull() throws Exception {
        api.GetPhoneYzm("5", "13800000000");
        assertEquals(-5, api.ReferCharge(order()).getCode());

        StandInServer.reset();
        JSONObject bind = new JSONObject().put("mobile", "13800000000").put("yzm", "000000");
        assertEquals("验证码错误", api.BindPhone(bind).getB());
        assertEquals(1, api.getIdentifyCode("{\"b\":\"13800000000\"}").code);
        assertEquals("1", api.BindPhone(bind.put("yzm", StandInServer.lastCode("13800000000"))).getA());

        PayDataResult quote = api.ReferCharge(order());
        assertEquals(1, quote.getCode());
        assertEquals(95, quote.getData().getDiscount());
        assertEquals(64.6, quote.getData().getRealMoney(), 0.001);
        assertEquals("alipay_bank", quote.getData().getPayment().get(3).getPayType());
        assertEquals(61, quote.getData().getExtend().get(0).getId());

        ValnonorSDKAppService.api = StandInServer.BASE_URL + "nothing/";
        assertNull("not 200", api.GetMainDatas());
        ValnonorSDKAppService.api = StandInServer.BASE_URL + "page?name=";
        assertNull("not JSON", api.GetMainDatas());
    }

    @Test
    public void resourcesByNameAndMd5() {
        assertEquals(R.layout.privacy_dialog, MResource.getIdByName(app, "layout", "privacy_dialog"));
        assertEquals(R.style.MyDialogPriva, MResource.getIdByName(app, "style", "MyDialogPriva"));
        assertEquals(0, MResource.getIdByName(app, "layout", "no_such_layout"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Md5Util.md5("中文"));
        assertTrue(Md5Util.md5("x").matches("[0-9a-f]{32}"));
    }
}
