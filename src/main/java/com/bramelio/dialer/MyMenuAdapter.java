package com.bramelio.dialer;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The My Account menu: one row of R.layout.accountlist_item for each entry.
 */
public class MyMenuAdapter extends SimpleAdapter {

	public MyMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
