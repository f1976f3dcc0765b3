/*
 * Stores the chosen server, the signed-in user, a ServerInfo snapshot, the disclaimer flag and a
 * version code in one private SharedPreferences file. It rebuilds those objects with fixed
 * fallback values for any key that is absent. Every writer stages its keys on one shared editor
 * and then calls commit(), which writes synchronously on the calling thread. Getters read the
 * preferences directly, so they see a value only after its save has committed.
 */
package com.quavalia.spacevpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavalia.spacevpn.model.Server;
import com.quavalia.spacevpn.model.User;
import com.quavalia.spacevpn.util.Utils;

public class SharedPreference {

    /**
     * Name of the backing preferences file; renaming it leaves earlier stored values unreachable.
     */
    private static final String     APP_PREFS_NAME      = "SpaceVPNPreference";
    private SharedPreferences       mPreference;
    /**
     * One editor is reused by every setter, and each setter ends with commit(), so no staged edit
     * is carried into another setter's write.
     */
    private SharedPreferences.Editor mPrefEditor;
    private Context context;

    // server
    private static final String     SERVER_COUNTRY      = "server_country";
    private static final String     SERVER_FLAG         = "server_flag";
    private static final String     SERVER_OVPN         = "server_ovpn";
    private static final String     SERVER_OVPN_USER         = "server_ovpn_user";
    private static final String     SERVER_OVPN_PASSWORD         = "server_ovpn_password";
    // user
    private static final String     USER_EMAIL          = "user_email";
    private static final String     USER_PASSWORD       = "user_password";
    private static final String     USER_TOKEN          = "user_token";
    private static final String     AGREE_DISCLAIMER    = "agree_disclaimer";
    private static final String     LATEST_VERSION_CODE = "latest_version_code";
    /**
     * Stored as an int, unlike the string user fields above.
     */
    private static final String     USER_REMAIN_DAYS    = "user_remain_days";
    // ServerInfo
    private static final String     SERVER_ID           = "server_id";
    private static final String     FLAG_RES_ID         = "flag_res_id";             // 旗帜图片id
    private static final String     COUNTRY             = "country";
    private static final String     SERVER_NAME         = "server_name";
    private static final String     IS_VIP               = "is_vip";                   // 是否为 vip 线路
    private static final String     CONNECTION_STATUS   = "connection_status";       // 连接状态
    private static final String     PING                = "ping";                     // ping 值
    private static final String     KEY_MANAGER_NUM     = "key_manager_num";          // 配置的 key 管理器的序号

    public SharedPreference(Context context) {
        // MODE_PRIVATE limits the file to this app.
        mPreference = context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        mPrefEditor = mPreference.edit();
        this.context = context;
    }

    /**
     * Any getter that returns null is stored as a removal of that key, so getServer later falls
     * back to that field's default.
     */
    public void saveServer(Server server) {
        mPrefEditor.putString(SERVER_COUNTRY, server.getCountry());
        mPrefEditor.putString(SERVER_FLAG, server.getFlagUrl());
        mPrefEditor.putString(SERVER_OVPN, server.getOvpn());
        mPrefEditor.putString(SERVER_OVPN_USER, server.getOvpnUserName());
        mPrefEditor.putString(SERVER_OVPN_PASSWORD, server.getOvpnUserPassword());
        mPrefEditor.commit();
    }

    /**
     * With nothing saved this yields the Japan entry: country "Japan", the Japan flag URL,
     * "japan.ovpn" as the config name, and "vpn" for both the user and the password.
     */
    public Server getServer() {
        return new Server(mPreference.getString(SERVER_COUNTRY, "Japan"),
                mPreference.getString(SERVER_FLAG, Utils.getImgURL(R.drawable.japan_flag)), // 默认显示日本服务器
                mPreference.getString(SERVER_OVPN, "japan.ovpn"),
                mPreference.getString(SERVER_OVPN_USER, "vpn"),
                mPreference.getString(SERVER_OVPN_PASSWORD, "vpn")
                );
    }

