/*
 * Lets a logged-in user invite friends by email, either typed into a dialog or listed from the
 * phone's contacts. onResume reads the session key from LoginPrefs; whether it is present switches
 * the screen between login and invite modes and decides whether ReferralService starts. Typed
 * addresses go to sendInvite, which posts through ApiClient with this activity as the callback,
 * and onResponse turns the reply into a toast. Contact import asks for READ_CONTACTS at runtime on
 * Marshmallow and later. It then runs ContactLoader, an AsyncTask that collects unique email
 * contacts off the main thread and shows them in a list dialog.
 */
package com.ralvotor.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.viewerlib.utility.Logger;
import com.ralvotor.app.R;
import com.ralvotor.app.core.ApiClient;
import com.ralvotor.app.core.KeyValue;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ReferralService;
import com.ralvotor.app.core.ResponseCallback;

import app.account.RwHelper;
import app.adapter.InviteFriendsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class InviteFriendsActivity extends MyActivity implements View.OnClickListener, ResponseCallback
{

    private Context context;
    private InviteFriendsActivity activity;
    private Cursor cursor;
    private InviteFriendsAdapter contactAdapter;
    private Button addressButton, emailButton, inviteButton;
    /**
     * Refreshed on every onResume. Null means not logged in, which importFriendList and
     * onCancelled check.
     */
    private String sessionKey;
    private ProgressDialog progressDialog;
    ListView contactList;
    /**
     * Email-entry dialog. onResponse dismisses it after any non-null invite reply.
     */
    private Dialog inviteDialog;
    /**
     * Kept so onDestroy can cancel it while it is still running.
     */
    private ContactLoader contactLoader;
    /**
     * Replaced on each ContactLoader run. Each KeyValue holds the display name as key and the
     * email address as value.
     */
    private ArrayList<KeyValue> contacts;
    ArrayList<String> contactNames = new ArrayList<String>();
    String[] contactNameArray;
    Map<String, Integer> sectionIndex;

    private void init() {
        addressButton = (Button) findViewById(R.id.btn_invitefriends_address);
        emailButton = (Button) findViewById(R.id.btn_invitefriends_email);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Logs an event tagged with type, then posts session_key, email and platform. The tag string
     * passed here is what onResponse matches, so the two must change together. v is stored as
     * inviteButton for onCancelled.
     */
    public void sendInvite(String emailAddress, View v, String type) {
        String eventName = "invite : " + type;
        RwHelper.logGaEvent(context, eventName, "click", "InviteFriendActivity", 0);
        String resource = "https://api.newsapp.example/v1/user/invite/send/";
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("session_key", sessionKey);
            params.put("email", emailAddress);
            params.put("platform", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        inviteButton = (Button) v;
        ApiClient apiClient = new ApiClient(context, this);
        apiClient.postRequest(resource, "send.invite.volley.tag", params);
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        // Replies with any other tag are ignored.
        if (tag.equalsIgnoreCase("send.invite.volley.tag")) {
            String message = "Please try later";
            if (null == response) {
                showToastShort(message);
                return;
            }
            // The message starts as the fallback and changes only when "status" is present. true
            // gives the success text, and false with an error object maps its code. For example
            // {"status":false,"error":{"code":1301}} yields "Already a member". A false status
            // without an error object keeps "Please try later".
            try {
                boolean success = false;
                if (response.has("status")) {
                    success = response.getBoolean("status");

                    if (success)
                        message = "invitation has been sent";
                    else {
                        if (response.has("error")) {
                            JSONObject error = response.getJSONObject("error");
                            if (error.has("code")) {
                                int code = error.getInt("code");
                                message = errorMessageFor(code);
                            } else
                                message = "Already invited";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            showToastShort(message);
            if (inviteDialog != null) {
                if (inviteDialog.isShowing()) inviteDialog.dismiss();
            }
        }
    }

    /**
     * Only 1301 has its own text; every other code yields "Already invited".
     */
    private String errorMessageFor(int code) {
        String message = "Already invited";
        switch (code) {
            case 1301:
                message = "Already a member";
                break;
            default:
        }
        return message;
    }

    @Override
    public void onError(com.android.volley.VolleyError apiError, String tag) {

    }

    /**
     * A user without a session key is sent to LoginActivity. On API 23+ without READ_CONTACTS, the
     * permission is requested with code 101, which onRequestPermissionsResult matches. Otherwise
     * contacts load at once.
     */
    public void importFriendList(View v) {
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
            return;
        }
        RwHelper.logGaEvent(context, "invitefromcontactpopup", "click", "InviteFriendActivity", 0);
        if (sessionKey == null) {
            if (!RwHelper.isNetworkAvailable(activity)) {
                showToastShort("No Network");
                return;
            }
            showToastShort("Please login");
            startActivity(new Intent(InviteFriendsActivity.this, LoginActivity.class));
            return;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int permissionGiven = checkSelfPermission(android.Manifest.permission.READ_CONTACTS);
                if (permissionGiven != PackageManager.PERMISSION_GRANTED) {
                    // ask for permissions
                    requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                            101);
                } else {
                    // we have permission, just load the contacts
                    contactLoader = new ContactLoader();
                    contactLoader.execute();
                }
            } else {
                // pre-Marshmallow, just load the contacts
                contactLoader = new ContactLoader();
                contactLoader.execute();
            }
        }

    }

    public void inviteViaEmail(View v) {
        if (!RwHelper.isNetworkAvailable(context)) {
            showToastShort("No Network");
            return;
        }
        RwHelper.logGaEvent(context, "invitebyemailpopup", "click", "InviteFriendActivity", 0);
        // A fresh dialog is built on every call and replaces the inviteDialog reference.
        inviteDialog = new Dialog(context);
        inviteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inviteDialog.setTitle("Enter email to invite");
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View scanHistoryLayout = inflater.inflate(R.layout.invite_friend_email, null);
        inviteDialog.setContentView(scanHistoryLayout);
        final EditText emailInput = (EditText) inviteDialog.findViewById(R.id.et_friend_email);
        Button btnByEmail = (Button) inviteDialog.findViewById(R.id.btn_invite_by_email);
        btnByEmail.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                String emailAddress = emailInput.getText().toString();
                // Patterns.EMAIL_ADDRESS must match the whole untrimmed input, so leading or
                // trailing spaces fail validation.
                if (emailAddress == null || !Patterns.EMAIL_ADDRESS
                        .matcher(emailAddress).matches())
                    showToastShort("Please enter valid email id");
                else {
                    ((InviteFriendsActivity) context)
                            .sendInvite(emailAddress, v, "byemail");
                }
            }
        });
        inviteDialog.show();
    }

    /**
     * ResponseCallback hook. After the network and session checks, it relabels the button last
     * passed to sendInvite.
     */
    @Override
    public void onCancelled() {
        if (!RwHelper.isNetworkAvailable(activity)) {
            showToastShort("No Network");
            return;
        }
        if (sessionKey == null) {
            showToastShort("not logged in");
            return;
        }
        inviteButton.setText("inviting...");
    }

    @Override
    public void onClick(View view) {
        // Treats the clicked view's text as a section label and scrolls contactList to the
        // position stored for it in sectionIndex.
        TextView tView = (TextView) view;
        Logger.debug("com.ralvotor.app.v3.activity.InviteFriendsActivity", "selected index>>>"
                + tView.getText());
        contactList.setSelection(sectionIndex.get(tView.getText()));
        Logger.debug("com.ralvotor.app.v3.activity.InviteFriendsActivity", "after scrolling>>>");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        setContentView(R.layout.invite_friends);

        initActivity("Refer & get free credits");
        RwHelper.logScreenView(activity, "invitefriends");
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background query. A cancelled AsyncTask skips
        // onPostExecute, so no contacts dialog opens on a destroyed activity.
        if (contactLoader != null && contactLoader.getStatus() == AsyncTask.Status.RUNNING) {
            contactLoader.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the import spinner when leaving the screen so it is not left attached to a
        // paused window.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            // Only the first result is checked because READ_CONTACTS is the only permission
            // requested with code 101.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // we have permission, go for contact loading
                contactLoader = new ContactLoader();
                contactLoader.execute();
            } else {
                // user don't want to allow permissions
                Toast.makeText(this, "Please grant permission to load phone contacts", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so logging in through LoginActivity and coming back
        // switches the buttons to invite mode.
        sessionKey = LoginPrefs.getUserData(context);
        if (null != sessionKey) {
            Intent intent = new Intent(activity, ReferralService.class);
            intent.putExtra("user_token", sessionKey);
            startService(intent);
        }
        if (sessionKey == null) {
            addressButton.setText("Login to invite");
            emailButton.setVisibility(View.GONE);
        } else {
            addressButton.setText("Invite contacts from phone");
            emailButton.setVisibility(View.VISIBLE);
        }
    }

    // Loads the phone's e-mail contacts, one entry per address, and shows them in a dialog
    private class ContactLoader extends AsyncTask<String, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(final String... args) {

            Logger.debug("com.ralvotor.app.activity.InviteFriendsActivity.Async_loadAddressBook",
                    "doInBackground");
            // Both lists are rebuilt from scratch, so running the import again does not append to
            // earlier results.
            contacts = new ArrayList<KeyValue>();
            contactNames = new ArrayList<String>();
            ContentResolver cr = context.getContentResolver();

            String[] projection = {
                    ContactsContract.CommonDataKinds.Email._ID,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
            };
            // The selection drops rows with an empty address. The CASE expression sorts display
            // names without "@" ahead of those that contain one.
            cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.ADDRESS + " NOT LIKE ''", null, "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + Phone.DISPLAY_NAME + ", " + Phone.NUMBER + " COLLATE NOCASE");

            HashSet<String> emlRecsHS = new HashSet<String>();
            if (cursor != null) {

                Logger.debug(
                        "com.ralvotor.app.activity.InviteFriendsActivity.Async_loadAddressBook",
                        "cursoe size>>" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    String name, email;
                    do {
                        // Indexes 1 and 3 follow the projection order: DISPLAY_NAME and ADDRESS.
                        name = cursor.getString(1);
                        email = cursor.getString(3);
                        if (emlRecsHS.add(email.toLowerCase())) {

                            KeyValue keyVal = new KeyValue();
                            keyVal.setValue(email);
                            keyVal.setKey(name);
                            contacts.add(keyVal);
                            contactNames.add(name);
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Both lists are re-sorted case-insensitively by name, so the query's ordering only
            // decides which duplicate address survives.
            Collections.sort(contacts, new ContactNameComparator());
            Collections.sort(contactNames, String.CASE_INSENSITIVE_ORDER);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean succeeded) {

            Logger.debug("com.ralvotor.app.activity.InviteFriendsActivity.Async_loadAddressBook",
                    "post execute>>>>>>>>");
            showContactsDialog();
        }

        @Override
        protected void onPreExecute() {

            Logger.debug("com.ralvotor.app.activity.InviteFriendsActivity.Async_loadAddressBook",
                    "onPreExecute:: showing progressdialog");
            progressDialog.setMessage("Importing...");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate();

        }

        private void showContactsDialog() {
            Logger.debug(
                    "com.ralvotor.app.activity.InviteFriendsActivity.Async_loadAddressBook",
                    "list size>>"
                            + contacts.size());
            // When no contacts were found, it returns before building the dialog.
            if (null == contacts || contacts.size() <= 0) return;

            Dialog dialog = new Dialog(InviteFriendsActivity.this);
            dialog.setTitle("Your Contacts");
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View scanHistoryLayout = inflater.inflate(R.layout.friend_list,
                    null);
            contactList = (ListView) scanHistoryLayout
                    .findViewById(R.id.lv_friends_list);

            contactAdapter = new InviteFriendsAdapter(activity,
                    contacts);
            contactList.setAdapter(contactAdapter);
            contactNameArray = (String[]) contactNames.toArray(new String[contactNames.size()]);
            // Removes the import spinner just before the contacts dialog appears.
            if (progressDialog != null) if (progressDialog.isShowing())
                progressDialog.dismiss();
            dialog.setContentView(scanHistoryLayout);
            dialog.show();
        }
    }

    /**
     * Raw Comparator that casts both sides to KeyValue and compares their keys, the display names,
     * ignoring case. For "bob" against "Alice" it returns a positive value, so Alice sorts first.
     */
    public class ContactNameComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            KeyValue first = (KeyValue) lhs;
            KeyValue second = (KeyValue) rhs;
            return first.getKey().compareToIgnoreCase(second.getKey());
        }
    }

}
