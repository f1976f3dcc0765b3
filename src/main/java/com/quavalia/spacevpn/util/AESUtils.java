/*
 * Helpers for AES in CBC mode with PKCS5 padding, 16-byte keys, string initialisation vectors and
 * Android Base64. initAESKey and generateAesIV16 produce a key and an IV as strings, and their
 * UTF-8 bytes feed encodeAES and decodeAES. Both of those return null instead of throwing when the
 * key length is wrong or the cipher fails.
 */
package com.quavalia.spacevpn.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    public static final String AES_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIGKLOP";
    public static final String AES_IV = "0112030445060709";
    private static final String TAG = "AESUtils";

    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String AES_ALGORITHM = "AES";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * 16 bytes means AES-128; any other length makes encodeAES and decodeAES return null without
     * trying.
     */
    private static final int AES_KEY_LENGTH = 16;     // in bytes
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static byte[] encodeAES(byte[] raw, String clearData, String aesIv) {
        if (raw != null && raw.length == AES_KEY_LENGTH) {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, AES_ALGORITHM);
            try {
                Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
                // The IV string's UTF-8 bytes must be 16 long for CBC; otherwise init throws and
                // the catch returns null.
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(aesIv.getBytes(UTF_8)));
                return cipher.doFinal(clearData.getBytes(UTF_8));
            } catch (Exception e) {
                Log.e(TAG, "encodeAES error!", e);
                return null;
            }
        }
        return null;

    }

    /**
     * Sixteen decimal digits, each one ASCII byte, so the result always gives a 16-byte IV; it
     * draws from java.util.Random, not SECURE_RANDOM.
     */
    public static String generateAesIV16() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 16; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }


    public static String decodeAES(byte[] raw, byte[] encodedData, String aesIv) {
        if (raw != null && raw.length == AES_KEY_LENGTH) {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, AES_ALGORITHM);
            try {
                Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(aesIv.getBytes(UTF_8)));
                byte[] data = cipher.doFinal(encodedData);
                return new String(data, UTF_8);
            } catch (Exception e) {
                Log.e(TAG, "encodeAES error!", e);
            }
        }
        return null;

    }



    /**
     * Returns an integer from 0 to count inclusive by scaling a double in [0, 1) by count and
     * rounding.
     */
    private static int getRandom(int count) {
        return (int) Math.round(SECURE_RANDOM.nextDouble() * (count));
    }


    public static String initAESKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Passing length - 1 keeps the index inside AES_STRING.
            int number = getRandom(AES_STRING.length() - 1);
            sb.append(AES_STRING.charAt(number));
        }
        return sb.toString();
    }


    public static byte[] base64String2ByteFun(String base64Str) {
        //android提供的工具类
        return Base64.decode(base64Str, Base64.DEFAULT);
    }

    /**
     * Base64.DEFAULT wraps the output at 76 characters and ends it with a newline.
     */
    public static String byte2Base64StringFun(byte[] b) {
        //android提供的工具类
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    /**
     * Demo that encrypts a fixed string with a fresh key and IV and prints the Base64 result.
     */
    public static void main(String[] args) {
        String str = "spacevpn";
        System.out.println("需要加密的信息: " + str);
        String aesKey_string = AESUtils.initAESKey();
        System.out.println("AES key: " + aesKey_string);
        byte[] encode = AESUtils.encodeAES(aesKey_string.getBytes(), str, generateAesIV16());
        str = new String(encode, UTF_8);
        System.out.println("加密后: " + AESUtils.byte2Base64StringFun(encode));

    }

}
