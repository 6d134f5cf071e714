/*
 * Single callback, OnScrollToTop, receiving a vertical scroll offset from the caller.
 */
package com.bramelio.dialer.ui;

public interface ScrollViewListener {

	void OnScrollToTop(int scrollY);
}
