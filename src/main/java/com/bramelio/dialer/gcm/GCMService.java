package com.bramelio.dialer.gcm;

import android.content.Context;
import android.content.Intent;

import com.bramelio.dialer.LinphoneManager;
import com.google.android.gcm.GCMBaseIntentService;

import org.linphone.mediastream.Log;

/**
 * Works in pairs with {@link GCMReceiver}: a push message starts the SIP manager when it is not
 * running, so the app can take the call it announces.
 */
public class GCMService extends GCMBaseIntentService {

	public GCMService() {
		super();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("Push message received");
		if (!LinphoneManager.isInstanciated()) {
			LinphoneManager.createAndStart(context);
		}
	}
}
