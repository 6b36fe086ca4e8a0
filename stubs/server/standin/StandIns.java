/*
 * Starts the stand-ins for the servers the code calls at fixed addresses: one HttpServer on 127.0.0.1 on a free port,
 * one context per server, and the JVM's HTTP proxy setting pointed at it, so the code's URLs reach it as they are;
 * and a GreenMail SMTP server on 127.0.0.1 that the mail sender's gmailsender.smtp.host/port settings point at.
 */
package standin;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import javax.mail.internet.MimeMessage;

public final class StandIns {

	private static HttpServer server;
	private static volatile AppServer app;
	private static volatile MeServer me;
	private static GreenMail mail;

	private StandIns() {
	}

	/** Starts the servers once (per Robolectric sandbox), points the JVM at them and returns their port. */
	public static synchronized int start() {
		if (server == null) {
			System.setProperty("java.awt.headless", "true");
			try {
				reset();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/infoSysIM/", e -> app.api(e));
				server.createContext("/kfs/", e -> app.files(e));
				server.createContext("/MeOpen/", e -> me.open(e));
				server.createContext("/mobile/", e -> me.version(e));
				server.createContext("/OpenCA/", e -> me.ca(e));
				server.createContext("/circle/", e -> me.circle(e));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			// it takes the sender's login as given: the code's mail password is a placeholder
			mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
			mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
			// the servers' threads are daemons when the thread that starts them is one, so they keep no JVM alive
			Thread starter = new Thread(() -> {
				server.start();
				mail.start();
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// each Robolectric sandbox (another graphics mode, say) loads its own copy of these servers: point the JVM at this one
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("gmailsender.smtp.host", "127.0.0.1");
		System.setProperty("gmailsender.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		return server.getAddress().getPort();
	}

	/** Puts every server back to its seeded state, so that each run starts from the same data. */
	public static synchronized void reset() {
		try {
			app = new AppServer();
			me = new MeServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (mail != null) {
			try {
				mail.purgeEmailFromAllMailboxes();
			} catch (FolderException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The platform's servers as they stand now (what pushLog and the callback URLs received, the version offered). */
	public static MeServer me() {
		return me;
	}

	/** The mails the SMTP server received since the last reset. */
	public static MimeMessage[] mails() {
		return mail.getReceivedMessages();
	}
}
