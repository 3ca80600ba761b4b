/*
 * Stand-in for the Withings web service (https://oauth.withings.com and https://wbsapi.withings.net),
 * which cannot be reached here; it replaces the remote servers, not any code of the app.
 * A small HTTPS server on 127.0.0.1:443 that holds consumers, users and their measurement groups:
 * OAuth 1.0 request-token, authorize and access-token endpoints (HMAC-SHA1 signatures checked, tokens
 * issued and exchanged) and the measure endpoint (action=getmeas), which answers with the groups stored
 * since lastupdate, its own update time and a Withings status code.
 * A JVM reaches it when its hosts file (-Djdk.net.hosts.file) points both host names at 127.0.0.1 and
 * its trust store (-Djavax.net.ssl.trustStore) holds the certificate of the key store the server is given.
 */
package withings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WithingsServer {

    /** Withings status codes of the measure endpoint. */
    public static final int OK = 0, BAD_USER = 247, USER_TOKEN_MISMATCH = 250, BAD_SIGNATURE = 342,
            UNKNOWN_ACTION = 2554;

    private static final class Token {
        String consumer, secret, callback, verifier;
        Integer user;
    }

    private static final class Group {
        long id, date, stored;
        int category;
        int[] measures; // value, type, unit, value, type, unit, ...
    }

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> consumers = new HashMap<>();
    private final Map<Integer, List<Group>> users = new HashMap<>();
    private final Map<String, Token> requestTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private Integer signedIn;
    private long clock;
    private long nextGroupId = 1;

    /** Starts serving on 127.0.0.1:443 with the key of a PKCS12 key store. */
    public WithingsServer(String keyStore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addConsumer(String key, String secret) {
        consumers.put(key, secret);
    }

    /** The user signed in to the authorize page, who grants access there. */
    public synchronized void signIn(int userId) {
        users.computeIfAbsent(userId, id -> new ArrayList<>());
        signedIn = userId;
    }

    /** Stores a measurement group of a user, taken at date (seconds), stamped with the server's time. */
    public synchronized void addMeasureGroup(int userId, long date, int category, int... valueTypeUnit) {
        Group group = new Group();
        group.id = nextGroupId++;
        group.date = date;
        group.category = category;
        group.measures = valueTypeUnit;
        group.stored = tick();
        users.computeIfAbsent(userId, id -> new ArrayList<>()).add(group);
    }

    /** The server's time in seconds, strictly increasing so that nothing stored later shares a stamp. */
    private long tick() {
        clock = Math.max(System.currentTimeMillis() / 1000, clock + 1);
        return clock;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] answer; // status, content type, body[, location]
        synchronized (this) {
            List<String[]> params = params(exchange);
            switch (exchange.getRequestURI().getPath()) {
                case "/account/request_token": answer = requestToken(exchange, params); break;
                case "/account/authorize": answer = authorize(params); break;
                case "/account/access_token": answer = accessToken(exchange, params); break;
                case "/measure": answer = measure(exchange, params); break;
                default: answer = new String[] {"404", "text/plain", "not found"};
            }
        }
        byte[] body = answer[2].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer[1]);
        if (answer.length > 3) {
            exchange.getResponseHeaders().set("Location", answer[3]);
        }
        exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String[] requestToken(HttpExchange exchange, List<String[]> params) {
        String consumer = get(params, "oauth_consumer_key");
        if (!consumers.containsKey(consumer)) {
            return unauthorized("consumer_key_unknown");
        }
        if (!signed(exchange, params, consumers.get(consumer), "")) {
            return unauthorized("signature_invalid");
        }
        Token token = new Token();
        token.consumer = consumer;
        token.secret = newSecret();
        token.callback = get(params, "oauth_callback");
        String key = newSecret();
        requestTokens.put(key, token);
        return form("oauth_token=" + key + "&oauth_token_secret=" + token.secret);
    }

    /**
     * This stub has no sign-in or consent page: the user set by signIn is granted access at once
     * and the answer is a direct redirect to the callback.
     */
    private String[] authorize(List<String[]> params) {
        String key = get(params, "oauth_token");
        Token token = requestTokens.get(key);
        if (token == null || token.user != null) {
            return new String[] {"400", "text/plain", "unknown or used request token"};
        }
        if (signedIn == null) {
            return new String[] {"401", "text/plain", "nobody signed in"};
        }
        // OAuth 1.0 names the callback here, OAuth 1.0a with the request token.
        String callback = get(params, "oauth_callback") != null ? get(params, "oauth_callback") : token.callback;
        if (callback == null || callback.equals("oob")) {
            return new String[] {"400", "text/plain", "no callback"};
        }
        token.user = signedIn;
        token.verifier = newSecret();
        String location = callback + (callback.contains("?") ? "&" : "?") + "userid=" + signedIn
                + "&oauth_token=" + key + "&oauth_verifier=" + token.verifier;
        return new String[] {"302", "text/plain", "", location};
    }

    private String[] accessToken(HttpExchange exchange, List<String[]> params) {
        Token request = requestTokens.get(get(params, "oauth_token"));
        if (request == null || !request.consumer.equals(get(params, "oauth_consumer_key"))) {
            return unauthorized("token_rejected");
        }
        if (request.user == null) {
            return unauthorized("permission_unknown");
        }
        // OAuth 1.0 clients send no verifier; one that is sent must match.
        String verifier = get(params, "oauth_verifier");
        if (verifier != null && !verifier.equals(request.verifier)) {
            return unauthorized("verifier_invalid");
        }
        if (!signed(exchange, params, consumers.get(request.consumer), request.secret)) {
            return unauthorized("signature_invalid");
        }
        requestTokens.remove(get(params, "oauth_token"));
        Token access = new Token();
        access.consumer = request.consumer;
        access.user = request.user;
        access.secret = newSecret();
        String key = newSecret();
        accessTokens.put(key, access);
        return form("oauth_token=" + key + "&oauth_token_secret=" + access.secret + "&userid=" + access.user);
    }

    private String[] measure(HttpExchange exchange, List<String[]> params) {
        if (!"getmeas".equals(get(params, "action"))) {
            return status(UNKNOWN_ACTION);
        }
        Token access = accessTokens.get(get(params, "oauth_token"));
        if (access == null || !access.consumer.equals(get(params, "oauth_consumer_key"))
                || !signed(exchange, params, consumers.get(access.consumer), access.secret)) {
            return status(BAD_SIGNATURE);
        }
        String user = get(params, "userid");
        if (user == null || !user.matches("\\d+") || !users.containsKey(Integer.valueOf(user))) {
            return status(BAD_USER);
        }
        if (!access.user.equals(Integer.valueOf(user))) {
            return status(USER_TOKEN_MISMATCH);
        }
        // Only lastupdate and meastype filter the groups here; the other getmeas parameters the
        // real service accepts, such as startdate, enddate, category and paging, are ignored.
        long lastupdate = get(params, "lastupdate") == null ? 0 : Long.parseLong(get(params, "lastupdate"));
        String type = get(params, "meastype");
        StringBuilder groups = new StringBuilder();
        for (Group group : users.get(Integer.valueOf(user))) {
            if (group.stored <= lastupdate) {
                continue;
            }
            StringBuilder measures = new StringBuilder();
            for (int i = 0; i < group.measures.length; i += 3) {
                if (type == null || Integer.parseInt(type) == group.measures[i + 1]) {
                    measures.append(measures.length() == 0 ? "" : ",").append(String.format(
                            "{\"value\":%d,\"type\":%d,\"unit\":%d}",
                            group.measures[i], group.measures[i + 1], group.measures[i + 2]));
                }
            }
            if (measures.length() > 0) {
                // In this stub, attrib is always 0, whereas the real service sets it according to
                // how the measure was taken.
                groups.append(groups.length() == 0 ? "" : ",").append(String.format(
                        "{\"grpid\":%d,\"attrib\":0,\"date\":%d,\"category\":%d,\"measures\":[%s]}",
                        group.id, group.date, group.category, measures));
            }
        }
        return new String[] {"200", "application/json", String.format(
                "{\"status\":0,\"body\":{\"updatetime\":%d,\"measuregrps\":[%s]}}", tick(), groups)};
    }

    /** Checks oauth_signature (HMAC-SHA1 over the OAuth 1.0 signature base string). */
    private static boolean signed(HttpExchange exchange, List<String[]> params, String consumerSecret,
            String tokenSecret) {
        String signature = get(params, "oauth_signature");
        if (signature == null || !"HMAC-SHA1".equals(get(params, "oauth_signature_method"))) {
            return false;
        }
        List<String[]> encoded = new ArrayList<>();
        for (String[] param : params) {
            if (!param[0].equals("oauth_signature")) {
                encoded.add(new String[] {encode(param[0]), encode(param[1])});
            }
        }
        encoded.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        List<String> pairs = new ArrayList<>();
        for (String[] param : encoded) {
            pairs.add(param[0] + "=" + param[1]);
        }
        String host = exchange.getRequestHeaders().getFirst("Host").toLowerCase().replaceFirst(":443$", "");
        String base = exchange.getRequestMethod().toUpperCase() + "&"
                + encode("https://" + host + exchange.getRequestURI().getRawPath()) + "&"
                + encode(String.join("&", pairs));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret))
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The request's parameters, decoded: query, form body and the OAuth Authorization header (no realm). */
    private static List<String[]> params(HttpExchange exchange) throws IOException {
        List<String[]> params = new ArrayList<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), "&", params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&", params);
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            List<String[]> oauth = new ArrayList<>();
            decodeForm(header.substring(6).replace("\"", ""), ",", oauth);
            oauth.removeIf(param -> param[0].equals("realm"));
            params.addAll(oauth);
        }
        return params;
    }

    private static void decodeForm(String form, String separator, List<String[]> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split(separator)) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.add(new String[] {URLDecoder.decode(name.trim(), StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8)});
        }
    }

    private static String get(List<String[]> params, String name) {
        for (String[] param : params) {
            if (param[0].equals(name)) {
                return param[1];
            }
        }
        return null;
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0 asks. */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }

    private String newSecret() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String[] form(String body) {
        return new String[] {"200", "application/x-www-form-urlencoded", body};
    }

    private static String[] unauthorized(String problem) {
        return new String[] {"401", "application/x-www-form-urlencoded", "oauth_problem=" + problem};
    }

    private static String[] status(int status) {
        return new String[] {"200", "application/json", "{\"status\":" + status + "}"};
    }
}
