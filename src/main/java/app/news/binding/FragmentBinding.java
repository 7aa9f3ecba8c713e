/*
 * Inflates the recent-searches layout and keeps direct references to its root frame, its
 * empty-state view and its list, so callers reach them without their own lookups.
 */
package app.news.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout fragment_recent_searches (what view binding would generate): the list of
 * recent searches and the text shown when there are none.
 */
public final class FragmentBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final View emptyView;
    public final RecyclerView recyclerView;

    private FragmentBinding(FrameLayout rootView, View emptyView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching, so root is the layout's own root view rather than parent, then
     * adds it by hand when asked; with attachToParent true, parent must be non-null. The layout's
     * root must be a FrameLayout for the cast, and findViewById gives null fields when an id is
     * absent.
     */
    public static FragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_recent_searches, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentBinding((FrameLayout) root, root.findViewById(R.id.noRecentsTextView),
                (RecyclerView) root.findViewById(R.id.recentSearchesRV));
    }
}
