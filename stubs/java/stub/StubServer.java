/*
 * Stand-in for the game's server and for the Twitter API: one small HTTP server on 127.0.0.1, on
 * a free port, that tests and runs start.
 *
 * Game server (form POSTs):
 *   /payload  issues a developer payload for uid and productId
 *   /check    storeCheckResult "ok" when that payload was issued here and a storeToken came;
 *             otherwise dataStatus "ng" with errorCode -11
 *   /cancel   and any other path: 200
 * Twitter API (twitter4j's restBaseURL is /1.1/, its OAuth URLs are under /oauth/):
 *   /oauth/request_token, /oauth/authorize (redirects to the callback with a verifier),
 *   /oauth/access_token (for that verifier), /1.1/statuses/update.json and update_with_media.json:
 *   401 unless the request's oauth_token is an access token issued here; otherwise a new status
 *   id and, as its text, the posted status (for update_with_media.json, the multipart body's
 *   "status" part)
 * A status set with answerAll is given to every request instead. The last body posted to each
 * path is kept for runs and tests to read.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StubServer implements HttpHandler {
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private final HttpServer server;
	private final Set<String> payloads = ConcurrentHashMap.newKeySet();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	/** OAuth token to callback, and request token to the verifier that the authorize page gave. */
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
	private volatile int answerAll = 0;
	private int count = 0;

	public StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The last body posted to path, or null. */
	public String body(String path) {
		return bodies.get(path);
	}

	/** Answers every request with status (0: answer normally). */
	public void answerAll(int status) {
		answerAll = status;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String next(String prefix) {
		return prefix + (++count);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = read(exchange.getRequestBody());
		bodies.put(path, body);
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(form(body));
		}
		// Only the oauth_token is ever used from this header; oauth_signature is never checked,
		// whereas Twitter refuses a request whose OAuth signature does not match.
		params.putAll(oauth(exchange.getRequestHeaders().getFirst("Authorization")));
		if (answerAll != 0) {
			answer(exchange, answerAll, "");
		} else if (path.equals("/payload")) {
			String payload = next("payload-" + params.get("uid") + "-" + params.get("productId") + "-");
			payloads.add(payload);
			answer(exchange, 200, "{\"statusHeader\":{\"dataStatus\":\"ok\"},\"developerPayload\":\"" + payload + "\"}");
		} else if (path.equals("/check")) {
			String token = params.get("storeToken");
			if (payloads.contains(String.valueOf(params.get("developerPayload"))) && token != null && token.length() > 0) {
				answer(exchange, 200, "{\"statusHeader\":{\"dataStatus\":\"ok\"},\"storeCheckResult\":\"ok\"}");
			} else {
				answer(exchange, 200, "{\"statusHeader\":{\"dataStatus\":\"ng\",\"errorCode\":-11}}");
			}
		} else if (path.equals("/oauth/request_token")) {
			String token = next("request-");
			callbacks.put(token, params.get("oauth_callback"));
			answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			String token = params.get("oauth_token");
			String verifier = next("verifier-");
			verifiers.put(token, verifier);
			// Redirects at once with a verifier, whereas Twitter first shows the user its sign-in
			// and authorize page.
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			answer(exchange, 302, "");
		} else if (path.equals("/oauth/access_token")) {
			String verifier = params.get("oauth_verifier");
			if (verifier != null && verifier.equals(verifiers.remove(params.get("oauth_token")))) {
				String token = next("access-");
				accessTokens.add(token);
				answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&user_id=1&screen_name=player");
			} else {
				answer(exchange, 401, "");
			}
		} else if (path.startsWith("/1.1/statuses/update") && !accessTokens.contains(String.valueOf(params.get("oauth_token")))) {
			answer(exchange, 401, "");
		} else if (path.startsWith("/1.1/statuses/update")) {
			// Any text is accepted, of any length and repeated, whereas Twitter refuses duplicate
			// and over-long statuses.
			String status = path.endsWith("update_with_media.json") ? part(body, "status") : params.get("status");
			// The created_at and user are the same for every status, whereas Twitter gives the
			// posting time and the token's own account.
			answer(exchange, 200, "{\"id\":" + next("") + ",\"text\":" + JSONObject.quote(status) + ",\"created_at\":\"Tue Dec 15 00:00:00 +0000 2026\","
					+ "\"user\":{\"id\":1,\"screen_name\":\"player\",\"name\":\"player\"}}");
		} else {
			answer(exchange, 200, "");
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("ISO-8859-1");
	}

	/** The value of the multipart body's part called name, read as UTF-8. */
	private static String part(String body, String name) throws UnsupportedEncodingException {
		int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
		return new String(body.substring(start, body.indexOf("\r\n--", start)).getBytes("ISO-8859-1"), "UTF-8");
	}

	private static Map<String, String> form(String text) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static Map<String, String> oauth(String header) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
