/*
 * Stand-in for an outside class that nothing in the project holds and whose work nothing in the
 * project tells. TheActivity.onCreate hands it the activity; it does nothing.
 */
package unnamed;

import android.app.Activity;

public class u5104
{
	public static void 三(Activity activity)
	{
	}
}
