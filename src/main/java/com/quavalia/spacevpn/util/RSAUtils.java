package com.quavalia.spacevpn.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static final String TAG = "RSAUtils";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    // X.509 公钥，私钥只在服务器端
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvBbTk2m767s7ykBWuX4/Qchm1T1XM66mSKAkx/wEVoUibAXU" +
            "AK3W+7ixPkz7EWkhFNEJSTW27VMhKW4Y39giYhn7y7mDrnLLxhxJ3Dfj7LwnNX8c8XiWDnhezUatrFjZ9Jl9qvtEyjda" +
            "c4XRaW1T6qtZce3AUEh4c1XYgsXsFtc/oxgPlXjvc0hlRkbLjbxQV01HBoBDuz40nm8+5/jTlGpFSzmIPF5XBiG0pdFf" +
            "PjysE0VHpiJhupsQ9wlfgdWQxi1oChFzMqzSi1jueTzg/MbR2aD5XI4mWP97LKaZWFCsW17sXLJ3Ps5dsME5OAslZqBg" +
            "5K6TYGdwyCkUIXxyyQIDAQAB";

    /**
     * Encrypts with the server's public key. The result is URL-safe Base64 without padding or
     * line breaks, so it can be put into a URL query as it is. Returns null on error.
     */
    public static String encrypt(String data) {
        try {
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // PKCS#1 v1.5 padding is random, so the same data gives different output on each call.
            // Input may be at most the modulus length minus 11 bytes; longer input throws and
            // yields null.
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // URL_SAFE writes '-' and '_' in place of '+' and '/'. The server has to decode with
            // that alphabet and restore the omitted '=' padding.
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            Log.e(TAG, "encrypt error!", e);
            return null;
        }
    }
}
