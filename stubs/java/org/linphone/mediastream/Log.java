/*
 * Stand-in for the media stack's logger: joins its arguments and hands them to android.util.Log.
 */
package org.linphone.mediastream;

public final class Log {
	private static final String TAG = "Linphone";

	private Log() {
	}

	public static void i(Object... objects) {
		android.util.Log.i(TAG, join(objects));
	}

	public static void e(Object... objects) {
		android.util.Log.e(TAG, join(objects));
	}

	private static String join(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		return sb.toString();
	}
}
