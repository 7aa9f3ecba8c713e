/*
 * Lists a user's clipbooks plus one trailing placeholder row that offers to create a new clipbook,
 * and handles opening, renaming and deleting them. Each SubscriptionInfo is used as a clipbook:
 * plan ID as its ID, receipt ID as its name, price as its clip count and expiresAt as its cover
 * image URL. getView recycles rows through a tagged ViewHolder and rewires the listeners on each
 * bind. A delete runs from confirmDeleteClipbook through deleteClipbook, whose wrapper callback
 * finds the index before onResponse removes that entry and redraws.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.AllClipsActivity;
import com.ralvotor.app.activity.CreateClipbookActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.SubscriptionInfo;
import app.account.RwHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipbookListAdapter extends BaseAdapter implements ResponseCallback {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself; the constructor appends the placeholder to it, so the
     * caller's list gains an entry.
     */
    private ArrayList<SubscriptionInfo> clipbooks;
    /**
     * Index to remove after a successful delete; -1 after a reply means the clipbook ID was no
     * longer found in the list.
     */
    private int deletePosition;

    public ClipbookListAdapter(Context context, ArrayList<SubscriptionInfo> clipbooks) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clipbooks = clipbooks;
        // Runs only at construction; lists passed later to setClipbooks get no placeholder unless
        // they already contain one.
        addCreateNewItem();
    }

    // placeholder entry with id "-1" for the "create new" row
    private void addCreateNewItem() {
        SubscriptionInfo sInfo = new SubscriptionInfo();
        sInfo.setPlanId("-1");
        this.clipbooks.add(sInfo);
    }


    /**
     * A null list becomes an empty one so getCount never dereferences null; unlike the
     * constructor, this adds no placeholder.
     */
    public void setClipbooks(ArrayList<SubscriptionInfo> clipbooks) {
        if (clipbooks == null)
            clipbooks = new ArrayList<SubscriptionInfo>();
        this.clipbooks = clipbooks;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.clipbooks.size();
    }

    /**
     * Returns the boxed position rather than the clipbook.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row has its views looked up once and stored as its tag, and a recycled row takes them
     * from the tag. The same holder serves placeholder and real rows in turn, so each branch sets
     * the visibility of the image, the delete button and the show-clips button, and a recycled row
     * never keeps the other kind's look.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        SubscriptionInfo sInfo = this.clipbooks.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.clipbook_list_item, null);
            holder.position = position;
            holder.containerLayout = (RelativeLayout) vi.findViewById(R.id.rlClipThumb);
            holder.titleView = (TextView) vi.findViewById(R.id.tvTitle);
            holder.deleteButton = (ImageView) vi.findViewById(R.id.ivDelete);
            holder.productImage = (ImageView) vi.findViewById(R.id.ivProduct);
            holder.showClipsButton = (Button) vi.findViewById(R.id.btnShowClips);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The placeholder is the entry with plan ID "-1". It reads "Create New" when real
        // clipbooks sit beside it and "No Clipbook" when it is the only entry.
        if (sInfo.getPlanId().equalsIgnoreCase("-1")) {
            if(clipbooks.size()>1)
            holder.titleView.setText("Create New");
            else
            holder.titleView.setText("No Clipbook");
            holder.productImage.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            // Clears the rename listener that a recycled real row may have left on the title.
            holder.titleView.setOnClickListener(null);
            holder.showClipsButton.setVisibility(View.VISIBLE);
            holder.showClipsButton.setText("Create New Clipbook");
            holder.showClipsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the network before opening the creation screen and stops with a toast
                    // when offline.
                    if (!RwHelper.isNetworkAvailable(ClipbookListAdapter.this.context)) {
                        Toast.makeText(ClipbookListAdapter.this.context, "No Network", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(ClipbookListAdapter.this.context, CreateClipbookActivity.class);
                    intent.putExtra("reload_cliplist", true);
                    intent.putExtra("from_clipbooks", true);
                    ClipbookListAdapter.this.context.startActivity(intent);
                }
            });
        } else {
            holder.titleView.setText(sInfo.getReceiptId());
            holder.productImage.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            // Tapping the name renames the clipbook.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ClipbookListAdapter.this.context, CreateClipbookActivity.class);
                    intent.putExtra("from_clipbooks", true);
                    intent.putExtra("action", "update");
                    intent.putExtra("clipbook_id", sInfo.getPlanId());
                    intent.putExtra("clipbook_name", sInfo.getReceiptId());
                    ClipbookListAdapter.this.context.startActivity(intent);
                }
            });
            // The ID and name travel in the view tag joined by "!@#" and are split back in the
            // click handlers, where parts[0] is the ID and parts[1] the name.
            holder.productImage.setTag(sInfo.getPlanId() + "!@#" + sInfo.getReceiptId());
            // A null or "0" count hides the button, so only clipbooks with clips offer it; a price
            // of "12", for example, shows "See 12 clips".
            if (sInfo.getPrice() == null || sInfo.getPrice().equalsIgnoreCase("0")) {
                holder.showClipsButton.setVisibility(View.GONE);
            } else {
                holder.showClipsButton.setVisibility(View.VISIBLE);

                holder.showClipsButton.setTag(sInfo.getPlanId() + "!@#" + sInfo.getReceiptId());
                holder.showClipsButton.setText("See " + sInfo.getPrice() + " clips");
            }

            // The cover URL comes from the expiresAt field and is turned into the WebP cache form
            // before loading.
            String thumbUrl = RwHelper.toWebpCacheUrl(sInfo.getExpiresAt());
            RwHelper.loadImage(context, thumbUrl, holder.productImage, null);
            holder.productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or "0" count opens AllClipsActivity on the recent source rather than
                    // on this clipbook.
                    if (sInfo.getPrice() == null || sInfo.getPrice().equalsIgnoreCase("0")) {
                        Intent intent = new Intent(ClipbookListAdapter.this.context, AllClipsActivity.class);
                        intent.putExtra("clip_source", "recent");
                        ClipbookListAdapter.this.context.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(ClipbookListAdapter.this.context, AllClipsActivity.class);
                    String tag = view.getTag().toString();
                    String[] parts = tag.split("!@#");
                    String clipbookId = parts[0];
                    String clipbookName = parts[1];
                    intent.putExtra("clipbook_id", clipbookId);
                    intent.putExtra("clipbook_name", clipbookName);
                    intent.putExtra("clip_source", "clipbook");
                    ClipbookListAdapter.this.context.startActivity(intent);

                }
            });

            holder.showClipsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the count again at tap time and shows "No Clips" when it is null or
                    // "0".
                    if (sInfo.getPrice() == null || sInfo.getPrice().equalsIgnoreCase("0")) {
                        Toast.makeText(ClipbookListAdapter.this.context, "No Clips", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(ClipbookListAdapter.this.context, AllClipsActivity.class);
                    String tag = view.getTag().toString();
                    String[] parts = tag.split("!@#");
                    String clipbookId = parts[0];
                    String clipbookName = parts[1];
                    intent.putExtra("clipbook_id", clipbookId);
                    intent.putExtra("clipbook_name", clipbookName);
                    intent.putExtra("clip_source", "clipbook");
                    ClipbookListAdapter.this.context.startActivity(intent);

                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bound position, which confirmDeleteClipbook stores only as a
                    // starting value.
                    confirmDeleteClipbook(sInfo.getPlanId(), position);
                }
            });
        }

        return vi;
    }

    /**
     * Scans the list by plan ID and returns the first match, or -1 if there is none; clipbookId
     * must not be null because equals is called on it.
     */
    private int indexOfClipbook(String clipbookId) {
        for (int i = 0; i < clipbooks.size(); i++) {
            if (clipbookId.equals(clipbooks.get(i).getPlanId()))
                return i;
        }
        return -1;
    }

    /**
     * Uses a wrapper callback instead of this adapter, so the ID's current index is set just
     * before onResponse runs, even if the list changed since the dialog opened. Errors and cancels
     * pass straight through. A failure reading the session is only printed, and the request is
     * still posted.
     */
    private void deleteClipbook(final String clipbookId) {
        ApiClient ac = new ApiClient(this.context, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response, String tag) {
                deletePosition = indexOfClipbook(clipbookId);
                ClipbookListAdapter.this.onResponse(response, tag);
            }

            @Override
            public void onError(com.android.volley.VolleyError error, String tag) {
                ClipbookListAdapter.this.onError(error, tag);
            }

            @Override
            public void onCancelled() {
                ClipbookListAdapter.this.onCancelled();
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            String userData = LoginPrefs.getUserData(context);
            params.put("session_key", userData);
            params.put("clipbook_id", clipbookId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ac.postRequest("https://api.newsclips.example/v1/clipbook/delete",
                "delete.clipbook.volley.tag", params);
    }

    /**
     * Cancel closes the dialog with no effect; OK logs an event through RwHelper and starts the
     * delete.
     */
    private void confirmDeleteClipbook(final String clipbookId, int position) {
        // Stored before the dialog opens; the delete response recomputes it from the clipbook ID.
        deletePosition = position;
        AlertDialog.Builder builder9 = new AlertDialog.Builder(this.context);
        builder9.setTitle("Delete Clipbook");
        builder9.setIcon(android.R.drawable.ic_dialog_alert);
        builder9.setMessage("Are you sure you want to delete clipbook ");
        builder9.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder9.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                RwHelper.logGaEvent(context, "clipbook-delete:", "clicked", "MyClipsActivity", 0);
                deleteClipbook(clipbookId);

            }
        });
        builder9.show();
    }

    /**
     * Null, false-status and missing-status replies all show the error toast; a status that is not
     * a boolean throws JSONException, which is only printed.
     */
    @Override
    public void onResponse(JSONObject response, String tag) {

        if (null == response) {
            Toast.makeText(context, "Error in deleting clipbook.Please try later.", Toast.LENGTH_SHORT).show();
        } else {

            try {
                if (response.has("status")) {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        Toast.makeText(context, "Clipbook deleted", Toast.LENGTH_SHORT).show();
                        // Removes by the index found from the deleted clipbook's ID.
                        if (deletePosition >= 0)
                            clipbooks.remove(deletePosition);
                        // Redraws even when no entry was removed.
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Error in deleting clipbook.Please try later.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Error in deleting clipbook.Please try later.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every failure shows the clipbook delete error, since the delete is the only request this
     * adapter makes.
     */
    @Override
    public void onError(com.android.volley.VolleyError error, String tag) {
        Toast.makeText(context, "Error in deleting clipbook.Please try later.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Views of one recycled row, stored as the row's tag so later binds skip the lookups.
     */
    public static class ViewHolder {
        public RelativeLayout containerLayout;
        private TextView titleView;
        private ImageView deleteButton;
        private ImageView productImage;
        private Button showClipsButton;
        private int position;
    }
}
