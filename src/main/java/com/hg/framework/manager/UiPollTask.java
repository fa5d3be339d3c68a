/*
 * Removes the backend's pending retryRunnable from its handler and resets retryScheduled, leaving
 * requestInFlight untouched.
 */
package com.hg.framework.manager;

/**
 * Cancels a scheduled retry.
 */
class UiPollTask implements Runnable {
	private final AbstractInterstitialBackend backend;

	UiPollTask(AbstractInterstitialBackend backend) {
		this.backend = backend;
	}

	@Override
	public void run() {
		backend.handler.removeCallbacks(backend.retryRunnable);
		backend.retryScheduled = false;
	}
}
