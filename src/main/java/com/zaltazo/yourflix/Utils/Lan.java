package com.zaltazo.yourflix.Utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class Lan {
    /**
     * The Wi-Fi DHCP gateway as a host folder, "192.168.1.1/", so "smb://" + it lists its shares.
     * DhcpInfo keeps the address's first byte in its lowest bits.
     */
    public static String getGateway(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int gateway = wifiManager.getDhcpInfo().gateway;
        return String.format(Locale.US, "%d.%d.%d.%d/",
                gateway & 0xff, (gateway >> 8) & 0xff, (gateway >> 16) & 0xff, (gateway >>> 24));
    }
}
