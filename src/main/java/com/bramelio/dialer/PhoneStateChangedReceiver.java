/*
 * Tells LinphoneManager whether the cellular line is idle on each phone-state broadcast. Ringing
 * also sets LinphoneUtils.isIncoming, and going off-hook pauses every SIP call once the manager
 * exists.
 */
package com.bramelio.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.linphone.mediastream.Log;

public class PhoneStateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			LinphoneManager.setGsmIdle(false);
			LinphoneUtils.isIncoming=true;
			
			// The GSM flag is set before this check, so it is recorded even when the manager is
			// not running yet.
			if (!LinphoneManager.isInstanciated()) {
				Log.i("GSM call state changed but manager not instantiated");
				return;
			}
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)){
			LinphoneManager.setGsmIdle(false);
			if (!LinphoneManager.isInstanciated()) {
				return;
			}
			
			//pause SIP call
			LinphoneManager.getLc().pauseAllCalls();
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
			LinphoneManager.setGsmIdle(true);
		}
	}

}
