/*
 * Base for interstitial ad backends: subclasses supply requestStatus(), displayAd(), canShow() and
 * optionally getRewardAmount(), while this class tracks readiness and request state and reports
 * results through InterstitialManager. requestInterstitial() asks the subclass for a status and,
 * for a pending load, starts a delayed retryRunnable on the Handler made in init(), so init() must
 * run first. A subclass calls onAdAvailable() once its ad has loaded, which turns the in-flight
 * request into a ready ad and fires the received event.
 */
package com.hg.framework.manager;

import android.os.Handler;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

public abstract class AbstractInterstitialBackend implements InterstitialBackend {

	protected boolean debugLogs;
	protected boolean hasInterstitial;
	protected String placement;
	protected String logTag;
	protected float retryDelaySeconds;
	Handler handler;

	protected boolean requestInFlight;
	boolean retryScheduled = false;

	Runnable retryRunnable = new RetryRequestTask(this);
	private Runnable pendingUiTask = new UiPollTask(this);

	public AbstractInterstitialBackend(String placement,
			HashMap<String, String> configuration) {
		this.placement = placement;
		logTag = "";
		debugLogs = false;
		hasInterstitial = false;
		retryDelaySeconds = 20.0f;
		requestInFlight = false;
		retryScheduled = false;
	}

	private void notifyReceived() {
		int rewardAmount = getRewardAmount();
		// A reward of 0 means a plain interstitial; any other value makes it rewarded, with
		// negatives clamped, so -5 is reported as a rewarded ad worth 0.
		if (rewardAmount == 0) {
			InterstitialManager.fireOnInterstitialReceived(placement);
		} else {
			int amount = rewardAmount < 0 ? 0 : rewardAmount;

			InterstitialManager.fireOnRewardedInterstitialReceived(placement,
					amount);
		}
	}

	protected abstract InterstitialManager.InterstitialRequestStatus requestStatus();

	protected abstract boolean displayAd();

	protected int getRewardAmount() {
		return 0;
	}

	protected abstract boolean canShow();

	@Override
	public void dispose() {

	}

	/**
	 * Only the request that is in flight is turned into a ready ad; a call with no request pending
	 * leaves hasInterstitial unchanged.
	 */
	protected void onAdAvailable() {
		if (retryScheduled) {
			FrameworkWrapper.getActivity().runOnUiThread(pendingUiTask);
		}

		if (requestInFlight) {
			requestInFlight = false;
			hasInterstitial = true;

			notifyReceived();
		}
	}

	@Override
	public void init() {
		// The Handler binds to the calling thread's Looper, which is where the retry runnable
		// later runs.
		this.handler = new Handler();
	}

	@Override
	public boolean isInterstitialReady() {
		if (debugLogs) {
			FrameworkWrapper.logDebug(logTag + "(" + placement
					+ "): isInterstitialReady()\n" + "    Has Interstitial: "
					+ (hasInterstitial ? "Yes" : "No") + "\n" + "    Thread: "
					+ FrameworkWrapper.getThreadInfo());
		}
		return hasInterstitial && canShow();
	}

	@Override
	public void requestInterstitial() {
		if (debugLogs) {
			FrameworkWrapper.logDebug(logTag + "(" + placement
					+ "): requestInterstitial()\n" + "    Thread: "
					+ FrameworkWrapper.getThreadInfo());
		}

		if (!requestInFlight) {
			if (retryScheduled) {
				pendingUiTask.run();
			}

			// An ad that is already loaded and showable is announced again without starting a new
			// request.
			if (hasInterstitial && canShow()) { // make sure we can show ads
				notifyReceived();
			} else {
				hasInterstitial = false;
				requestInFlight = true;

				InterstitialManager.InterstitialRequestStatus status = requestStatus();

				switch (status) {
				case INTERSTITIAL_FAILED:
					requestInFlight = false;
					InterstitialManager.fireOnFailedToReceiveInterstitial(
							placement,
							InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
					break;
				case INTERSTITIAL_AVAILABLE:
					onAdAvailable();
					break;
				// requestInFlight is checked again because requestStatus() may already have called
				// onAdAvailable(), which clears it; with the default 20 s the retry fires after
				// 20000 ms.
				case INTERSTITIAL_REQUESTED:
					// Starting the retry clock if needed
					if (requestInFlight) {
						handler.postDelayed(retryRunnable,
								(long) (retryDelaySeconds * 1000.0f));
						retryScheduled = true;
					}
				default:
					break;
				}
			}
		}
	}

	@Override
	public void showInterstitial() {
		if (debugLogs) {
			FrameworkWrapper.logDebug(logTag + "(" + placement
					+ "): showInterstitial()\n" + "    Thread: "
					+ FrameworkWrapper.getThreadInfo());
		}

		// The ready flag is cleared before displayAd(), so a second show without a new request
		// goes to the dismissed branch.
		if (hasInterstitial && canShow()) {
			hasInterstitial = false;

			displayAd();
		} else {
			// A show with nothing ready still fires a dismissed event, so the caller always gets a
			// closing callback.
			InterstitialManager.fireOnInterstitialDismissed(placement);
		}
	}
}
