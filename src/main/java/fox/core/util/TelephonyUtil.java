/*
 * Reads SIM and network details from the telephony service. Both a null result and any thrown
 * exception become "". The three getters that take no argument get their context from the Platform
 * singleton, so that singleton must be set up before they are called. getOperator uses the
 * caller's context instead.
 */
package fox.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import fox.core.Platform;

/** SIM details; each is "" when the permission or the SIM is missing. */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class TelephonyUtil {
    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // Turns a null result into "", so callers never get null from this class.
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getIccId() {
        try {
            // Any exception, such as a SecurityException when the phone-state permission is
            // missing, lands in the catch and gives "".
            return orEmpty(manager(Platform.getInstance().getApplicationContext()).getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNumber() {
        try {
            return orEmpty(manager(Platform.getInstance().getApplicationContext()).getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI() {
        try {
            return orEmpty(manager(Platform.getInstance().getApplicationContext()).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOperator(Context context) {
        try {
            return orEmpty(manager(context).getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }
}
