/*
 * Stand-in for an outside class that nothing in the project holds and whose work nothing in the
 * project tells. TheActivity.onCreate hands it the activity; it does nothing.
 */
package android.support.v4.net;

import android.app.Activity;

public class MobileLinkQualityInfo
{
	public static void iLLLLiiIIiIILLii(Activity activity)
	{
	}
}
