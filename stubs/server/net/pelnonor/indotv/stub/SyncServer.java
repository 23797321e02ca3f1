/*
 * Answers HTTP requests on 127.0.0.1. It drops everything up to and including the /IndoTVServer/
 * root from the raw path, then rereads the JSON data file on each request. Paths under
 * uploads/usercontent/ return the named file from the images folder beside the data file. For
 * other paths, the segment after the root is the event name and the later non-empty segments are
 * decoded into context values that answer uses to build a JSON reply; every event except
 * userchannelsp.checkChannel also gets the file's version. Any exception, such as an unknown event
 * or an unmatched name, gives a 404 carrying the exception text.
 */
package net.pelnonor.indotv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's sync and media servers (www.indotv-sync.example, www.tvserver.example,
 * www.media-server.example), which cannot be had here. It answers the app's requests from its own
 * data file (stubs/server/data.json, read again on every request) and the images beside it, for
 * whichever host the request names: the app reaches it through the http.proxyHost / http.proxyPort
 * settings. Schedule dates are counted from today in Asia/Jakarta.
 *
 * Run: java -cp ... net.pelnonor.indotv.stub.SyncServer [port] [data file]
 */
public class SyncServer implements HttpHandler {

	private static final String ROOT = "/IndoTVServer/";

	private final File mData;
	private HttpServer mServer;

	public SyncServer(File data) {
		mData = data;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("Sync server stand-in on 127.0.0.1:" + new SyncServer(data).start(port));
	}

	/** Listens on 127.0.0.1 (port 0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			String path = exchange.getRequestURI().getRawPath();
			path = path.substring(path.indexOf(ROOT) + ROOT.length());
			JSONObject data = new JSONObject(new String(Files.readAllBytes(mData.toPath()), "UTF-8"));
			if (path.startsWith("uploads/usercontent/")) {
				File image = new File(mData.getParentFile(), "images/"
						+ URLDecoder.decode(path.substring("uploads/usercontent/".length()), "UTF-8"));
				body = Files.readAllBytes(image.toPath());
			} else {
				String[] parts = path.split("/", -1);
				List<String> context = new ArrayList<String>();
				for (String value : Arrays.copyOfRange(parts, 2, parts.length)) {
					if (value.length() > 0) {
						context.add(decode(value));
					}
				}
				JSONObject answer = answer(data, parts[1], context);
				if (!"userchannelsp.checkChannel".equals(parts[1])) {
					answer.put("version", data.getString("version"));
				}
				body = answer.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 404;
			System.err.println("stand-in: " + exchange.getRequestURI() + " " + e);
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(JSONObject data, String event, List<String> context) throws JSONException {
		JSONObject answer = new JSONObject();
		if ("stationSP.update".equals(event)) {
			JSONArray stations = new JSONArray();
			for (JSONObject station : objects(data.getJSONArray("stations"))) {
				stations.put(new JSONObject().put("name", station.getString("name")));
			}
			answer.put("stations", stations);
		} else if ("stationSP.updateChannel".equals(event)) {
			JSONArray channels = new JSONArray();
			JSONObject station = find(data.getJSONArray("stations"), "name", context.get(0));
			for (JSONObject channel : objects(station.optJSONArray("channels"))) {
				channels.put(new JSONObject().put("name", channel.getString("name"))
						.put("channel_id", channel.getInt("channel_id")));
			}
			answer.put("channels", channels);
		} else if ("scheduleSP.update".equals(event)) {
			JSONObject owner = find(data.getJSONArray("stations"), "name", context.get(1));
			if (context.size() > 2) {
				owner = find(owner.getJSONArray("channels"), "name", context.get(2));
			}
			boolean needed = !owner.getString("last_update").equals(context.get(0));
			answer.put("update_needed", needed);
			if (needed) {
				answer.put("last_update", owner.getString("last_update"));
				JSONArray schedules = new JSONArray();
				LocalDate today = LocalDate.now(ZoneId.of("Asia/Jakarta"));
				for (JSONObject show : objects(owner.getJSONArray("schedules"))) {
					JSONObject schedule = new JSONObject().put("title", show.getString("title"))
							.put("date", today.plusDays(show.getInt("day")) + " " + show.getString("time"));
					if (show.has("duration")) {
						schedule.put("duration", show.getString("duration"));
					}
					schedules.put(schedule);
				}
				answer.put("schedules", schedules);
			}
		} else if ("serverdataSP.checkupdate".equals(event)) {
			answer.put("key_var", context.get(0));
			answer.put("value_var", data.getJSONObject("server_data").getString(context.get(0)));
		} else if ("userchannelsp.update".equals(event)) {
			JSONArray known = context.isEmpty() ? new JSONArray() : new JSONArray(context.get(0));
			Set<String> knownNames = new HashSet<String>();
			JSONArray deleted = new JSONArray();
			JSONArray current = new JSONArray();
			JSONArray fresh = new JSONArray();
			for (int i = 0; i < known.length(); i++) {
				knownNames.add(known.getString(i));
				if (find(data.getJSONArray("user_channels"), "name", known.getString(i)) == null) {
					deleted.put(known.getString(i));
				} else {
					current.put(known.getString(i));
				}
			}
			for (JSONObject channel : objects(data.getJSONArray("user_channels"))) {
				if (!knownNames.contains(channel.getString("name"))) {
					fresh.put(channelInfo(channel));
				}
			}
			answer.put("deleted_channels", deleted).put("new_channels", fresh).put("current_channels", current);
		} else if ("userchannelsp.checkChannel".equals(event)) {
			JSONArray updated = new JSONArray();
			for (JSONObject known : objects(new JSONArray(context.get(0)))) {
				JSONObject channel = find(data.getJSONArray("user_channels"), "name", known.getString("channel_name"));
				if (channel != null && !channel.getString("last_update").equals(known.optString("last_update"))) {
					updated.put(channelInfo(channel));
				}
			}
			answer.put("updated_channels", updated);
		} else if ("usercontentSP.update".equals(event)) {
			JSONObject channel = find(data.getJSONArray("user_channels"), "name", context.get(1));
			boolean needed = !channel.getString("contents_update").equals(context.get(0));
			answer.put("update_needed", needed);
			if (needed) {
				answer.put("last_update", channel.getString("contents_update"));
				answer.put("contents", channel.getJSONArray("contents"));
			}
		} else if ("jasamargaSP.update".equals(event)) {
			JSONObject channel = find(data.getJSONArray("user_channels"), "name", context.get(0));
			JSONObject content = find(channel.getJSONArray("contents"), "label", context.get(1));
			answer.put("user_content", new JSONObject().put("content", content.getString("content")));
		} else {
			throw new JSONException("Unknown event " + event);
		}
		return answer;
	}

	private static JSONObject channelInfo(JSONObject channel) throws JSONException {
		JSONObject info = new JSONObject();
		for (String key : new String[] { "name", "display_name", "sub_display_name", "image_name",
				"description", "last_update" }) {
			info.put(key, channel.getString(key));
		}
		return info;
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (JSONObject object : objects(array)) {
			if (object.getString(key).equals(value)) {
				return object;
			}
		}
		return null;
	}

	/** Reads one context value as Tapestry encodes it: "$B" empty, "$N" null, "$xxxx" a char. */
	static String decode(String value) {
		if ("$N".equals(value)) {
			return null;
		}
		if ("$B".equals(value)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '$') {
				sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				sb.append(value.charAt(i));
			}
		}
		return sb.toString();
	}
}
