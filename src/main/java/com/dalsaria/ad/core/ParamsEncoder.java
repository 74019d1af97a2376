package com.dalsaria.ad.core;

import android.util.Base64;

import com.dalsaria.ad.AdConfig;
import com.dalsaria.ad.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The parameters as they are sent: "appkey" in the clear, and "key" holding all of them, form
 * encoded, then AES/CBC encrypted with the md5 of the app secret (a random IV in front), in URL-safe
 * Base64 without padding.
 */
public class ParamsEncoder {

    public static Map<String, String> encode(Map<String, String> params) {
        RequestParams form = new RequestParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.put(entry.getKey(), entry.getValue());
        }
        try {
            // A fresh random IV for each call, so equal parameters give different "key" values.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The md5 text is 32 ASCII characters, so the key is 32 bytes, which selects AES-256.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                    Md5Utils.md5(AdConfig.getAppSecret()).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(form.getParamString().getBytes(StandardCharsets.UTF_8));
            // Layout is the 16-byte IV followed by the ciphertext; the receiver reads the first 16
            // bytes as the IV.
            byte[] sealed = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, sealed, 0, iv.length);
            System.arraycopy(body, 0, sealed, iv.length, body.length);

            Map<String, String> encoded = new HashMap<>();
            // appkey is also inside the encrypted form.
            encoded.put("appkey", params.get("appkey"));
            encoded.put("key", Base64.encodeToString(sealed,
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            return encoded;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
