// Stand-in for de.blinkt.openvpn.core.OpenVPNThread (the OpenVPN for Android library): stopping
// drops the states a starting tunnel has not reported yet and reports NOPROCESS (no tunnel
// process), as a stopped process would; the caller applies the disconnected state itself.
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    public static void stop() {
        OpenVPNService.cancelReports();
        OpenVPNService.report(null, "NOPROCESS", 0);
    }
}
