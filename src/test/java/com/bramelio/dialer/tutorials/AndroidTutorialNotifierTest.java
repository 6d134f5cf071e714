/*
 * Checks that AndroidTutorialNotifier writes through the given handler and puts each new message,
 * with a newline, in front of the earlier text.
 */
package com.bramelio.dialer.tutorials;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidTutorialNotifierTest {

	@Test
	public void putsEachMessageAboveTheEarlierText() {
		TextView output = new TextView(RuntimeEnvironment.getApplication());
		AndroidTutorialNotifier notifier = new AndroidTutorialNotifier(new Handler(Looper.getMainLooper()), output);
		notifier.notify("first");
		notifier.notify("second");
		// The notifications are posted to the handler, so the TextView changes only when the main
		// looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second\nfirst\n", output.getText().toString());
	}
}
