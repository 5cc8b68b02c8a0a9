/*
 * Looks up the Wi-Fi connection's IPv4 address through the application context's WifiManager and
 * turns its integer form into a dotted string with the deprecated Formatter call.
 */
package tk.altelio.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class IpAddress {

    /**
     * The device's Wi-Fi IPv4 address in dotted form, e.g. "192.168.1.20".
     */
    @SuppressWarnings("deprecation")
    public static String getLocalAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }
}
