/*
 * Shows recently read volumes as cards with a title, the time since the last read, a cover and
 * download progress. Tapping a card opens the volume through AnalyticsTracker. When a network is
 * available, the toolbar's delete action records the position in selectedPosition and calls
 * deleteSelectedItem. That method hands the volume id to ViewerSettings, logs an event and removes
 * the item. It then refreshes the list or asks LastReadActivity to show its empty state, and
 * starts the widget update service.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.LastReadActivity;
import com.ralvotor.app.lastreads.LastReadWidgetUpdateService;

import com.android.viewerlib.ViewerSettings;
import com.android.viewerlib.utility.Volume;

import app.account.AnalyticsTracker;
import app.account.RwHelper;

import java.util.ArrayList;
import java.util.Date;

public class LastReadAdapter extends BaseAdapter {
    private final Context context;

    private final ArrayList<Volume> items;
    /**
     * Set by the delete menu click just before deleteSelectedItem reads it; no other code here
     * writes it.
     */
    private int selectedPosition;

    public LastReadAdapter(Context context, ArrayList<Volume> issues) {
        this.items = issues;
        this.context = context;
        ProgressDialog dialog = new ProgressDialog(this.context);
    }

    /**
     * Must run after selectedPosition holds a valid index. The id is wrapped in a one-element list
     * for saveVolumeList, and the event name joins "delete" and the position, so deleting at
     * position 3 logs delete3.
     */
    private void deleteSelectedItem() {
        ArrayList<String> volumesIdList= new ArrayList<>();
        volumesIdList.add(items.get(selectedPosition).getVolumeId());
        ViewerSettings.getInstance().saveVolumeList(volumesIdList);
        final String eventName = "delete" + "" + selectedPosition;
		RwHelper.logGaEvent(context, eventName, "clicked", "LastreadActivity", 0);
        // items is the list given to the constructor, so the removal is visible to whoever passed
        // that list in.
        items.remove(selectedPosition);
        // When the last item is gone, the context is cast to LastReadActivity, so it must be that
        // activity.
        if (items!=null && items.size()>0) {
            this.notifyDataSetChanged();
        } else {
            ((LastReadActivity) context).showEmptyState();
        }
        // The update service is started after every delete, whether or not items remain.
        Intent intent = new Intent(context, LastReadWidgetUpdateService.class);
        context.startService(intent);
    }

    /**
     * Formats the date relative to now, at one-second resolution and with abbreviated units;
     * presetDate must not be null.
     */
    private String formatRelativeTime(Date presetDate) {
        long presetTime = presetDate.getTime();
        long currentTime = System.currentTimeMillis();
        return (String) DateUtils.getRelativeTimeSpanString(presetTime, currentTime, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Volume at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on each call, but it is used only when convertView is null;
        // otherwise the recycled view and its tagged holder are filled.
        LayoutInflater i = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = i.inflate(R.layout.lastread_issue_item, null);
        int totalPages, downloadedPages;
        if(convertView==null){
            LastReadViewHolder holder = new LastReadViewHolder();

            holder.coverView = (ImageView) view.findViewById(R.id.ivProduct);

            holder.cardView = (CardView) view.findViewById(R.id.cvLastRead);

            holder.titleView = (TextView) view.findViewById(R.id.tvTitle);

            holder.timeView = (TextView) view.findViewById(R.id.tvTime);

            holder.toolbar = (Toolbar) view.findViewById(R.id.toolbar);

            holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_downloadedPages);

            holder.totalPagesView = (TextView) view.findViewById(R.id.tv_total_pages);

            if(holder.toolbar!=null) holder.toolbar.inflateMenu(R.menu.last_read_options);
            view.setTag(holder);
            convertView = view;
        }
        LastReadViewHolder holder = (LastReadViewHolder) convertView.getTag();
            final Volume currentItem = items.get(position);
            holder.titleView.setText(currentItem.getTitle());
            holder.timeView.setText(formatRelativeTime(currentItem.getLastReadDate()));
            String thumbnailUrl = RwHelper.toWebpCacheUrl(currentItem.getCoverUrl());
            RwHelper.loadImage(context, thumbnailUrl, holder.coverView, null);

            totalPages = currentItem.getTotalPages();
            downloadedPages = currentItem.getDownloadedPages();

            // EPUB volumes always show as fully downloaded, whatever their page counts. getFormat
            // must not be null.
            if (currentItem.getFormat().equalsIgnoreCase("epub")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.totalPagesView.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(100);
                holder.totalPagesView.setText("All pages downloaded");
            } else {
                // Progress is set only when both counts are positive; otherwise the bar and the
                // page count are hidden.
                if ((totalPages > 0) && (downloadedPages > 0)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.totalPagesView.setVisibility(View.VISIBLE);
                    // The percentage uses integer division, so it truncates: 30 of 120 gives 25,
                    // and 1 of 3 gives 33. When downloadedPages reaches or passes totalPages, the
                    // text reads All pages downloaded.
                    int pr = ((downloadedPages * 100) / totalPages);
                    holder.progressBar.setProgress(pr);
                    String downloadedPagesString = (downloadedPages < totalPages) ? downloadedPages + " of " + totalPages + " pages downloaded" : "All pages downloaded";
                    holder.totalPagesView.setText(downloadedPagesString);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.totalPagesView.setVisibility(View.GONE);
                }
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs an event named "read : " followed by the volume id before the volume is
                    // opened.
                    final String eventName = "read : " + currentItem.getVolumeId();
					RwHelper.logGaEvent(context, eventName, "clicked", "LastReadActivity", 0);

                    AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
                    analyticsTracker.openVolume(currentItem.getVolumeId(), false, currentItem.getFormat(), null, currentItem.getThumbnailUrl());
                }
            });

            holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.lastread_delete) {
                        // When offline, the item is kept and only a toast appears; the click is
                        // consumed in either case.
                        if (!RwHelper.isNetworkAvailable(context)) {
                            Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            // position is the value captured when this row was bound.
                            selectedPosition = position;
                            deleteSelectedItem();
                        }
                    }
                    return true;
                }
            });
        return convertView;
    }

    public class LastReadViewHolder{
        TextView totalPagesView;
        ProgressBar progressBar;
        public CardView cardView;
        private ImageView coverView;
        private TextView titleView;
        private TextView timeView;
        public Toolbar toolbar;
    }
}
