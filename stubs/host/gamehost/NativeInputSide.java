// Stand-in for the game's native code (C++, not part of this project) where InputManager asks it
// for a gamepad's vendor and product id by the device's name: answers from a table that a script
// fills with `call gamehost.NativeInputSide.answer <name> <sameNameIndex> <vendorId> <productId>`.
package gamehost;

import com.hg.framework.manager.InputManager;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InputManager.class)
public class NativeInputSide
{
	private static final HashMap<String, String[]> ids = new HashMap<String, String[]>();

	public static void answer(String deviceName, int sameNameIndex, String vendorId, String productId)
	{
		ids.put(deviceName + "#" + sameNameIndex, new String[] { vendorId, productId });
	}

	/** Empty for a device the table does not know. */
	private static String lookUp(String deviceName, int sameNameIndex, int which)
	{
		String[] known = ids.get(deviceName + "#" + sameNameIndex);
		return known == null ? "" : known[which];
	}

	@Implementation
	protected static String getNativeVendorId(String backendId, String deviceName, int sameNameIndex)
	{
		return lookUp(deviceName, sameNameIndex, 0);
	}

	@Implementation
	protected static String getNativeProductId(String backendId, String deviceName, int sameNameIndex)
	{
		return lookUp(deviceName, sameNameIndex, 1);
	}
}
