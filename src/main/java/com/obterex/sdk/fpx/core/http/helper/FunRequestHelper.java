package com.obterex.sdk.fpx.core.http.helper;

import android.util.Base64;

import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Builds account and payment requests whose JSON body is AES-encrypted with the config's key.
 */
public class FunRequestHelper {

    private static class InstanceImpl {
        private static final FunRequestHelper mInstance = new FunRequestHelper();
    }

    public static FunRequestHelper getInstance() {
        return InstanceImpl.mInstance;
    }

    private FunRequestHelper() {
    }

    /**
     * Body {"data": base64(AES/CBC/PKCS5Padding(params))}; key and iv are the UTF-8 bytes of
     * aes_key and aes_iv. A missing or bad key throws IllegalStateException.
     */
    public FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {
        try {
            byte[] key = String.valueOf(BaseWrapperManager.getInstance().getFpxConfig("aes_key")).getBytes(StandardCharsets.UTF_8);
            byte[] iv = String.valueOf(BaseWrapperManager.getInstance().getFpxConfig("aes_iv")).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(params.toString().getBytes(StandardCharsets.UTF_8));
            JSONObject body = new JSONObject().put("data", Base64.encodeToString(encrypted, Base64.NO_WRAP));
            return new FunRequest.Builder().url(url).post(FunRequestBody.createJsonBody(body.toString()));
        } catch (Exception e) {
            throw new IllegalStateException("AES request for " + url + " failed", e);
        }
    }
}
