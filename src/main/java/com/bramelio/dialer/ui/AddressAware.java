/*
 * Implementers receive an AddressText widget through setAddressWidget.
 */
package com.bramelio.dialer.ui;

public interface AddressAware {
	public void setAddressWidget(AddressText addressText);
}
