/*
 * Starts the stand-ins for the servers the code calls at fixed addresses: one HttpServer on 127.0.0.1 on a free port,
 * one context per server, and the JVM's HTTP proxy setting pointed at it, so the code's URLs reach it as they are.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandIns {

	private static HttpServer server;
	private static volatile AppServer app;

	private StandIns() {
	}

	/** Starts the servers once per JVM and returns their port. */
	public static synchronized int start() {
		if (server == null) {
			System.setProperty("java.awt.headless", "true");
			try {
				reset();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/infoSysIM/", e -> app.api(e));
				server.createContext("/kfs/", e -> app.files(e));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			// the server's thread is a daemon when the thread that starts it is one, so it keeps no JVM alive
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		return server.getAddress().getPort();
	}

	/** Puts every server back to its seeded state, so that each run starts from the same data. */
	public static synchronized void reset() {
		try {
			app = new AppServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
