/*
 * Process-wide holder of the keyboard licence string, which is set through setLicense.
 */
package cn.com.torlario.devicekeyboard;

/** Keeps the keyboard's licence. */
public class PassGuardVerify {
    private static final PassGuardVerify INSTANCE = new PassGuardVerify();
    private String license;

    public static PassGuardVerify getInstance() {
        return INSTANCE;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
