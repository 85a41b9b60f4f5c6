/*
 * Groups two TopMatch lists and one PkResult for serialization; all three stay null until
 * assigned.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AllMatch implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public ArrayList<TopMatch> topMatchs;
	public ArrayList<TopMatch> teamMatchs;
	public PkResult pkResult;

}
