/*
 * Callback the gallery invokes after a tap changes the selected terminal.
 */
package com.selravan.kids.extra.chooseterminalgallery;

public interface TerminalChangeAnimationHandler {
	void startTerminalChangeAnimation();
}
