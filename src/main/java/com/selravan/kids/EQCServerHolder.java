/*
 * Holds the one EQCServer, built when getInstance first touches this class.
 */
package com.selravan.kids;

/**
 * 实例持有者
 */
class EQCServerHolder
{
	public static final EQCServer instance = new EQCServer();
}
