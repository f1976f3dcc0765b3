// Stand-in for de.blinkt.openvpn.OpenVpnApi (the OpenVPN for Android library): starting a tunnel
// takes the profile and reports the states a tunnel goes through, on the main thread with small
// delays (see OpenVPNService): WAIT, AUTH, CONNECTED when the profile names a server ("remote "
// line), else WAIT then NOPROCESS (the process ended) and no connection.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    public static void startVpn(Context context, String inlineConfig, String sCountry, String userName,
                                String pw) throws RemoteException {
        Log.i("OpenVpnApi", "startVpn " + sCountry + " user " + userName);
        boolean hasRemote = false;
        if (inlineConfig != null) {
            for (String line : inlineConfig.split("\n")) {
                if (line.trim().startsWith("remote ")) hasRemote = true;
            }
        }
        OpenVPNService.cancelReports();
        OpenVPNService.report(context, "WAIT", 300);
        if (hasRemote) {
            OpenVPNService.report(context, "AUTH", 600);
            OpenVPNService.report(context, "CONNECTED", 900);
        } else {
            OpenVPNService.report(context, "NOPROCESS", 600);
        }
    }
}
