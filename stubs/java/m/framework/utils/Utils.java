// Stand-in for ShareSDK's framework helper (m.framework.utils.Utils from the vendor ShareSDK
// "framework" jar, not on Maven Central). Only getScreenHeight is called (CartFragment).
package m.framework.utils;

import android.content.Context;

public class Utils {
	/** Height of the screen in pixels, from the context's display metrics. */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
