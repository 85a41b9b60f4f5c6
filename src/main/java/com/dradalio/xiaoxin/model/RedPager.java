/*
 * Serializable holder pairing a count string with a LastBonus object.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class RedPager implements Serializable {
	private static final long serialVersionUID = -8457943671302383053L;
	public String count;
	public LastBonus lastBonus;
}
