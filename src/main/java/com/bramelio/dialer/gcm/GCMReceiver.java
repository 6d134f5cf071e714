package com.bramelio.dialer.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * GCMReceiver works in pairs with GCMService as a part of GCM.
 * It simply receives GCM messages with BroadcastReceiver API and redirects it to {@link GCMService}
 */
public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // The class name is returned as a string, so renaming or moving GCMService must be
        // mirrored here by hand.
        return "com.bramelio.dialer.gcm.GCMService";
    }

}
