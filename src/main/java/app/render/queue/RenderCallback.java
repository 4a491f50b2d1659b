/*
 * Reports a render outcome, success or failure, with key, cached flag and order.
 */
package app.render.queue;

public interface RenderCallback {
    void onSucceeded(String sessionKey, boolean cached, int order);
    void onFailed(String sessionKey, boolean cached, int order);
}
