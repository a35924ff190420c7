package com.torlario.mobile.http.security;

import fox.core.preference.ConfigPreference;

public class HttpSecurityUtils {
    /** The server's RSA public key (base64 X.509) from the app's settings. */
    public static String getPublicRSAKey() {
        return ConfigPreference.getInstance().getString("rsa_public_key", "");
    }
}
