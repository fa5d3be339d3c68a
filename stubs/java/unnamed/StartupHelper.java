// Stand-in for an outside start-up helper that is not part of this project: prepares nothing.
package unnamed;

import android.app.Activity;

public class StartupHelper
{
	public static void prepare(Activity activity)
	{
	}
}
