/*
 * Shows the user's wallet balance and up to ten recent wallet transactions. Each onResume checks
 * for a stored session key, closes the screen if there is none, logs a screen view and calls
 * loadWallet, which hides the sections and starts a fresh WalletController load. The balance
 * arrives through onProfile and the transaction list through onEntries, and each callback hides
 * the progress view and shows its own section. buyCredits opens WalletRechargeActivity with
 * request code 1, and a RESULT_OK return reloads the wallet.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.DisplayScale;
import com.ralvotor.app.core.BannerSize;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.views.MyTextView;

import app.account.ProfilePresenter;
import app.account.WalletController;
import app.account.RwHelper;
import app.listener.SettingsListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class WalletActivity extends MyActivity implements SettingsListener {

	private Context context;
	private WalletActivity activity;
	private WalletController walletLoader;
	private CoordinatorLayout coordinatorLayout;
	private CircularProgressView progressView;
	private MyTextView noDataText;
	
	LinearLayout txnLayout;
	LinearLayout txnDetailsLayout;
	RelativeLayout walletInfoLayout;
	RelativeLayout inviteLayout;

	/**
	 * The snackbar stays until it is dismissed; Retry hides the error text, shows the spinner
	 * again and repeats the full load.
	 */
	private void showNoNetworkSnackbar(){
		// if there is no internet connection
		View.OnClickListener clickListener = v -> {
			noDataText.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			loadWallet();
		};

		Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Network", Snackbar.LENGTH_INDEFINITE).setAction("Retry", clickListener);
		snackbar.setActionTextColor(this.getResources().getColor(R.color.colorPrimary));
		snackbar.show();
	}

	private void bindViews() {
		this.coordinatorLayout = findViewById(R.id.coordinatorLayout);
		this.progressView = findViewById(R.id.progress_view);
		this.noDataText = findViewById(R.id.no_data_text);
		this.noDataText.setVisibility(View.GONE);
		this.walletInfoLayout = findViewById(R.id.ll_wallet_info);
		this.txnLayout = findViewById(R.id.ll_wallet_txn);
		this.txnDetailsLayout = findViewById(R.id.ll_wallet_txn_details);
		this.inviteLayout = findViewById(R.id.ll_invite_friends);
	}

	/**
	 * The three sections are hidden first so that stale data is not shown while the new results
	 * come in, and a new controller is made for each load.
	 */
	private void loadWallet() {
		this.walletInfoLayout.setVisibility(View.GONE);
		this.txnLayout.setVisibility(View.GONE);
		this.inviteLayout.setVisibility(View.GONE);
		this.walletLoader = new WalletController(this);
		this.walletLoader.loadWallet();
	}

	/**
	 * Requires a network, logs a recharge-start analytics event with value 0 and opens the
	 * recharge screen for a result.
	 */
	public void buyCredits(final View view) {
		if (!RwHelper.isNetworkAvailable(this.context)) {
			showToastShort("No Network");
			return;
		}

		String eCategory = "wallet_recharge:init";
		String eAction = "clicked";
		String eLabel = "WalletActivity";
		RwHelper.logGaEvent(this.context, eCategory, eAction, eLabel, 0);

		Intent intent = new Intent(activity, WalletRechargeActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * A null balance is handled as a load failure. Otherwise the balance is shown with two
	 * decimals, for example 12.5 gives "12.50 credits", and the invite section is kept hidden.
	 */
	@Override
	public void onProfile(DisplayScale credits) {
		if (this.progressView != null)
			this.progressView.setVisibility(View.GONE);

		if (credits == null) {
			showLoadError();
			return;
		}

		// update no of credits
		MyTextView creditCountText = findViewById(R.id.mtv_credits);
		String label = String.format("%.2f", credits.getScale());
		label += " credits";
		creditCountText.setText(label);
		this.walletInfoLayout.setVisibility(View.VISIBLE);
		this.inviteLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful recharge, reported as RESULT_OK for request code 1, triggers a reload;
		// a cancelled or failed recharge leaves the screen as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadWallet();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet);
		initActivity("Wallet");
		this.context = this;
		this.activity = this;
		bindViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Validate
		String existingKey = LoginPrefs.getUserData(this.context);
		// finish() does not end this method, so return at once to skip the screen view and the
		// wallet load below.
		if (existingKey == null) {
			finish();
			return;
		}

		// Screen View >> Wallet (User Info)
		ApiRequest userInfo = ProfilePresenter.getProfile();
		// The profile's query string is appended only when a profile is available, so a missing
		// profile logs just "Wallet : ".
		String screenName = "Wallet : ";
		if (userInfo != null) {
			screenName += userInfo.getQueryString();
		}
		RwHelper.logScreenView(this.activity, screenName);

		// Running the load from onResume also refreshes the wallet after returning from any other
		// screen.
		loadWallet();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Rows from an earlier load are removed before any new ones are added, so repeated loads do
	 * not stack duplicates.
	 */
	@Override
	public void onEntries(ArrayList<BannerSize> walletTxnList) {
		if (this.progressView != null)
			this.progressView.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.ll_wallet_help)).setVisibility(View.VISIBLE);
		this.txnLayout.setVisibility(View.VISIBLE);
		this.txnDetailsLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null or empty list calls showEmpty, which does nothing, so the transaction section
		// stays visible with no rows.
		if ((walletTxnList == null) || (walletTxnList.size() == 0)) {
			showEmpty();
			return;
		}

		// fill wallet txns
		BannerSize wt;
		LinearLayout txnRow;
		MyTextView txnRef;
		MyTextView txnCredits;
		MyTextView txnDateText;
		MyTextView txnType;

		// At most the first ten transactions are drawn, even when the list holds more.
		for (int i = 0, n = walletTxnList.size(); (i < n) && (i < 10); i++) {
			// The row is inflated against the container for its layout params but not attached
			// here; addView at the end of the loop attaches it.
			txnRow = (LinearLayout) inflater.inflate(R.layout.wallet_txn, this.txnDetailsLayout, false);
			// Rows alternate between two greys by index, with even indexes darker.
			if (i % 2 == 0)
				txnRow.setBackgroundColor(0xFFD8D8D8);
			else
				txnRow.setBackgroundColor(0xFFE6E6E6);
			wt = walletTxnList.get(i);
			// A type of "spent", matched ignoring case, colours the credit amount red; every other
			// type is green.
			if (wt.getAdType().equalsIgnoreCase("spent"))
				((MyTextView) txnRow.findViewById(R.id.mtv_wallet_txn_credits)).setTextColor(0xFFFF0000);
			else
				((MyTextView) txnRow.findViewById(R.id.mtv_wallet_txn_credits)).setTextColor(0xFF088A08);

			txnRef = txnRow.findViewById(R.id.mtv_wallet_txn_ref);
			txnRef.setText(wt.getUnitId());

			txnCredits = txnRow.findViewById(R.id.mtv_wallet_txn_credits);
			String credits = String.format("%.2f", wt.getRatio());
			txnCredits.setText(credits);

			CharSequence dateText = RwHelper.getRelativeTimeFromUtc(wt.getLabel());
			txnDateText = txnRow.findViewById(R.id.mtv_wallet_txn_date);
			txnDateText.setText(dateText);

			txnType = txnRow.findViewById(R.id.mtv_wallet_txn_type);
			// Locale.US keeps lower-casing the same whatever the device language is.
			txnType.setText(wt.getAdType().toLowerCase(Locale.US));

			this.txnDetailsLayout.addView(txnRow);
		}
	}

	public void showEmpty() {
	}

	/**
	 * The error text is always shown; the retry snackbar is added only when the device is offline.
	 */
	public void showLoadError() {
		if (this.progressView != null)
			this.progressView.setVisibility(View.GONE);
		if (!RwHelper.isNetworkAvailable(this.context)) {
			showNoNetworkSnackbar();
		}
		noDataText.setVisibility(View.VISIBLE);
		noDataText.setText("Unable to load wallet data");
	}

	@Override
	public void onSettings(JSONObject result) {
	}

	@Override
	public void onToggle(boolean enabled) {
	}
}
