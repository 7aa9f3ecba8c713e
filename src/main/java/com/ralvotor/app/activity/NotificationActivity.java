/*
 * Lists the notifications stored through NotificationDao, marks them read, and routes a tap to the
 * screen its type asks for. The list is loaded once, from onCreateOptionsMenu, after the
 * delete-all menu item exists, so the empty state can hide that item. A receiver registered in
 * onCreate and unregistered in onDestroy listens for the app's notification broadcast. When the
 * store can be read, it marks everything read. Deleting one or all items goes through the DAO,
 * then either refreshes the adapter or shows the empty message.
 */
package com.ralvotor.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ContentItem;
import com.ralvotor.app.gcm.GCMNotificationActionHandler;
import com.ralvotor.app.utility.NotificationDao;
import com.ralvotor.app.views.MyTextView;

import app.account.AnalyticsTracker;
import app.account.RwHelper;
import app.adapter.NotificationAdapter;

import java.util.ArrayList;

/*
   activity to populate notifications
 */
public class NotificationActivity extends MyActivity {

    private ListView listView;
    /**
     * Backing list for the adapter; it is created in setupDrawer and filled from a cursor on load
     * and after each single delete.
     */
    private ArrayList<ContentItem> notifications;
    private Context context;
    private NotificationAdapter adapter;
    private NotificationReceiver receiver;
    private MyTextView emptyText;
    /**
     * Guards loadNotifications so that a menu rebuild, which calls onCreateOptionsMenu again, does
     * not append the rows a second time.
     */
    private boolean loaded = false;
    private NotificationActivity activity;
    private MenuItem deleteAllItem;
    private CircularProgressView progressView;

