/*
 * Checks FrameworkWrapper's property readers: a key prefixed with "android." wins over the plain
 * key, and a missing or unparsable value gives the caller's default.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class FrameworkWrapperTest
{
	@Test
	public void propertyLookupsPreferAndroidKeysAndFallBackToTheDefault()
	{
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("android.name", "android");
		properties.put("name", "plain");
		properties.put("count", "12");
		properties.put("bad", "1.5");
		properties.put("big", "5000000000");
		properties.put("flag", "yes");
		// "android.name" is preferred over "name".
		assertEquals("android", FrameworkWrapper.getStringProperty("name", properties, null));
		assertNull(FrameworkWrapper.getStringProperty("missing", properties, null));
		assertEquals(12, FrameworkWrapper.getIntegerProperty("count", properties, 3));
		// "1.5" is not an integer, so the default 3 comes back.
		assertEquals(3, FrameworkWrapper.getIntegerProperty("bad", properties, 3));
		// 5000000000 is above the int range but fits a long.
		assertEquals(5000000000L, FrameworkWrapper.getLongProperty("big", properties, 0));
		assertEquals(7L, FrameworkWrapper.getLongProperty("bad", properties, 7));
		assertEquals(7L, FrameworkWrapper.getLongProperty("missing", properties, 7));
		// "yes" reads as false even though the default is true.
		assertFalse(FrameworkWrapper.getBooleanProperty("flag", properties, true));
	}
}
