// Stand-in for de.blinkt.openvpn.core.VpnStatus (the OpenVPN for Android library): the stand-in
// tunnel keeps no log, so the log cache is not needed.
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {

    public static void initLogCache(File cacheDir) {
    }
}
