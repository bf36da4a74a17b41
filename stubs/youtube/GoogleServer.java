// Stand-in for Google's servers (not Google's code), for the tests: a small
// HTTP server on loopback that answers the OAuth token endpoint and the YouTube Data API v3 calls the
// app makes, keeping channels, broadcasts and streams in memory. route() sends the app's fixed https
// URLs for Google's hosts to the running server; nothing here reaches the internet.
package youtube;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * The token endpoint gives a bearer token for any authorization code, and for the refresh tokens
 * it gave until they are revoked. The API calls need one of its unexpired tokens (else 401
 * authError) and do the work in memory: insert creates a broadcast (upcoming) or a stream (with the
 * ingestion address and a new stream name), bind sets the broadcast's boundStreamId, list filters
 * (broadcastStatus, id, mine), keeps only the parts asked for and pages by maxResults with
 * nextPageToken.
 */
public final class GoogleServer {
    private static final List<String> HOSTS =
            Arrays.asList("accounts.google.com", "www.googleapis.com", "youtube.googleapis.com");
    private static final String PORT_PROPERTY = "youtube.GoogleServer.port";

    private final HttpServer mServer;
    private final JsonObject mChannel = new JsonObject();
    private final String mIngestionAddress;
    private final Map<String, JsonObject> mBroadcasts = new LinkedHashMap<>();
    private final Map<String, JsonObject> mStreams = new LinkedHashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final Set<String> mRefreshTokens = new HashSet<>();
    private int mTokenLifetime = 3600;
    private final List<String> mRequests = new ArrayList<>();
    private int mNextId;

