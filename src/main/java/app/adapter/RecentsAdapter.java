/*
 * Shows a list of BookInfo records as recent-shelf rows, each a card with a thumbnail, two text
 * lines and a toolbar menu. getView binds one record per position and wires the card click and the
 * menu items to AnalyticsTracker, which opens the volume or, for the download item, starts the
 * purchase flow after logging an event through RwHelper. The list is held by reference, so changes
 * the caller makes to it show up at the next getCount and getView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.ralvotor.app.R;
import com.ralvotor.app.core.BookInfo;

import app.account.AnalyticsTracker;
import app.account.RwHelper;

import java.util.ArrayList;

public class RecentsAdapter extends BaseAdapter {

    private final ArrayList<BookInfo> items ;
    private Context context;

    public RecentsAdapter(Context context, ArrayList<BookInfo> books ) {
        this.items = books;
        this.context=context;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the BookInfo; a caller that wants the record
        // must index the list it passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, but it becomes the returned view only when
        // convertView is null; otherwise the recycled view and its cached ViewHolder are used and
        // vi is dropped.
        View vi = mInflater.inflate(R.layout.shelf_recents_item, null);
        if (convertView == null) {
            holder = new ViewHolder();

            holder.thumbnail = (ImageView) vi.findViewById(R.id.ivProduct);
            holder.cardView = (CardView) vi.findViewById(R.id.cv);

            holder.titleView = (TextView) vi.findViewById(R.id.tvTitle);
            holder.volumeView = (TextView) vi.findViewById(R.id.tvVolume);

            holder.toolbar = (Toolbar) vi.findViewById(R.id.toolbar);

            vi.setTag(holder);
            convertView=vi;

        } else {
            // The tag is set when the row is first created, so a recycled view carries its
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        final BookInfo book = items.get(position);

        // The upper text line is filled from getThumbnailUrl and the lower one from getSummary.
        String title = book.getThumbnailUrl();
        String volume = book.getSummary();

        // Text is set only for values that are non-empty and not the literal "null". Otherwise the
        // view is cleared.
        if(title!=null&&!title.isEmpty()&&!title.equalsIgnoreCase("null")) {
            holder.titleView.setText(title);
        } else {
            holder.titleView.setText("");
        }
        if(volume!=null&&!volume.isEmpty()&&!volume.equalsIgnoreCase("null")) {
            holder.volumeView.setText(volume);
        } else {
            holder.volumeView.setText("");
        }

        // The ISBN is passed as the image source for the thumbnail.
        RwHelper.loadImage(context,book.getIsbn(),holder.thumbnail,null);

        // Listeners are replaced on each bind, so a recycled card acts on the book at its current
        // position; book is final so the anonymous class can capture it.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker reader=new AnalyticsTracker(context);
                reader.openVolume(book.getTitle(),false,book.getAuthor(),null,book.getPrice());
            }
        });
        if(holder.toolbar!=null) {
            // Clearing before inflating keeps a recycled toolbar from piling up duplicate menu
            // items on every bind.
            holder.toolbar.getMenu().clear();
            holder.toolbar.inflateMenu(R.menu.shelf_recent_menu);
        }
        holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                AnalyticsTracker reader=new AnalyticsTracker(context);
                // Read opens the volume the same way a card click does; download logs an analytics
                // event first, then opens the purchase flow with the book's fields. Any other item
                // is consumed by returning true without action.
                if (item.getItemId() == R.id.shelf_read_volume) {
                    reader.openVolume(book.getTitle() + "",false,book.getAuthor(),null,book.getPrice());

                } else if(item.getItemId() == R.id.shelf_download_volume){
                    RwHelper.logGaEvent(context, "download-shelf-volume", "clicked", "ShelfActivity", 0);
                    reader.openPurchaseFlow(book.getTitle(),book.getPrice(),true,book.getSummary(),book.getIsbn(),book.getCoverUrl(),book.getThumbnailUrl()," ",null);
                }

                return true;
            }
        });


        return convertView;
    }

    public class ViewHolder {


        private ImageView thumbnail;

        private TextView titleView;
        private TextView volumeView;

        public CardView cardView;

        public Toolbar toolbar;

    }


}
