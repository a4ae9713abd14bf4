/*
 * Stand-in for the game's own server (accounts, high scores, ad choice), written from the client's
 * side of the protocol in utils/server and utils/client/session. It is not the real server: plain
 * HTTP on 127.0.0.1, everything kept in memory and lost when it stops.
 *
 * POST {base}/be/master/index.php, /be/highscore/index.php, /be/ad/index.php take the Node text
 * m{h{aid sid}eb{E}}, E scrambled as CryptoUtil does it (the app key while the sid is empty, then the
 * session key given in saveAuthenticationData); replies have the same form. GET
 * /be/highscore/page.html?tid=.. serves the score page, GET /be/ad/house.html the house ad.
 *
 * Start alone: java -cp <app classes> com.dalbetro.stubserver.GameServerStub [port [appKey]]
 */
package com.dalbetro.stubserver;

import com.dalbetro.utils.CryptoUtil;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The game server stand-in: {@link #start()} it on the port that the app's base URL names,
 * {@link #stop()} it when done.
 */
public final class GameServerStub
{
	/** Default port of the command line start, the one the app's setting names. */
	public static final int DEFAULT_PORT = 8765;

	/**
	 * Default app key: the scramble key the app uses before it has a session key (GameSettings'
	 * scrambleKey; the two must be equal).
	 */
	public static final String DEFAULT_APP_KEY = "dalbetro.klondike.b5";

	private static final String MASTER = "master", HIGHSCORE = "highscore", ADS = "ads";

	private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** A player account. */
	private static final class User
	{
		final String uid;
		String name;
		String password;

		User(String uid, String name)
		{
			this.uid = uid;
			this.name = name;
		}
	}

	/** One handshake of one of the app's three clients. */
	private static final class Session
	{
		final String key;
		final String cid;

		Session(String key, String cid)
		{
			this.key = key;
			this.cid = cid;
		}
	}

	/** A player's stored result in one score table. */
	private static final class Score
	{
		int best = Integer.MIN_VALUE;
		int won;
		int lost;
	}

	private final int port;
	private final String appKey;
	private final Random random = new Random();

	private final Map<String, User> users = new HashMap<String, User>();
	/** client id of an installation of the app to the uid of the player logged in on it */
	private final Map<String, String> loggedIn = new HashMap<String, String>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** tid to uid to score */
	private final Map<String, Map<String, Score>> tables = new HashMap<String, Map<String, Score>>();
	private int counter = 0;
	private int adsServed = 0;
	private int adRefreshSeconds = 30;

	private HttpServer server = null;

	public GameServerStub(int port, String appKey)
	{
		this.port = port;
		this.appKey = appKey;
	}

	public GameServerStub(int port)
	{
		this(port, DEFAULT_APP_KEY);
	}

	public static void main(String[] args) throws IOException
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new GameServerStub(port, (args.length > 1) ? args[1] : DEFAULT_APP_KEY).start();
		System.out.println("game server stand-in listening on http://127.0.0.1:" + port);
	}

	// LIFE CYCLE

	/** Starts listening; after a stop it starts again with what it kept. */
	public synchronized void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized void stop()
	{
		if (server != null)
		{
			server.stop(0);
			server = null;
		}
	}

	/** @param seconds the refresh delay sent with each ad (ti); 0 for no refresh */
	public synchronized void setAdRefreshSeconds(int seconds)
	{
		adRefreshSeconds = seconds;
	}

	// HTTP

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			boolean post = "POST".equals(exchange.getRequestMethod());
			if (post && path.equals("/be/master/index.php"))
			{
				reply(exchange, 200, "text/plain", post(MASTER, exchange));
			}
			else if (post && path.equals("/be/highscore/index.php"))
			{
				reply(exchange, 200, "text/plain", post(HIGHSCORE, exchange));
			}
			else if (post && path.equals("/be/ad/index.php"))
			{
				reply(exchange, 200, "text/plain", post(ADS, exchange));
			}
			else if (path.equals("/be/highscore/page.html"))
			{
				String query = exchange.getRequestURI().getRawQuery();
				String tid = (query != null && query.startsWith("tid=")) ? URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8) : null;
				reply(exchange, 200, "text/html; charset=utf-8", scorePage(tid));
			}
			else if (path.equals("/be/ad/house.html"))
			{
				reply(exchange, 200, "text/html; charset=utf-8", houseAdPage());
			}
			else
			{
				reply(exchange, 404, "text/plain", "not found");
			}
		}
		catch (RuntimeException e)
		{
			reply(exchange, 500, "text/plain", "stand-in error: " + e);
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// PROTOCOL

	/**
	 * Reads one message of a client and answers it: the session named in the header chooses the key
	 * (the app key for an empty sid).
	 */
	private synchronized String post(String service, HttpExchange exchange) throws IOException
	{
		Node top = new Node(new TextBuilder(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Node header = top.findChild("h");
		String sid = (header != null) ? text(header.getChildValue("sid")) : null;
		Session session = (sid != null) ? sessions.get(sid) : null;
		if (sid != null && session == null)
		{
			// a session this stand-in does not know (it was started anew): ask for a new handshake
			return envelope(null, appKey, action("authenticate"));
		}
		String key = (session != null) ? session.key : appKey;

		TextBuilder encoded = top.getChildValue("eb");
		TextBuilder plain = (encoded != null) ? CryptoUtil.unscramble(encoded, tb(key)) : null;
		Node content = (plain != null) ? new Node(plain).findChild("m") : null;
		Node request = (content != null) ? content.findChild("a") : null;
		String name = (request != null) ? text(request.getChildValue("n")) : null;
		if (name == null || (session == null && !name.equals("authenticateMe")))
		{
			return envelope(sid, key, error("The message could not be read."));
		}
		Node payload = request.findChild("p");
		if (payload == null)
		{
			payload = new Node(tb("p"));
		}

		Node answer;
		if (name.equals("authenticateMe"))
		{
			// the reply still goes with the key the request came with: the app key
			return handshake(service, payload);
		}
		else if (service.equals(MASTER))
		{
			answer = master(session.cid, name, payload);
		}
		else if (service.equals(HIGHSCORE))
		{
			answer = highscore(name, payload);
		}
		else
		{
			answer = ads(exchange.getRequestHeaders().getFirst("Host"));
		}
		return envelope(sid, key, answer);
	}

	/**
	 * authenticateMe: a new session with its own key; the client id is kept (or made); the master
	 * learns who is logged in on that client; a carried request (na) is handed back to be sent again.
	 */
	private String handshake(String service, Node payload)
	{
		String cid = text(payload.getChildValue("cid"));
		if (cid == null)
		{
			cid = "C" + (++counter) + randomText(6);
		}
		String sid = "S" + (++counter) + randomText(10);
		String sessionKey = randomText(16);
		sessions.put(sid, new Session(sessionKey, cid));

		Node answer = action("saveAuthenticationData");
		Node p = answer.findChild("p");
		p.setText(tb("sid"), tb(sid));
		p.setText(tb("sk"), tb(sessionKey));
		if (service.equals(MASTER))
		{
			p.setText(tb("cid"), tb(cid));
			p.setText(tb("did"), tb("D" + cid));
			User user = users.get(loggedIn.get(cid));
			if (user != null)
			{
				p.setText(tb("uid"), tb(user.uid));
				p.setText(tb("un"), tb(user.name));
			}
		}
		Node carried = payload.findChild("na");
		if (carried != null)
		{
			p.addChildNode(carried);
		}
		return envelope(sid, appKey, answer);
	}

	/** Account options and the texts entered in the dialogs they open. */
	private Node master(String cid, String name, Node payload)
	{
		User user = users.get(loggedIn.get(cid));
		String option = text(payload.getChildValue("o"));
		String entered = text(payload.getChildValue("cd"));
		entered = (entered != null) ? entered.trim() : "";

		if (name.equals("userDidSelectOption") && "login".equals(option))
		{
			return (user != null) ? loggedIn(user) : askText("Enter your player name.", "Player", "login", null);
		}
		if (name.equals("userDidSelectOption") && "logout".equals(option))
		{
			loggedIn.remove(cid);
			return action("userDidLogout");
		}
		if (name.equals("sendClientData") && "login".equals(option) && entered.length() > 0)
		{
			User named = findUser(entered);
			if (named == null)
			{
				named = new User("U" + (++counter), entered);
				users.put(named.uid, named);
			}
			else if (named.password != null)
			{
				return askText("Enter the password of " + named.name + ".", null, "loginPassword", named.uid);
			}
			loggedIn.put(cid, named.uid);
			return loggedIn(named);
		}
		if (name.equals("sendClientData") && "loginPassword".equals(option))
		{
			User named = users.get(text(payload.getChildValue("uid")));
			if (named == null || !entered.equals(named.password))
			{
				return error("Wrong password.");
			}
			loggedIn.put(cid, named.uid);
			return loggedIn(named);
		}
		if (user != null && name.equals("userDidSelectOption") && "changeName".equals(option))
		{
			return askText("Enter your new player name.", user.name, "changeName", null);
		}
		if (user != null && name.equals("userDidSelectOption") && "changePassword".equals(option))
		{
			return askText("Enter your new password.", null, "changePassword", null);
		}
		if (user != null && name.equals("sendClientData") && "changeName".equals(option) && entered.length() > 0
				&& (findUser(entered) == null || findUser(entered) == user))
		{
			user.name = entered;
			Node sequence = action("actionSequence");
			Node list = sequence.findChild("p").addChild("as");
			Node update = action("updatePlayerUsername");
			update.findChild("p").setText(tb("un"), tb(clean(entered)));
			list.addChildNode(update);
			list.addChildNode(message("Your player name is now " + entered + "."));
			return sequence;
		}
		if (user != null && name.equals("sendClientData") && "changePassword".equals(option) && entered.length() > 0)
		{
			user.password = entered;
			return message("Your password was changed.");
		}
		return error("The request could not be done: " + name + " " + option);
	}

	/** Score page, score submit, erase. */
	private Node highscore(String name, Node payload)
	{
		String uid = text(payload.getChildValue("uid"));
		String tid = text(payload.getChildValue("tid"));

		if (name.equals("getHighScorePage"))
		{
			Node answer = action("openURL");
			answer.findChild("p").setText(tb("url"), tb("/be/highscore/page.html?tid=" + URLEncoder.encode(String.valueOf(tid), StandardCharsets.UTF_8)));
			answer.findChild("p").setText(tb("e"), tb("0"));
			return answer;
		}
		if (!users.containsKey(uid))
		{
			return error("Unknown player.");
		}
		if (name.equals("sendScore") && tid != null)
		{
			Score score = tables.computeIfAbsent(tid, t -> new HashMap<String, Score>()).computeIfAbsent(uid, u -> new Score());
			score.best = Math.max(score.best, payload.getChildInt(tb("p")));
			score.won = payload.getChildInt(tb("w"));
			score.lost = payload.getChildInt(tb("l"));
			Node answer = action("scoreDidUpdate");
			answer.findChild("p").setText(tb("tid"), tb(tid));
			return answer;
		}
		if (name.equals("eraseHighScoreData"))
		{
			Node list = payload.findChild("st");
			for (int i = 0; list != null && i < list.childCount(); i++)
			{
				Map<String, Score> table = tables.get(text(list.child(i).getSingleValue()));
				if (table != null)
				{
					table.remove(uid);
				}
			}
			return action("scoreDidErase");
		}
		return error("The request could not be done: " + name);
	}

	/** getAdType: a house ad, the AdMob stand-in and no ad, in turn. */
	private Node ads(String host)
	{
		int type = (++adsServed) % 3;
		Node answer = action("adTypeResponse");
		Node p = answer.findChild("p");
		p.setInt(tb("w"), 320);
		p.setInt(tb("h"), 50);
		p.setInt(tb("t"), type);
		p.setText(tb("p"), tb((type == 1) ? "http://" + host + "/be/ad/house.html" : "stand-in-unit"));
		p.setInt(tb("ti"), adRefreshSeconds);
		return answer;
	}

	// PAGES

	private synchronized String scorePage(String tid)
	{
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body style=\"font-family:sans-serif\"><h2>High scores: ");
		html.append(escape(String.valueOf(tid))).append("</h2>");
		List<Map.Entry<String, Score>> rows = ranked(tid);
		if (rows.isEmpty())
		{
			html.append("<p>No scores yet.</p>");
		}
		else
		{
			html.append("<table border=\"1\" cellpadding=\"4\"><tr><th>#</th><th>Player</th><th>Score</th><th>Won</th><th>Lost</th></tr>");
			for (int i = 0; i < rows.size(); i++)
			{
				Score score = rows.get(i).getValue();
				html.append("<tr><td>").append(i + 1).append("</td><td>").append(escape(users.get(rows.get(i).getKey()).name));
				html.append("</td><td>").append(score.best).append("</td><td>").append(score.won).append("</td><td>").append(score.lost).append("</td></tr>");
			}
			html.append("</table>");
		}
		return html.append("</body></html>").toString();
	}

	/** The house ad: the best score kept. */
	private synchronized String houseAdPage()
	{
		String text = "Win a game and post the first high score!";
		int best = Integer.MIN_VALUE;
		for (String tid : tables.keySet())
		{
			List<Map.Entry<String, Score>> rows = ranked(tid);
			if (!rows.isEmpty() && rows.get(0).getValue().best > best)
			{
				best = rows.get(0).getValue().best;
				text = "Top score " + best + " by " + escape(users.get(rows.get(0).getKey()).name);
			}
		}
		return "<!DOCTYPE html><html><body style=\"margin:0;background:#204020;color:#ffffff;font-family:sans-serif\">"
				+ "<div style=\"padding:6px;text-align:center\">" + text + "</div></body></html>";
	}

	private List<Map.Entry<String, Score>> ranked(String tid)
	{
		List<Map.Entry<String, Score>> rows = new ArrayList<Map.Entry<String, Score>>();
		if (tables.containsKey(tid))
		{
			rows.addAll(tables.get(tid).entrySet());
			rows.sort((a, b) -> Integer.compare(b.getValue().best, a.getValue().best));
		}
		return rows;
	}

	// MESSAGES

	/** m{h{aid sid}eb{scrambled b{sid m{a{...}}}}}; without a sid neither header nor body has one. */
	private static String envelope(String sid, String key, Node answer)
	{
		Node body = new Node(tb("b"));
		Node top = new Node(tb("m"));
		Node header = top.addChild("h");
		header.setText(tb("aid"), tb("stand-in"));
		if (sid != null)
		{
			body.setText(tb("sid"), tb(sid));
			header.setText(tb("sid"), tb(sid));
		}
		body.addChild("m").addChildNode(answer);
		top.setText(tb("eb"), CryptoUtil.scramble(body.toBuffer(), tb(key)));
		return top.toString();
	}

	/** a{n{NAME}p{}}: the payload is filled in by the caller. */
	private static Node action(String name)
	{
		Node action = new Node(tb("a"));
		action.setText(tb("n"), tb(name));
		action.addChild("p");
		return action;
	}

	private static Node message(String text)
	{
		Node answer = action("showDialog");
		Node p = answer.findChild("p");
		p.setText(tb("b"), tb(clean(text)));
		p.addChild("b1").setText(tb("tx"), tb("OK"));
		return answer;
	}

	/** The app shows its own error dialog; the text is for whoever reads the traffic. */
	private static Node error(String text)
	{
		Node answer = action("error");
		answer.findChild("p").setText(tb("t"), tb(clean(text)));
		return answer;
	}

	/**
	 * A text entry dialog whose OK button makes the master send sendClientData p{o{option}} with the
	 * entered text (cd) added by the client.
	 */
	private static Node askText(String text, String initial, String option, String uid)
	{
		Node send = action("sendClientData");
		send.findChild("p").setText(tb("o"), tb(option));
		if (uid != null)
		{
			send.findChild("p").setText(tb("uid"), tb(uid));
		}
		Node serverAction = action("serverAction");
		serverAction.findChild("p").setText(tb("sn"), tb(MASTER));
		serverAction.findChild("p").addChildNode(send);

		Node answer = action("showTextEntryDialog");
		Node p = answer.findChild("p");
		p.setText(tb("b"), tb(clean(text)));
		if (initial != null)
		{
			p.setText(tb("tx"), tb(clean(initial)));
		}
		Node ok = p.addChild("b1");
		ok.setText(tb("tx"), tb("OK"));
		ok.addChildNode(serverAction);
		p.addChild("b2").setText(tb("tx"), tb("Cancel"));
		return answer;
	}

	private static Node loggedIn(User user)
	{
		Node answer = action("userDidLogin");
		answer.findChild("p").setText(tb("un"), tb(clean(user.name)));
		answer.findChild("p").setText(tb("uid"), tb(user.uid));
		return answer;
	}

	private User findUser(String name)
	{
		for (User user : users.values())
		{
			if (user.name.equalsIgnoreCase(name))
			{
				return user;
			}
		}
		return null;
	}

	// SMALL HELPERS

	private String randomText(int length)
	{
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
		}
		return sb.toString();
	}

	private static TextBuilder tb(String text)
	{
		return new TextBuilder(text);
	}

	private static String text(TextBuilder text)
	{
		return (text == null || text.length() == 0) ? null : text.toString();
	}

	/** Node text can not hold braces. */
	private static String clean(String text)
	{
		return text.replace('{', '(').replace('}', ')');
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
