// Stand-in for the game's native code (C++, not part of this project): receives every callback
// that NativeMessageHandler hands to the game, prints it as one line and keeps it for tests.
package gamehost;

import com.hg.framework.NativeMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@Implements(NativeMessageHandler.class)
public class NativeSide
{
	public static final List<String> callbacks = new ArrayList<String>();

	@Implementation
	protected static void nativeCallback(int callbackId, int method, String identifier, String[] parameters, byte[] data)
	{
		StringBuilder line = new StringBuilder("native ").append(callbackId).append(' ').append(method).append(' ').append(identifier);
		line.append(" [");
		if (parameters != null)
			line.append(String.join(",", parameters));
		line.append("] ").append(data == null ? 0 : data.length).append(" bytes");
		synchronized (callbacks)
		{
			callbacks.add(line.toString());
		}
		(ShadowLog.stream != null ? ShadowLog.stream : System.out).println(line);
	}
}
