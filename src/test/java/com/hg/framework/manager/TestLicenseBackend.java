package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

/**
 * A small licence verification backend for tests and scripts: it logs each call; like a licence
 * server that can't be reached, it never reports the licence verified.
 */
public class TestLicenseBackend implements LicenseVerificationBackend
{
	private final String name;

	public TestLicenseBackend(String name, HashMap<String, String> settings)
	{
		this.name = name;
	}

	@Override
	public void init()
	{
		FrameworkWrapper.logDebug("TestLicenseBackend(" + name + "): init");
	}

	@Override
	public void dispose()
	{
		FrameworkWrapper.logDebug("TestLicenseBackend(" + name + "): dispose");
	}

	@Override
	public void verifyLicense()
	{
		FrameworkWrapper.logDebug("TestLicenseBackend(" + name + "): verifyLicense refused");
	}
}
