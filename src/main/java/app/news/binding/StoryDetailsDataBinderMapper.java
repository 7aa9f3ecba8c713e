/*
 * Maps layout ids to generated binding classes for the data binding framework. A static
 * SparseIntArray turns a layout id into a small local index, getDataBinder checks the root view's
 * tag and builds FragmentStoryDetailsNewsLensBinding, and getLayoutId maps a tag back to its
 * layout id. collectDependencies gives the framework one more mapper to consult, and
 * convertBrIdToString names the two BR ids this mapper knows.
 */
package app.news.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.news.lens.BR;
import app.news.lens.databinding.FragmentStoryDetailsNewsLensBinding;

import java.util.ArrayList;
import java.util.List;

public class StoryDetailsDataBinderMapper extends DataBinderMapper {

    /**
     * Keys are layout ids, and 1 is the only local index stored. A missing key reads as 0, which
     * the > 0 checks treat as a layout this mapper does not handle.
     */
    private static final SparseIntArray layoutIdLookup = new SparseIntArray(1);

    static {
        layoutIdLookup.put(LayoutIds.fragment_story_details_news_lens, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an unknown id, so any other layout falls through to
        // return null rather than throwing.
        int localizedLayoutId = layoutIdLookup.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must match this exact string; any other non-null tag throws
                    // IllegalArgumentException instead of returning null.
                    if ("layout/fragment_story_details_news_lens_0".equals(tag)) {
                        return new FragmentStoryDetailsNewsLensBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_story_details_news_lens is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Null or empty input returns null before the lookup, so views[0] is read only when it
        // exists.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdLookup.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // The reverse of the tag check above: only this module's layout tag resolves.
        if ("layout/fragment_story_details_news_lens_0".equals(tag)) {
            return LayoutIds.fragment_story_details_news_lens;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Case labels need compile-time constants, so BR._all and BR.viewModel must be constant
        // fields; any other id returns null.
        switch (localId) {
            case BR._all: return "_all";
            case BR.viewModel: return "viewModel";
        }
        return null;
    }

}
