/*
 * Result callback carrying a code, a message and a data object.
 */
package fox.core;

public interface ICallback {
    void run(String code, String msg, Object data);
}
