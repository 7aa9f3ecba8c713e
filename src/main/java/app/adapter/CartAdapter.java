/*
 * Shows the cart's article items as list rows, each with a thumbnail, a title and a price. getView
 * builds a CartViewHolder for a new row, stores it as the row's tag, then reads it back to fill
 * the row from the item at that position. The price shown is either "Free", one plain price, or a
 * struck-through price followed by a lower price on a second line. The thumbnail is loaded through
 * RwHelper.loadImage, which also gets the row's progress bar.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvotor.app.R;
import com.ralvotor.app.core.ArticleItem;

import app.account.RwHelper;

import java.util.ArrayList;

public class CartAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held as given, and getCount and getView read it on every call, so changes to it
     * show once the list redraws.
     */
    public ArrayList<ArticleItem> items;
    public CartAdapter(ArrayList<ArticleItem> items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the ArticleItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so a recycled row is filled without looking them up again.
     */
    public static class CartViewHolder {
        private ImageView thumbnail;
        private TextView titleView;
        private TextView priceView;
        private TextView featuresView;
        public ProgressBar progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.cart_item, null);
        // The holder is built only when there is no recycled view; otherwise the holder already
        // tagged on convertView is reused.
        if (convertView == null) {
            CartViewHolder holder = new CartViewHolder();
            holder.thumbnail = (ImageView) row.findViewById(R.id.iv_item_image);
            holder.titleView = (TextView) row.findViewById(R.id.tv_item_name);
            holder.featuresView = (TextView) row.findViewById(R.id.tv_item_features);
            holder.priceView = (TextView) row.findViewById(R.id.tv_item_price);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progress);
            row.setTag(holder);
            convertView = row;
        }
        CartViewHolder holder = (CartViewHolder) convertView.getTag();
        // The thumbnail URL is the item's getCategory value passed through
        // RwHelper.toWebpCacheUrl.
        String imageUrl = RwHelper.toWebpCacheUrl(items.get(position).getCategory());
        holder.titleView.setText(items.get(position).getUrl());
        // getImageUrl must hold a numeric string, or parseDouble throws NumberFormatException; a
        // value of 0 or below shows "Free".
        if (Double.parseDouble(items.get(position).getImageUrl()) > 0) {
            double actual_price = Double.parseDouble(items.get(position).getImageUrl());
            double discounted_price = Double.parseDouble(items.get(position).getSlug());
            // Example: 500 and 350 give "INR 500.00" struck through, then "INR 350.00" on the next
            // line; if the second value is not lower, only the first price is shown.
            if(actual_price > discounted_price){
                holder.priceView.setText("INR " + String.format("%.2f", actual_price), TextView.BufferType.SPANNABLE);
                // The length is taken before the second price is appended, so the strike covers
                // only the first price: 10 characters for "INR 500.00".
                int part1_len = holder.priceView.getText().length();
                // setText without a buffer type reuses the SPANNABLE type set just above, which is
                // what lets the cast to Spannable on the next line succeed.
                holder.priceView.setText(holder.priceView.getText() + System.getProperty("line.separator") + "INR " + String.format("%.2f", discounted_price));
                Spannable spannable = (Spannable) holder.priceView.getText();
                spannable.setSpan(new StrikethroughSpan(), 0, part1_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else{
                holder.priceView.setText("INR " + String.format("%.2f", Double.parseDouble(items.get(position).getImageUrl())));
            }
        } else {
            holder.priceView.setText("Free");
        }

        RwHelper.loadImage(context, imageUrl, holder.thumbnail, holder.progressBar);
        return convertView;
    }
}
