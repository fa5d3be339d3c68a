/*
 * Polls a currency server through SponsorPayPublisher.requestNewCoins, one registered listener at
 * a time, with each request using that listener's credentials. Only one request is in flight at a
 * time. Its callback hands the result to the current listener and then immediately asks for the
 * next listener. After the last listener, it wraps to the first and schedules the next round with
 * a growing delay. The Handler is created on the UI thread, and the first poll of a cycle starts
 * one second after it is requested.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.os.Handler;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SponsorpayCurrencyUpdate implements SPCurrencyServerListener {

	private static SponsorpayCurrencyUpdate instance;

	private ArrayList<SponsorpayCurrencyUpdateListener> currencyListeners = new ArrayList<SponsorpayCurrencyUpdateListener>();
	private Handler currencyHandler = null;
	private SponsorpayCurrencyUpdateListener currentCurrencyListener = null;
	/**
	 * This is the wait in seconds before the next round. It is reset to 0 on each restart and
	 * advanced by updateTimer after every full round.
	 */
	private int currencyTimer = 0;
	private Runnable currencyRunner = new Runnable() {
		public void run() {
			Activity activity = Cocos2dxActivity.getInstance();
			if (currentCurrencyListener != null) {
				String credentials = currentCurrencyListener.getCredentials();
				
				SponsorPayPublisher.requestNewCoins(credentials, 
						activity.getApplicationContext(), SponsorpayCurrencyUpdate.this, null, null, null);
			}
		}
	};

	public static SponsorpayCurrencyUpdate sharedInstance() {
		if (instance == null) {
			instance = new SponsorpayCurrencyUpdate();
		}
		return instance;
	}
	
	/**
	 * A duplicate registration is ignored. Polling restarts only when the list holds exactly one
	 * listener afterward, which includes re-registering that single listener. Later listeners
	 * simply join the running cycle.
	 */
	public void registerCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener) {
		if (!currencyListeners.contains(listener)) {
			currencyListeners.add(listener);
		}

		if (currencyListeners.size() == 1) {
			requestCurrencyUpdate();
		}
	}
	
	public void unregisterCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener) {
		currencyListeners.remove(listener);

		// Removing the last listener cancels any pending poll. A request already in flight still
		// calls back, and the isEmpty branch handles that.
		if (currencyListeners.size() == 0 && currencyHandler != null) {
			currencyHandler.removeCallbacks(currencyRunner);
		}
	}
	
	public void requestCurrencyUpdate() {
		// Each restart begins with the first registered listener.
		currentCurrencyListener = currencyListeners.get(0);
		final Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (currencyHandler == null) {
					currencyHandler = new Handler();
				}
				
				currencyHandler.removeCallbacks(currencyRunner);
				currencyTimer = 0;
				currencyHandler.postDelayed(currencyRunner, 1000);
			}
		});
	}
	
	/**
	 * The delay steps 0 to 30, 60, 120, then 300 seconds, and every other value, 300 included,
	 * maps to 300. So the fifth round onward waits five minutes.
	 */
	private int updateTimer(int timer) {
		int newTimer;
		switch (timer) {
		case 0:
			newTimer = 30;
			break;
		case 30:
			newTimer = 60;
			break;
		case 60:
			newTimer = 120;
			break;
		default:
			newTimer = 300;
			break;
		}
		return newTimer;
	}

	@Override
	public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
		// The index is -1 when the current listener was unregistered while its request was
		// pending; it then gets no result. Because index + 1 is 0, the cycle moves on to the first
		// remaining listener.
		int index = currencyListeners.indexOf(currentCurrencyListener);
		if (index >= 0) {
			currentCurrencyListener.onSPCurrencyDeltaReceived(response);
		}

		if (index + 1 < currencyListeners.size()) {
			currentCurrencyListener = currencyListeners.get(index + 1);
			// The runnable is called directly rather than posted, so the next listener's request
			// goes out right away, on the thread that delivered this callback.
			currencyRunner.run();
		} else if (currencyListeners.isEmpty()) {
			// all listeners were unregistered while the request was pending
			currentCurrencyListener = null;
		} else {
			currentCurrencyListener = currencyListeners.get(0);
			currencyTimer = updateTimer(currencyTimer);
			// A poll that a restarted cycle posted meanwhile is replaced, so only one cycle runs.
			currencyHandler.removeCallbacks(currencyRunner);
			// The timer is kept in seconds, so it is scaled to milliseconds here.
			currencyHandler.postDelayed(currencyRunner, currencyTimer * 1000);
		}

	}

	@Override
	public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
		// An error advances the cycle and the backoff exactly as a successful delta does.
		int index = currencyListeners.indexOf(currentCurrencyListener);
		if (index >= 0) {
			currentCurrencyListener.onSPCurrencyServerError(response);			
		}
		
		if (index + 1 < currencyListeners.size()) {
			currentCurrencyListener = currencyListeners.get(index + 1);
			currencyRunner.run();
		} else if (currencyListeners.isEmpty()) {
			// all listeners were unregistered while the request was pending
			currentCurrencyListener = null;
		} else {
			currentCurrencyListener = currencyListeners.get(0);
			currencyTimer = updateTimer(currencyTimer);
			currencyHandler.removeCallbacks(currencyRunner);
			currencyHandler.postDelayed(currencyRunner, currencyTimer * 1000);
		}
	}

}
