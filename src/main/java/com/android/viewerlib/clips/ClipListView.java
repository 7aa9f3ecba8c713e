package com.android.viewerlib.clips;

import java.util.ArrayList;

/**
 * The screen a ClipsPresenter reports to.
 */
public interface ClipListView {
    void showClips(ArrayList<Clips> clips);

    void showError();
}
