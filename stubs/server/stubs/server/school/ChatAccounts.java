/*
 * Part of the stand-in for the school API server (see SchoolServer): creates a user's chat account
 * on the local chat server (Debian's prosody, configured by stubs/prosody/prosody.cfg.lua) with
 * "prosodyctl register", as the real school server does when it creates a user. The app logs in
 * as <userId>@im.example with the one password it sends for every user
 * (splash.SplashActivity.login).
 */
package stubs.server.school;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

final class ChatAccounts {

	static final String DOMAIN = "im.example";
	static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";

	private final File config;

	/** config: the prosody config file; null: looks for stubs/prosody/prosody.cfg.lua from the working folder up. */
	ChatAccounts(File config) {
		this.config = config != null ? config : findConfig();
	}

	private static File findConfig() {
		String prop = System.getProperty("prosody.config");
		if (prop != null && prop.length() > 0) {
			return new File(prop);
		}
		File dir = new File("").getAbsoluteFile();
		while (dir != null) {
			File f = new File(dir, "stubs/prosody/prosody.cfg.lua");
			if (f.isFile()) {
				return f;
			}
			dir = dir.getParentFile();
		}
		return null;
	}

	/** Creates (or resets) the account uid@im.example; false when prosodyctl is missing or fails. */
	boolean create(String uid) {
		if (config == null) {
			System.err.println("school stand-in: no prosody config, no chat account for " + uid);
			return false;
		}
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", config.getAbsolutePath(), "register", uid,
					DOMAIN, PASSWORD).redirectErrorStream(true).start();
			InputStream in = p.getInputStream();
			StringBuilder out = new StringBuilder();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.append(new String(buf, 0, n, "UTF-8"));
			}
			if (!p.waitFor(20, TimeUnit.SECONDS)) {
				p.destroy();
				return false;
			}
			if (p.exitValue() != 0) {
				System.err.println("school stand-in: prosodyctl register " + uid + " failed: " + out);
				return false;
			}
			return true;
		} catch (Exception e) {
			System.err.println("school stand-in: no chat account for " + uid + ": " + e);
			return false;
		}
	}
}
