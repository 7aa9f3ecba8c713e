package app.ui.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that is laid over a screen's content (HomeActivity's pending layout).
 */
public class OverlayLayout extends FrameLayout {

    public OverlayLayout(Context context) {
        super(context);
    }

    public OverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
