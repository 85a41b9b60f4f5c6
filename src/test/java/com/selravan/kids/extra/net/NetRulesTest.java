package com.selravan.kids.extra.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.kids.KidsServer;

/**
 * The wire rules the kids part rests on: the length-prefixed framing against the server
 * stand-in and where "result" sits in a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

	static class Recorder extends BaseHandler {
		Message last;

		@Override
		public void handleMessage(Message msg) {
			last = Message.obtain(msg);
		}
	}

	private KidsServer server;

	@Before
	public void setUp() throws Exception {
		server = KidsServer.start(0);
		AppState.serverHost = "127.0.0.1";
		AppState.serverPort = server.getPort();
		AppState.networkEnabled = true;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Message post(Params p) throws InterruptedException {
		Recorder handler = new Recorder();
		NetUtils.postRequest(handler, p, RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + 10000;
		while (handler.last == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no reply reached the handler", handler.last);
		return handler.last;
	}

	@Test
	public void replyReachesHandlerAndParses() throws Exception {
		KidsServer.User user = server.seedUser("13800000000");
		KidsServer.Terminal watch = server.seedTerminal(user, "860000000000001", "小明", 1, 39.915, 116.404,
				"北京市东城区");

		Message login = post(new GetAccessTokenParams("13800000000", "橘子"));
		assertEquals(1066, login.what);
		LoginResult token = NetUtils.parseResult(LoginResult.class, (String) login.obj);
		assertEquals(user.id, token.userid);

		// one terminal: the app reads the single location out of the "[...]" wrapping
		Message loc = post(new LocationParamsPlus(token.userkey, new String[] { watch.id }));
		LocationResult location = NetUtils.parseResult(LocationResult.class, (String) loc.obj);
		assertEquals(watch.id, location.terminalid);
		assertEquals(39915000, location.baidulat);
		assertEquals("北京市东城区", location.address);
	}

	@Test
	public void parseResultTakesTheLastField() {
		String reply = "{\"code\":0,\"msg\":{\"userid\":\"x\"},\"result\":{\"userid\":\"7\",\"userkey\":\"k\"}}";
		assertEquals("7", NetUtils.parseResult(LoginResult.class, reply).userid);
		assertEquals(0, NetUtils.parseResultCode(reply));
		assertEquals(500, NetUtils.parseResultCode("not json"));
	}
}
