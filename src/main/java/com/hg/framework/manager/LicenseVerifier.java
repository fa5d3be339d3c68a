/*
 * Runnable that triggers verifyLicense on its license verification backend when run.
 */
package com.hg.framework.manager;

class LicenseVerifier implements Runnable
{
	private final LicenseVerificationBackend backend;

	LicenseVerifier(LicenseVerificationBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.verifyLicense();
	}
}
