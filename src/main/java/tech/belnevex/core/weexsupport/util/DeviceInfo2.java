/*
 * Reads the IMEI, the Wi-Fi MAC address and the network operator code, turning null results and
 * any exception into an empty string.
 */
package tech.belnevex.core.weexsupport.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

/** Device identifiers; each is "" when it can't be read. */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo2 {
    public static String getImei(Context context) {
        try {
            // Any failure, such as a SecurityException when the phone-state permission is missing,
            // falls to the catch and gives "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            // With no wlan0 interface, or no address reported, a NullPointerException is thrown
            // here or in the loop, and the method gives "".
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two upper-case hex digits, negative bytes included, joined by
                // colons. For example, bytes 0x0A and -1 give "0A:FF".
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOperatorNumber(Context context) {
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
