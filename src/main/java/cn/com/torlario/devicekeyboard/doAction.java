/*
 * Single callback with no arguments and no result, run as an action.
 */
package cn.com.torlario.devicekeyboard;

public interface doAction {
    void doActionFunction();
}
