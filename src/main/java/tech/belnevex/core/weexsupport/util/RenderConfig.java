package tech.belnevex.core.weexsupport.util;

public class RenderConfig {
    public static boolean weexExogenousCollide;
    public static boolean nativePortAccessEnabled;
}