    /**
     * Walks the cursor from the first row and appends one ContentItem per row, reusing fields by
     * position. notitype goes into imageUrl, content into title, the row _id into rank, title into
     * subtitle, message into author, image into description and volContentType into language.
     * onNotificationClick reads the click type and link back from imageUrl and title. An empty
     * cursor adds nothing, and the cursor is left open for the caller to close.
     */
    private void addCursorItems(Cursor cursor) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentItem item = new ContentItem();
            item.setImageUrl(cursor.getString(cursor.getColumnIndex("notitype")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("content")));
            item.setRank(cursor.getInt(cursor.getColumnIndex("_id")));
            item.setSubtitle(cursor.getString(cursor.getColumnIndex("title")));
            item.setAuthor(cursor.getString(cursor.getColumnIndex("message")));
            item.setDescription(cursor.getString(cursor.getColumnIndex("image")));
            item.setLanguage(cursor.getString(cursor.getColumnIndex("volContentType")));
            item.setTimestamp(cursor.getLong(cursor.getColumnIndex("created_on")));
            notifications.add(item);
            cursor.moveToNext();
        }
    }

    /**
     * Appends to the existing list rather than replacing it, so it relies on loadNotifications
     * running only once; a new adapter is then built over that list.
     */
    private void showCursorList(Cursor cursor) {
        if(progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        addCursorItems(cursor);
        adapter = new NotificationAdapter(activity, notifications,0);
        listView.setAdapter(adapter);
    }

    /**
     * Cancel just dismisses the dialog; Clear logs the event and then wipes the store.
     */
    private void confirmDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Confirm");
        String message = "Do you want to clear all notifications?";
        builder.setMessage(message);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RwHelper.logGaEvent(context,"deleteall:notifications","clicked","NotificationActivity",0);
                deleteAllNotifications();
            }
        });
        builder.show();
    }


    /**
     * Reacts only to the app's own notification action. The cursor is opened just to check that
     * the store can be read and is closed at once; every notification is then marked read. The
     * visible list is not reloaded here.
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.ralvotor.app.notification")) {
                Cursor notificationCursor = new NotificationDao().getAll();
                if(notificationCursor != null){
                    notificationCursor.close();
                    syncNotifications();
                }
            }

        }

    }


    private void registerCartReceiver() {
        receiver = new NotificationReceiver();
        IntentFilter intentFilter = new IntentFilter("com.ralvotor.app.notification");
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, intentFilter);
    }


    private void unregisterCartReceiver() {
        // Paired with registerCartReceiver in onCreate and called from onDestroy, so the receiver
        // lives exactly as long as the activity.
        unregisterReceiver(receiver);
    }

    /*
        basic initializations
     */
    private void setupDrawer() {
        emptyText = (MyTextView) findViewById(R.id.tvNoData);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        listView = (ListView) findViewById(R.id.lv_itemList);
        this.notifications = new ArrayList<>();
    }

    /*
        delete all the notifications by using the dao method..
        hide the listview and show the empty message
     */
    private void deleteAllNotifications() {
        // After the store is wiped, the list view is hidden and the empty text shown; the
        // in-memory notifications list and adapter keep their old items.
        NotificationDao dao = new NotificationDao();
        dao.deleteAll();
        listView.setVisibility(View.GONE);
        showEmptyState();
    }

    //load all notifications from the db
    private void loadNotifications() {
        if(loaded){
            return;
        }
        loaded = true;
        NotificationDao dao = new NotificationDao();
        Cursor cursor = dao.getAll();
        // A null or empty cursor leads to the empty state with the delete-all item hidden.
        // Otherwise every row is marked read and then shown. The cursor is closed in both cases,
        // after showCursorList has copied its rows.
        if (cursor != null && cursor.getCount()>0) {
            syncNotifications();
            showCursorList(cursor);
        }
        else {
            showEmptyState();
            if(deleteAllItem != null) {
                deleteAllItem.setVisible(false);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * May run before the menu exists, so the delete-all item is hidden only once it has been
     * found.
     */
    public void showEmptyState() {
        if(progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if(deleteAllItem!=null){
            deleteAllItem.setVisible(false);
        }
        emptyText.setText("You have no notifications");
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        super.initActivity("Notifications");
        context = this;
        activity = this;
        setupDrawer();
        registerCartReceiver();
        RwHelper.logScreenView(context,"NotificationActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        if(menu.findItem(R.id.action_cart)!=null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }
        inflater.inflate(R.menu.menu_notification, menu);
        // deleteAllItem has to be looked up before loadNotifications, because the empty branch
        // hides it.
        deleteAllItem = menu.findItem(R.id.menu_notification_delete_all);
        loadNotifications();
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterCartReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_notification_delete_all:
                confirmDeleteAll();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    //deletes a notification by using its rank.
    public void deleteNotification(int rank) {
        // After deleting by row id, rereads the whole table and replaces the list contents in
        // place for the adapter. When no rows remain, the empty state is shown as well.
        NotificationDao dao = new NotificationDao();
        dao.deleteById(rank);
        Cursor cursor = dao.getAll();
        if(cursor!=null){
            notifications.clear();
            addCursorItems(cursor);
            adapter.setItems(notifications);
            adapter.notifyDataSetChanged();
            if (cursor.getCount() < 1) {
                showEmptyState();
            }
            cursor.close();
        }
    }

    public void syncNotifications(){
        NotificationDao notificationDao = new NotificationDao();
        notificationDao.markAllRead();
    }

    public void onNotificationClick(int position) {
        if (notifications != null) {
            // The click type sits in imageUrl and its link or id in title, as set by
            // addCursorItems. For example, a CLIP_PROMOTION row whose title is "42" sends clip_id
            // 42L to GCMNotificationActionHandler.
            String click_type = notifications.get(position).getImageUrl();
            String link = notifications.get(position).getTitle();
            Intent intent = new Intent(context, GCMNotificationActionHandler.class);

            if (click_type.equalsIgnoreCase("GENERAL_APP_OPEN")) {
                intent.putExtra("click_type", click_type);
            } else if (click_type.equalsIgnoreCase("DEAL_FOR_TITLE")
                    ||
                    click_type.equalsIgnoreCase("DEALS_PROMOTION")){
                intent.putExtra("click_type", click_type);
            } else if (click_type.equalsIgnoreCase("INAPP_WEB_PROMOTION")
                    ||
                    click_type.equalsIgnoreCase("WEB_PROMOTION")) {
                intent.putExtra("click_type", click_type);
                intent.putExtra("url", link);
            } else if (click_type.equalsIgnoreCase("PUBLISHER_PROMOTION")) {
                // Publisher and clip links are parsed as numbers, so the stored title has to hold
                // digits for those types.
                int publisher_id = Integer.parseInt(link);
                intent.putExtra("click_type", click_type);
                intent.putExtra("publisher_id", publisher_id);
            } else if (click_type.equalsIgnoreCase("APP_UPDATE")) {
                intent.putExtra("click_type", click_type);
            }else if (click_type.equalsIgnoreCase("ADDED_TO_SHELF")) {
                // ADDED_TO_SHELF and the title promotions open their screens directly and return
                // before the handler intent is started.
                AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
                analyticsTracker.openVolume(""+link,false,notifications.get(position).getLanguage(),null,null);
                return;
            } else if (click_type.equalsIgnoreCase("TITLE_PROMOTION")
                    || click_type.equalsIgnoreCase("IN_APP_PROMOTION")) {
                Intent backIntent = new Intent(context, PublicationActivity.class);
                backIntent.putExtra("publication_id", link);
                context.startActivity(backIntent);
                return;
            } else if (click_type.equalsIgnoreCase("TYPE_PROMOTION")) {
                intent.putExtra("click_type", click_type);
                intent.putExtra("type", link);
            } else if (click_type.equalsIgnoreCase("CLIP_PROMOTION")) {
                intent.putExtra("click_type", click_type);
                intent.putExtra("clip_id", Long.parseLong(link));
            } else if (click_type.equalsIgnoreCase("LANGUAGE_PROMOTION")) {
                intent.putExtra("click_type", click_type);
                intent.putExtra("language", link);
            } else {
                // Other types (cart, wallet, referral, ...) need only their click type.
                intent.putExtra("click_type", click_type);
            }
            context.startActivity(intent);
        }
    }


}
