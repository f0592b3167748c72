/*
 * Callback interface that receives one event described by three strings.
 */
package app.notch;

public interface EventListener {
    void onEvent(String str, String str2, String str3);
}
