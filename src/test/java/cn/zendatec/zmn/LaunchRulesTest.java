/*
 * Checks two rules without opening a screen. VersionUtil.isNewer must compare dotted versions as
 * numbers, and ThreeDES.decode must undo 3DES in ECB mode with PKCS5 padding applied to Base64
 * text.
 */
package cn.zendatec.zmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.zendatec.zmn.cryption.ThreeDES;
import cn.zendatec.zmn.util.VersionUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the version check rests on: version order and the reply's 3DES decoding. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {

    @Test
    public void isNewerComparesDottedVersionsNumberByNumber() {
        assertTrue(VersionUtil.isNewer("2.28.001.003", "2.28.001.004"));
        assertFalse(VersionUtil.isNewer("2.28.001.004", "2.28.001.003"));
        assertFalse(VersionUtil.isNewer("2.28.001.003", "2.28.001.003"));
        // The parts are compared as numbers: 9 is less than 10, though the strings sort the other
        // way.
        assertTrue(VersionUtil.isNewer("2.9", "2.10"));
        // Leading zeros carry no weight: 06 equals 6 and 008 equals 8, so these two versions are
        // equal.
        assertFalse(VersionUtil.isNewer("1.6.8.1", "1.06.008.001"));
        assertFalse(VersionUtil.isNewer("2.28", "2.28.0"));
        assertTrue(VersionUtil.isNewer("2.28", "2.28.0.1"));
    }

    @Test
    public void threeDesDecodesBase64WithTheFirst24KeyBytes() throws Exception {
        String key = "YOUR_3DES_KEY_PLACEHOLDER";
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // copyOf keeps the first 24 bytes, the 3DES key length, and pads with zero bytes when the
        // key is shorter. decode must derive its key the same way for the round trip to match.
        byte[] first24 = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(first24, "DESede"));
        String text = "{\"packages\":{\"header\":{\"responseCode\":\"0\"}},\"说明\":\"新版本\"}";
        // MIME Base64 with 16-character lines split by newlines, so decode has to accept line
        // breaks in its input.
        String encrypted = Base64.getMimeEncoder(16, "\n".getBytes())
                .encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));

        assertEquals(text, ThreeDES.decode(encrypted, key));
        // With a different key, decode must throw rather than return text.
        assertThrows(Exception.class, () -> ThreeDES.decode(encrypted, "ANOTHER_3DES_KEY_12345678"));
    }
}
