/*
 * Runs the licence manager against TestLicenseBackend, which logs each call and never reports a
 * verified licence. The test checks that the single native callback appears only when it is fired
 * by hand, and that calls do nothing after dispose.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gamehost.GameHost;
import gamehost.NativeSide;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseVerificationManagerTest
{
	static final String LICENSE = "call com.hg.framework.manager.LicenseVerificationManager.";

	@Test
	public void licenceIsVerifiedThroughTheBackend()
	{
		GameHost host = new GameHost();
		host.start();
		NativeSide.callbacks.clear();
		host.exec(LICENSE + "configure 9");
		// A backend class that can't be loaded makes create answer false.
		assertTrue(host.exec(LICENSE + "create none com.example.Missing {}").contains("= false"));
		assertTrue(host.exec(LICENSE + "create lic com.hg.framework.manager.TestLicenseBackend {}").contains("= true"));
		assertTrue(host.exec(LICENSE + "init lic").contains("TestLicenseBackend(lic): init"));
		assertTrue(host.exec(LICENSE + "verifyLicense lic").contains("TestLicenseBackend(lic): verifyLicense refused"));
		// A refused verification sends nothing to the native side.
		assertTrue(NativeSide.callbacks.isEmpty());
		// Firing by hand adds the one expected callback, with 9 from configure as its first
		// number.
		host.exec(LICENSE + "fireOnLicenseVerified lic");
		assertTrue(host.exec(LICENSE + "dispose lic").contains("TestLicenseBackend(lic): dispose"));
		// Once disposed, the call prints nothing beyond its echoed command line.
		assertTrue(host.exec(LICENSE + "verifyLicense lic").endsWith("verifyLicense lic\n"));
		assertEquals(Arrays.asList("native 9 0 lic [] 0 bytes"), NativeSide.callbacks);
	}
}
