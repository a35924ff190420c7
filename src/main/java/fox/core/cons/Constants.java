/*
 * Network type codes with their display names.
 */
package fox.core.cons;

public class Constants {
    public static class NetType {
        public static final int NONE = 0;
        public static final int WIFI = 1;
        public static final int MOBILE = 2;
        public static final int ETHERNET = 3;

        public static String getNetTypeName(int type) {
            // Any unknown code, not only 0, maps to "NONE".
            switch (type) {
                case WIFI:
                    return "WIFI";
                case MOBILE:
                    return "MOBILE";
                case ETHERNET:
                    return "ETHERNET";
                default:
                    return "NONE";
            }
        }
    }
}
