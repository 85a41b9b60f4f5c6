/*
 * Wraps one GuardianShipData, readable through getData, with no setter.
 */
package com.selravan.kids.model;

public class GuardianShipWrapper {

	private GuardianShipData data;

	public GuardianShipData getData() {
		return data;
	}

}
