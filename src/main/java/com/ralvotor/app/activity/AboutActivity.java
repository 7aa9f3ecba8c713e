package com.ralvotor.app.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import app.account.RwHelper;
import com.ralvotor.app.R;

import java.util.Calendar;

public class AboutActivity extends MyActivity  {
    private TextView contentView;
    private AboutActivity activity;
    private Context context;
    private String versionName = "";
    TextView yearView;
    private void setupDrawer() {

        contentView = (TextView)findViewById(R.id.tvcontent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        super.initActivity("Bookshelf");

        yearView = (TextView) findViewById(R.id.tv_year);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        yearView.setText("© " + String.valueOf(year) + " "+ getString(R.string.production));
        context = this;

        activity = this;

        setupDrawer();

        RwHelper.logScreenView(context, "About");

        // If the package lookup throws, versionName stays empty and the error message goes to
        // RwHelper.stubNotice.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            RwHelper.stubNotice(context, e.getMessage());
        }

        // setupDrawer must run first to assign contentView. The layout text T and version V
        // combine as "T- V".
        contentView.setText(contentView.getText() + "- " + versionName);


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The cart item is hidden only if the parent's menu contains one.
        if(menu.findItem(R.id.action_cart) != null)
            menu.findItem(R.id.action_cart).setVisible(false);
        return  true;
    }
}
