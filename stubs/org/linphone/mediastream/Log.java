// Stand-in for the SIP library's logger: plain Java, in memory, no network. Writes to android.util.Log.
package org.linphone.mediastream;

public final class Log {
	private static final String TAG = "SipCore";

	private Log() {
	}

	public static void i(Object... objects) {
		android.util.Log.i(TAG, join(objects), cause(objects));
	}

	public static void e(Object... objects) {
		android.util.Log.e(TAG, join(objects), cause(objects));
	}

	private static String join(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			if (!(o instanceof Throwable)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(o);
			}
		}
		return sb.toString();
	}

	private static Throwable cause(Object... objects) {
		for (Object o : objects) {
			if (o instanceof Throwable) {
				return (Throwable) o;
			}
		}
		return null;
	}
}
