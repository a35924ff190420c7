/*
 * Holds two process-wide switches, both false until other code assigns them.
 */
package tech.belnevex.core.weexsupport.util;

public class RenderConfig {
    public static boolean nativeRenderEnabled;
    public static boolean nativePortAccessEnabled;
}
