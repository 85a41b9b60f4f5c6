/*
 * Receives which of up to three ChoiceDialog buttons was tapped.
 */
package com.selravan.kids.extra.dialog;

public interface MemberActionListener {
	void onFirstOption();

	void onSecondOption();

	void onThirdOption();
}
