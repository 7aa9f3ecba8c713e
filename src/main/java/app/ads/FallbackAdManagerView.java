/*
 * An Ad Manager banner that, once bound to a container, serves its slot through a chain of ad unit
 * ids instead of its own id. attachContainer looks up the view's unit id in AdConfigRegistry and
 * takes that listing's mediation units. loadAdWithRequest then puts a fresh child view for the
 * first unit into the container, and each failed child is destroyed and replaced by one for the
 * next unit. The child's load, open, click, close and impression events, and a failure with no
 * unit left to try, go to the listener set on this view.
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

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;

public class FallbackAdManagerView extends BaseAdView {
	private Context context;
	private View adContainer;
	/**
	 * Stays empty until attachContainer finds a listing, so until then loads use this view's own
	 * unit.
	 */
	private ArrayList<String> adUnitIds = new ArrayList<>();
	private AdSize[] adSizes;
	private boolean manualImpressionsEnabled;
	private final VideoController videoController = new VideoController();
	private VideoOptions videoOptions;
	private com.google.android.gms.ads.admanager.AppEventListener appEventListener;

	public FallbackAdManagerView(Context context) {
		super(context, 0);
		this.context = context;
		Preconditions.checkNotNull(context, "Context cannot be null");
	}

	public void loadAdWithRequest(com.google.android.gms.ads.admanager.AdManagerAdRequest request) {
		// Without a container or a chain, this view loads its own unit with the caller's request.
		if (adContainer != null && adUnitIds.size() != 0) {
			loadAdForUnit(adUnitIds.get(0));
		} else {
			super.loadAd(request);
		}
	}

	private void loadAdForUnit(String unitId) {
		// Each child copies this view's size, so setAdSize or setAdSizes must come first.
		AdSize adSize = super.getAdSize();
		// The child has no container and an empty chain, so its own loadAdWithRequest goes
		// straight to super.loadAd and does not recurse.
		FallbackAdManagerView adView = new FallbackAdManagerView(context);
		// Each matching branch empties the container before adding the child, so the previous
		// child leaves it; a container of any other type never shows the child, though the child
		// still loads.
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
		// The caller's request is not passed on; every unit in the chain gets an empty request.
		com.google.android.gms.ads.admanager.AdManagerAdRequest request
				= new com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder().build();
		adView.setAdSize(adSize);
		adView.setAdUnitId(unitId);
		adView.loadAdWithRequest(request);
		adView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				// Detaching the listener keeps this failed child from reporting anything further.
				adView.setAdListener(null);
				Log.d("TAG", "onAdFailedToLoad: " + unitId);
				boolean triedNext = false;
				// Fall back to the next ad unit after the one that failed
				for (int i = 0; i < adUnitIds.size(); i++) {
					if (adUnitIds.get(i).equalsIgnoreCase(unitId)) {
						if ((i + 1) < adUnitIds.size()) {
							triedNext = true;
							adView.destroy();
							loadAdForUnit(adUnitIds.get(i + 1));
						}
					}
				}
				com.google.android.gms.ads.AdListener listener = FallbackAdManagerView.this.getAdListener();
				if (!triedNext && listener != null) {
					listener.onAdFailedToLoad(loadAdError);
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				com.google.android.gms.ads.AdListener listener = FallbackAdManagerView.this.getAdListener();
				if (listener != null) {
					listener.onAdLoaded();
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				com.google.android.gms.ads.AdListener listener = FallbackAdManagerView.this.getAdListener();
				if (listener != null) {
					listener.onAdOpened();
				}
			}

			@Override
			public void onAdClicked() {
				com.google.android.gms.ads.AdListener listener = FallbackAdManagerView.this.getAdListener();
				if (listener != null) {
					listener.onAdClicked();
				}
			}

			@Override
			public void onAdClosed() {
				com.google.android.gms.ads.AdListener listener = FallbackAdManagerView.this.getAdListener();
				if (listener != null) {
					listener.onAdClosed();
				}
			}

			@Override
			public void onAdImpression() {
				com.google.android.gms.ads.AdListener listener = FallbackAdManagerView.this.getAdListener();
				if (listener != null) {
					listener.onAdImpression();
				}
			}

		});
	}

	/**
	 * Must follow setAdUnitId, since the lookup uses this view's own unit id; an id missing from
	 * the registry leaves the chain as it was.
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

	public AdSize[] getAdSizes() {
		return this.adSizes;
	}

	/**
	 * The first size becomes the view's ad size, which children copy; null or empty input throws.
	 */
	public void setAdSizes(AdSize... adSizes) {
		if (adSizes != null && adSizes.length > 0) {
			this.adSizes = adSizes;
			super.setAdSize(adSizes[0]);
		} else {
			throw new IllegalArgumentException(
					"The supported ad sizes must contain at least one valid ad size.");
		}
	}

	public void setManualImpressionsEnabled(boolean manualImpressionsEnabled) {
		this.manualImpressionsEnabled = manualImpressionsEnabled;
	}

	public VideoController getVideoController() {
		return this.videoController;
	}

	public VideoOptions getVideoOptions() {
		return this.videoOptions;
	}

	public void setVideoOptions(VideoOptions videoOptions) {
		this.videoOptions = videoOptions;
	}

	public com.google.android.gms.ads.admanager.AppEventListener getAppEventListener() {
		return this.appEventListener;
	}

	public void setAppEventListener(com.google.android.gms.ads.admanager.AppEventListener appEventListener) {
		this.appEventListener = appEventListener;
	}
}