    private GoogleServer(String channelTitle, String ingestionAddress) throws IOException {
        mChannel.addProperty("kind", "youtube#channel");
        mChannel.addProperty("id", "UC" + channelTitle.hashCode());
        mChannel.add("snippet", object("title", channelTitle));
        mIngestionAddress = ingestionAddress;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server for one channel whose streams ingest at ingestionAddress, and routes to it. */
    public static synchronized GoogleServer start(String channelTitle, String ingestionAddress) throws IOException {
        GoogleServer server = new GoogleServer(channelTitle, ingestionAddress);
        System.setProperty(PORT_PROPERTY, String.valueOf(server.mServer.getAddress().getPort()));
        route();
        return server;
    }

    public synchronized void stop() {
        System.clearProperty(PORT_PROPERTY);
        mServer.stop(0);
    }

    /**
     * Installs (once per process) the https handler: Google's hosts go to the running server over
     * plain http on loopback, other hosts keep the JDK's handler. The port is a system property, so
     * a copy of this class in another class loader routes the same way.
     */
    private static void route() throws IOException {
        final URL jdkHttps = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!HOSTS.contains(url.getHost())) {
                        return new URL(jdkHttps, url.toString()).openConnection();
                    }
                    String port = System.getProperty(PORT_PROPERTY);
                    if (port == null) {
                        throw new IOException("no stand-in server for " + url.getHost());
                    }
                    return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection(Proxy.NO_PROXY);
                }
            });
        } catch (Error alreadySet) {
            if (!"127.0.0.1".equals(new URL("https://www.googleapis.com/").openConnection().getURL().getHost())) {
                throw new IllegalStateException("another URL stream handler factory is installed", alreadySet);
            }
        }
    }

    /** Adds an upcoming event bound to a new stream, as made on YouTube itself; returns the broadcast. */
    public synchronized JsonObject addEvent(String title) {
        JsonObject stream = insertStream(new JsonObject());
        JsonObject broadcast = new JsonObject();
        broadcast.add("snippet", object("title", title));
        return bind(insertBroadcast(broadcast), stream.get("id").getAsString());
    }

    /** Deletes a broadcast, as the user does on YouTube itself. */
    public synchronized void deleteBroadcast(String id) {
        mBroadcasts.remove(id);
    }

    public synchronized List<JsonObject> broadcasts() {
        return new ArrayList<>(mBroadcasts.values());
    }

    public synchronized JsonObject stream(String id) {
        return mStreams.get(id);
    }

    /** Requests so far, as "METHOD path" (token requests: "POST /oauth2/v4/token grant_type"). */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    /** Access tokens given from now on last this many seconds (3600 at the start). */
    public synchronized void setTokenLifetime(int seconds) {
        mTokenLifetime = seconds;
    }

    /** Makes every token given so far invalid, refresh tokens too, as when the user revokes the app's access. */
    public synchronized void revokeTokens() {
        mTokens.clear();
        mRefreshTokens.clear();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int code = 200;
        JsonObject reply;
        if (path.equals("/oauth2/v4/token")) {
            Map<String, List<String>> form = parse(body);
            mRequests.add(method + " " + path + " " + first(form, "grant_type"));
            reply = token(form);
            code = reply.has("error") ? 400 : 200;
        } else {
            mRequests.add(method + " " + path);
            try {
                Long expiry = auth == null || !auth.startsWith("Bearer ") ? null : mTokens.get(auth.substring(7));
                if (expiry == null || expiry < System.currentTimeMillis()) {
                    throw new ApiError(401, "authError", "Invalid Credentials");
                }
                reply = api(method + " " + path, query, body);
            } catch (ApiError e) {
                code = e.mCode;
                reply = e.toJson();
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject token(Map<String, List<String>> form) {
        String grant = first(form, "grant_type");
        // Any authorization code that is present is accepted, and client id, client secret and
        // redirect URI are not checked, unlike Google's token endpoint, which rejects codes it did
        // not issue to that client.
        boolean byCode = "authorization_code".equals(grant) && first(form, "code") != null;
        if (!byCode && !("refresh_token".equals(grant) && mRefreshTokens.contains(first(form, "refresh_token")))) {
            return object("error", "invalid_grant");
        }
        String token = "ya29.stand-in-" + (++mNextId);
        mTokens.put(token, System.currentTimeMillis() + mTokenLifetime * 1000L);
        JsonObject reply = object("access_token", token);
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", mTokenLifetime);
        reply.addProperty("scope", "https://www.googleapis.com/auth/youtube");
        if (byCode) {
            reply.addProperty("refresh_token", "1//stand-in-" + mNextId);
            mRefreshTokens.add("1//stand-in-" + mNextId);
        }
        return reply;
    }

    private JsonObject api(String call, Map<String, List<String>> query, String body) throws ApiError {
        switch (call) {
            case "GET /youtube/v3/channels":
                List<JsonObject> channels = new ArrayList<>();
                if ("true".equals(first(query, "mine"))) {
                    channels.add(mChannel);
                }
                return page("youtube#channelListResponse", channels, query);
            case "GET /youtube/v3/liveBroadcasts":
                // Only broadcastStatus filters broadcasts here; the id and mine parameters are not
                // applied, unlike the YouTube API, which returns only the listed ids or the
                // caller's own broadcasts.
                List<JsonObject> broadcasts = new ArrayList<>();
                for (JsonObject broadcast : mBroadcasts.values()) {
                    String status = broadcast.getAsJsonObject("status").get("lifeCycleStatus").getAsString();
                    String group = status.equals("complete") ? "completed"
                            : status.equals("created") || status.equals("ready") ? "upcoming" : "active";
                    String wanted = first(query, "broadcastStatus");
                    if (wanted == null || wanted.equals("all") || wanted.equals(group)) {
                        broadcasts.add(broadcast);
                    }
                }
                return page("youtube#liveBroadcastListResponse", broadcasts, query);
            // Any JSON body is stored as given, with no check of required fields, whereas the
            // YouTube API answers 400 for a broadcast lacking, for example, a snippet title or
            // scheduled start time.
            case "POST /youtube/v3/liveBroadcasts":
                return parts(insertBroadcast(JsonParser.parseString(body).getAsJsonObject()), query);
            case "POST /youtube/v3/liveBroadcasts/bind":
                if (!mBroadcasts.containsKey(first(query, "id"))) {
                    throw new ApiError(404, "liveBroadcastNotFound", "Broadcast not found");
                }
                // A bind with no streamId gets 404 liveStreamNotFound here, whereas the YouTube
                // API treats it as a request to unbind the broadcast from its stream.
                if (!mStreams.containsKey(first(query, "streamId"))) {
                    throw new ApiError(404, "liveStreamNotFound", "Stream not found");
                }
                return parts(bind(mBroadcasts.get(first(query, "id")), first(query, "streamId")), query);
            case "GET /youtube/v3/liveStreams":
                List<JsonObject> streams = new ArrayList<>();
                List<String> ids = values(query, "id");
                for (JsonObject stream : mStreams.values()) {
                    if (ids.contains(stream.get("id").getAsString()) || "true".equals(first(query, "mine"))) {
                        streams.add(stream);
                    }
                }
                return page("youtube#liveStreamListResponse", streams, query);
            case "POST /youtube/v3/liveStreams":
                // A stream body is stored without the checks the YouTube API makes, such as
                // requiring the cdn resolution and frame rate.
                return parts(insertStream(JsonParser.parseString(body).getAsJsonObject()), query);
            // Calls not listed above, such as liveBroadcasts/transition or any delete, get 404
            // notFound here, so a broadcast's lifeCycleStatus goes no further than ready through
            // the API.
            default:
                throw new ApiError(404, "notFound", "Not Found");
        }
    }

    private JsonObject insertBroadcast(JsonObject broadcast) {
        broadcast.addProperty("kind", "youtube#liveBroadcast");
        broadcast.addProperty("id", "bc" + (++mNextId));
        child(broadcast, "snippet").addProperty("channelId", mChannel.get("id").getAsString());
        child(broadcast, "status").addProperty("lifeCycleStatus", "created");
        child(broadcast, "contentDetails");
        mBroadcasts.put(broadcast.get("id").getAsString(), broadcast);
        return broadcast;
    }

    private JsonObject insertStream(JsonObject stream) {
        stream.addProperty("kind", "youtube#liveStream");
        stream.addProperty("id", "st" + (++mNextId));
        JsonObject cdn = child(stream, "cdn");
        if (!cdn.has("ingestionType")) {
            cdn.addProperty("ingestionType", "rtmp");
        }
        JsonObject ingestion = child(cdn, "ingestionInfo");
        ingestion.addProperty("streamName", "key-" + mNextId + "-" + Integer.toHexString(stream.hashCode()));
        ingestion.addProperty("ingestionAddress", mIngestionAddress);
        ingestion.addProperty("rtmpsIngestionAddress", mIngestionAddress);
        child(stream, "status").addProperty("streamStatus", "ready");
        mStreams.put(stream.get("id").getAsString(), stream);
        return stream;
    }

    private JsonObject bind(JsonObject broadcast, String streamId) {
        broadcast.getAsJsonObject("contentDetails").addProperty("boundStreamId", streamId);
        broadcast.getAsJsonObject("status").addProperty("lifeCycleStatus", "ready");
        return broadcast;
    }

    private static JsonObject page(String kind, List<JsonObject> items, Map<String, List<String>> query) {
        String max = first(query, "maxResults");
        String token = first(query, "pageToken");
        int size = max == null ? 5 : Integer.parseInt(max);
        // The page token is the decimal offset of the first item, so with maxResults 2 the second
        // page is token "2"; YouTube's page tokens are opaque strings.
        int from = token == null ? 0 : Integer.parseInt(token);
        JsonObject reply = object("kind", kind);
        JsonArray array = new JsonArray();
        for (int i = from; i < Math.min(from + size, items.size()); i++) {
            array.add(parts(items.get(i), query));
        }
        if (from + size < items.size()) {
            reply.addProperty("nextPageToken", String.valueOf(from + size));
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", items.size());
        info.addProperty("resultsPerPage", size);
        reply.add("pageInfo", info);
        reply.add("items", array);
        return reply;
    }

    /** A copy with kind, id and only the parts the request names. */
    private static JsonObject parts(JsonObject item, Map<String, List<String>> query) {
        // A request with no part parameter gets just kind and id back here, where the YouTube API
        // rejects it because part is required.
        List<String> parts = values(query, "part");
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
            if (entry.getKey().equals("kind") || entry.getKey().equals("id") || parts.contains(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return copy;
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    private static JsonObject object(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                map.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> map, String name) {
        List<String> list = map.get(name);
        return list == null ? null : list.get(0);
    }

    /** All values of a parameter, repeated or comma-separated. */
    private static List<String> values(Map<String, List<String>> map, String name) {
        List<String> values = new ArrayList<>();
        for (String value : map.getOrDefault(name, new ArrayList<>())) {
            values.addAll(Arrays.asList(value.split(",")));
        }
        return values;
    }

    /** An error answer in the API's JSON error form. */
    private static final class ApiError extends Exception {
        final int mCode;
        final String mReason;

        ApiError(int code, String reason, String message) {
            super(message);
            mCode = code;
            mReason = reason;
        }

        JsonObject toJson() {
            JsonObject detail = object("message", getMessage());
            detail.addProperty("domain", "global");
            detail.addProperty("reason", mReason);
            JsonArray errors = new JsonArray();
            errors.add(detail);
            JsonObject error = new JsonObject();
            error.addProperty("code", mCode);
            error.addProperty("message", getMessage());
            error.add("errors", errors);
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            return reply;
        }
    }
}
