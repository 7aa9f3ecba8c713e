/*
 * A plain AdMob banner with the same chain fallback as the Ad Manager variant. attachContainer
 * fetches the mediation units for this view's unit id from AdConfigRegistry. loadAd then fills the
 * container with a child view per unit, moving to the next unit on each failure. Only the child's
 * load and open events, and a final failure, reach this view's listener.
 */
package app.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;

public class FallbackAdView extends BaseAdView {
	private Context context;
	private View adContainer;
	private ArrayList<String> adUnitIds = new ArrayList<>();

	public FallbackAdView(Context context) {
		super(context, 0);
		this.context = context;
		Preconditions.checkNotNull(context, "Context cannot be null");
	}

	/**
	 * Overriding loadAd lets the child views, which have no container, take the else branch to the
	 * SDK load, ending the chain there.
	 */
	@Override
	public void loadAd(AdRequest request) {
		if (adContainer != null && adUnitIds.size() != 0) {
			loadAdForUnit(adUnitIds.get(0));
		} else {
			super.loadAd(request);
		}
	}

	private void loadAdForUnit(String unitId) {
		// Children copy this size and get an empty request, not the caller's.
		AdSize adSize = super.getAdSize();
		FallbackAdView adView = new FallbackAdView(context);
		if (adContainer instanceof LinearLayout) {
			((LinearLayout) adContainer).removeAllViews();
			((LinearLayout) adContainer).addView(adView);
		}
		if (adContainer instanceof RelativeLayout) {
			((RelativeLayout) adContainer).removeAllViews();
			((RelativeLayout) adContainer).addView(adView);
		}
		if (adContainer instanceof ConstraintLayout) {
			((ConstraintLayout) adContainer).removeAllViews();
			((ConstraintLayout) adContainer).addView(adView);
		}
		if (adContainer instanceof CardView) {
			((CardView) adContainer).removeAllViews();
			((CardView) adContainer).addView(adView);
		}
		AdRequest request
				= new AdRequest.Builder().build();
		adView.setAdSize(adSize);
		adView.setAdUnitId(unitId);
		adView.loadAd(request);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				// Cleared first so the failed child sends nothing more while its successor loads.
				adView.setAdListener(null);
				Log.d("TAG", "onAdFailedToLoad: " + unitId);
				// Fall back to the next ad unit after the one that failed
				boolean advanced = false;
				for (int i = 0; i < adUnitIds.size(); i++) {
					if (adUnitIds.get(i).equalsIgnoreCase(unitId)) {
						if ((i + 1) < adUnitIds.size()) {
							advanced = true;
							// The next child is placed in the container before the failed one is
							// destroyed; e.g. chain [A, B] failing on A loads B, while failing on
							// B passes the error to this view's listener.
							loadAdForUnit(adUnitIds.get(i + 1));
							adView.destroy();
						}
					}
				}
				AdListener listener = FallbackAdView.this.getAdListener();
				if (!advanced && listener != null) {
					listener.onAdFailedToLoad(loadAdError);
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				AdListener listener = FallbackAdView.this.getAdListener();
				if (listener != null) {
					listener.onAdLoaded();
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				AdListener listener = FallbackAdView.this.getAdListener();
				if (listener != null) {
					listener.onAdOpened();
				}
			}

		});
	}

	/**
	 * Call after setAdUnitId and after the registry has listings; an unknown id keeps the current
	 * chain.
	 */
	public void attachContainer(View adContainer) {
		this.adContainer = adContainer;
		String adUnitId = super.getAdUnitId();
		AdConfigRegistry adRegistry = AdConfigRegistry.getInstance(context);
		if (adRegistry.getUnitIndexMap().containsKey(adUnitId)) {
			adUnitIds = adRegistry.getConfigs().get(adRegistry.getUnitIndexMap().get(adUnitId))
					.getMediationsAdunits();
		}
	}
}
