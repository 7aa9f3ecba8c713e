/*
 * Feeds a grid of clipped regions, sizing each cell from the screen width and the clip's own
 * bounds, and handles taps and deletes. getView inflates every row fresh and picks the thumbnail
 * or the full image by the clip's area. A tap on the image opens the gallery, and a tap on delete
 * asks for confirmation. A confirmed delete records the row in deletePosition and posts a
 * remove-from-clipbook or a full delete request with this adapter as the callback; onResponse then
 * drops that row from the shared clips list and redraws. The constructors call computeColumnWidth,
 * so the context must be an Activity.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.ClipGalleryActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.Clips;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;
import app.account.RwHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipListAdapter extends BaseAdapter implements ResponseCallback {
    private Context context;
    /**
     * Public and shared by reference: the gallery intent sends this same list, and a successful
     * delete removes from it in place.
     */
    public ArrayList<Clips> clips;
    /**
     * Empty unless the four-argument constructor sets it; a non-empty value turns a delete into
     * removal from this clipbook rather than deletion of the clip.
     */
    private String clipbookId = "";
    private Boolean showDeleteButton = false;

    /**
     * Pixel width of one grid column, fixed at construction from the display width; every cell and
     * thumbnail uses it.
     */
    public int columnWidth;
    /**
     * Together with imageWidth this gives the reference height-to-width ratio applied in
     * computeClipHeight.
     */
    static final int imageHeight = 470;
    static final int imageWidth = 300;
    /**
     * The row of the delete awaiting a response. Each confirmed delete overwrites it, so only one
     * pending delete is tracked.
     */
    private int deletePosition;

    /**
     * Leaves clipbookId empty, so deletes from this adapter always go through deleteClip.
     */
    public ClipListAdapter(Context context, ArrayList<Clips> clips, Boolean showDeleteButton) {

        this.context = context;
        this.clips = clips;
        this.columnWidth = computeColumnWidth();
        this.showDeleteButton = showDeleteButton;
    }

    public ClipListAdapter(Context context, ArrayList<Clips> clips, Boolean showDeleteButton, String clipbookId) {
        this.context = context;
        this.clips = clips;
        this.columnWidth = computeColumnWidth();
        this.showDeleteButton = showDeleteButton;
        this.clipbookId = clipbookId;
    }

    public int getCount() {
        return this.clips.size();
    }

    /**
     * Returns null rather than the clip; code that needs the clip must index clips directly.
     */
    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {

        return position;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so nothing carries over between
     * rows; the holder only groups the looked-up views and is not stored on the view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final Clips clip = this.clips.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.clip_list_item, null);

        String defaultThumbUrl = clip.getThumbUrl();
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.position = position;
        viewHolder.titleView = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
        viewHolder.volumeView = (TextView) view.findViewById(R.id.tvVolume);
        viewHolder.thumbView = (ImageView) view.findViewById(R.id.ivClipThumb);
        viewHolder.titleTypeView = (TextView) view.findViewById(R.id.tvTitleType);
        viewHolder.dateView = (TextView) view.findViewById(R.id.tvClipDate);
        viewHolder.titleView.setText(clip.getTitle());
        viewHolder.volumeView.setText(clip.getVolume());
        viewHolder.titleTypeView.setText(clip.getTitleType());
        viewHolder.dateView.setText(RwHelper.getRelativeTimeFromUtc(clip.getClipDate()));


        viewHolder.thumbView = (ImageView) view.findViewById(R.id.ivClipThumb);
        viewHolder.thumbView.requestLayout();

        // This line only ever shows the button; when showDeleteButton is false the button keeps
        // whatever visibility the layout gives it.
        if (showDeleteButton) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The wrapper and the image both get the same columnWidth-by-height box, so cells line up
        // in columns while their heights vary per clip.
        int height = computeClipHeight(clip);

        LinearLayout.LayoutParams imgWrapper = new LinearLayout.LayoutParams(columnWidth, height);
        imgWrapper.gravity = Gravity.CENTER;

        RelativeLayout rlThumb = (RelativeLayout) view.findViewById(R.id.rlClipThumb);
        rlThumb.setLayoutParams(imgWrapper);
        rlThumb.setGravity(Gravity.CENTER);

        ViewGroup.LayoutParams layoutParams = viewHolder.thumbView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = columnWidth;
        viewHolder.thumbView.setLayoutParams(layoutParams);


        // Each bound must be a number string, or parseDouble throws NumberFormatException and the
        // row cannot be built.
        double bottom = Double.parseDouble(clip.getBottom().toString());
        double top = Double.parseDouble(clip.getTop().toString());
        double right = Double.parseDouble(clip.getRight().toString());
        double left = Double.parseDouble(clip.getLeft().toString());
        double clipwidth = right - left;
        double clipheight = bottom - top;
        Boolean isLandscape = false;
        if (clipwidth > clipheight)
            isLandscape = true;
        // Width times height times 100. For example, left 0.1, right 0.4, top 0.2 and bottom 0.4
        // give 0.3 by 0.2, which is landscape with area 6; that meets the landscape threshold of 5
        // and keeps the thumbnail, while the same size upright (0.2 by 0.3) falls under 10 and
        // uses the image URL.
        double clipAreaPercentage = clipwidth * clipheight * 100;
        // small clips show the alternate image instead of the thumbnail
        String thumbUrl = (clipAreaPercentage < (isLandscape ? 5 : 10)) ? clip.getImageUrl() : defaultThumbUrl;
        thumbUrl = RwHelper.toWebpCacheUrl(thumbUrl);
        RwHelper.loadImage(context, thumbUrl, viewHolder.thumbView, null);

        // Passes the whole list plus this row's index so the gallery can start from the tapped
        // clip; putParcelableArrayListExtra needs Clips to be Parcelable.
        viewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ClipGalleryActivity.class);

                intent.putParcelableArrayListExtra("cliplist", clips);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        // Captures clipId, position and clipbookId as they were when the row was built; the
        // position goes to the dialog and becomes deletePosition on OK.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteClip(clip.getClipId(), position, clipbookId);
            }
        });
        return view;
    }

    /**
     * Takes the clip's width and height from its bounds and scales the height so the cell keeps
     * the clip's shape at columnWidth. Example: width 0.5, height 0.25 and columnWidth 480 give
     * 470 × 0.25 × (480 / 150) = 117.5 × 3.2 = 376 pixels. The division runs in double because
     * clipWidth is a double.
     */
    private int computeClipHeight(Clips clip) {
        double right = Double.parseDouble(clip.getRight());
        double left = Double.parseDouble(clip.getLeft());
        double clipWidth = (right - left);
        double clipHeight = ((Double.parseDouble(clip.getBottom())) - (Double.parseDouble(clip.getTop())));

        // keep the clip's aspect ratio, scaled by the page ratio imageHeight:imageWidth
        return (int) (imageHeight * clipHeight * (columnWidth / (imageWidth * clipWidth)));
    }

    /**
     * Reads the display width from the Activity's window, so the cast fails for a non-Activity
     * context. Tablets get three columns and other devices two. The margin grows with the column
     * count and is taken once more than there are columns, for both outer edges and each gap.
     * Example: a 1080-pixel phone has margin 40, so (1080 - 40 × 3) / 2 = 480; a 1600-pixel tablet
     * has margin 45, so (1600 - 180) / 3 = 473 after integer division.
     */
    private int computeColumnWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        int noOfColumns = this.context.getResources().getBoolean(R.bool.isTablet) ? 3 : 2;
        int margin = noOfColumns * 5 + 30;
        return (displaymetrics.widthPixels - margin * (noOfColumns + 1)) / noOfColumns;
    }

    /**
     * Posts a request that takes the clip out of the given clipbook. The reply reaches onResponse
     * under the same tag as a full delete, so both kinds are handled alike. If reading the session
     * fails, the error is only printed and the request is still sent with whatever params were
     * already put.
     */
    private void removeClipFromClipbook(String clipId, String clipbookId) {
        ApiClient ac = new ApiClient(this.context, this);
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            String userData = LoginPrefs.getUserData(context);
            params.put("session_key", userData);
            params.put("clip_id", clipId);
            params.put("clipbook_id", clipbookId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ac.postRequest("https://api.newsclips.example/v1/clipbook/removeclip",
                "delete.clip.volley.tag", params);
    }

    /**
     * Deletes the clip itself, with the same session handling and failure behaviour as
     * removeClipFromClipbook but without a clipbook ID.
     */
    private void deleteClip(String clipId) {
        ApiClient ac = new ApiClient(this.context, this);
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            String userData = LoginPrefs.getUserData(context);
            params.put("session_key", userData);
            params.put("clip_id", clipId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ac.postRequest("https://api.newsclips.example/v1/clip/delete",
                "delete.clip.volley.tag", params);
    }

    /**
     * Cancel does nothing; only OK records the row and sends a request, so dismissing the dialog
     * leaves deletePosition unchanged.
     */
    private void confirmDeleteClip(final String clipId, final int position, final String userclipBookId) {
        // Stored when the delete is confirmed so onResponse knows which row to drop once the
        // server answers.
        AlertDialog.Builder builder9 = new AlertDialog.Builder(this.context);
        builder9.setTitle("Delete Clip");
        builder9.setIcon(android.R.drawable.ic_dialog_alert);
        builder9.setMessage("Are you sure you want to delete clip ");
        builder9.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder9.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String clipbookId = userclipBookId;
                deletePosition = position;
                RwHelper.logGaEvent(context, "clip-delete:", "clicked", "MyClipsActivity", 0);
                // A null or empty clipbook ID, as left by the three-argument constructor, deletes
                // the clip outright instead of removing it from a clipbook.
                if (clipbookId != null && !clipbookId.isEmpty()) {
                    removeClipFromClipbook(clipId, clipbookId);
                } else
                    deleteClip(clipId);

            }
        });
        builder9.show();
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged; the caller must call it
     * for the grid to redraw.
     */
    public void setClips(ArrayList<Clips> clips) {
        this.clips = clips;
    }

    /**
     * Success removes the row at deletePosition and redraws. A null response, a false status or a
     * missing status key each show the same error toast. A status that is not a boolean throws
     * JSONException, which is only printed, so no toast appears.
     */
    @Override
    public void onResponse(JSONObject response, String tag) {

        if (null == response) {
            Toast.makeText(context, "Error in deleting clip.Please try later.", Toast.LENGTH_SHORT).show();
        } else {

            try {
                if (response.has("status")) {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        Toast.makeText(context, "Clip deleted", Toast.LENGTH_SHORT).show();
                        // Removes by index, so the row dropped is whatever sits at deletePosition
                        // when the reply arrives.
                        clips.remove(deletePosition);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Error in deleting clip.Please try later.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Error in deleting clip.Please try later.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any network failure shows the delete error whatever the tag, since the two delete calls are
     * the only requests this adapter makes.
     */
    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        Toast.makeText(context, "Error in deleting clip.Please try later.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled() {

    }


    /**
     * Groups the views looked up for one row during getView.
     */
    public static class ViewHolder {
        private TextView titleView;
        private ImageView deleteButton;
        private TextView volumeView;
        private ImageView thumbView;
        private TextView titleTypeView;
        private TextView dateView;
        private int position;
    }
}