    /**
     * Writes exactly the four keys that clearUser removes and getUser reads.
     */
    public void saveUserInfo(User user) {
        mPrefEditor.putString(USER_EMAIL, user.getEmail());
        mPrefEditor.putString(USER_PASSWORD, user.getPassword());
        mPrefEditor.putString(USER_TOKEN, user.getToken());
        mPrefEditor.putInt(USER_REMAIN_DAYS, user.getRemain_days());
        mPrefEditor.commit();
    }

    /**
     * Never returns null; a signed-out state comes back as empty email, password and token with 0
     * remaining days.
     */
    public User getUser() {
        return new User(mPreference.getString(USER_EMAIL, ""),
                mPreference.getString(USER_PASSWORD, ""),
                mPreference.getString(USER_TOKEN, ""),
                mPreference.getInt(USER_REMAIN_DAYS, 0));
    }

    /**
     * Removes only the user keys; the server, ServerInfo, disclaimer and version entries survive
     * sign-out.
     */
    public void clearUser(){
        mPrefEditor.remove(USER_EMAIL);
        mPrefEditor.remove(USER_PASSWORD);
        mPrefEditor.remove(USER_TOKEN);
        mPrefEditor.remove(USER_REMAIN_DAYS);
        mPrefEditor.commit();
    }

    /**
     * Saves all eight ServerInfo fields in one commit, so a reader never sees half of an update.
     */
    public void saveServerInfo(ServerInfo serverInfo) {
        mPrefEditor.putInt(SERVER_ID, serverInfo.getServerId());
        mPrefEditor.putInt(FLAG_RES_ID, serverInfo.getFlagResourceId());
        mPrefEditor.putString(COUNTRY, serverInfo.getCountry());
        mPrefEditor.putString(SERVER_NAME, serverInfo.getServerName());
        mPrefEditor.putBoolean(IS_VIP, serverInfo.isVIP());
        mPrefEditor.putInt(CONNECTION_STATUS, serverInfo.getConnectionStatus());
        mPrefEditor.putString(PING, serverInfo.getPing());
        mPrefEditor.putString(KEY_MANAGER_NUM, serverInfo.getKeyManagerNum());
        mPrefEditor.commit();
    }

    /**
     * Defaults are server id 0, the unknown-region flag, the localized free-server and Los Angeles
     * strings, not VIP, status 0, ping "--" and key manager "0"; the string defaults need the App
     * singleton to exist.
     */
    public ServerInfo getServerInfo() {
        return new ServerInfo(mPreference.getInt(SERVER_ID, 0),
                mPreference.getInt(FLAG_RES_ID, R.drawable.ic_unknown_region),
                mPreference.getString(COUNTRY, App.getInstance().getApplicationContext().getResources().getString(R.string.free_server)),
                mPreference.getString(SERVER_NAME, App.getInstance().getApplicationContext().getResources().getString(R.string.Los_Angeles)),
                mPreference.getBoolean(IS_VIP, false),
                mPreference.getInt(CONNECTION_STATUS, 0),
                mPreference.getString(PING, "--"),
                mPreference.getString(KEY_MANAGER_NUM, "0")
        );
    }

    public void setAgreeDisclaimer(boolean agree) {
        mPrefEditor.putBoolean(AGREE_DISCLAIMER, agree);
        mPrefEditor.commit();
    }

    /**
     * Stays false until setAgreeDisclaimer(true) has committed.
     */
    public boolean isAgreeDisclaimer() {
        return mPreference.getBoolean(AGREE_DISCLAIMER, false);
    }

    public void setLatestVersionCode(int code) {
        mPrefEditor.putInt(LATEST_VERSION_CODE, code);
        mPrefEditor.commit();
    }

    /**
     * Returns 0 when no version code has been stored.
     */
    public int getLatestVersionCode() {
        return mPreference.getInt(LATEST_VERSION_CODE, 0);
    }
}
