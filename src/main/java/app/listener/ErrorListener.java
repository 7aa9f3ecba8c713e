/*
 * Single callback receiving an integer error code.
 */
package app.listener;

public interface ErrorListener {
    void onError(int code);
}
