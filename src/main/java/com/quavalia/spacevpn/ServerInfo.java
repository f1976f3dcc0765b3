/*
 * Plain data holder for one server entry: its id, flag resource id, country, name, VIP flag,
 * connection status, ping and key manager number. It can be filled either through the full
 * constructor or through the no-argument constructor and then its setters. Every field has a
 * matching getter and setter with no checks, and toString prints all eight fields for logging.
 */
package com.quavalia.spacevpn;

public class ServerInfo {
    private int serverId;   // 服务器ID
    private int flagResourceId; // 国旗id
    private String country; // 国家简写
    private String serverName;  // 服务器名
    private boolean isVIP;
    private int connectionStatus;   // 连接状态
    /**
     * Kept as text rather than a number, so whatever form the caller stores is shown as is.
     */
    private String ping;    // 延迟
    private String keyManagerNum; // 密钥管理员编号

    /**
     * Leaves the ints at 0, the flag false and the strings null until the setters are called.
     */
    public ServerInfo() {}

    public ServerInfo(int serverId, int flagResourceId, String country, String serverName, boolean isVIP, int connectionStatus, String ping, String keyManagerNum) {
        this.serverId = serverId;
        this.flagResourceId = flagResourceId;
        this.country = country;
        this.serverName = serverName;
        this.isVIP = isVIP;
        this.connectionStatus = connectionStatus;
        this.ping = ping;
        this.keyManagerNum = keyManagerNum;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getFlagResourceId() {
        return flagResourceId;
    }

    public void setFlagResourceId(int flagResourceId) {
        this.flagResourceId = flagResourceId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean VIP) {
        isVIP = VIP;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getKeyManagerNum() {
        return keyManagerNum;
    }

    public void setKeyManagerNum(String keyManagerNum) {
        this.keyManagerNum = keyManagerNum;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes, so a null country prints as country='null'.
        return "ServerInfo{" +
                "serverId=" + serverId +
                ", flagResourceId=" + flagResourceId +
                ", country='" + country + '\'' +
                ", serverName='" + serverName + '\'' +
                ", isVIP=" + isVIP +
                ", connectionStatus=" + connectionStatus +
                ", ping='" + ping + '\'' +
                ", keyManagerNum='" + keyManagerNum + '\'' +
                '}';
    }
}
