/*
 * Callback pair: a loading notice, then a list of Clips.
 */
package app.listener;

import com.ralvotor.app.core.Clips;

import java.util.ArrayList;

public interface ClipsListener {
    void onClipsLoading();
    void onClips(ArrayList<Clips> clips);
}
