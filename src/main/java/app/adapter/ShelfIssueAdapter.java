/*
 * Shows the user's shelf issues as cards with cover, title and formatted date, each card with a
 * toolbar menu to archive or download the issue. Archiving posts to the shelf archive endpoint
 * through ApiClient with this adapter as the callback. onResponse or onError then dismisses the
 * progress dialog and clears archivePending, and a successful response removes the item at
 * selectedPosition. Both fields are shared between the menu handler and the callbacks, and they
 * allow one archive request at a time. Card taps open the volume through AnalyticsTracker.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.model.Attribute;

import app.account.AnalyticsTracker;
import app.account.RwHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShelfIssueAdapter extends BaseAdapter implements ResponseCallback{
    private ArrayList<Attribute> issues;
    private Context context;
    /**
     * Index of the issue to remove once an archive succeeds. It is set just before the request is
     * sent.
     */
    private int selectedPosition;
    /**
     * True from an archive tap until a response or error arrives; further archive taps are ignored
     * in between.
     */
    private boolean archivePending;
    private final String shelfName;
    private final ProgressDialog progressDialog;
    private final String sourceName;
    private final String shelfType;

    public class ViewHolder{
        private ImageView cover;
        public CardView card;
        private TextView titleView;
        private TextView volumeView;
        public Toolbar toolbar;
    }

    public ShelfIssueAdapter(Context context, ArrayList<Attribute> list,String shelfName,String sourceName,String shelfType) {
        this.issues = list;
        this.context = context;
        this.shelfName = shelfName;
        this.progressDialog = new ProgressDialog(this.context);
        this.sourceName = sourceName;
        this.shelfType = shelfType;
    }


    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Attribute.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void archiveIssue(Attribute clickedIssue)
    {
        // The dialog is shown only if it is not already up, and its message names the issue by its
        // key.
        if(progressDialog !=null && !progressDialog.isShowing()){
            progressDialog.setMessage("Archiving " + clickedIssue.getKey() + "...");
            progressDialog.show();
        }

        ApiClient apiClient = new ApiClient(context,this);
        HashMap<String,String> params = new HashMap<>();
        try {
            // If building the params throws, the exception is printed and the request is still
            // sent with whatever params were added.
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("vol_id",clickedIssue.getName());
            params.put("subscription_id","2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String eventLabel = "archive : "+ clickedIssue.getName() ;

        RwHelper.logGaEvent(context,eventLabel,"clicked","ShelfActivity",0);
        // The request tag must match the one onResponse checks, or the reply is never handled.
        apiClient.postRequest("https://api.newsstand.example/v1/user/shelf/archiveissue/","issue.archive.volley.tag",params);
    }

    @Override
    public void onResponse(JSONObject responseObject, String tag) {

        // A response with any other tag is ignored and leaves archivePending set.
        if (tag.equalsIgnoreCase("issue.archive.volley.tag")) {
            archivePending = false;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A null response shows the error toast. A true status removes the issue and refreshes
            // the list. A false or missing status, or a JSONException, only dismisses the dialog
            // and leaves the list as it was.
            if (responseObject == null) {
                Toast.makeText(context, "Error in archiving.Please try later.", Toast.LENGTH_SHORT).show();
            } else {

                try{
                    if(responseObject.has("status") && responseObject.getBoolean("status")) {
                        Toast.makeText(context, "Successfully archived", Toast.LENGTH_SHORT).show();
                        // Removes the item at the index stored when the archive menu item was
                        // tapped.
                        issues.remove(selectedPosition);
                        notifyDataSetChanged();
                    }

                }catch(JSONException e)
                {

                }
            }
        }

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public View getView(final int position,  View view, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.issue_item, null);
            holder.cover = (ImageView) view.findViewById(R.id.ivProduct);
            holder.card = (CardView) view.findViewById(R.id.cv);
            holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
            holder.volumeView = (TextView) view.findViewById(R.id.tvVolume);
            holder.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            // holder.toolbar.inflateMenu runs once per newly inflated row, and only when the layout has a
            // toolbar.
            if(holder.toolbar !=null)
                holder.toolbar.inflateMenu(R.menu.main_shelf_issue_options);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        final Attribute issue = issues.get(position);

        String name = issue.getKey();
        // The title is cleared for null, empty or "null" names (in any case).
        if(name !=null && !name.isEmpty() && !name.equalsIgnoreCase("null"))
            holder.titleView.setText(name);
        else
            holder.titleView.setText("");

        String volume = issue.getValue();
        // The date shown comes from the issue's value passed through reformatDate.
        holder.volumeView.setText(RwHelper.reformatDate(volume));

        String photoUrl = null;
        try {
            // The cover comes from the "150" key of the issue data. If that key is missing, the
            // JSONException is logged, the cover is cleared and coverImage stays null for the download.
            photoUrl = RwHelper.toWebpCacheUrl(issue.getData().getString("150"));

            RwHelper.loadImage(context, photoUrl, holder.cover, null);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.cover.setImageDrawable(null);
        }

        // Each card tap opens the volume by the issue's name and category through
        // AnalyticsTracker.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker tracker = new AnalyticsTracker(context);
                tracker.openVolume(issue.getName(), false,issue.getCategory(),null,null);


            }
        });
        final String coverImage = photoUrl ;

        // The menu listener is set again on every bind so it captures this row's position, issue
        // and cover URL.
        holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.shelf_archive_title)
                {
                    // When offline, a toast is shown and the tap is consumed without starting a
                    // request.
                    if(!RwHelper.isNetworkAvailable(context))
                    {
                        Toast.makeText(context,"No Network",Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    if (archivePending)
                        return true;
                    archivePending = true;
                    selectedPosition = position;
                    archiveIssue(issue);
                }
                else if(item.getItemId() == R.id.shelf_download_vol){
                    RwHelper.logGaEvent(context,"download-shelf-volume","clicked","ShelfActivity",0);
                    AnalyticsTracker tracker = new AnalyticsTracker(context);
                    tracker.openPurchaseFlow(issue.getName(),shelfName,true,issue.getKey(),coverImage,sourceName,shelfType," ",null);
                }
                // Returns true for every menu item, marking the click as handled.
                return true;
            }

        });

        return view;
    }

    public void setIssues(ArrayList<Attribute> issues)
    {
        this.issues = issues;
    }

    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        // Handles an error for any tag in the same way: clears the pending flag, dismisses the
        // dialog and shows the archive error toast.
        archivePending = false;
        if(progressDialog !=  null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        Toast.makeText(context,"Error in archiving.Please try later",Toast.LENGTH_SHORT).show();

    }
}
