/*
 * Shows a list of issue cards, each with a title and a cover image loaded through RwHelper. The
 * title comes from getTermsUrl when showFullTitle is true and from getCode otherwise; the volume
 * line and the toolbar are kept hidden.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.ralvotor.app.R;
import com.ralvotor.app.core.OfferDetails;
import app.account.RwHelper;

import java.util.ArrayList;

public class IssueListAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<OfferDetails> issues;
    private Boolean showFullTitle;

    public IssueListAdapter2(Context context, ArrayList<OfferDetails> issues, Boolean showFullTitle) {

        this.issues = issues;
        this.context = context;
        this.showFullTitle = showFullTitle;
        new ProgressDialog(this.context);

    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the OfferDetails.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on each call. A recycled convertView replaces it and supplies its tagged
     * holder. A new row has its views looked up and tagged once, and its toolbar is hidden only at
     * that point, which recycled rows keep.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.issue_item, null);

        OfferDetails issue = issues.get(position);
        issue.getGeneralValue("issue");
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();

            holder.cardView = (CardView) view.findViewById(R.id.cv);
            holder.coverImage = (ImageView) view.findViewById(R.id.ivProduct);
            holder.containerLayout = (RelativeLayout) view.findViewById(R.id.rlContainer);
            holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
            holder.volumeView = (TextView) view.findViewById(R.id.tvVolume);
            holder.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            holder.toolbar.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = showFullTitle ? issue.getTermsUrl() : issue.getCode();
        holder.titleView.setText(title);

        // Hidden on every bind, so the volume line never shows in this list.
        holder.volumeView.setVisibility(View.GONE);

        // Requests the "300" size of the issue image, then turns it into the WebP cache URL before
        // loading it into the cover.
        String thumbUrl = issue.getImageForSize("300");
        thumbUrl = RwHelper.toWebpCacheUrl(thumbUrl);
        RwHelper.loadImage(context, thumbUrl, holder.coverImage, null);
        return view;
    }

    /**
     * Views of one card, stored as the row's tag.
     */
    public class ViewHolder {
        private CardView cardView;
        private ImageView coverImage;
        public RelativeLayout containerLayout;
        private TextView titleView;
        private TextView volumeView;
        public Toolbar toolbar;
    }
}
