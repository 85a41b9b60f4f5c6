/*
 * Holds three lists: AuthPass and AuthPhone entries of GuardianShipLog's result type, and guardian
 * items; each getter returns its stored list itself, not a copy.
 */
package com.selravan.kids.model;

import com.selravan.kids.entity.GuardianShipLog;

import java.util.ArrayList;

public class GuardianShipData {
	ArrayList<GuardianShipLog.GuardianShipLogResult.AuthPass> authPasses;
	ArrayList<GuardianShipLog.GuardianShipLogResult.AuthPhone> authPhones;
	ArrayList<GuardianItem> guardians;

	/**
	 * @return the authPasses
	 */
	public ArrayList<GuardianShipLog.GuardianShipLogResult.AuthPass> getAuthPass() {
		return authPasses;
	}

	/**
	 * @return the authPhones
	 */
	public ArrayList<GuardianShipLog.GuardianShipLogResult.AuthPhone> getAuthPhone() {
		return authPhones;
	}

	/**
	 * @return the guardians
	 */
	public ArrayList<GuardianItem> getPushMaps() {
		return guardians;
	}

}
