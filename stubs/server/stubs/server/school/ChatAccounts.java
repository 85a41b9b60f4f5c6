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

	/**
	 * Makes the two users friends on the chat server, as a request agreed both ways leaves them:
	 * each has the other in the roster with subscription "both". Written into prosody's roster
	 * store (the data_path of the config, one file per user) for users who are not online, as the
	 * start's seed needs; false when the store can't be written.
	 */
	boolean befriend(String a, String b) {
		return addRosterItem(a, b) && addRosterItem(b, a);
	}

	private boolean addRosterItem(String owner, String contact) {
		try {
			String cfg = new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("data_path\\s*=\\s*\"([^\"]+)\"").matcher(cfg);
			if (!m.find()) {
				return false;
			}
			File dir = new File(m.group(1), encode(DOMAIN) + "/roster");
			dir.mkdirs();
			File f = new File(dir, encode(owner) + ".dat");
			String jid = contact + "@" + DOMAIN;
			String item = "\t[\"" + jid + "\"] = {\n\t\t[\"subscription\"] = \"both\";\n\t\t[\"groups\"] = {};\n\t};\n";
			String text;
			if (f.isFile()) {
				text = new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
				if (text.contains("[\"" + jid + "\"]")) {
					return true;
				}
				text = text.substring(0, text.lastIndexOf("};")) + item + "};\n";
			} else {
				text = "return {\n\t[false] = {\n\t\t[\"pending\"] = {};\n\t\t[\"version\"] = 1;\n\t};\n" + item + "};\n";
			}
			java.nio.file.Files.write(f.toPath(), text.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			System.err.println("school stand-in: no roster item " + contact + " for " + owner + ": " + e);
			return false;
		}
	}

	/** A name as prosody's file store writes it: each character other than a letter or digit as %xx. */
	private static String encode(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c) && c < 128) {
				out.append(c);
			} else {
				out.append(String.format("%%%02x", (int) c));
			}
		}
		return out.toString();
	}
}
