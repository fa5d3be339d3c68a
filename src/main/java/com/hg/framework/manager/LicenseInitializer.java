/*
 * Runnable that calls init on its license verification backend, skipping it when that backend is
 * null.
 */
package com.hg.framework.manager;

class LicenseInitializer implements Runnable
{
	private final LicenseVerificationBackend backend;

	LicenseInitializer(LicenseVerificationBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		if (backend != null)
			backend.init();
	}
}
