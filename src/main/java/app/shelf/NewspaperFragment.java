/*
 * Displays newspaper titles handed in through newInstance, which stores the context and list in
 * static fields that onCreateView passes to a new NewspaperShelfView.
 */
package app.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralvotor.app.core.model.Section;
import com.ralvotor.app.views.NewspaperShelfView;

import java.util.ArrayList;

public class NewspaperFragment extends Fragment {

    private static Context appContext;
    /**
     * Shared by every instance; the most recent newInstance call decides the list.
     */
    private static ArrayList<Section> titles;
    private NewspaperShelfView view;

    public static Fragment newInstance(Context context, ArrayList<Section> newspaperTitles) {


        appContext = context;
        titles = newspaperTitles;
        Bundle bundle = new Bundle();
        Fragment shelfFragment = new NewspaperFragment();
        shelfFragment.setArguments(bundle);
        return shelfFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // No view is built unless newInstance set a context first.
        if (appContext == null)
            return null;
        view = new NewspaperShelfView(appContext, "newspaper");

        // Called after the view is constructed; the setter is static, so the list is not given to
        // the view instance directly.
        NewspaperShelfView.setTitleList(titles);

        return view;
    }
}
