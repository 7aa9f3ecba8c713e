/*
 * Shows shelf titles in a RecyclerView, each row with a name, an optional end date, up to four
 * issue thumbnails and a toolbar of options. onBindViewHolder fills a row and calls bindOptions,
 * which builds the menu from the title's label, flag and date, and bindIssues, which adds the
 * thumbnails. Menu taps either start activities or send archive, restore, subscribe or unsubscribe
 * POSTs through ApiClient with this adapter as the callback. onResponse then uses the volley tag
 * to find the matching operation, and it reads shared fields set when the request started:
 * pendingPosition for removing a row and selectedTitle plus activeSubscribeItem for updating the
 * subscription state.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.ShelfTitleIssuesActivity;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ResponseCallback;
import com.ralvotor.app.core.model.Attribute;
import com.ralvotor.app.core.model.Section;
import com.ralvotor.app.views.MyTextView;

import app.account.AnalyticsTracker;
import app.account.RwHelper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own ResponseCallback. Every ApiClient it creates reports back to onResponse
 * or onError, and those methods tell the four operations apart only by the tag string.
 */
public class ShelfTitleAdapter extends RecyclerView.Adapter<ShelfTitleAdapter.TitleViewHolder> implements ResponseCallback{

    /**
     * One dialog is shared by all four operations. Its message is set only when it is not already
     * showing, so a request started while another runs keeps the earlier text.
     */
    private final ProgressDialog progressDialog;
    /**
     * This is fixed per adapter. When true, the archive item reads Restore and the subscribe item
     * is hidden for every row.
     */
    private final boolean archived;
    /**
     * Each bindOptions call overwrites this, so it holds the subscribe item of the row bound last;
     * the click handler copies that value into activeSubscribeItem.
     */
    private MenuItem subscribeItem;
    private MenuItem activeSubscribeItem;
    /**
     * selectedTitle, pendingPosition and activeSubscribeItem describe only the most recently
     * started request. Starting another subscription request before the reply arrives overwrites
     * selectedTitle and activeSubscribeItem; a new archive or restore is ignored until the pending
     * reply arrives.
     */
    private Section selectedTitle;
    /**
     * This is the adapter position captured when an archive or restore starts; a successful reply
     * removes the row at this index.
     */
    private int pendingPosition;
    /**
     * Set when an archive or restore is sent, and cleared by any reply or error carrying either of
     * those two tags.
     */
    private boolean archivePending;
    private AnalyticsTracker reader;
    /**
     * The field is not final: setTitles swaps the reference, while addTitles and removeTitle
     * change the current list in place.
     */
    private ArrayList<Section> titles ;
    private final Context context;

    public ShelfTitleAdapter(final Context context, ArrayList<Section> titles,boolean archived) {
        this.context = context;
        this.titles = titles;
        this.archived = archived;
        this.progressDialog = new ProgressDialog( this.context);

    }

