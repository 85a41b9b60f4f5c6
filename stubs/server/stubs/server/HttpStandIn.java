/*
 * Part of the stand-ins for the school API server, the GPS server and the watch platform (tracker):
 * the HTTP server they share, JDK only, on 127.0.0.1. Each stand-in answers its requests in serve.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class HttpStandIn {
	protected final HttpServer server;
	private final ExecutorService executor;

	/** Port 0 takes a free port (see getPort); the server starts with server.start(). */
	protected HttpStandIn(int port, final String threadName) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, threadName);
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	protected abstract void serve(HttpExchange exchange) throws IOException;

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}
}
