package com.dradalio.xiaoxin.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dradalio.xiaoxin.model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	private HttpServer server;
	private String base;
	// 最后一次请求收到的头和内容
	private String lastUid, lastToken, lastBody;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				lastUid = ex.getRequestHeaders().getFirst("Uid");
				lastToken = ex.getRequestHeaders().getFirst("AccessToken");
				lastBody = read(ex.getRequestBody());
				String path = ex.getRequestURI().getPath();
				if (path.equals("/ok")) {
					reply(ex, 200, "{\"pic\":\"a.png\"}");
				} else if (path.equals("/created")) {
					reply(ex, 201, "");
				} else if (path.equals("/pay")) {
					reply(ex, 400, "noenough");
				} else {
					reply(ex, 500, "server error");
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int status, String body) throws java.io.IOException {
		byte[] data = body.getBytes("UTF-8");
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	@Test
	public void getReturnsBodyAndSendsUidAndToken() {
		String data = JsonUtil.jsonDataGet(base + "ok", "u1", "t1");
		assertEquals("{\"pic\":\"a.png\"}", data);
		assertEquals("u1", lastUid);
		assertEquals("t1", lastToken);
		assertEquals("a.png", JsonUtil.getStartInfo(data));
	}

	@Test
	public void emptySuccessAndErrorsGiveStatusDigits() {
		assertEquals("201", JsonUtil.jsonDataPost("{\"a\":1}", base + "created", "u1", "t1"));
		assertEquals("{\"a\":1}", lastBody);
		assertEquals("500", JsonUtil.jsonDataPut("{}", base + "fail", "u1", "t1"));
		assertEquals("500", JsonUtil.jsonDataDelete(base + "fail", "u1", "t1"));
		// 登录不带 uid 和令牌
		assertEquals("500", JsonUtil.jsonDataPostAppFind("{}", base + "fail", null, null));
		assertEquals(null, lastUid);
	}

	@Test
	public void payGivesTheServersReasonOnFailure() {
		assertEquals("noenough", JsonUtil.jsonDataPostPay("{}", base + "pay", "u1", "t1"));
		assertEquals("201", JsonUtil.jsonDataPostPay("{}", base + "created", "u1", "t1"));
	}

	@Test
	public void loginJsonGivesRolesByListAndEmptyMissingFields() {
		User user = JsonUtil.getLoginJson("{\"userId\":\"7\",\"accessToken\":\"tok\","
				+ "\"parentInfos\":[{\"classId\":\"c1\",\"className\":\"一班\"}],"
				+ "\"teacherInfos\":[{\"classId\":\"c2\",\"subjectId\":\"s9\",\"classBlocked\":\"false\"}]}");
		assertEquals("7", user.userId);
		assertEquals("tok", user.accessToken);
		assertEquals("家长", user.parentInfos.get(0).role);
		// SplashActivity compares these with equals, so a missing one must be "" not null
		assertEquals("", user.parentInfos.get(0).subjectId);
		assertEquals("", user.parentInfos.get(0).classBlocked);
		assertEquals("教师", user.teacherInfos.get(0).role);
		assertEquals("s9", user.teacherInfos.get(0).subjectId);
		assertEquals(0, user.loginCircles.size());
	}
}
