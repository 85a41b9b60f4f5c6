/*
 * Holds the app's single XMPP connection behind a singleton whose methods are all synchronized, so
 * init, getConnection and disconnect never interleave. init only configures and builds the
 * connection; connecting and logging in happen through the object that getConnection returns.
 */
package com.dradalio.xiaoxin.manager;

import com.dradalio.xiaoxin.config.Global;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 聊天(XMPP)连接。init() 新建连接(尚未 connect), disconnect() 断开并丢弃它;
 * 在 init() 之前和 disconnect() 之后 getConnection() 返回 null, 启动页据此判断是否已登录。
 * 加入的班级群(Global.mucs)属于这个连接, 断开时一并清空, 下次登录后主界面重新加入。
 */
public class XmppConnectionManager {

	// 用户 JID 为 uid@im.example
	private static final String SERVICE_NAME = "im.example";
	private static final int PORT = 5222;

	private static XmppConnectionManager xmppConnectionManager = null;
	private XMPPConnection connection = null;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * 连接到 Global.hostUrl 的 5222 端口, 必须先建立 TLS, 再做 PLAIN 认证。
	 * 登录时不自动发出上线状态(先注册监听、取离线消息, 再由调用方发出),
	 * 好友请求由用户手动同意。
	 */
	public synchronized void init() {
		// Static Smack settings, applied before the connection is built so that its roster picks
		// them up.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		// Puts PLAIN at position 0 of Smack's SASL mechanism preference list.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		// Falls back to Global.URL_IP when no host is set.
		String host = Global.hostUrl == null || Global.hostUrl.equals("") ? Global.URL_IP
				: Global.hostUrl;
		ConnectionConfiguration config = new ConnectionConfiguration(host, PORT, SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSASLAuthenticationEnabled(true);
		config.setReconnectionAllowed(true);
		config.setSendPresence(false);
		// Each call builds a fresh connection and replaces the field.
		connection = new XMPPConnection(config);
	}

	public synchronized XMPPConnection getConnection() {
		return connection;
	}

	public synchronized void disconnect() {
		if (connection != null) {
			try {
				if (connection.isConnected()) {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when disconnect threw, so getConnection reports no connection
			// afterwards.
			connection = null;
		}
		// Runs even when there was no connection.
		Global.mucs.clear();
	}
}
