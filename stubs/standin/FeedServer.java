// Stand-in for the market's feed servers and for Twitter's API, on this machine.
// It serves the files of a folder (news and blog feeds, video lists, weather
// feeds, radar frame lists, icons and thumbnails), answers the OAuth 1.0a
// steps with fresh tokens (no signature checks), and keeps the statuses it is
// sent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
	public final List<String> statuses = new CopyOnWriteArrayList<String>();
	private final Map<String, String> mCallbacks = new ConcurrentHashMap<String, String>();
	private final HttpServer mServer;

	public FeedServer(int port, final File root) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", exchange -> {
			File f = new File(root, exchange.getRequestURI().getPath());
			if (f.isFile()) {
				reply(exchange, 200, Files.readAllBytes(f.toPath()));
			} else {
				reply(exchange, 404, new byte[0]);
			}
		});
		mServer.createContext("/oauth/request_token", exchange -> {
			String token = fresh();
			mCallbacks.put(token, oauthParam(exchange, "oauth_callback"));
			reply(exchange, "oauth_token=" + token + "&oauth_token_secret=" + fresh()
					+ "&oauth_callback_confirmed=true");
		});
		mServer.createContext("/oauth/authorize", exchange -> {
			// Twitter asks the user to sign in and approve; this page instead links straight back
			// to the callback recorded at request_token, with a new verifier.
			String token = exchange.getRequestURI().getQuery().replace("oauth_token=", "");
			reply(exchange, "<html><body><a href=\"" + mCallbacks.get(token) + "?oauth_token="
					+ token + "&oauth_verifier=" + fresh() + "\">Authorize app</a></body></html>");
		});
		// Unlike Twitter, this accepts any verifier and leaves out user_id and screen_name.
		mServer.createContext("/oauth/access_token", exchange -> reply(exchange,
				"oauth_token=" + fresh() + "&oauth_token_secret=" + fresh()));
		mServer.createContext("/1.1/statuses/update.json", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String param : body.split("&")) {
				if (param.startsWith("status=")) {
					statuses.add(URLDecoder.decode(param.substring(7), StandardCharsets.UTF_8));
				}
			}
			// Twitter returns the whole posted status; this returns only an id equal to the number
			// of statuses kept.
			reply(exchange, "{\"id\":" + statuses.size() + "}");
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static String fresh() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String oauthParam(HttpExchange exchange, String name) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header == null ? "" : header);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		reply(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
