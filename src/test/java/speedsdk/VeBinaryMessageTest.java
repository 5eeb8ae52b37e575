package speedsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.bytedance.vemsgchannel.api.VeBinaryMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VeBinaryMessageTest {

    @Test
    public void jsonParcelAndCloneKeepTheMessage() {
        VeBinaryMessage fromJson = VeBinaryMessage.fromJson("{\"mid\":\"m-7\",\"time\":1700000000123}");
        assertEquals("m-7", fromJson.mid);
        // The JSON key time is read into timeMillis.
        assertEquals(1700000000123L, fromJson.timeMillis);
        VeBinaryMessage again = VeBinaryMessage.fromJson(fromJson.toJson().toString());
        assertEquals("m-7", again.mid);
        assertEquals(1700000000123L, again.timeMillis);

        VeBinaryMessage jsonClone = fromJson.clone();
        assertEquals("m-7", jsonClone.mid);
        // A message built from JSON has no text, and its clone keeps that.
        assertNull(jsonClone.text);

        fromJson.text = new byte[]{1, 2, 3};
        Parcel parcel = Parcel.obtain();
        fromJson.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading back what was written.
        parcel.setDataPosition(0);
        VeBinaryMessage read = VeBinaryMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertArrayEquals(new byte[]{1, 2, 3}, read.text);
        assertEquals("m-7", read.mid);
        assertEquals(1700000000123L, read.timeMillis);

        VeBinaryMessage clone = read.clone();
        assertArrayEquals(read.text, clone.text);
        // A clone copies text into a new array.
        assertNotSame(read.text, clone.text);
    }
}
