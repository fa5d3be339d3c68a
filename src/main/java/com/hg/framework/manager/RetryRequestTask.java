package com.hg.framework.manager;

/**
 * The retry clock: when it fires while the request is still in flight, the backend asks again.
 */
class RetryRequestTask implements Runnable {
	private final AbstractInterstitialBackend backend;

	RetryRequestTask(AbstractInterstitialBackend backend) {
		this.backend = backend;
	}

	@Override
	public void run() {
		backend.retryScheduled = false;
		if (backend.requestInFlight) {
			backend.requestInFlight = false;
			backend.requestInterstitial();
		}
	}
}
