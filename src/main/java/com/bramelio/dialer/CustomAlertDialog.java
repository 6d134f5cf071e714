/*
 * Builds and shows an alert dialog in one call from an icon, a custom view, a title, a message and
 * optional buttons.
 */
package com.bramelio.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Builds and shows an alert; each button is added only when its flag is set.
 */
public class CustomAlertDialog {

	public static AlertDialog showAlert(Context context, Drawable icon, View view, String title, String message,
			boolean cancelable, String positiveText, boolean showPositive, String negativeText, boolean showNegative,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(icon).setView(view).setTitle(title)
				.setMessage(message).setCancelable(cancelable);
		// Both buttons share one listener, so it tells them apart by the which argument it
		// receives; with both flags false the dialog has no buttons.
		if (showPositive) {
			builder.setPositiveButton(positiveText, listener);
		}
		if (showNegative) {
			builder.setNegativeButton(negativeText, listener);
		}
		// show() creates the dialog and displays it, so the returned dialog is already on screen.
		return builder.show();
	}
}
