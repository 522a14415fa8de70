// Stand-in: a local receiver for the loot webhook, so no run or test posts anywhere but this machine.
package net.runelite.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens on 127.0.0.1 (port 0 = any free port), prints each body posted to it and keeps the last
 * ones for tests. Point the plugin's webhookUrl at "http://127.0.0.1:" + getPort() + "/".
 */
public class WebhookReceiver {
	private static final int KEEP = 100;

	private final int port;
	private final List<String> bodies = new ArrayList<>();
	private HttpServer server;

	public WebhookReceiver(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("[webhook] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + ": " + body);
			synchronized (bodies) {
				bodies.add(body);
				if (bodies.size() > KEEP) {
					bodies.remove(0);
				}
			}
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : port;
	}

	public List<String> received() {
		synchronized (bodies) {
			return new ArrayList<>(bodies);
		}
	}
}
