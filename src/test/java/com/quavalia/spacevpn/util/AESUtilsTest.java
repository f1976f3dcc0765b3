package com.quavalia.spacevpn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.quavalia.spacevpn.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

/** AESUtils against the server's side: each reads what the other sealed with a key sent under RSA. */
@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {

    @Test
    public void theAppAndTheServerReadEachOthersAes() throws Exception {
        StubServer server = TestSupport.freshProcess();
        String key = AESUtils.initAESKey();
        // The key's bytes are the AES key on both sides, and 16 single-byte characters make a
        // 128-bit key.
        assertEquals(16, key.length());

        // Server -> app: the profile of line 1, sealed with the key the app sent RSA-encrypted.
        HttpURLConnection ovpn = (HttpURLConnection) new URL("http://service-host.example/app/ovpn?userId=aes-check"
                + "&serverNumber=1&key=" + RSAUtils.encrypt(key) + "&version=1.0").openConnection();
        String sealed = new String(ovpn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The IV comes back in the aesIV response header, not in the body. The body is the Base64
        // of the ciphertext.
        String profile = AESUtils.decodeAES(key.getBytes(), AESUtils.base64String2ByteFun(sealed), ovpn.getHeaderField("aesIV"));
        assertTrue(profile, profile.startsWith("# VPN line 1 ") && profile.contains("\nremote 127.0.0.11 1194 udp\n"));

        // App -> server: a verification code sealed by encodeAES, its key under RSA; the server mails the code.
        String iv = AESUtils.generateAesIV16();
        String code = AESUtils.byte2Base64StringFun(AESUtils.encodeAES(key.getBytes(), "aaaabbbbcc246810", iv));
        // Base64 can hold '+', '/' and '=', which would change a query's meaning, so the code is
        // passed through Uri.encode.
        String answer = TestSupport.get("http://app-server.example/app/verification_code?email=aes-check@example.com"
                + "&verification_code=" + Uri.encode(code) + "&encryptAES=" + RSAUtils.encrypt(key) + "&aesIV=" + iv);
        assertEquals("success", answer);
        List<String> outbox = server.outbox();
        // The newest mail is the last one in the outbox.
        assertTrue(outbox.get(outbox.size() - 1).startsWith("To: aes-check@example.com\n"));
        assertTrue(outbox.get(outbox.size() - 1).endsWith("Your verification code is 246810."));
    }
}
