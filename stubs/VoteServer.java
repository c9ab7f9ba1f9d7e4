/*
 * Stand-in for the vote server at votes.example, which can't be had here. It serves
 * GET /dev/pappu/results.php as VoteActivity calls it, on loopback: four counts kept in memory
 * from 0; each of congress, bjp, aap and third_front that is 1 adds one to its party, and every
 * reply is XML with one party element holding cong, bjp, aap and tmc (third_front's count).
 * Run: java stubs/VoteServer.java PORT (0 picks a free port); it prints the port it listens on.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VoteServer {

	static final String[] PARAMS = {"congress", "bjp", "aap", "third_front"};
	static final String[] TAGS = {"cong", "bjp", "aap", "tmc"};
	static final int[] counts = new int[4];

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			// Through a proxy setting the request line holds the absolute URL; getPath() is the same.
			if (!exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().equals("/dev/pappu/results.php")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String query = exchange.getRequestURI().getQuery();
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<results><party>");
			synchronized (counts) {
				for (String pair : query == null ? new String[0] : query.split("&")) {
					for (int i = 0; i < PARAMS.length; i++) {
						if (pair.equals(PARAMS[i] + "=1")) {
							counts[i]++;
						}
					}
				}
				for (int i = 0; i < TAGS.length; i++) {
					xml.append('<').append(TAGS[i]).append('>').append(counts[i]).append("</").append(TAGS[i]).append('>');
				}
			}
			byte[] body = xml.append("</party></results>\n").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("VoteServer listening on " + server.getAddress().getPort());
	}

}
