/*
 * Callback for open, close and retry events, and for a HomeSection detail.
 */
package app.listener;

import com.ralvotor.app.core.HomeSection;

public interface DetailListener {
    void onOpen();
    void onClose();
    void onDetail(HomeSection section);
    void onRetry();
}
