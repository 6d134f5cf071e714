/*
 * Routes tutorial messages into a TextView: each notify posts a Runnable to the given Handler,
 * which prepends the message so the newest line shows first.
 */
package com.bramelio.dialer.tutorials;

import android.os.Handler;
import android.widget.TextView;

import org.linphone.core.tutorials.TutorialNotifier;

class AndroidTutorialNotifier extends TutorialNotifier {
	private Handler mHandler;
	private TextView outputTextView;

	public AndroidTutorialNotifier(Handler handler, TextView tv) {
		mHandler = handler;
		outputTextView = tv;
	}

	public void notify(final String s) {
		mHandler.post(new Runnable() {
			public void run() {
				outputTextView.setText(s + "\n" + outputTextView.getText());
			}
		});
	}
}
