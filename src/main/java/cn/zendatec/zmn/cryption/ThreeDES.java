/*
 * Turns Base64 ciphertext back into UTF-8 text through a single static call. It builds a fresh
 * cipher on each call, so it keeps no state between calls.
 */
package cn.zendatec.zmn.cryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 版本检测接口的 3DES（DESede/ECB/PKCS5Padding）解密，密文为 Base64 文本
 */
public class ThreeDES {

    /** 密钥取 UTF-8 字节的前 24 字节 */
    public static String decode(String encryptText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // DESedeKeySpec throws InvalidKeyException when the key has fewer than 24 bytes, and it
        // ignores any bytes beyond 24.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        // A wrong key or damaged ciphertext typically surfaces as a BadPaddingException from
        // doFinal, which propagates to the caller.
        return new String(cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
