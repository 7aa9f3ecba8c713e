/*
 * Shows search results as OfferDetails rows with cover, title, date, price, publisher and type,
 * and opens the chosen publication on tap. getView fills each row from OfferDetails getters. The
 * cover URL comes from getSessionKey, the title from getTermsUrl and the date from getMerchantUrl.
 * A tap calls openPublication, which logs a select_content event and then starts VolumeActivity
 * for volume offers or PublicationActivity for others, with a shared-element transition on API 21
 * and above. setPublications swaps the list without calling notifyDataSetChanged.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.VolumeActivity;
import com.ralvotor.app.core.OfferDetails;

import app.account.RwHelper;

import java.util.ArrayList;

public class SearchIssueAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<OfferDetails> publications;


    public SearchIssueAdapter(Context context, ArrayList<OfferDetails> publications) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.publications = publications;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openPublication(OfferDetails offer,ImageView view)
    {
        // Only the exact string "volume" from getTermsText routes to VolumeActivity; null or any
        // other value goes to PublicationActivity.
        String categoryType = offer.getTermsText();
        Bundle params = new Bundle();
        params.putString("content_type", offer.getCategory());
        params.putString("content_id",offer.getName());
        RwHelper.logEventWithBundle(context,"select_content",params);
        if(categoryType !=null && categoryType.equals("volume")){
            Intent intent = new Intent(context, VolumeActivity.class);
            intent.putExtra("publication", offer);
            // Concatenating with "" passes the offer id as a String extra.
            intent.putExtra("volume_id",offer.getOfferId()+"");
            context.startActivity(intent);
        }

        else {
            if (Build.VERSION.SDK_INT >= 21){
                // The cover ImageView is the shared element, with a transition name built from
                // "title_image" plus the offer name. The context must be an Activity or this cast
                // throws ClassCastException.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, view, "title_image" + offer.getName());
                Intent intent = new Intent(context, PublicationActivity.class);
                intent.putExtra("publication", offer);
                context.startActivity(intent,options.toBundle());
            } else {
                // Swap without transition
                Intent intent = new Intent(context, PublicationActivity.class);
                intent.putExtra("publication", offer);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public int getCount() {
        return publications.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the OfferDetails.
        return position;

    }

    public static class ViewHolder {
        private ImageView image;
        private TextView title ;
        private TextView dateView ;
        private TextView priceView ;
        private TextView typeView;
        private TextView publisherView;
        private TextView publishedOnLabel;
        private LinearLayout gridItem;
        private LinearLayout textContainer;
        public ProgressBar progressBar;

    }

    // Shows the general price struck through followed by the discounted price
    private Boolean showStrikePrice(TextView priceView,final OfferDetails offer){

        double generalValue = offer.getGeneralValue("issue");


        if (!offer.hasDiscount()){
            return false;
        }

        double discountValue = offer.getDiscountValue("issue");


        // A struck price appears only when the general price exceeds the discounted one. For
        // example, 120 and 99 give "INR 120.00  INR 99.00" with the first 10 characters, "INR
        // 120.00", struck through.
        if (generalValue>discountValue )
        {
            // The SPANNABLE buffer type stays in effect for the next plain setText, which is why
            // the cast to Spannable below works.
            priceView.setText("INR "  + String.format("%.2f", generalValue),TextView.BufferType.SPANNABLE);
            // wordLength is the length of the general-price text alone, and it marks the end of
            // the strikethrough span.
            int wordLength = priceView.getText().length();

            priceView.setText(priceView.getText() + "  " + "INR " + String.format("%.2f", discountValue));
            Spannable spannableText = (Spannable) priceView.getText();
            spannableText.setSpan(new StrikethroughSpan(), 0, wordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return true;

        }
        // Returning false, either for no discount or for a discount that is not lower, makes the
        // caller show the plain price instead.
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Any exception during binding is caught and ignored, and whatever view exists at that
        // point is returned.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final OfferDetails offer = publications.get(position);
            ViewHolder holder = null;
            if (view == null) {

                holder = new ViewHolder();
                view = inflater.inflate(R.layout.searchissueholder, null);
                holder.image = (ImageView) view.findViewById(R.id.iv_item_image);
                holder.title = (TextView) view.findViewById(R.id.tv_item_name);
                holder.dateView = (TextView) view.findViewById(R.id.tv_item_date);
                holder.priceView = (TextView) view.findViewById(R.id.tv_price);
                holder.typeView = (TextView) view.findViewById(R.id.tv_type);
                holder.publisherView = (TextView) view.findViewById(R.id.tv_publishedby);
                holder.publishedOnLabel = (TextView) view.findViewById(R.id.tv_label_published_on);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                holder.gridItem = (LinearLayout)view.findViewById(R.id.GridItem);
                holder.textContainer = (LinearLayout)view.findViewById(R.id.ll_texts);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();
            String url = offer.getSessionKey();
            // The cover is requested at size "600" and then mapped to its webp cache URL before
            // loading.
            final String coverImage = RwHelper.getImageUrlForSize(url, "600");
            final String originalCoverImage = RwHelper.toWebpCacheUrl(coverImage);
            RwHelper.loadImage(context,originalCoverImage,holder.image,null);

            holder.title.setText(offer.getTermsUrl());
            String date = offer.getMerchantUrl();
            // With no date, the row shows "Early Edition" and hides the "published on" label.
            if(RwHelper.isNullOrEmpty(date)){
                holder.dateView.setText("Early Edition");
                holder.publishedOnLabel.setVisibility(View.GONE);
            }
            else{
                holder.dateView.setText(date);
                holder.publishedOnLabel.setVisibility(View.VISIBLE);
            }

            if (!RwHelper.isNullOrEmpty(offer.getMerchantUrl()))
            {

                date = offer.getMerchantUrl();
            }
            else{
                date = "Early Edition";
            }
            holder.dateView.setText(date);

            double generalValue = offer.getGeneralValue("issue");
            // A general price above zero shows either the struck discount or the plain price; zero
            // or below shows "Free".
            if(generalValue>0){
                if(!showStrikePrice(holder.priceView,offer)){
                    holder.priceView.setText("INR " + String.format("%.2f", generalValue));
                }
            }
            else{
                holder.priceView.setText("Free");
            }
            holder.publisherView.setText(offer.getAddress());
            String category = offer.getCategory();
            // Capitalises the first letter, e.g. "magazine" becomes "Magazine". An empty category
            // throws inside charAt, and the surrounding try catches it.
            String categoryName = Character.toUpperCase(category.charAt(0)) + category.substring(1);
            holder.typeView.setText(categoryName);
            // The holder is copied into a final local so the click listener can pass this row's
            // cover as the transition source.
            final ViewHolder thisHolder = holder;
            holder.gridItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPublication(offer,thisHolder.image);
                }
            });
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setPublications(ArrayList<OfferDetails> publications)
    {
        this.publications = publications;
    }
}
