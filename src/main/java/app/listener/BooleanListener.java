/*
 * Single callback reporting a Boolean outcome.
 */
package app.listener;

public interface BooleanListener {
    void onResult(Boolean success);
}
