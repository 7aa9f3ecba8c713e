/*
 * Server-down screen that lets the user ask once to be notified. notify stores a true flag under a
 * fixed key in the "dvPref" PreferenceStore and swaps the button for a thank-you message.
 * restoreNotifyState reads that flag from onCreate, after the layout is set, so a returning user
 * sees the message instead of the button.
 */
package com.ralvotor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.ralvotor.app.R;
import com.ralvotor.app.utility.PreferenceStore;
import com.ralvotor.app.views.MyTextView;

import app.account.RwHelper;

public class HandleServerDownActivity extends Activity {

    private Context context;
    private HandleServerDownActivity activity;
    private MyTextView messageView;
    private Button notifyButton;

    /**
     * Also binds the views, so notify relies on onCreate having run this first.
     */
    private void restoreNotifyState() {
        messageView = (MyTextView) findViewById(R.id.tvMsg);
        notifyButton = (Button) findViewById(R.id.btnNotify);

        PreferenceStore dvPref = new PreferenceStore(context, "dvPref");
        // Only notify writes this flag, always as true, and this class never clears it.
        if (dvPref.getBoolean("com.ralvotor.app.server.down")) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("We will notify you when we are up again");
            notifyButton.setVisibility(View.GONE);
        }
    }

    public void notify(View view) {
        PreferenceStore dvPref = new PreferenceStore(context, "dvPref");
        dvPref.putBoolean("com.ralvotor.app.server.down", true);
        notifyButton.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("Thanks.We will notify you when we are up again");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_down);
        context = this;
        activity = this;

        restoreNotifyState();
        RwHelper.logScreenView(context, "Server Down");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the cart action only if the menu contains one. Returning true keeps the menu
        // displayed.
        if (null != menu.findItem(R.id.action_cart))
            menu.findItem(R.id.action_cart).setVisible(false);
        return true;
    }
}
