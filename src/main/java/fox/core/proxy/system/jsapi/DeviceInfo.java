/*
 * Maps the active network to one of the Constants.NetType codes.
 */
package fox.core.proxy.system.jsapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fox.core.cons.Constants;

public class DeviceInfo {

    /** One of the Constants.NetType values for the active network. */
    public static int getCurrentType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network not yet connected all yield
        // NONE.
        if (info == null || !info.isConnected()) {
            return Constants.NetType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return Constants.NetType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return Constants.NetType.ETHERNET;
            // Every other connected type, cellular as well as any other kind, counts as MOBILE.
            default:
                return Constants.NetType.MOBILE;
        }
    }
}
