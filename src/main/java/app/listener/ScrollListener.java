package app.listener;

import com.ralvotor.app.views.ObservableScrollView;

/**
 * Receives scroll position changes of an ObservableScrollView.
 *
 */
public interface ScrollListener {
    /**
     * x and y are the new scroll offsets; oldX and oldY are the previous ones.
     */
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
