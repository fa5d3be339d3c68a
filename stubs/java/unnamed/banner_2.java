// Stand-in for an outside start-up banner helper that is not part of this project: shows nothing.
package unnamed;

import android.app.Activity;

public class banner_2
{
	public static void showBanner(Activity activity)
	{
	}
}
