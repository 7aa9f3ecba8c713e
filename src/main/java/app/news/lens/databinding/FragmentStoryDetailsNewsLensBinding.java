/*
 * Looks up the story details views once and exposes them as fields, and stores a
 * StoryDetailsViewModel set directly or through setVariable. Nothing in the layout is bound to
 * data, so a rebind does no work: the constructor requests one, executeBindings applies nothing,
 * and changes in the model are not observed.
 */
package app.news.lens.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import app.news.binding.R;
import app.news.lens.BR;
import app.news.lens.viewmodels.StoryDetailsViewModel;

/**
 * Binding of layout fragment_story_details_news_lens (what the data binding compiler would
 * generate): its views and the variable viewModel, which no expression of the layout reads.
 */
public class FragmentStoryDetailsNewsLensBinding extends ViewDataBinding {
    public final TextView heading;
    public final TextView date;
    public final TextView desc;
    public final ImageView image;
    public final PlayerView video;
    public final View shareDefault;
    public final View shareWhatsapp;
    public final View shareInstagram;
    public final View shareTwitter;
    public final View shareFacebook;

    private StoryDetailsViewModel mViewModel;

    public FragmentStoryDetailsNewsLensBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the number of observable fields this binding watches, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        heading = root.findViewById(R.id.heading);
        date = root.findViewById(R.id.date);
        desc = root.findViewById(R.id.desc);
        image = root.findViewById(R.id.image);
        video = root.findViewById(R.id.video);
        shareDefault = root.findViewById(R.id.shareDefault);
        shareWhatsapp = root.findViewById(R.id.shareWhatsapp);
        shareInstagram = root.findViewById(R.id.shareInstagram);
        shareTwitter = root.findViewById(R.id.shareTwitter);
        shareFacebook = root.findViewById(R.id.shareFacebook);
        // Clears any tag already on the root, then setRootTag stores this binding on it, so the
        // binding can be found again from the view.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(StoryDetailsViewModel viewModel) {
        // Only stores the model; no rebind is requested, since no view reads it.
        mViewModel = viewModel;
    }

    public StoryDetailsViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts only the viewModel id (1 in BR); any other id returns false, which tells the
        // caller the variable is not part of this layout.
        if (BR.viewModel == variableId) {
            setViewModel((StoryDetailsViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays false because executeBindings has nothing to apply.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No expression of the layout reads the variables.
    }
}
