/*
 * Stand-in for the watch maker's command server that com.dradalio.xiaoxin.socket.SocketUtils talks
 * to (setting watch.server): a plain stand-in, since that server only hands commands on to watches,
 * which are devices. TCP on 127.0.0.1, one command line per connection (kt*<command>*...*, UTF-8,
 * ending in \n), one reply line: "0" taken; each command is printed, so a person can see what
 * the app sent. JDK only.
 *
 * Start: java -cp <classes> stubs.server.watch.WatchServer [port]   (default 8093)
 */
package stubs.server.watch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class WatchServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("watch command stand-in on 127.0.0.1:" + ss.getLocalPort());
		while (true) {
			Socket s = ss.accept();
			try {
				serve(s);
			} catch (IOException e) {
				System.out.println("error: " + e);
			} finally {
				s.close();
			}
		}
	}

	private static void serve(Socket s) throws IOException {
		s.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		String line = in.readLine();
		if (line == null) {
			return;
		}
		System.out.println(line.trim() + " -> 0");
		OutputStream out = s.getOutputStream();
		out.write("0\n".getBytes("UTF-8"));
		out.flush();
	}
}
