/*
 * Stand-in for the game's own server (accounts, high scores, ad choice), written from the client's
 * side of the protocol in utils/server and utils/client/session. It is not the real server: plain
 * HTTP on 127.0.0.1, everything kept in memory and lost when it stops.
 *
 * POST {base}/be/master/index.php, /be/highscore/index.php, /be/ad/index.php take the Node text
 * m{h{aid sid}eb{E}}, E scrambled as CryptoUtil does it (the app key while the sid is empty, then the
 * session key given in saveAuthenticationData); replies have the same form. GET
 * /be/highscore/page.html?tid=..[&uid=..] serves the score page, GET /be/ad/house.html the house ad.
 *
 * Start alone: java -cp <app classes> com.dalbetro.stubserver.GameServerStub [port [appKey]]
 */
package com.dalbetro.stubserver;

import com.dalbetro.utils.CryptoUtil;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game server stand-in: {@link #start()} it on a port (0 picks a free one), point the app's
 * base URL at {@link #getBaseUrl()}, {@link #stop()} it when done.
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

	/** Ad types of the getAdType answer: none, house ad (a page served here), AdMob stand-in. */
	public static final int AD_NONE = 0, AD_HOUSE = 1, AD_ADMOB = 2, AD_ROTATE = -1;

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

	/** An installation of the app, known by its client id; remembers who is logged in on it. */
	private static final class Device
	{
		String uid;
	}

	/** One handshake of one of the app's three clients. */
	private static final class Session
	{
		final String service;
		final String key;
		final String cid;

		Session(String service, String key, String cid)
		{
			this.service = service;
			this.key = key;
			this.cid = cid;
		}
	}

	/** A player's stored result in one score table. */
	private static final class Score
	{
		int best;
		int won;
		int lost;
		int sent;
	}

	private final int requestedPort;
	private final String appKey;
	private final SecureRandom random = new SecureRandom();

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Map<String, Score>> tables = new LinkedHashMap<String, Map<String, Score>>();
	private final List<String> log = new ArrayList<String>();
	private int counter = 0;
	private int adsServed = 0;
	private int adType = AD_ROTATE;
	private int adRefreshSeconds = 30;
	private boolean verbose = false;

	private HttpServer server = null;

	public GameServerStub(int port, String appKey)
	{
		this.requestedPort = port;
		this.appKey = appKey;
	}

	public GameServerStub(int port)
	{
		this(port, DEFAULT_APP_KEY);
	}

	public static void main(String[] args) throws IOException
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		GameServerStub stub = new GameServerStub(port, (args.length > 1) ? args[1] : DEFAULT_APP_KEY);
		stub.verbose = true;
		stub.start();
		System.out.println("game server stand-in listening on " + stub.getBaseUrl());
	}

	// LIFE CYCLE

	public synchronized void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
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

	public synchronized int getPort()
	{
		return server.getAddress().getPort();
	}

	/** @return "http://127.0.0.1:PORT", the form the app's base URL setting takes */
	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	// SETTINGS AND WHAT IS KEPT (for the start and the tests)

	/** @param type AD_NONE, AD_HOUSE, AD_ADMOB, or AD_ROTATE (house ad and AdMob in turn) */
	public synchronized void setAdType(int type)
	{
		adType = type;
	}

	/** @param seconds the refresh delay sent with each ad (ti); 0 for no refresh */
	public synchronized void setAdRefreshSeconds(int seconds)
	{
		adRefreshSeconds = seconds;
	}

	/** @return "service action" of each request handled, oldest first */
	public synchronized List<String> getLog()
	{
		return new ArrayList<String>(log);
	}

	/** @return player name to best score of one score table */
	public synchronized Map<String, Integer> getScores(String tid)
	{
		Map<String, Integer> result = new LinkedHashMap<String, Integer>();
		Map<String, Score> table = tables.get(tid);
		if (table != null)
		{
			for (Map.Entry<String, Score> e : table.entrySet())
			{
				result.put(users.get(e.getKey()).name, e.getValue().best);
			}
		}
		return result;
	}

	/** @return the name of the player logged in on the app with this client id, or null */
	public synchronized String getLoggedInName(String cid)
	{
		Device device = devices.get(cid);
		return (device == null || device.uid == null) ? null : users.get(device.uid).name;
	}

	// HTTP

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if ("POST".equals(method) && path.equals("/be/master/index.php"))
			{
				reply(exchange, 200, "text/plain", post(MASTER, exchange));
			}
			else if ("POST".equals(method) && path.equals("/be/highscore/index.php"))
			{
				reply(exchange, 200, "text/plain", post(HIGHSCORE, exchange));
			}
			else if ("POST".equals(method) && path.equals("/be/ad/index.php"))
			{
				reply(exchange, 200, "text/plain", post(ADS, exchange));
			}
			else if ("GET".equals(method) && path.equals("/be/highscore/page.html"))
			{
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				reply(exchange, 200, "text/html; charset=utf-8", scorePage(query.get("tid"), query.get("uid")));
			}
			else if ("GET".equals(method) && path.equals("/be/ad/house.html"))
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

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException
	{
		Map<String, String> result = new HashMap<String, String>();
		if (raw != null)
		{
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return result;
	}

	// PROTOCOL

	/**
	 * Reads one message of a client and answers it: the session named in the header chooses the key
	 * (the app key for an empty sid).
	 */
	private synchronized String post(String service, HttpExchange exchange) throws IOException
	{
		String host = exchange.getRequestHeaders().getFirst("Host");
		Node top = new Node(new TextBuilder(readAll(exchange.getRequestBody())));
		Node header = top.findChild("h");
		String sid = (header != null) ? text(header.getChildValue("sid")) : null;

		Session session = null;
		if (sid != null)
		{
			session = sessions.get(sid);
			if (session == null || !session.service.equals(service))
			{
				// unknown session (e.g. this stand-in restarted): ask for a new handshake
				note(service + " authenticate (unknown sid " + sid + ")");
				return envelope(null, appKey, action("authenticate"));
			}
		}
		String key = (session != null) ? session.key : appKey;

		TextBuilder encoded = top.getChildValue("eb");
		TextBuilder plain = (encoded != null) ? CryptoUtil.unscramble(encoded, new TextBuilder(key)) : null;
		Node body = (plain != null) ? new Node(plain) : null;
		Node content = (body != null) ? body.findChild("m") : null;
		Node request = (content != null) ? content.findChild("a") : null;
		String name = (request != null) ? text(request.getChildValue("n")) : null;
		if (name == null)
		{
			note(service + " error (unreadable message)");
			return envelope(sid, key, error("The message could not be read."));
		}
		note(service + " " + name);

		Node payload = request.findChild("p");
		if (payload == null)
		{
			payload = new Node(new TextBuilder("p"));
		}

		if (name.equals("authenticateMe"))
		{
			return handshake(service, payload);
		}
		if (session == null)
		{
			return envelope(null, appKey, error("Authenticate first."));
		}

		Node answer;
		if (service.equals(MASTER))
		{
			answer = master(session, name, payload);
		}
		else if (service.equals(HIGHSCORE))
		{
			answer = highscore(name, payload);
		}
		else
		{
			answer = ads(name, payload, host);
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
		Device device = devices.get(cid);
		if (device == null)
		{
			device = new Device();
			devices.put(cid, device);
		}

		String sid = "S" + (++counter) + randomText(10);
		String sessionKey = randomText(16);
		sessions.put(sid, new Session(service, sessionKey, cid));

		Node answer = action("saveAuthenticationData");
		Node p = answer.findChild("p");
		p.setText(tb("sid"), tb(sid));
		p.setText(tb("sk"), tb(sessionKey));
		if (service.equals(MASTER))
		{
			p.setText(tb("cid"), tb(cid));
			p.setText(tb("did"), tb("D" + cid));
			User user = (device.uid != null) ? users.get(device.uid) : null;
			if (user != null)
			{
				p.setText(tb("uid"), tb(user.uid));
				p.setText(tb("un"), tb(user.name));
			}
		}
		Node carried = payload.findChild("na");
		if (carried != null && carried.findChild("a") != null)
		{
			p.addChildNode(carried);
		}
		// the reply still goes with the key the request came with: the app key
		return envelope(sid, appKey, answer);
	}

	/** Account options and the texts entered in the dialogs they open. */
	private Node master(Session session, String name, Node payload)
	{
		Device device = devices.get(session.cid);
		User user = (device.uid != null) ? users.get(device.uid) : null;
		String option = text(payload.getChildValue("o"));

		if (name.equals("userDidSelectOption"))
		{
			if ("login".equals(option))
			{
				if (user != null)
				{
					return loggedIn(user);
				}
				return askText("Enter your player name.", "Player", "login", null);
			}
			if ("logout".equals(option))
			{
				device.uid = null;
				return action("userDidLogout");
			}
			if (user == null)
			{
				return message("Please log in first.");
			}
			if ("changeName".equals(option))
			{
				return askText("Enter your new player name.", user.name, "changeName", null);
			}
			if ("changePassword".equals(option))
			{
				return askText("Enter your new password.", null, "changePassword", null);
			}
			return message("Unknown option: " + option);
		}

		if (name.equals("sendClientData"))
		{
			String entered = text(payload.getChildValue("cd"));
			if ("login".equals(option))
			{
				if (entered == null || entered.trim().length() == 0)
				{
					return message("A player name is needed.");
				}
				User named = findUser(entered.trim());
				if (named == null)
				{
					named = new User("U" + (++counter), entered.trim());
					users.put(named.uid, named);
				}
				else if (named.password != null)
				{
					return askText("Enter the password of " + named.name + ".", null, "loginPassword", named.uid);
				}
				device.uid = named.uid;
				return loggedIn(named);
			}
			if ("loginPassword".equals(option))
			{
				User named = users.get(text(payload.getChildValue("uid")));
				if (named == null || entered == null || !entered.equals(named.password))
				{
					return message("Wrong password.");
				}
				device.uid = named.uid;
				return loggedIn(named);
			}
			if (user == null)
			{
				return message("Please log in first.");
			}
			if ("changeName".equals(option))
			{
				String newName = (entered != null) ? entered.trim() : "";
				User other = findUser(newName);
				if (newName.length() == 0 || (other != null && other != user))
				{
					return message("That name can not be used.");
				}
				user.name = newName;
				Node sequence = action("actionSequence");
				Node list = sequence.findChild("p").addChild("as");
				Node update = action("updatePlayerUsername");
				update.findChild("p").setText(tb("un"), tb(newName));
				list.addChildNode(update);
				list.addChildNode(message("Your player name is now " + newName + "."));
				return sequence;
			}
			if ("changePassword".equals(option))
			{
				if (entered == null || entered.length() == 0)
				{
					return message("A password is needed.");
				}
				user.password = entered;
				return message("Your password was changed.");
			}
			return message("Unknown option: " + option);
		}

		return error("Unknown request: " + name);
	}

	/** Score submit, score page, erase. */
	private Node highscore(String name, Node payload)
	{
		String uid = text(payload.getChildValue("uid"));
		User user = (uid != null) ? users.get(uid) : null;

		if (name.equals("sendScore"))
		{
			String tid = text(payload.getChildValue("tid"));
			if (user == null || tid == null)
			{
				return message("Please log in again to send your score.");
			}
			Map<String, Score> table = tables.get(tid);
			if (table == null)
			{
				table = new LinkedHashMap<String, Score>();
				tables.put(tid, table);
			}
			Score score = table.get(uid);
			if (score == null)
			{
				score = new Score();
				score.best = Integer.MIN_VALUE;
				table.put(uid, score);
			}
			score.best = Math.max(score.best, payload.getChildInt(tb("p")));
			score.won = payload.getChildInt(tb("w"));
			score.lost = payload.getChildInt(tb("l"));
			score.sent++;
			Node answer = action("scoreDidUpdate");
			answer.findChild("p").setText(tb("tid"), tb(tid));
			return answer;
		}

		if (name.equals("getHighScorePage"))
		{
			String tid = text(payload.getChildValue("tid"));
			String url = "/be/highscore/page.html?tid=" + encode(tid) + ((uid != null) ? "&uid=" + encode(uid) : "");
			Node answer = action("openURL");
			answer.findChild("p").setText(tb("url"), tb(url));
			answer.findChild("p").setText(tb("e"), tb("0"));
			return answer;
		}

		if (name.equals("eraseHighScoreData"))
		{
			if (user == null)
			{
				return message("Please log in first.");
			}
			Node list = payload.findChild("st");
			for (int i = 0; list != null && i < list.childCount(); i++)
			{
				Node entry = list.child(i);
				if ("tid".equals(text(entry.getValue())))
				{
					Map<String, Score> table = tables.get(text(entry.getSingleValue()));
					if (table != null)
					{
						table.remove(uid);
					}
				}
			}
			return action("scoreDidErase");
		}

		return error("Unknown request: " + name);
	}

	/** getAdType: the configured ad type, or house ad and AdMob in turn. */
	private Node ads(String name, Node payload, String host)
	{
		if (!name.equals("getAdType"))
		{
			return error("Unknown request: " + name);
		}
		String spot = text(payload.getChildValue("spotId"));
		int type = (adType == AD_ROTATE) ? ((adsServed % 2 == 0) ? AD_HOUSE : AD_ADMOB) : adType;
		adsServed++;

		Node answer = action("adTypeResponse");
		Node p = answer.findChild("p");
		if (spot != null)
		{
			p.setText(tb("spotId"), tb(spot));
		}
		p.setInt(tb("w"), 320);
		p.setInt(tb("h"), 50);
		p.setInt(tb("t"), type);
		if (type == AD_HOUSE)
		{
			p.setText(tb("p"), tb("http://" + ((host != null) ? host : "127.0.0.1:" + getPort()) + "/be/ad/house.html?n=" + adsServed));
		}
		else if (type == AD_ADMOB)
		{
			p.setText(tb("p"), tb("stand-in-unit-" + ((spot != null) ? spot : "0")));
		}
		p.setInt(tb("ti"), adRefreshSeconds);
		return answer;
	}

	// PAGES

	private synchronized String scorePage(String tid, String uid)
	{
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">");
		html.append("<title>High scores</title></head><body style=\"font-family:sans-serif\">");
		html.append("<h2>High scores: ").append(escape(String.valueOf(tid))).append("</h2>");
		List<Map.Entry<String, Score>> rows = ranked(tid);
		if (rows.isEmpty())
		{
			html.append("<p>No scores yet.</p>");
		}
		else
		{
			html.append("<table border=\"1\" cellpadding=\"4\"><tr><th>#</th><th>Player</th><th>Score</th><th>Won</th><th>Lost</th></tr>");
			int rank = 0;
			for (Map.Entry<String, Score> row : rows)
			{
				boolean mine = row.getKey().equals(uid);
				html.append(mine ? "<tr style=\"font-weight:bold\">" : "<tr>");
				html.append("<td>").append(++rank).append("</td><td>").append(escape(users.get(row.getKey()).name));
				html.append(mine ? " (you)" : "").append("</td><td>").append(row.getValue().best);
				html.append("</td><td>").append(row.getValue().won).append("</td><td>").append(row.getValue().lost).append("</td></tr>");
			}
			html.append("</table>");
		}
		html.append("</body></html>");
		return html.toString();
	}

	/**
	 * The house ad: the best score kept, linked (as_am) to a request for its score page.
	 */
	private synchronized String houseAdPage()
	{
		String bestTid = null;
		Map.Entry<String, Score> best = null;
		for (String tid : tables.keySet())
		{
			List<Map.Entry<String, Score>> rows = ranked(tid);
			if (!rows.isEmpty() && (best == null || rows.get(0).getValue().best > best.getValue().best))
			{
				best = rows.get(0);
				bestTid = tid;
			}
		}
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><body style=\"margin:0;background:#204020;color:#ffffff;font-family:sans-serif\">");
		html.append("<div style=\"padding:6px;text-align:center\">");
		if (best == null)
		{
			html.append("Win a game and post the first high score!");
		}
		else
		{
			Node request = action("serverAction");
			Node p = request.findChild("p");
			p.setText(tb("sn"), tb(HIGHSCORE));
			Node show = action("getHighScorePage");
			show.findChild("p").setText(tb("tid"), tb(bestTid));
			p.addChildNode(show);
			html.append("<a style=\"color:#ffff80\" href=\"house.html?as_am=").append(encode(request.toString())).append("\">");
			html.append("Top score ").append(best.getValue().best).append(" by ").append(escape(users.get(best.getKey()).name));
			html.append(": see the high scores</a>");
		}
		html.append("</div></body></html>");
		return html.toString();
	}

	private List<Map.Entry<String, Score>> ranked(String tid)
	{
		List<Map.Entry<String, Score>> rows = new ArrayList<Map.Entry<String, Score>>();
		Map<String, Score> table = (tid != null) ? tables.get(tid) : null;
		if (table != null)
		{
			rows.addAll(table.entrySet());
			rows.sort((a, b) -> Integer.compare(b.getValue().best, a.getValue().best));
		}
		return rows;
	}

	// MESSAGES

	/** m{h{aid sid}eb{scrambled b{sid m{a{...}}}}}; without a sid neither header nor body has one. */
	private static String envelope(String sid, String key, Node answer)
	{
		Node body = new Node(tb("b"));
		if (sid != null)
		{
			body.setText(tb("sid"), tb(sid));
		}
		body.addChild("m").addChildNode(answer);

		Node top = new Node(tb("m"));
		Node header = top.addChild("h");
		header.setText(tb("aid"), tb("stand-in"));
		if (sid != null)
		{
			header.setText(tb("sid"), tb(sid));
		}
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
		answer.findChild("p").setText(tb("un"), tb(user.name));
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

	private void note(String entry)
	{
		log.add(entry);
		if (verbose)
		{
			System.out.println(entry);
		}
	}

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

	private static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(text), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, count);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
