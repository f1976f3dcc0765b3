/*
 * Stands in for the app's servers (device-api, service, service-host, api, vpn-api, app-server,
 * app-backend, vpn-service and socket-host .example; stubs/hosts names them for this machine) and
 * for the mail they send. One MockWebServer on 127.0.0.1:80 (HTTP and the web socket) and one on
 * 127.0.0.1:443 (HTTPS) answer every call the app makes from this server's own state: devices and
 * their credits, accounts, lines and their OpenVPN profiles, announcements, feedback, the outbox of
 * verification mails, who is online, the latest version. Payment links lead to a checkout page
 * that never marks anything paid. The policies the app's code does not fix are the constants below.
 * Passwords and tokens are taken only from the form body of a POST over HTTPS, and the line list,
 * the package and the web socket are served only over HTTPS; a register needs the code last mailed.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer {

    // The stand-in's own policies.
    public static final int DEVICE_TRIAL_HOURS = 24;      // VIP trial of a newly added device
    public static final int ACCOUNT_TRIAL_HOURS = 24;     // VIP time of a newly registered account
    public static final int CREDITS_PER_AD = 100;         // credits for one rewarded ad
    public static final int CREDIT_CAP = 1000;            // at the cap an ad answers "full_reward"
    public static final int EXCHANGE_COST = 500;          // credits for one VIP trial (RewardRuleActivity asks 500 too)
    public static final int EXCHANGE_VIP_HOURS = 24;      // VIP time one exchange gives
    public static final int INVITE_REWARD_DAYS = 30;      // per invited account (ShareActivity shows invite_times * 30 days)
    public static final int LINE_CAPACITY = 50;           // users on one line before it answers "overload"
    public static final int LINE_HOLD_MINUTES = 60;       // a fetched profile counts on its line this long
    public static final long ONLINE_WINDOW_MS = 3000;     // the app sends a keep-alive every second
    public static final int PACKAGE_SIZE = 256 * 1024;    // bytes of the package /app/download serves
    public static final int[] PLAN_DAYS = {0, 365, 90, 30}; // payment link number -> VIP days (PurchaseFragment)
    /** The lines offered: country (ServerManager's names), then location in en, zh, zh_rTW; line 0 is the free line. */
    public static final String[][] LINES = {
            {"usa", "免费线路", "免费线路", "免费线路"},
            {"usa", "USA - Los Angeles", "美国 - 洛杉矶", "美國 - 洛杉磯"},
            {"japan", "Japan - Tokyo", "日本 - 东京", "日本 - 東京"},
            {"singapore", "Singapore", "新加坡", "新加坡"},
            {"uk", "UK - London", "英国 - 伦敦", "英國 - 倫敦"},
            {"germany", "Germany - Frankfurt", "德国 - 法兰克福", "德國 - 法蘭克福"},
    };

    private static final String RUNNING = "stubserver.running";
    private static final String STATE = "stubserver.state";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String KEEP_ALIVE = "[RESPONSE_TO_SERVER_ONLINE]";
    private static final long HOUR = 3600_000L;
    private static final Set<String> CREDENTIAL_PATHS = new TreeSet<>(java.util.Arrays.asList(
            "/app/register", "/app/login", "/app/autoLogin", "/app/checkToken", "/app/modifyPassword"));
    private static final Set<String> HTTPS_PATHS = new TreeSet<>(java.util.Arrays.asList(
            "/spacevpn/getServerListInfo", "/app/download"));
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Private half of the key util/RSAUtils encrypts with (PKCS#8, Base64). */
    private static final String RSA_PRIVATE_KEY =
            "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC8FtOTabvruzvKQFa5fj9ByGbVPVczrqZIoCTH/ARWhSJsBdQA"
            + "rdb7uLE+TPsRaSEU0QlJNbbtUyEpbhjf2CJiGfvLuYOucsvGHEncN+PsvCc1fxzxeJYOeF7NRq2sWNn0mX2q+0TKN1pzhdFpbVPq"
            + "q1lx7cBQSHhzVdiCxewW1z+jGA+VeO9zSGVGRsuNvFBXTUcGgEO7PjSebz7n+NOUakVLOYg8XlcGIbSl0V8+PKwTRUemImG6mxD3"
            + "CV+B1ZDGLWgKEXMyrNKLWO55POD8xtHZoPlcjiZY/3sspplYUKxbXuxcsnc+zl2wwTk4CyVmoGDkrpNgZ3DIKRQhfHLJAgMBAAEC"
            + "ggEACiETEhdhv8lQqBzUps7sFm11z0JLS8zaJuNb87qoW6X2E3nxX7t87ke1IOEprLd8CPhUbxFB2ZBOYwIrPAPSXzTdxOwH0clc"
            + "HL5Jgn7uiwFbfbOrofvv3dXg6h5mLDfJPhVViZOYUekO+ZVxcINrH2JMsfhfMNukQ/bRrwI8a4LieP3bkJxZjl8IpuUkGQE7tjb3"
            + "zskVLtpAIDYEx3Tm6ny4GxbycvpvVKiUiOSHiZ1oTfR3OScRiWMnXyODCqJxihAS4BpV0gP9NpyYb/2vGrsOcNweUeKcnZ29O/yY"
            + "ZT2hI8iohUEKGig7QGqvZ26HYCrMAPzkUAZUxW2tGlsJEQKBgQD4acZd1l5Ta66AJLdefoyXLpt8UzT7RSt+bhYjBv2bVxqTBdoZ"
            + "vW/6uKP4mMbhh+755I11alIdyk0GNMQWDTqfIot7M0FPax8AwkCJKyCPJL+AnGT0nbNSdAb0kMJBi6iEvUDhVMdYC1JOU06wYohX"
            + "a+TryXpsDYqAmGgqixUneQKBgQDB1WgabwFbA5ifv5KZk1sVPFaUG/EGljqI0lMI7lwbdefB4TMJtxJjORH4nm5P5XkILC2KShTj"
            + "FOlkKcIPSBaqVnUFn7eaAwcSIAFH7n4pSQ1e3RFtkOshMwA1ByoC7aYkO6PIbtARahjCJptt9fKX9q0MCcH9iC7s9USIR93B0QKB"
            + "gQDsq6IRbxaJNfOYJOMLRVhfBUmgBopYxwrsNqgikRt4L2GjJ5UmpuSUI+wdAjmhT+gv7z+S2UwJE9+UhRs4wzvRt5DaPPgBWVa9"
            + "W1UvGoa3ulQ1jUtl/wWFDgQ+Z9ibqBpS9RhmVmZiDM9KznYO+KFbYPFGb7uSTMhjQlEkD0SFSQKBgFNBzSN9hsGHO+lyKhAZQUhP"
            + "0IhxsAe6Q449eTke2SVacZ/PkVKc9iL0gomd05gx4tjl0PHTfEFF3DIP1bEmr8WeuUkfH4fhwQnCAYraIAqvvDSBFFlRpA1wkKg2"
            + "WY9EcNajX2haYLj6L4RFfQGwYPFxHUdMcazq7+0MNNGsvM3hAoGBAMqB6whJfBznfyS6GDhJd0NPEyVv0MOqaDu7PBnNp8MiGaSV"
            + "OVPbhDVy4JCFvpITw2qyrRJM1VjIYLjUxIuNveZAyilw/bBi4W0nKA8znnF5lihE4lX5xBJm6AUDPR9/XrESbB8ijuke6EAA3wld"
            + "sZiU17a33Lfdp9XnUM+6yQhn";

    /** Kept so the quieter level holds: MockWebServer otherwise logs every request. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static StubServer instance;

    // The state lives in java.util objects kept in the system properties, so that every Robolectric
    // sandbox classloader that loads this class sees the one state the running servers answer from.
    private final Map<String, Object> state;
    private final Map<String, Map<String, Object>> devices;   // unique_id -> tourist_id, vip_until, reward_score
    private final Map<String, Map<String, Object>> accounts;  // email -> the account's fields
    private final Map<String, String> announcements;          // language -> text
    private final List<String> outbox;                        // mails sent
    private final Map<String, String> codes;                  // email -> the code last mailed to it
    private final List<Map<String, String>> feedback;
    private final Map<String, Long> online;                   // web socket user id -> last message
    private final Map<String, long[]> holders;                // user id -> {line, time the profile was fetched}
    private final Map<String, String> shownIPs;               // user id -> local IP it reported
    private final List<String> connectTimes;                  // "user_id connect_time_consume"
    private final Map<String, Object> version;                // the latest version

    @SuppressWarnings("unchecked")
    private StubServer() {
        state = (Map<String, Object>) System.getProperties().computeIfAbsent(STATE, k -> new HashMap<String, Object>());
        synchronized (state) {
            devices = (Map<String, Map<String, Object>>) state.computeIfAbsent("devices", k -> new HashMap<>());
            accounts = (Map<String, Map<String, Object>>) state.computeIfAbsent("accounts", k -> new LinkedHashMap<>());
            announcements = (Map<String, String>) state.computeIfAbsent("announcements", k -> {
                Map<String, String> m = new HashMap<>();
                m.put("en", "New lines in Tokyo and Singapore are open.");
                m.put("zh", "东京和新加坡的新线路已开放。");
                m.put("zh_rTW", "東京和新加坡的新線路已開放。");
                return m;
            });
            outbox = (List<String>) state.computeIfAbsent("outbox", k -> new ArrayList<>());
            codes = (Map<String, String>) state.computeIfAbsent("codes", k -> new HashMap<>());
            feedback = (List<Map<String, String>>) state.computeIfAbsent("feedback", k -> new ArrayList<>());
            online = (Map<String, Long>) state.computeIfAbsent("online", k -> new HashMap<>());
            holders = (Map<String, long[]>) state.computeIfAbsent("holders", k -> new HashMap<>());
            shownIPs = (Map<String, String>) state.computeIfAbsent("shownIPs", k -> new HashMap<>());
            connectTimes = (List<String>) state.computeIfAbsent("connectTimes", k -> new ArrayList<>());
            version = (Map<String, Object>) state.computeIfAbsent("version", k -> new HashMap<>());
            if (version.isEmpty()) {
                setVersion(1, "1.0", "VPN 1.0", false);
            }
        }
    }

    /** Starts both servers once per JVM (whichever classloader comes first) and returns a view of their state. */
    public static synchronized StubServer start() {
        if (instance == null) {
            instance = new StubServer();
        }
        synchronized (instance.state) {
            if (System.getProperty(RUNNING) == null) {
                LOG.setLevel(Level.WARNING);
                try {
                    MockWebServer http = new MockWebServer();
                    http.setDispatcher(instance.dispatcher());
                    http.start(InetAddress.getByName("127.0.0.1"), 80);
                    MockWebServer https = new MockWebServer();
                    https.useHttps(tls(), false);
                    https.setDispatcher(instance.dispatcher());
                    https.start(InetAddress.getByName("127.0.0.1"), 443);
                } catch (Exception e) {
                    throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:80/443", e);
                }
                System.setProperty(RUNNING, "true");
            }
        }
        return instance;
    }

    // ---- what tests may read, and the two things a test may set ----

    public List<String> outbox() {
        synchronized (state) {
            return new ArrayList<>(outbox);
        }
    }

    public List<Map<String, String>> feedback() {
        synchronized (state) {
            return new ArrayList<>(feedback);
        }
    }

    public Set<String> onlineUsers() {
        synchronized (state) {
            Set<String> users = new TreeSet<>();
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Long> e : online.entrySet()) {
                if (now - e.getValue() < ONLINE_WINDOW_MS) users.add(e.getKey());
            }
            return users;
        }
    }

    public Map<String, Map<String, Object>> accounts() {
        synchronized (state) {
            return copy(accounts);
        }
    }

    public Map<String, Map<String, Object>> devices() {
        synchronized (state) {
            return copy(devices);
        }
    }

    private static Map<String, Map<String, Object>> copy(Map<String, Map<String, Object>> records) {
        Map<String, Map<String, Object>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : records.entrySet()) {
            copy.put(e.getKey(), Collections.unmodifiableMap(new HashMap<>(e.getValue())));
        }
        return Collections.unmodifiableMap(copy);
    }

    /** Announces a version as the latest one (the default is the manifest's: 1, "1.0"). */
    public void setLatestVersion(int versionCode, String versionName, String content, boolean forceUpgrade) {
        synchronized (state) {
            setVersion(versionCode, versionName, content, forceUpgrade);
        }
    }

    /** Sets the announcement of a language; null leaves that language without one. */
    public void setAnnouncement(String language, String text) {
        synchronized (state) {
            if (text == null) announcements.remove(language);
            else announcements.put(language, text);
        }
    }

    private void setVersion(int versionCode, String versionName, String content, boolean forceUpgrade) {
        version.put("version_code", versionCode);
        version.put("version_name", versionName);
        version.put("content", content);
        version.put("force_upgrade", forceUpgrade ? "1" : "0");
    }

    // ---- the servers ----

    private Dispatcher dispatcher() {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    synchronized (state) {
                        return answer(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return text("failed").setResponseCode(500);
                }
            }
        };
    }

    private MockResponse answer(RecordedRequest r) throws Exception {
        String host = String.valueOf(r.getHeader("Host")).replaceFirst(":\\d+$", "");
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath();
        long now = System.currentTimeMillis();
        boolean post = "POST".equals(r.getMethod());
        boolean tls = r.getHandshake() != null;
        if (post) url = url.newBuilder().encodedQuery(r.getBody().readUtf8()).build(); // form fields
        if (CREDENTIAL_PATHS.contains(path) && !(post && tls)
                || !tls && (HTTPS_PATHS.contains(path) || path.startsWith("/websocket/"))) {
            return text("refused: use a POST over HTTPS").setResponseCode(403);
        }
        switch (host + path) {
            case "device-api.example/device/add":
                return text(addDevice(r.getHeader("unique_id"), r.getHeader("tourist_id"), now));
            case "device-api.example/device/checkVip": {
                Map<String, Object> d = devices.get(String.valueOf(r.getHeader("unique_id")));
                return text(d == null ? "failed" : remainHours((Long) d.get("vip_until"), now) + "&&&" + date((Long) d.get("vip_until")));
            }
            case "service.example/device/updateRewardScore": {
                Map<String, Object> d = devices.get(String.valueOf(r.getHeader("unique_id")));
                if (d == null) return text("failed");
                int score = (Integer) d.get("reward_score");
                if (score >= CREDIT_CAP) return text("full_reward");
                d.put("reward_score", Math.min(CREDIT_CAP, score + CREDITS_PER_AD));
                return text(deviceJson(d));
            }
            case "service.example/device/exchangeVipTrial": {
                Map<String, Object> d = devices.get(String.valueOf(r.getHeader("unique_id")));
                if (d == null || (Integer) d.get("reward_score") < EXCHANGE_COST) return text("failed");
                d.put("reward_score", (Integer) d.get("reward_score") - EXCHANGE_COST);
                d.put("vip_until", Math.max(now, (Long) d.get("vip_until")) + EXCHANGE_VIP_HOURS * HOUR);
                return text(deviceJson(d));
            }
            case "service.example/spacevpn/ip2region":
                return text(region(r.getHeader("X-Forwarded-For") != null ? r.getHeader("X-Forwarded-For") : "127.0.0.1"));
            case "service.example/spacevpn/connectTime": {
                String user = r.getHeader("user_id");
                if (user == null || user.isEmpty()) return text("failed");
                connectTimes.add(user + " " + r.getHeader("connect_time_consume"));
                return text("success");
            }
            case "service.example/announcement/get":
            case "service-host.example/announcement/get":
            case "api.example/announcement/get": {
                String text = announcements.get(language(q(url, "language")));
                return text(text == null ? "failed" : text);
            }
            case "service.example/feedback/send": {
                String content = q(url, "content");
                if (content.isEmpty()) return text("failed");
                Map<String, String> f = new LinkedHashMap<>();
                f.put("id", q(url, "id"));
                f.put("email", q(url, "email"));
                f.put("content", content);
                f.put("time", date(now));
                feedback.add(f);
                return text("success");
            }
            case "vpn-api.example/spacevpn/getServerListInfo":
                return text(serverList(q(url, "language")));
            case "service-host.example/app/ovpn":
                return ovpn(q(url, "userId"), q(url, "serverNumber"), q(url, "key"), now);
            case "service-host.example/app/showIP":
                shownIPs.put(q(url, "userId"), q(url, "localIP"));
                return text("success");
            case "app-server.example/app/verification_code":
                return text(sendCode(q(url, "email"), q(url, "verification_code"), q(url, "encryptAES"), q(url, "aesIV")));
            case "app-server.example/app/register":
                return text(register(q(url, "email"), q(url, "password"), q(url, "invite"), q(url, "verification_code"), now));
            case "service-host.example/app/login": {
                Map<String, Object> a = accounts.get(q(url, "email"));
                if (a == null || !a.get("password").equals(q(url, "password"))) return text("failed");
                a.put("token", token()); // one session per account: signing in elsewhere ends the other
                return text(accountJson(a, now));
            }
            case "service-host.example/app/autoLogin": {
                Map<String, Object> a = accounts.get(q(url, "email"));
                boolean ok = a != null && a.get("password").equals(q(url, "password")) && a.get("token").equals(q(url, "token"));
                return text(ok ? accountJson(a, now) : "failed");
            }
            case "service-host.example/app/checkToken": {
                Map<String, Object> a = accounts.get(q(url, "email"));
                return text(String.valueOf(a != null && a.get("token").equals(q(url, "token"))));
            }
            case "service-host.example/app/checkVipExpired": {
                Map<String, Object> a = accounts.get(q(url, "email"));
                return text(a == null ? "failed" : remainHours((Long) a.get("vip_until"), now) + "&&&" + date((Long) a.get("vip_until")));
            }
            case "service-host.example/app/modifyPassword": {
                Map<String, Object> a = accounts.get(q(url, "email"));
                if (a == null || !a.get("password").equals(q(url, "oldPassword")) || q(url, "newPassword").isEmpty()) {
                    return text("failed");
                }
                a.put("password", q(url, "newPassword"));
                return text("success");
            }
            case "service-host.example/app/latestVersion": {
                JSONObject v = new JSONObject(true);
                v.putAll(version);
                v.put("size", (long) PACKAGE_SIZE);
                return text(v.toJSONString());
            }
            case "service-host.example/app/download":
                return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(new Buffer().write(packageBytes()));
            case "service-host.example/downloadPage":
            case "app-server.example/downloadPage":
            case "app-backend.example/downloadPage":
                return html("VPN " + version.get("version_name"), "<p>" + version.get("content") + "</p>"
                        + "<p><a href=\"https://service-host.example/app/download\">Download VPN "
                        + version.get("version_name") + " (" + PACKAGE_SIZE + " bytes)</a></p>");
            case "vpn-service.example/stripe/payment-link": {
                JSONObject links = new JSONObject(true);
                for (int n = 1; n < PLAN_DAYS.length; n++) {
                    links.put("link" + n, checkoutLink("vpn-service.example", n, false));
                    links.put("link" + n + "_discount", checkoutLink("vpn-service.example", n, true));
                }
                return text(links.toJSONString());
            }
            case "app-backend.example/stripe/one-link": {
                int n = number(r.getHeader("link_number"));
                return text(n < 1 || n >= PLAN_DAYS.length ? "" : checkoutLink("app-backend.example", n, "1".equals(r.getHeader("discount"))));
            }
            default:
                break;
        }
        if (host.equals("socket-host.example") && path.startsWith("/websocket/") && url.pathSize() == 2) {
            return new MockResponse().withWebSocketUpgrade(presence(url.pathSegments().get(1)));
        }
        if (path.startsWith("/checkout/plan") && r.getHandshake() != null) {
            return checkout(path.substring("/checkout/plan".length()), q(url, "prefilled_email"), q(url, "client_reference_id"));
        }
        return text("not found").setResponseCode(404);
    }

    // ---- devices ----

    private String addDevice(String uniqueId, String touristId, long now) {
        if (uniqueId == null || uniqueId.isEmpty()) return "failed";
        Map<String, Object> d = devices.get(uniqueId);
        if (d == null) {
            d = new HashMap<>();
            d.put("tourist_id", touristId == null || touristId.isEmpty() ? digits(8) : touristId);
            d.put("vip_until", now + DEVICE_TRIAL_HOURS * HOUR);
            d.put("reward_score", 0);
            devices.put(uniqueId, d);
        }
        return deviceJson(d);
    }

    private static String deviceJson(Map<String, Object> d) {
        JSONObject j = new JSONObject(true);
        j.put("tourist_id", d.get("tourist_id"));
        j.put("vip_deadline", date((Long) d.get("vip_until")));
        j.put("reward_score", String.valueOf(d.get("reward_score")));
        return j.toJSONString();
    }

    // ---- accounts ----

    private String sendCode(String email, String encryptedCode, String encryptedKey, String iv) {
        String code;
        try {
            String key = rsaDecrypt(encryptedKey);
            code = new String(aes(Cipher.DECRYPT_MODE, key, iv, b64(encryptedCode)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "failed";
        }
        if (!code.matches("aaaabbbbcc\\d{6}") || !validEmail(email)) return "failed";
        String mail = "To: " + email + "\nSubject: VPN verification code\n\nYour verification code is "
                + code.substring(10) + ".";
        outbox.add(mail);
        codes.put(email, code.substring(10));
        System.out.println("[stand-in mail]\n" + mail + "\n");
        return "success";
    }

    private String register(String email, String password, String invite, String mailedCode, long now) {
        if (!validEmail(email) || password.isEmpty()) return "failed";
        if (accounts.containsKey(email)) return "exist";
        if (!mailedCode.equals(codes.get(email))) return "failed";
        Map<String, Object> inviter = null;
        if (!invite.isEmpty()) {
            for (Map<String, Object> a : accounts.values()) {
                if (invite.equalsIgnoreCase((String) a.get("invite_code"))) inviter = a;
            }
            if (inviter == null) return "invite_code_error";
        }
        Map<String, Object> a = new HashMap<>();
        a.put("id", 10001 + accounts.size());
        a.put("email", email);
        a.put("password", password);
        a.put("token", token());
        a.put("vip_until", now + ACCOUNT_TRIAL_HOURS * HOUR);
        a.put("last_charge_time", "");
        String code;
        do {
            code = Long.toString(10 + RANDOM.nextInt(26), 36).toUpperCase() + digits(5);
        } while (!inviteCodeFree(code));
        a.put("invite_code", code);
        a.put("invite_times", 0);
        a.put("be_invited", inviter == null ? 0 : 1);
        a.put("last_payment_vip_days", "");
        accounts.put(email, a);
        codes.remove(email);
        if (inviter != null) {
            inviter.put("invite_times", (Integer) inviter.get("invite_times") + 1);
            inviter.put("vip_until", Math.max(now, (Long) inviter.get("vip_until")) + INVITE_REWARD_DAYS * 24 * HOUR);
        }
        return "success";
    }

    private boolean inviteCodeFree(String code) {
        for (Map<String, Object> a : accounts.values()) {
            if (code.equals(a.get("invite_code"))) return false;
        }
        return true;
    }

    private static String accountJson(Map<String, Object> a, long now) {
        long until = (Long) a.get("vip_until");
        JSONObject j = new JSONObject(true);
        j.put("id", a.get("id"));
        j.put("email", a.get("email"));
        j.put("password", a.get("password"));
        j.put("token", a.get("token"));
        j.put("remain_days", until <= now ? 0 : (int) ((until - now + 24 * HOUR - 1) / (24 * HOUR)));
        j.put("vip_deadline", date(until));
        j.put("last_charge_time", a.get("last_charge_time"));
        j.put("invite_code", a.get("invite_code"));
        j.put("invite_times", String.valueOf(a.get("invite_times")));
        j.put("be_invited", a.get("be_invited"));
        j.put("last_payment_vip_days", a.get("last_payment_vip_days"));
        return j.toJSONString();
    }

    // ---- lines ----

    private static String serverList(String language) {
        int column = "zh".equals(language) ? 2 : "zh_rTW".equals(language) ? 3 : 1;
        JSONObject list = new JSONObject(true);
        for (int i = 0; i < LINES.length; i++) {
            JSONObject line = new JSONObject(true);
            line.put("ip", lineAddress(i));
            line.put("country", LINES[i][0]);
            line.put("location", LINES[i][column]);
            list.put(String.valueOf(i), line);
        }
        return list.toJSONString();
    }

    private MockResponse ovpn(String userId, String serverNumber, String key, long now) throws Exception {
        String aesKey;
        int line;
        try {
            aesKey = rsaDecrypt(key);
            line = Integer.parseInt(serverNumber);
        } catch (Exception e) {
            return text("error");
        }
        if (aesKey.length() != 16 || line < 0 || line >= LINES.length) return text("error");
        int users = 0;
        for (Map.Entry<String, long[]> e : holders.entrySet()) {
            if (!e.getKey().equals(userId) && e.getValue()[0] == line && now - e.getValue()[1] < LINE_HOLD_MINUTES * 60_000L) users++;
        }
        if (users >= LINE_CAPACITY) return text("overload");
        holders.put(userId, new long[]{line, now});
        String profile = "# VPN line " + line + " (" + LINES[line][1] + ") for " + userId + ", " + date(now) + "\n"
                + "client\ndev tun\nproto udp\n"
                + "remote " + lineAddress(line) + " 1194 udp\n"
                + "resolv-retry infinite\nnobind\npersist-key\npersist-tun\nremote-cert-tls server\n"
                + "cipher AES-256-GCM\nverb 3\n";
        String iv = digits(16);
        byte[] sealed = aes(Cipher.ENCRYPT_MODE, aesKey, iv, profile.getBytes(StandardCharsets.UTF_8));
        return text(Base64.getEncoder().encodeToString(sealed)).setHeader("aesIV", iv);
    }

    private static String lineAddress(int line) {
        return "127.0.0." + (10 + line);
    }

    // ---- presence ----

    private WebSocketListener presence(String userId) {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (state) {
                    online.put(userId, System.currentTimeMillis());
                }
                if (!KEEP_ALIVE.equals(text)) System.out.println("[stand-in socket] " + userId + ": " + text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                gone();
                webSocket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                gone();
            }

            private void gone() {
                synchronized (state) {
                    online.remove(userId);
                }
            }
        };
    }

    // ---- payment: the checkout never takes a payment ----

    private static String checkoutLink(String host, int n, boolean discount) {
        return "https://" + host + "/checkout/plan" + n + (discount ? "-discount" : "");
    }

    private static MockResponse checkout(String plan, String email, String reference) {
        boolean discount = plan.endsWith("-discount");
        int n = number(discount ? plan.substring(0, plan.length() - "-discount".length()) : plan);
        if (n < 1 || n >= PLAN_DAYS.length) return text("not found").setResponseCode(404);
        return html("VPN checkout", "<p>Plan: " + PLAN_DAYS[n] + " days VIP" + (discount ? " (first order)" : "")
                + "</p><p>Account: " + escape(email) + " (" + escape(reference) + ")</p>"
                + "<p>Status: unpaid. This checkout takes no payment.</p>");
    }

    // ---- helpers ----

    private static MockResponse text(String body) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    private static MockResponse html(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1>" + body + "</body></html>");
    }

    private static String q(HttpUrl url, String name) {
        String value = url.queryParameter(name);
        return value == null ? "" : value;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String language(String language) {
        return language.isEmpty() ? "en" : language;
    }

    private static String region(String address) {
        if (address.startsWith("127.")) return "Loopback";
        if (address.startsWith("10.") || address.startsWith("192.168.")) return "Private network";
        return "Unknown";
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static long remainHours(long until, long now) {
        return until <= now ? 0 : (until - now + HOUR - 1) / HOUR;
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private byte[] packageBytes() {
        byte[] line = ("VPN " + version.get("version_name") + " (" + version.get("version_code") + ") package\n")
                .getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[PACKAGE_SIZE];
        for (int i = 0; i < bytes.length; i++) bytes[i] = line[i % line.length];
        return bytes;
    }

    /** Base64 as the app sends it: standard or URL-safe, padded or not, possibly wrapped. */
    private static byte[] b64(String s) {
        String t = s.replace(' ', '+').replaceAll("[\\r\\n\\t=]", "").replace('-', '+').replace('_', '/');
        return Base64.getDecoder().decode(t + "===".substring(0, (4 - t.length() % 4) % 4));
    }

    private static String rsaDecrypt(String base64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(b64(base64)), StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    private static SSLSocketFactory tls() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }
}