    /**
     * The title is stored before sending so the unsubscribe reply can clear its flag.
     */
    private void unsubscribe(Section title) {
        selectedTitle = title;
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Unsubscribing " + title.getType() + "...");
            progressDialog.show();
        }
        sendSubscriptionRequest(title.getId(), "https://api.newsstand.example/v1/user/shelf/unsubscribe/", "unsubscribe.title.volley.tag");
        RwHelper.logGaEvent(context, "unsubscribe : " + title.getId() + " : " + title.getType(), "clicked", "ShelfActivity", 0);

    }

    private void bindIssues(TitleViewHolder holder, int position) {
        // Old thumbnails are removed first because a recycled holder still holds the children
        // added by its previous bind.
        holder.issuesContainer.removeAllViews();
        final LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ArrayList<Attribute> issues = titles.get(position).getChildren();

        // show at most four issue thumbnails
        int showAll = 4;
        if (issues.size() <= 4) {
            showAll = issues.size();
        }

        for (int i = 0; i < showAll; i++) {

            final Attribute issue = issues.get(i);
            View vi;
            vi = mInflater.inflate(R.layout.shelf_issue_item, null);

            ImageView thumbView = (ImageView) vi.findViewById(R.id.ivProduct);
            CardView cardView = (CardView) vi.findViewById(R.id.cv);

            TextView issueName = (TextView) vi.findViewById(R.id.tvIssueName);

            try {
                // The image URL is read from the issue's JSON data under key "300" and converted
                // by toWebpCacheUrl. If the key is missing, the exception is printed and the card
                // is still added with its name but no image.
                String imageUrl= issue.getData().getString("300");
                imageUrl=RwHelper.toWebpCacheUrl(imageUrl);
                RwHelper.loadImage(context,imageUrl,thumbView,null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String title = issue.getKey();
            // The name is set only when it is present and not the text "null"; otherwise the
            // layout's own text stays.
            if (title != null && !title.isEmpty() && !title.equalsIgnoreCase("null")) {
                issueName.setText(title);
            }
            holder.issuesContainer.addView(vi);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the issue by its name and category; no price is passed.
                    reader=new AnalyticsTracker(context);
                    reader.openVolume(issue.getName(),false,issue.getCategory(),null,null);
                }
            });
        }
    }

    private void archiveTitle(Section title) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Archiving " + title.getType() + "...");
            progressDialog.show();

        }
        // No title object is stored here. The reply removes the row through pendingPosition, which
        // the click handler set.
        sendArchiveRequest(title.getId(), "https://api.newsstand.example/v2/user/shelf/archivetitle/", "archive.title.volley.tag");

    }

    /**
     * Builds the POST body from the session value in LoginPrefs and the title id. Both puts share
     * one try, so if getUserData throws, neither is added and the request still goes out with an
     * empty map.
     */
    private void sendArchiveRequest(String titleId, String endPoint, String volleyTag) {
        ApiClient apiClient = new ApiClient(context,this);
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("title_id", titleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        apiClient.postRequest(endPoint, volleyTag, params);
    }

    /**
     * The body and flow match sendArchiveRequest; the endpoint and tag passed in decide which
     * reply branch runs in onResponse.
     */
    private void sendSubscriptionRequest(String titleId, String endPoint, String volleyTag) {
        ApiClient apiClient = new ApiClient(context,this);
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("session_key", LoginPrefs.getUserData(context));
            params.put("title_id", titleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        apiClient.postRequest(endPoint, volleyTag, params);
    }

    private void restoreTitle(Section title) {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Restoring " + title.getType() + "...");
            progressDialog.show();
        }
        String restoreApi= "https://api.newsstand.example/v2/user/shelf/unarchivetitle/";
        // Restore reuses sendArchiveRequest with its own tag, so its reply is handled in the
        // restore branch of onResponse.
        sendArchiveRequest(title.getId(),restoreApi, "restore.title.volley.tag");
    }

    private void bindOptions(TitleViewHolder holder, final int position) {

        Boolean isPublication;
        String subscriptionType;
        isPublication=false;
        final Section title=titles.get(position);
        if(holder.toolbar!=null) {
            // The menu is rebuilt from scratch on every bind so a recycled row does not keep items
            // or titles set for another title.
            holder.toolbar.getMenu().clear();
            holder.toolbar.inflateMenu(R.menu.main_shelf_title_options);

            Menu menu = holder.toolbar.getMenu();

            MenuItem archive= menu.findItem(R.id.shelf_archive_title);
            subscribeItem= menu.findItem(R.id.shelf_subscribe_title);

            MenuItem allIssues= menu.findItem(R.id.shelf_all_issues_link);
            MenuItem gotoPublication= menu.findItem(R.id.shelf_goto_publication);


            if(archived){
                subscribeItem.setVisible(false);
                archive.setTitle("Restore");
                isPublication=false;
                subscriptionType=null;
            }
            else {
                isPublication=false;
                subscriptionType=null;
                // A "free" label shows Subscribe or Unsubscribe depending on getFlag. A "paid"
                // label marks the title so that a tap opens PublicationActivity instead of calling
                // the API. Any other label leaves the item as the menu resource defines it.
                if (title.getLabel().equalsIgnoreCase("free")) {
                    subscribeItem.setVisible(true);
                    final boolean isSubscribed = title.getFlag();
                    String itemTitle = isSubscribed ? "Unsubscribe" : "Subscribe";
                    subscribeItem.setTitle(itemTitle);
                } else if (title.getLabel().equalsIgnoreCase("paid")) {
                    subscribeItem.setVisible(true);
                    isPublication=true;
                    // For paid titles, getTitle is passed to isDateInFutureAlt as a date. If that
                    // date is in the future the item reads Extend Subscription, otherwise Renew
                    // Subscription. If the value is null or the text "null", the item keeps its
                    // resource title and subscriptionType stays null.
                    if (title.getTitle()!=null&&!title.getTitle().equalsIgnoreCase("null")&&RwHelper.isDateInFutureAlt(title.getTitle())){
                        subscribeItem.setTitle("Extend Subscription");
                        subscriptionType="Extend Subscription";
                    }
                    else if (title.getTitle()!=null&&!title.getTitle().equalsIgnoreCase("null")&&!RwHelper.isDateInFutureAlt(title.getTitle())){
                        subscribeItem.setTitle("Renew Subscription");
                        subscriptionType="Renew Subscription";
                    }

                }
                // This uses the same threshold as the four-thumbnail cap in bindIssues. A title
                // whose getOrder is 5 or more gets the All issues link.
                if(title.getOrder()>4){
                    allIssues.setVisible(true);
                    allIssues.setTitle("All issues");
                }

                gotoPublication.setTitle("View "+title.getUrl()+" detail");



            }


            // The values are copied into final locals so the anonymous listener can capture them
            // as they were at bind time.
            final Boolean paid=isPublication;
            final String  subType=subscriptionType;
            holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (item.getItemId() == R.id.shelf_archive_title) {

                        if (!RwHelper.isNetworkAvailable(context)){

                            Toast.makeText(context,"No Network",Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        // While an archive or restore is in flight, further taps on this item in
                        // any row are dropped. The flag is set before sending, and every reply or
                        // error for those tags clears it.
                        if (archivePending) {
                            return true;
                        }
                        archivePending = true;
                        pendingPosition=position;
                        if(archived){
                            restoreTitle(title);
                        }else {
                            archiveTitle(title);
                        }

                    }
                    else if (item.getItemId() == R.id.shelf_subscribe_title) {
                        // Paid titles are handed to PublicationActivity with the Extend or Renew
                        // label (or null) as subscription_type; no request is sent from here.
                        if(paid){
                            Intent intent= new Intent(context, PublicationActivity.class);
                            intent.putExtra("publication_id",title.getId());
                            intent.putExtra("subscription_type",subType);
                            context.startActivity(intent);
                        }
                        else {

                            if (!RwHelper.isNetworkAvailable(context)) {

                                Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            // The item is captured at tap time so the reply can retitle it.
                            // selectedTitle is set inside subscribe or unsubscribe.
                            activeSubscribeItem=subscribeItem;
                            final boolean isSubscribed = title.getFlag();
                            if (isSubscribed) {
                                unsubscribe(title);
                            } else {
                                subscribe(title);
                            }
                        }

                    }
                    else if(item.getItemId() == R.id.shelf_all_issues_link){
                        // Unlike the title-name click in onBindViewHolder, this intent does not
                        // carry is_archived.
                        Intent intent= new Intent(context, ShelfTitleIssuesActivity.class);
                        intent.putExtra("title_id",title.getId());
                        intent.putExtra("title_name",title.getType());
                        intent.putExtra("title_type",title.getUrl());
                        context.startActivity(intent);
                    }
                    else if(item.getItemId() == R.id.shelf_goto_publication){
                        Intent intent= new Intent(context, PublicationActivity.class);
                        intent.putExtra("publication_id",title.getId());
                        context.startActivity(intent);
                    }

                    // Every item, handled or not, is reported as consumed.
                    return true;
                }
            });
        }

    }


    private void subscribe(Section title) {
        selectedTitle = title;
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Subscribing " + title.getType() + "...");
            progressDialog.show();
        }
        sendSubscriptionRequest(title.getId(), "https://api.newsstand.example/v1/user/shelf/subscribe/", "subscribe.title.volley.tag");
        RwHelper.logGaEvent(context, "subscribe : " + title.getId() + " : " + title.getType(), "clicked", "ShelfActivity", 0);

    }

    public void addTitles(ArrayList<Section> newTitles) {

        // The titles are appended to the list currently held, which may be the caller's own list
        // from the constructor, so the caller sees the additions too.
        this.titles.addAll(newTitles);
        notifyDataSetChanged();
    }

    public void setTitles(ArrayList<Section> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, final int position) {

        final Section title=titles.get(position);

        String titleName=title.getType();
        if(titleName!=null&&!titleName.isEmpty()&&!titleName.equalsIgnoreCase("null")) {
            holder.titleView.setText(titleName);
        } else {
            holder.titleView.setText("");
        }

        // Visibility is reset to GONE first so a recycled holder does not keep another title's end
        // date. It becomes visible only when both getDescription and getTitle are non-null.
        holder.subscriptionInfo.setVisibility(View.GONE);
        if(title.getDescription()!=null&&title.getTitle()!=null){
            holder.subscriptionInfo.setVisibility(View.VISIBLE);
            holder.endDateView.setText(Html.fromHtml("<b>Till</b>    " + title.getTitle()));
        }

        bindOptions(holder, position);

        final int totalIssues=title.getOrder();
        bindIssues(holder, position);

        // The same threshold as the All issues menu item applies here: titles with more than four
        // issues get a highlighted, clickable name that opens the full issue list.
        if(title.getOrder()>4){
            holder.titleView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(context, ShelfTitleIssuesActivity.class);
                    intent.putExtra("title_id",title.getId());
                    intent.putExtra("title_name",title.getType());
                    intent.putExtra("is_archived",archived);
                    intent.putExtra("title_type",title.getUrl());
                    context.startActivity(intent);
                }
            });
        }
        else {
            // A recycled holder may have been highlighted and made clickable for another title, so
            // the original colors and a null listener are put back.
            holder.titleView.setTextColor(holder.defaultTitleColors);
            holder.titleView.setOnClickListener(null);
        }



    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated without a parent, so layout params from the root of shelf_title_item
        // are not applied against the RecyclerView.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_title_item,  null);

        return new TitleViewHolder(itemLayoutView);
    }

    public void removeTitle(int position) {
        // position must still index the current list, because ArrayList.remove throws otherwise.
        this.titles.remove(position);
        notifyItemRemoved(position);
        // The full refresh after notifyItemRemoved rebinds every row, so listeners that captured
        // positions below the removed row get their shifted indices.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onResponse(JSONObject response, String volleyTag) {
        // Tags are matched case-insensitively against the four tags sent by this adapter; any
        // other tag is ignored. The archive and restore branches clear archivePending before
        // anything else, so even a null or failed reply lets the user try again.
        if (volleyTag.equalsIgnoreCase("archive.title.volley.tag")) {
            archivePending = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (response == null) {
                Toast.makeText(context, "Error in archiving.Please try later.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A missing or false status counts as failure. A status that is neither a boolean
                // nor the text true or false makes getBoolean throw; that exception is only
                // printed, with no toast.
                if (!response.has("status") || !response.getBoolean("status")) {
                    Toast.makeText(context, "Error in archiving.Please try later.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(context, "Successfully archived", Toast.LENGTH_SHORT).show();
                removeTitle(pendingPosition);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (volleyTag.equalsIgnoreCase("restore.title.volley.tag")) {
            archivePending = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (response == null) {
                Toast.makeText(context, "Error in restoring.Please try later.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (!response.has("status") || !response.getBoolean("status")) {
                    Toast.makeText(context, "Error in restoring.Please try later.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(context, "Successfully restored", Toast.LENGTH_SHORT).show();
                removeTitle(pendingPosition);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (volleyTag.equalsIgnoreCase("subscribe.title.volley.tag")) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (response == null) {
                Toast.makeText(context, "Error in subscribing.Please try later.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (!response.has("status") || !response.getBoolean("status")) {
                    Toast.makeText(context, "Error in subscribing.Please try later.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // update title obj
                selectedTitle.setFlag(true);
                // The menu item is retitled at once, and the full refresh below rebinds every row.
                // From then on, the flag set on selectedTitle decides the label in bindOptions.
                activeSubscribeItem.setTitle("Unsubscribe");

                Toast.makeText(context, "Successfully subscribed", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (volleyTag.equalsIgnoreCase("unsubscribe.title.volley.tag")) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (response == null) {
                Toast.makeText(context, "Error in unsubscribing.Please try later.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (!response.has("status") || !response.getBoolean("status")) {
                    Toast.makeText(context, "Error in unsubscribing.Please try later.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // update title obj
                selectedTitle.setFlag(false);
                // The unsubscribe path mirrors the subscribe path: the flag is cleared, the item
                // reads Subscribe again, and every row is rebound.
                activeSubscribeItem.setTitle("Subscribe");

                Toast.makeText(context, "Successfully unsubscribed", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(VolleyError error, String volleyTag) {
        // Only archive and restore clear the pending flag. Every error, whatever its tag,
        // dismisses the dialog and shows the same toast.
        if ("archive.title.volley.tag".equalsIgnoreCase(volleyTag) || "restore.title.volley.tag".equalsIgnoreCase(volleyTag)) {
            archivePending = false;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled() {

    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public LinearLayout issuesContainer;
        public LinearLayout subscriptionInfo;
        public MyTextView endDateView;
        public Toolbar toolbar;
        public final ColorStateList defaultTitleColors;

        public TitleViewHolder(View v) {
            super(v);
            titleView =  v.findViewById(R.id.tvTitleName);
            // The layout's original text colors are captured once per holder so onBindViewHolder
            // can restore them after a highlighted bind.
            defaultTitleColors = titleView.getTextColors();
            issuesContainer =  v.findViewById(R.id.llThumbsContainer);
            subscriptionInfo =  v.findViewById(R.id.llSubscriptionInfo);
            endDateView =  v.findViewById(R.id.tvEndDate);
            toolbar = v.findViewById(R.id.toolbarShelfOptions);

        }
    }



}
