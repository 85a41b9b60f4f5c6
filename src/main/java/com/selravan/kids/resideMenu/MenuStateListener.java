/*
 * Notified by ResideMenu after its content has moved aside or returned.
 */
package com.selravan.kids.resideMenu;

public interface MenuStateListener {
	void openMenu();

	void closeMenu();
}
