/*
 * Lists OfferDetails as cards, each with a title, a price label, a cover image and a toolbar menu
 * whose actions depend on the price. getView parses the price from getBannerUrl and picks the
 * visible menu items. It wires the card to open PublicationActivity and the menu to read,
 * download, add-to-cart or buy through AnalyticsTracker and CartController. The loggedIn flag
 * given at construction chooses which offer field is shown as the title.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.utility.NetCoreEvents;

import app.account.AnalyticsTracker;
import app.account.RwHelper;
import app.account.CartController;

import java.util.ArrayList;

public class IssueListAdapter3 extends BaseAdapter{
    private Context context;
    private ArrayList<OfferDetails> issues;
    private Boolean loggedIn;

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the rows change only when
     * that is called separately.
     */
    public void setIssues(ArrayList<OfferDetails> issues) {
        this.issues = issues;
    }

    public IssueListAdapter3(Context context, ArrayList<OfferDetails> issues, Boolean loggedIn){
        this.issues = issues;
        this.context = context;
        this.loggedIn = loggedIn;
        ProgressDialog dialog = new ProgressDialog(this.context);
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the OfferDetails at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new issue_item view is inflated on every call. It becomes the row only when
        // convertView is null; otherwise the recycled view and its tagged holder are used.
        LayoutInflater i = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = i.inflate(R.layout.issue_item, null);

        final OfferDetails offer = issues.get(position);

        Double price = 0.0;
        // A null value leaves price at 0.0, and so does text that is not a number, after its stack
        // trace is printed. For example, "49.5" gives 49.5 and "abc" gives 0.0.
        if(offer.getBannerUrl()!=null) try { price = Double.parseDouble(offer.getBannerUrl()); } catch (NumberFormatException e) { e.printStackTrace(); }
        if(convertView==null){
            IssueViewHolder holder = new IssueViewHolder();

            holder.cardView = (CardView) view.findViewById(R.id.cv);
            holder.coverView = (ImageView) view.findViewById(R.id.ivProduct);
            holder.container = (RelativeLayout) view.findViewById(R.id.rlContainer);
            holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
            holder.volumeView = (TextView) view.findViewById(R.id.tvVolume);
            holder.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            if(holder.toolbar!=null){
                holder.toolbar.inflateMenu(R.menu.card_toolbar_menu);
            }
            view.setTag(holder);
            convertView = view;
        }
        IssueViewHolder holder = (IssueViewHolder) convertView.getTag();
        // Priced offers show add-to-cart and buy, while free ones (price 0 or below) show read and
        // download. All four items are set on every call because a recycled toolbar keeps the
        // visibility left by its previous offer.
        if(holder.toolbar!=null){
            Menu menu = holder.toolbar.getMenu();
            MenuItem optionAddToCart = menu.findItem(R.id.card_addToCart);
            MenuItem optionBuy = menu.findItem(R.id.card_buy);
            MenuItem optionRead = menu.findItem(R.id.card_read);
            MenuItem optionDownload = menu.findItem(R.id.card_download);
            if(price>0){
                optionAddToCart.setVisible(true);
                optionBuy.setVisible(true);
                optionRead.setVisible(false);
                optionDownload.setVisible(false);
            } else{
                optionAddToCart.setVisible(false);
                optionBuy.setVisible(false);
                optionRead.setVisible(true);
                optionDownload.setVisible(true);
            }
        }
        // Logged-in users see the title name; others see the offer code.
        String name = (this.loggedIn==true) ? offer.getTermsUrl() : offer.getCode();
        // loggedIn is unboxed for the comparison above, so it must not be null.
        holder.titleView.setText(name);
        // Concatenating a double keeps the decimal part: a price of 49.0 prints as INR 49.0.
        if(price>0)
            holder.volumeView.setText("INR "+price);
        else
            holder.volumeView.setText("Free");
        // The cover is requested at size 300 and turned into its WebP cache form before loading.
        final String url = RwHelper.toWebpCacheUrl(offer.getImageForSize("300"));
        RwHelper.loadImage(context, url, holder.coverView, null);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iPublicationScreen = new Intent(context, PublicationActivity.class);
                // The offer's name is sent as publication_id.
                iPublicationScreen.putExtra("publication_id", offer.getName());

                context.startActivity(iPublicationScreen);
            }
        });
        // price is reassigned inside the try block above, so it is not effectively final; this
        // copy lets the anonymous listener capture it.
        final double priceValue = price;
        holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A new tracker is made on each click. Every path returns true, so the click is
                // consumed even for an item id that no branch matches.
                AnalyticsTracker tracker = new AnalyticsTracker(context);
                if(item.getItemId()==R.id.card_read){
                    tracker.openVolume(offer.getOfferId() + "", false, offer.getShopName(), offer.getAvailableOn(), offer.getCategory());
                    RwHelper.logFirebaseEvent(context, RwHelper.sanitizeEventName("Free_Content_Read"));
                }  else if(item.getItemId()==R.id.card_download) {
                    RwHelper.logGaEvent(context, "download-free-favourite-gallery", "clicked", "favourite-gallery", 0);
                    tracker.openPurchaseFlow(offer.getOfferId() + "", offer.getCategory(), true, offer.getCode(), url, offer.getName(), offer.getShortDescription(), offer.getDetailText(), priceValue + "");
                }  else if(item.getItemId()==R.id.card_addToCart) {
                    // Both cart actions cast the context to MyActivity and add one unit. They
                    // differ only in the final flag, which is false for add-to-cart and true for
                    // buy.
                    CartController cartController = new CartController((MyActivity) context);
                    cartController.addToCart(offer.getOfferId(), offer.getName(),1, false);
                    NetCoreEvents.addToCart(context, offer);
                } else if(item.getItemId()==R.id.card_buy) {
                    CartController cartController = new CartController((MyActivity) context);
                    cartController.addToCart(offer.getOfferId(), offer.getName(),1, true);
                    NetCoreEvents.addToCart(context, offer);
                }
                return true;
            }
        });

        return convertView;
    }

    public class IssueViewHolder{
        public CardView cardView;
        private ImageView coverView;
        private TextView titleView;
        private TextView volumeView;
        public Toolbar toolbar;
        public RelativeLayout container;
    }
}
