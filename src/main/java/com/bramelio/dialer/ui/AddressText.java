/*
 * An EditText used as the dialer's address field; the two-argument constructor is the one layout
 * inflation calls.
 */
package com.bramelio.dialer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The dialer's address field. */
public class AddressText extends EditText {

	public AddressText(Context context) {
		super(context);
	}

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
