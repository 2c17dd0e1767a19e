// Stand-in for the forum's server, which can't be had here: a small HTTP server on this machine that
// answers the app's forum calls (form posts, JSON answers) from its own data, first loaded from
// forum-data.json beside it. Tests and the README's start command run it.
package forum.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public final class ForumServer implements HttpHandler {
    /** A call that the forum refuses, with the message it gives. */
    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private JSONObject data;

    /** A server on the loopback address at the port (0: any free one); reset() gives it its data. */
    public ForumServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public ForumServer start() throws Exception {
        reset();
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Drops every change and loads the data file again. */
    public synchronized void reset() throws JSONException {
        InputStream in = ForumServer.class.getResourceAsStream("forum-data.json");
        data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, String> params = new HashMap<String, String>();
            String query = exchange.getRequestURI().getRawQuery();
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String form = body.hasNext() ? body.next() : "";
            for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            try {
                JSONObject result = answer(exchange.getRequestURI().getPath().substring(1), params);
                answer = new JSONObject().put("success", true).put("data", result).toString();
            } catch (Refused refused) {
                status = 403;
                answer = new JSONObject().put("success", false).put("message", refused.getMessage()).toString();
            }
        } catch (JSONException ex) {
            status = 500;
            answer = "{\"success\":false,\"message\":\"Server error\"}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject answer(String call, Map<String, String> params) throws JSONException, Refused {
        JSONObject config = data.getJSONObject("config");
        JSONArray members = data.getJSONArray("members");
        JSONArray sessions = data.getJSONArray("sessions");
        JSONArray threads = data.getJSONArray("threads");
        JSONArray items = new JSONArray();
        if (call.equals("config")) {
            return config;
        } else if (call.equals("signin")) {
            JSONObject member = memberNamed(params.get("name"));
            if (member == null || !member.getString("password").equals(params.get("password"))) {
                throw new Refused("Wrong name or password");
            }
            JSONObject session = new JSONObject().put("token", UUID.randomUUID().toString())
                    .put("secret", UUID.randomUUID().toString()).put("userId", member.getLong("userId"));
            sessions.put(session);
            return new JSONObject().put("token", session.get("token")).put("secret", session.get("secret"));
        } else if (call.equals("signup")) {
            String name = params.get("name");
            String password = params.get("password");
            if (!"1".equals(config.optString("signUp"))) {
                throw new Refused("Sign-up is closed");
            } else if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()) {
                throw new Refused("Name and password are required");
            } else if (memberNamed(name) != null) {
                throw new Refused("The name " + name + " is taken");
            }
            long userId = 1;
            for (int i = 0; i < members.length(); i++) {
                userId = Math.max(userId, members.getJSONObject(i).getLong("userId") + 1);
            }
            members.put(new JSONObject().put("userId", userId).put("userName", name.trim()).put("password", password)
                    .put("avatarUrl", "").put("joined", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())));
            return new JSONObject().put("userId", userId);
        } else if (call.equals("user")) {
            return profile(member(signedIn(params).getLong("userId")));
        } else if (call.equals("signout")) {
            sessions.remove(index(sessions, signedIn(params)));
            return new JSONObject();
        } else if (call.equals("statistics")) {
            Set<Long> posters = new HashSet<Long>();
            Set<Long> online = new HashSet<Long>();
            int posts = 0;
            int guests = 0;
            for (int t = 0; t < threads.length(); t++) {
                JSONArray threadPosts = threads.getJSONObject(t).getJSONArray("posts");
                posts += threadPosts.length();
                for (int p = 0; p < threadPosts.length(); p++) {
                    posters.add(threadPosts.getJSONObject(p).getLong("userId"));
                }
            }
            for (int s = 0; s < sessions.length(); s++) {
                if (sessions.getJSONObject(s).has("userId")) {
                    online.add(sessions.getJSONObject(s).getLong("userId"));
                } else {
                    guests++;
                }
            }
            return new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                    .put("totalMembers", members.length()).put("activeMembers", posters.size())
                    .put("totalOnline", online.size() + guests).put("guestOnline", guests);
        } else if (call.equals("people")) {
            if (!"1".equals(config.optString("guestPeople"))) {
                signedIn(params);
            }
            for (int i = 0; i < members.length(); i++) {
                items.put(profile(members.getJSONObject(i)));
            }
        } else if (call.equals("profile")) {
            items.put(profile(member(Long.parseLong(params.get("userId")))));
        } else if (call.equals("messages")) {
            long me = signedIn(params).getLong("userId");
            JSONArray messages = data.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                if (message.getLong("to") == me) {
                    items.put(new JSONObject().put("title", message.getString("title"))
                            .put("from", member(message.getLong("from")).getString("userName")).put("body", message.getString("body")));
                }
            }
        } else if (call.equals("conversations")) {
            long me = signedIn(params).getLong("userId");
            JSONArray conversations = data.getJSONArray("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject conversation = conversations.getJSONObject(i);
                JSONArray participants = conversation.getJSONArray("participants");
                StringBuilder others = new StringBuilder();
                boolean mine = false;
                for (int p = 0; p < participants.length(); p++) {
                    if (participants.getLong(p) == me) {
                        mine = true;
                    } else {
                        others.append(others.length() > 0 ? ", " : "").append(member(participants.getLong(p)).getString("userName"));
                    }
                }
                JSONArray messages = conversation.getJSONArray("messages");
                if (mine) {
                    items.put(new JSONObject().put("title", conversation.getString("title")).put("participants", others)
                            .put("last", messages.getJSONObject(messages.length() - 1).getString("body")));
                }
            }
        } else if (call.equals("search")) {
            if (!"1".equals(config.optString("guestSearch"))) {
                signedIn(params);
            }
            String query = params.containsKey("query") ? params.get("query").toLowerCase(Locale.ROOT) : "";
            for (int t = 0; t < threads.length(); t++) {
                JSONObject thread = threads.getJSONObject(t);
                JSONArray posts = thread.getJSONArray("posts");
                for (int p = 0; p < posts.length(); p++) {
                    String body = posts.getJSONObject(p).getString("body");
                    if (!query.isEmpty() && (body.toLowerCase(Locale.ROOT).contains(query)
                            || p == 0 && thread.getString("title").toLowerCase(Locale.ROOT).contains(query))) {
                        items.put(new JSONObject().put("thread", thread.getString("title")).put("body", body));
                    }
                }
            }
        } else {
            throw new Refused("Unknown call " + call);
        }
        return new JSONObject().put("items", items);
    }

    /** The session of the token and secret sent, which must be a member's. */
    private JSONObject signedIn(Map<String, String> params) throws JSONException, Refused {
        JSONArray sessions = data.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (session.has("userId") && session.getString("token").equals(params.get("token"))
                    && session.getString("secret").equals(params.get("secret"))) {
                return session;
            }
        }
        throw new Refused("You are not signed in");
    }

    private JSONObject memberNamed(String name) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("userName").equalsIgnoreCase(String.valueOf(name).trim())) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject member(long userId) throws JSONException, Refused {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getLong("userId") == userId) {
                return members.getJSONObject(i);
            }
        }
        throw new Refused("No such member");
    }

    private static int index(JSONArray array, Object item) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** What anybody may see of a member, with their post count. */
    private JSONObject profile(JSONObject member) throws JSONException {
        int posts = 0;
        JSONArray threads = data.getJSONArray("threads");
        for (int t = 0; t < threads.length(); t++) {
            JSONArray threadPosts = threads.getJSONObject(t).getJSONArray("posts");
            for (int p = 0; p < threadPosts.length(); p++) {
                posts += threadPosts.getJSONObject(p).getLong("userId") == member.getLong("userId") ? 1 : 0;
            }
        }
        return new JSONObject().put("userId", member.getLong("userId")).put("userName", member.getString("userName"))
                .put("avatarUrl", member.optString("avatarUrl")).put("joined", member.getString("joined")).put("posts", posts);
    }
}
