/*
 * Runnable that calls dispose on the license verification backend it holds.
 */
package com.hg.framework.manager;

class LicenseDisposer implements Runnable
{
	private final LicenseVerificationBackend backend;

	LicenseDisposer(LicenseVerificationBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
