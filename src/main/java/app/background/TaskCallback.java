/*
 * Work and result hooks driven by BackgroundLoadTask, in that order.
 */
package app.background;

public interface TaskCallback {
    public void onWork();
    public void onResult(Boolean response);
}
