package com.quavalia.spacevpn;

/**
 * VPN state shared by the screens, with the codes MainFragment.setStatus uses:
 * 0 disconnected, 1 connected, 2 waiting (connecting).
 */
public class ConnectionStatus {
    /**
     * A plain static field with no locking. It starts at 0 again in every new process.
     */
    public static int status = 0;
}
