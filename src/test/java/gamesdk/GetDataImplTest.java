package gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PayDataResult;
import com.valnonor.sdk.util.GetDataImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The game SDK's platform calls, against the stand-in server. */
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

        ValnonorSDKAppService.api = "http://127.0.0.1:1/";
        assertNull("no connection", api.GetMainDatas());
        ValnonorSDKAppService.api = StandInServer.BASE_URL + "nothing/";
        assertNull("not 200", api.GetMainDatas());
        ValnonorSDKAppService.api = StandInServer.BASE_URL + "page?name=";
        assertNull("not JSON", api.GetMainDatas());
    }
}
