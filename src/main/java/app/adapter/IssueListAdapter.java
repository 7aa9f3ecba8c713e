/*
 * Lists issues or publications from OfferDetails entries as cards in an adapter view. In getView,
 * the holder pattern is combined with a per-row price label: a struck-through discounted price, a
 * plain price, or "Free". The same price test also decides which toolbar actions show. Card clicks
 * open PublicationActivity when isPublicationMode is set, and VolumeActivity otherwise. Toolbar
 * clicks go to AnalyticsTracker, NetCoreEvents and CartController, which needs the context to be a
 * MyActivity.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.MyActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.VolumeActivity;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.utility.NetCoreEvents;

import app.account.AnalyticsTracker;
import app.account.CartController;
import app.account.RwHelper;

import java.util.ArrayList;

public class IssueListAdapter extends BaseAdapter {

    private ArrayList<OfferDetails> issues;
    private Context context;
    /**
     * Unboxed in getView and onClick, so it must not be null; it picks both the title source and
     * the activity a card opens.
     */
    private Boolean isPublicationMode;

    public IssueListAdapter(Context context, ArrayList<OfferDetails> issues, Boolean isPublicationMode) {
        this.issues = issues;
        this.context = context;
        this.isPublicationMode = isPublicationMode;
        new ProgressDialog(this.context);
    }

    /**
     * Writes a price only when the offer has a discount that is strictly lower than the general
     * "issue" price, and returns true in that case. Otherwise it returns false and leaves the view
     * untouched so the caller writes the plain price. Example: 200 and 150 give "INR 200.00  INR
     * 150.00", with the first 10 characters struck through.
     */
    private Boolean bindPrice(TextView mPriceView, OfferDetails myItem){
        double actual_price = myItem.getGeneralValue("issue");
        if(!myItem.hasDiscount()) {
            return false;
        }
        double discounted_price = myItem.getDiscountValue("issue");
        if(actual_price > discounted_price){
            mPriceView.setText("INR " + String.format("%.2f", actual_price), TextView.BufferType.SPANNABLE);
            int part1_len = mPriceView.getText().length();
            // setText without a buffer type keeps the SPANNABLE type set above, so the cast to
            // Spannable below holds.
            mPriceView.setText(mPriceView.getText() + "  INR " + String.format("%.2f", discounted_price));
            Spannable spannable = (Spannable) mPriceView.getText();
            spannable.setSpan(new StrikethroughSpan(), 0, part1_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return true;
        }
        return false;
    }

    /**
     * Only swaps the list reference; the view shows the new list after notifyDataSetChanged is
     * called on the adapter.
     */
    public void setIssues(ArrayList<OfferDetails> issues) {
        this.issues = issues;
    }

    /**
     * An inner class that is not static, so each holder also keeps a reference to its adapter.
     */
    public class IssueViewHolder {
        private CardView cardView;
        private ImageView coverImage;
        public RelativeLayout container;
        private TextView titleView;
        private TextView volumeView;
        public Toolbar toolbar;
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the OfferDetails at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.issue_item, null);
        final OfferDetails issue = this.issues.get(position);
        final double issue_price = issue.getGeneralValue("issue");
        // The holder is built only when there is no recycled view; a recycled row reuses the
        // holder in its tag.
        if (convertView == null) {
            IssueViewHolder holder = new IssueViewHolder();
            holder.cardView = (CardView) row.findViewById(R.id.cv);
            holder.coverImage = (ImageView) row.findViewById(R.id.ivProduct);
            holder.container = (RelativeLayout) row.findViewById(R.id.rlContainer);
            holder.titleView = (TextView) row.findViewById(R.id.tvTitle);
            holder.volumeView = (TextView) row.findViewById(R.id.tvVolume);
            holder.toolbar = (Toolbar) row.findViewById(R.id.toolbar);

            row.setTag(holder);
            convertView = row;
        }
        final IssueViewHolder holder = (IssueViewHolder) convertView.getTag();
        // In publication mode the title comes from getTermsUrl, and otherwise from getCode.
        final String issue_name = isPublicationMode ? issue.getTermsUrl() : issue.getCode();
        holder.titleView.setText(issue_name);
        // Example: a price of 0 or below shows "Free"; a price of 120 with no lower discount shows
        // "INR 120.00".
        if (issue_price > 0) {
            if (!bindPrice(holder.volumeView, issue)) {
                holder.volumeView.setText("INR " + String.format("%.2f", issue_price));
            }
        } else {
            holder.volumeView.setText("Free");
        }
        // Requests the cover image at size "300" and loads it without a progress bar.
        final String imageUrl = RwHelper.toWebpCacheUrl(issue.getImageForSize("300"));
        RwHelper.loadImage(context, imageUrl, holder.coverImage, null);
        // The listener is set again on every bind, so it always captures the issue at the current
        // position, including on recycled rows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(21)
            @Override
            public void onClick(View v) {
                if (isPublicationMode) {
                    // The shared-element transition needs API 21 and an Activity context; its name
                    // is "title_image" followed by the issue name. Older versions start the same
                    // intent without the animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation((Activity) context,
                                        holder.coverImage, "title_image" + issue.getName());
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication", issue);
                        context.startActivity(intent, options.toBundle());
                    } else {
                        Intent intent = new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication", issue);
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, VolumeActivity.class);
                    // The volume id is passed as a String, built by appending "" to the offer id.
                    intent.putExtra("volume_id", issue.getOfferId() + "");
                    context.startActivity(intent);
                }
            }
        });

        if (holder.toolbar != null) {
            // The menu is cleared before it is inflated, so a recycled row does not collect a
            // second copy of the menu items.
            holder.toolbar.getMenu().clear();
            holder.toolbar.inflateMenu(R.menu.card_toolbar_menu);
            Menu toolbarMenu = holder.toolbar.getMenu();
            MenuItem addToCart = toolbarMenu.findItem(R.id.card_addToCart);
            MenuItem buyNow = toolbarMenu.findItem(R.id.card_buy);

            MenuItem read = toolbarMenu.findItem(R.id.card_read);
            MenuItem download = toolbarMenu.findItem(R.id.card_download);

            // Priced issues offer add-to-cart and buy; free ones offer read and download.
            if (issue_price > 0) {
                addToCart.setVisible(true);
                buyNow.setVisible(true);
                read.setVisible(false);
                download.setVisible(false);
            } else {
                addToCart.setVisible(false);
                buyNow.setVisible(false);
                read.setVisible(true);
                download.setVisible(true);
            }
        }

        holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A new CartController and AnalyticsTracker are built on each click; the cast
                // needs the adapter's context to be a MyActivity.
                CartController cController = new CartController((MyActivity) context);
                AnalyticsTracker tracker = new AnalyticsTracker(context);
                if (item.getItemId() == R.id.card_read) {
                    tracker.openVolume("" + issue.getOfferId(), false, issue.getShopName(), issue.getAvailableOn(), issue.getCategory());
                    RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName("Free_Content_Read"));
                }
                else if(item.getItemId() ==  R.id.card_download){
                    RwHelper.logGaEvent(context, "download-free-title-list", "clicked", "title-list", 0);
                    // The download of a free title goes through the purchase flow, with the price
                    // passed as text.
                    tracker.openPurchaseFlow("" + issue.getOfferId(), issue.getCategory(), true, issue.getCode(), imageUrl, issue.getName(), issue.getTermsUrl(), issue.getShortDescription(), String.valueOf(issue_price));
                }
                else if (item.getItemId() == R.id.card_addToCart) {
                    NetCoreEvents.addToCart(context, issue);
                    // Both cart actions add a quantity of 1; the last argument is false here and
                    // true for buy now.
                    cController.addToCart(issue.getOfferId(), issue.getName(), 1, false);
                } else if (item.getItemId() == R.id.card_buy) {
                    NetCoreEvents.addToCart(context, issue);
                    cController.addToCart(issue.getOfferId(), issue.getName(), 1, true);
                }
                // Returns true for any item, so every click counts as handled, even one that
                // matches no branch.
                return true;
            }
        });
        return convertView;
    }
}
