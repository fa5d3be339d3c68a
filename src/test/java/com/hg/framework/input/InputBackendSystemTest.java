/*
 * Checks InputBackendSystem through InputManager commands on a GameHost, with the "pad" and "key"
 * host commands simulating devices. Callbacks are tagged 4 and carry an event number. 0 is a
 * connected pad with its id, name and hex vendor and product ids, and 1 a removed pad. 2 and 3 are
 * button down and up, and 4 an axis change. 5 is sent for a pad still connected when the activity
 * pauses.
 */
package com.hg.framework.input;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import gamehost.GameHost;
import gamehost.NativeSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InputBackendSystemTest
{
	private static final String M = "call com.hg.framework.manager.InputManager.";
	private final GameHost host = new GameHost();

	@Before
	public void start()
	{
		NativeSide.callbacks.clear();
		host.start();
		host.exec(M + "configure 4");
	}

	/** The input listeners stay registered across tests until disposed. */
	@After
	public void dispose()
	{
		host.exec(M + "dispose pads");
	}

	private String calls()
	{
		// Strips the shared tag and trailing text so assertions read "event module [args]", and
		// clears the list for the next step.
		String text = NativeSide.callbacks.toString().replace(" 0 bytes", "").replace("native 4 ", "");
		NativeSide.callbacks.clear();
		return text;
	}

	@Test
	public void gamepad()
	{
		// Pad 5 is connected before the module exists; it is still reported, along with pad 8
		// connected afterwards.
		host.exec("pad connect 5 \"Blue Pad\" 045e 28e");
		host.exec(M + "create pads com.hg.framework.input.InputBackendSystem {}");
		host.exec(M + "init pads");
		host.exec(M + "update pads");
		host.exec("pad connect 8 \"Red Pad\" 46d c216");
		// Vendor and product ids are printed as four hex digits, so "28e" becomes "028e".
		assertEquals("[0 pads [5,Blue Pad,045e,028e], 0 pads [8,Red Pad,046d,c216]]", calls());

		host.exec("pad down 5 96 304");
		host.exec("pad up 5 96 304");
		host.exec("key down 29");
		host.exec("key up 29");
		// "pad down 5 96 304" comes back as [5,304,96]; a key without a pad is reported from
		// "<internal>" with its code in both places.
		assertEquals("[2 pads [5,304,96], 3 pads [5,304,96], 2 pads [<internal>,29,29], 3 pads [<internal>,29,29]]", calls());

		host.exec("pad remove 8");
		// Removing pad 8 twice reports it only once.
		host.exec("pad remove 8");
		host.exec("activity pause");
		assertEquals("[1 pads [8], 5 pads [5]]", calls());

		// While disposed, nothing is reported. Recreating the module reports every pad connected
		// at that moment: pad 8 is gone and pad 9 is new.
		host.exec(M + "dispose pads");
		host.exec("pad connect 9 \"Green Pad\" 0001 0002");
		assertEquals("[]", calls());
		host.exec(M + "create pads com.hg.framework.input.InputBackendSystem {}");
		assertEquals("[0 pads [5,Blue Pad,045e,028e], 0 pads [9,Green Pad,0001,0002]]", calls());
	}

	@Test
	public void axisReportsOnlyChanges()
	{
		host.exec(M + "create pads com.hg.framework.input.InputBackendSystem {}");
		host.exec("pad connect 5 Pad 1 2");
		calls();
		host.exec("pad axis 5 0 0.5");
		// The repeated 0.5 on axis 0 is dropped as unchanged.
		host.exec("pad axis 5 0 0.5");
		host.exec("pad axis 5 1 -1");
		host.exec("pad axis 5 0 0");
		assertEquals("[4 pads [5,0,0.5], 4 pads [5,1,-1.0], 4 pads [5,0,0.0]]", calls());
		host.exec("pad connect 6 Pad 1 2");
		calls();
		// Pad 6 keeps its own axis values, so its first -1 on axis 1 is reported even though pad 5
		// last sent the same value.
		host.exec("pad axis 6 1 -1");
		assertEquals("[4 pads [6,1,-1.0]]", calls());
	}

	@Test
	public void idsFromTheNativeSideBeforeApi19()
	{
		host.exec("call gamehost.NativeInputSide.answer Pad 0 0a01 0b01");
		host.exec("call gamehost.NativeInputSide.answer Pad 1 0a02 0b02");
		host.exec("pad connect 3 Pad 1 2");
		host.exec("pad connect 4 Pad 1 2");
		int sdk = Build.VERSION.SDK_INT;
		// Below API 19, vendor and product ids come from NativeInputSide answers 0 and 1, here
		// assigned to pads 3 and 4. SDK_INT is restored in finally so that later tests see the
		// real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
		try
		{
			host.exec(M + "create pads com.hg.framework.input.InputBackendSystem {}");
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals("[0 pads [3,Pad,0a01,0b01], 0 pads [4,Pad,0a02,0b02]]", calls());
	}
}
