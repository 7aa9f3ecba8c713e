/*
 * Single callback reporting a Boolean flag outcome.
 */
package app.listener;

public interface FlagListener {
    void onFlag(Boolean success);
}
