/*
 * Keeps the VPN server list in a lazily created singleton and fetches it by polling an HTTP
 * endpoint on a worker thread. requestServerList starts the thread and posts the fetch runnable.
 * Each run hands a non-empty response body to the handler and reschedules itself ten seconds
 * later. The handler parses the JSON on the same thread, publishes the new map, posts a
 * ReceiveServersInfoEvent and cancels the pending rerun, so polling stops after the first reply
 * that parses.
 */
package com.quavalia.spacevpn.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.eventbus.ReceiveServersInfoEvent;
import com.quavalia.spacevpn.util.SharePreferenceUtils;
import com.quavalia.spacevpn.view.MainFragment;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ServerManager {
    private static final String TAG = "ServerManager";

    /**
     * Delay between fetch attempts is 1000 * 10 = 10,000 ms; it only matters while no reply has
     * parsed.
     */
    private static final int REQUEST_SERVER_LIST_INTERVAL = 1000 * 10;//ms

    public static final String USA = "usa";
    public static final String UK = "uk";
    public static final String CANADA = "canada";
    public static final String AUSTRALIA = "australia";
    public static final String GERMANY = "germany";
    public static final String JAPAN = "japan";
    public static final String FRANCE = "france";
    public static final String KOREA = "korea";
    public static final String SINGAPORE = "singapore";


    /**
     * Maps a position index to a map with keys "ip", "country" and "location"; it is null until
     * the first successful parse and again after clearServers.
     */
    private Map<Integer, Map<String, String>> servers;
    private String aesKey;

    private int currentSelectPos = 0;

    //record the ping at which the client selected server choose
    private String currentSelectPing;

    private String OVPNConfig = "";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ServerManager INSTANCE = null;

    private Handler handler;

    private ServerManager() {
    }


    public static ServerManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ServerManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (INSTANCE == null) {
                    INSTANCE = new ServerManager();
                }
            }
        }
        return INSTANCE;
    }

    private final Runnable requestServerListRunnable = new Runnable() {
        @Override
        public void run() {
            // The language value is read from shared preferences on every run, so a changed
            // language applies from the next attempt.
            String url = "https://vpn-api.example/spacevpn/getServerListInfo?&language=" +
                    SharePreferenceUtils.getString(App.getInstance().getApplicationContext(), "language");
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                byte[] data = MainFragment.readInputStream(conn.getInputStream());
                String json = new String(data, StandardCharsets.UTF_8);
                Log.d(TAG, "received server list");

                // An empty body sends no message, so nothing cancels the rerun and the fetch
                // repeats.
                if (!json.equals("")) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = json;
                    handler.sendMessage(message);
                }

            } catch (Exception e) {
                // A network or read failure is only printed; control still reaches the reschedule
                // below.
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Reschedules even after a message was sent; the looper handles that message before
            // this delayed run fires, and removes the run if the parse succeeded.
            handler.postDelayed(requestServerListRunnable, REQUEST_SERVER_LIST_INTERVAL);
        }
    };

    public void requestServerList() {
        // The new thread's looper runs the fetch runnable and the message handling one at a time,
        // so parsing never overlaps a fetch.
        HandlerThread handlerThread = new HandlerThread("work_thread_server_list");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    try {
                        decodeEncryptServerInfo((String) msg.obj);
                    } catch (Exception e) {
                        Log.e(TAG, "not a line list: " + e); // the request runs again
                        return;
                    }

                    // Cancels the rerun queued at the end of the runnable, which ends the polling
                    // loop.
                    handler.removeCallbacks(requestServerListRunnable);
                    Log.i(TAG, "handleMessage: removeCallbacks  requestServerListRunnable");
                }
            }
        };

        handler.postDelayed(requestServerListRunnable, 0);
    }

    /**
     * Looks entries up by index 0 to size - 1, each an object with ip, country and location; a
     * missing entry or field throws NullPointerException, which handleMessage catches. Example: a
     * reply holding two servers yields keys 0 and 1.
     */
    private void decodeEncryptServerInfo(String json) {
        Log.d(TAG, "decodeEncryptServerInfo(): json= " + json);

        Map<Integer, Map<String, String>> servers = new HashMap<>(); // shown once it is whole

        Map<String, Object> map = JSON.parseObject(json);
        for (int i = 0; i < map.size(); i++) {
            Map<String, Object> serverJson = JSON.parseObject(Objects.requireNonNull(map.get(i)).toString());
            Map<String, String> temp = new HashMap<>();
            temp.put("ip", Objects.requireNonNull(serverJson.get("ip")).toString());
            temp.put("country", Objects.requireNonNull(serverJson.get("country")).toString());
            temp.put("location", Objects.requireNonNull(serverJson.get("location")).toString());
            servers.put(i, temp);
        }
        this.servers = servers;

        // Subscribers learn of new data only through this event and read it back with getServers
        // or the position getters.
        EventBus.getDefault().post(new ReceiveServersInfoEvent());
    }

    /**
     * Exact, case-sensitive match against the constants: "uk" gives R.drawable.uk_flag, while
     * "UK", null or an unlisted country gives -1, so callers must check for -1.
     */
    public int getCountryFlagId(String country) {
        Log.i(TAG, "country: " + country);
        if (USA.equals(country)) {
            return R.drawable.usa_flag;
        } else if (UK.equals(country)) {
            return R.drawable.uk_flag;
        } else if (CANADA.equals(country)) {
            return R.drawable.canada_flag;
        } else if (AUSTRALIA.equals(country)) {
            return R.drawable.australia_flag;
        } else if (GERMANY.equals(country)) {
            return R.drawable.germany_flag;
        } else if (JAPAN.equals(country)) {
            return R.drawable.japan_flag;
        } else if (FRANCE.equals(country)) {
            return R.drawable.france_flag;
        } else if (KOREA.equals(country)) {
            return R.drawable.korea_flag;
        } else if (SINGAPORE.equals(country)) {
            return R.drawable.singapore_flag;
        }
        return -1;
    }

    /**
     * Returns the live field, which is null before the first parse or after clearServers.
     */
    public Map<Integer, Map<String, String>> getServers() {
        return servers;
    }

    public void clearServers() {
        servers = null;
    }

    /**
     * Throws NullPointerException when the list is not loaded or pos has no entry; the two getters
     * below behave the same way.
     */
    public String getCountry(int pos) {
        Map<String, String> map = Objects.requireNonNull(servers.get(pos));
        return map.get("country");
    }

    public String getLocation(int pos) {
        Map<String, String> map = Objects.requireNonNull(servers.get(pos));
        return map.get("location");
    }

    public String getIP(int pos) {
        Map<String, String> map = Objects.requireNonNull(servers.get(pos));
        return map.get("ip");
    }


    public int getCurrentSelectPos() {
        return currentSelectPos;
    }

    public void setCurrentSelectPos(int pos) {
        this.currentSelectPos = pos;
    }

    public String getOVPNConfig() {
        return OVPNConfig;
    }

    public void setOVPNConfig(String config) {
        OVPNConfig = config;
    }

    public String getCurrentSelectPing() {
        return currentSelectPing;
    }

    public void setCurrentSelectPing(String currentSelectPing) {
        this.currentSelectPing = currentSelectPing;
    }
}
