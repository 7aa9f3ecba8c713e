/*
 * Displays a clip list handed in through newInstance: the context and list are stored in static
 * fields and given to a new ClipListView when the view is created.
 */
package app.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvotor.app.core.Clips;
import com.ralvotor.app.views.ClipListView;

import java.util.ArrayList;

public class ClipListFragment extends Fragment {

    private static Context appContext;
    /**
     * Shared by every instance; the last newInstance call decides what each later view shows.
     */
    private static ArrayList<Clips> clips;
    private ClipListView clipView;

    public static Fragment newInstance(Context context, ArrayList<Clips> clipbooks) {


        appContext = context;
        clips = clipbooks;
        Bundle bundle = new Bundle();
        Fragment clipListFragment = new ClipListFragment();
        clipListFragment.setArguments(bundle);
        return clipListFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without a prior newInstance call there is no context, and no view is returned.
        if (appContext == null) {
            return null;
        }
        clipView = new ClipListView(appContext, clips);
        return clipView;
    }


}
