/*
 * Stand-in for the safety-confirmation (安否確認) API server that PostMessageTask talks to: HTTPS on
 * localhost, one tenant's data in memory, seeded from stubs/server/data.json and changed by the app's
 * posts. The paths, request encodings and reply shapes follow what the client sends and parses.
 * Op 1 "sends" its confirmation code by writing it to log().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's API calls over HTTPS on the loopback address from one in-memory JSON document
 * d, loaded by reset() from the data file. handle() reads each request and turns its form, JSON or
 * multipart body into one JSONObject through parse(). Under the instance lock, dispatch() then
 * picks the operation by path; operations read and change d and build replies with ok(),
 * numbered() and page(). Every POST is answered as HTTP 200 JSON: a rejection is an Ng carrying a
 * negative return_code, and any other exception becomes -500. start() keeps one listening server
 * per JVM across sandbox class loaders.
 */
public class ApiServer implements HttpHandler {

    /**
     * The server last made through this class loader; start() replaces it when the system property
     * no longer holds its HttpsServer.
     */
    private static ApiServer instance;
    /** Key of the JVM's one listening server, shared by Robolectric's sandbox class loaders. */
    private static final String LIVE = "stubserver.live";

    /**
     * Built from the port only after the bind succeeded; main prints it.
     */
    private final String url;
    private final HttpsServer server;
    /**
     * Synchronized because handler threads append to it while a test copies it through log().
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Source of the confirmation and invitation codes; it is not seeded, so the codes differ
     * between runs.
     */
    private final Random random = new Random();
    /**
     * Set only by main, so that log lines also reach standard output when the server runs as its
     * own process; volatile because handler threads read it.
     */
    private volatile boolean echo;
    /**
     * Volatile because each handler thread reads it without taking the instance lock.
     */
    private volatile long delay;
    /**
     * The whole tenant state (tenant, menu, sections, members, positions, histories, answers,
     * families, family_board, boards, articles, places, as the code reads them). reset() replaces
     * it; operations change it in place, and they run only inside synchronized(this) in handle(),
     * while reset() is synchronized on the same object.
     */
    private JSONObject d;

    /** Starts the server once (again when another sandbox class loader's took the port) and returns it. */
    public static synchronized ApiServer start() {
        // A new server is built when none exists yet, or when the system property holds a
        // different server: another loader's constructor then stopped this one and took the port.
        // System properties are shared by the whole JVM, whereas each sandbox class loader has its
        // own copy of the static field.
        if (instance == null || System.getProperties().get(LIVE) != instance.server) {
            try {
                instance = new ApiServer();
            } catch (Exception e) {
                // Wraps the checked failures (key store, TLS setup, bind timeout, interruption) so
                // callers such as test setup need no throws clause.
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
        }
        return instance;
    }

    private ApiServer() throws Exception {
        // Data is loaded before binding, so an unreadable data file makes start() fail without
        // ever holding the port.
        reset();
        // Integer.getInteger falls back to 18443 when server.port is absent or not a number.
        int port = Integer.getInteger("server.port", 18443);
        String ks = System.getProperty("server.keystore");
        // Without server.keystore, the JVM's trust store file is used as the key store when it
        // exists, so one PKCS12 file can serve as the client's trust store and this server's key
        // store; otherwise target/server.p12 is read.
        if (ks == null) {
            String trust = System.getProperty("javax.net.ssl.trustStore");
            ks = trust != null && Files.exists(Paths.get(trust)) ? trust : "target/server.p12";
        }
        char[] pass = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pass);
        }
        // The key manager presents the key store's key and certificate; the null trust managers
        // and random source leave the JDK defaults in place.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // A server of another sandbox class loader in this JVM is stopped: this one takes its port.
        Object live = System.getProperties().get(LIVE);
        // Zero delay: that server stops at once, and its port is then free for the bind below.
        if (live instanceof HttpsServer) ((HttpsServer) live).stop(0);
        HttpsServer server = null;
        // Another JVM's server (a parallel run on this machine) may hold the port: wait for it.
        for (long until = System.currentTimeMillis() + 900_000; server == null; ) {
            try {
                // Binding the loopback address only accepts connections from this machine; a
                // backlog of 0 lets the system choose its default.
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                // After 900 000 ms (15 minutes) of retries every 500 ms the BindException
                // propagates, and start() wraps it.
                if (System.currentTimeMillis() > until) throw e;
                Thread.sleep(500);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One handler for every path; handle() routes by the path itself.
        server.createContext("/", this);
        // A cached pool gives each exchange its own daemon thread, so a request sleeping in
        // delay() does not hold up others until it reaches the lock.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon: the server never keeps a JVM alive
        starter.setDaemon(true);
        starter.start();
        // Waiting for the starter thread means the listener is running before the server is
        // published and the constructor returns.
        starter.join();
        // Published as a system property so that another sandbox loader's start() sees it and its
        // constructor can stop it.
        System.getProperties().put(LIVE, server);
        this.server = server;
        url = "https://localhost:" + port + "/";
    }

    /** Reloads the seed data and clears the log. */
    public synchronized void reset() {
        try {
            // The file comes from the server.data property, else stubs/server/data.json relative
            // to the working directory; replacing d discards every change made by earlier posts.
            d = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("server.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the server data: " + e, e);
        }
        // The log and the delay are reset as well; echo and the listening server are kept.
        log.clear();
        delay = 0;
    }

    /** A slow network: each answer waits ms first (0, as after reset: none). */
    public void delay(long ms) {
        // No lock is needed: every later request reads the volatile value and sleeps that long
        // after reading its body.
        delay = ms;
    }

    public List<String> log() {
        // Returns a snapshot taken under the list's own lock, so requests that arrive later do not
        // change what the caller holds.
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * Standalone run: starts the server, turns on echo, and blocks for good by joining its own
     * thread; the server's threads are daemons and would not keep the JVM alive by themselves.
     */
    public static void main(String[] args) throws InterruptedException {
        ApiServer s = start();
        System.out.println("stand-in API server: " + s.url);
        s.echo = true;
        Thread.currentThread().join();
    }

    private void log(String line) {
        log.add(line);
        if (echo) System.out.println(line);
    }

    // ---------------------------------------------------------------------------------------------
    // transport

    /** A rejection: answered as HTTP 200 with a negative return_code and its message. */
    private static class Ng extends RuntimeException {
        /**
         * The negative return_code sent back as a string, such as "-1", "-403" or "-404".
         */
        final String code;

        Ng(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Runs on a pool thread for each exchange. The body is read before the delay sleep. GET help
     * returns a static HTML page, other non-POST methods get 405 with no body, and every POST gets
     * HTTP 200 with JSON whose return_code separates success ("1") from rejection. An exception
     * while reading or writing is only printed, and the finally block closes the exchange in every
     * case.
     */
    @Override
    public void handle(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (delay > 0) Thread.sleep(delay);
            // Leading slashes are dropped, so /Member/getMember and //Member/getMember both route
            // as Member/getMember.
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if ("GET".equals(ex.getRequestMethod()) && path.equals("help")) {
                // The help page that WebAdmin shows (R.string.help_url).
                byte[] page = "<html><body><h1>ヘルプ</h1><p>安否確認の回答、掲示板、家族掲示板はメニューから開きます。</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                ex.sendResponseHeaders(200, page.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(page);
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                // A length of -1 sends the status with no response body.
                ex.sendResponseHeaders(405, -1);
                return;
            }
            JSONObject reply;
            try {
                // Parsing runs outside the lock and only dispatch, which reads and changes d, is
                // serialized, so no request sees another's change half made.
                JSONObject q = parse(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
                synchronized (this) {
                    reply = dispatch(path, q);
                }
            } catch (Ng e) {
                // A rejection keeps HTTP 200, and its code and message go into the JSON body.
                reply = new JSONObject().put("return_code", e.code).put("message", e.getMessage());
            } catch (Exception e) {
                // Any other exception, such as a JSONException from a missing key or a
                // NumberFormatException from a non-numeric id, becomes return_code -500 carrying
                // the exception text.
                reply = new JSONObject().put("return_code", "-500").put("message", "サーバエラー: " + e);
            }
            // The UTF-8 bytes are produced first so the Content-Length counts bytes, not
            // characters, of the Japanese text.
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            // Reached when the body cannot be read, the sleep is interrupted or the reply cannot
            // be written; the exception is only printed.
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Turns any of the client's encodings into one JSON object of fields. */
    private static JSONObject parse(String path, String type, byte[] body) throws Exception {
        // A multipart content type goes to multipart() whatever the path.
        if (type != null && type.startsWith("multipart/form-data")) {
            return multipart(type, body);
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        // A body starting with '{' is parsed as JSON; its nested objects stay nested, and
        // operations read them by key or through deep() and hasDeep().
        if (text.startsWith("{")) return new JSONObject(text);
        JSONObject q = new JSONObject();
        boolean raw = path.equals("TemporaryMember/postTempMember"); // op 7 sends its values unescaped
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            // Pairs without '=' or with an empty key are skipped: in a=1&&b=2 the empty middle
            // pair drops out. Only the first '=' splits, so a=b=c gives a the value b=c.
            if (i <= 0) continue;
            String k = pair.substring(0, i), v = pair.substring(i + 1);
            // For op 7 the key is kept exactly as sent, e.g. 1[TempMembers][code], and only %XX
            // sequences in the value are decoded; on other paths URLDecoder decodes both and turns
            // '+' into a space.
            q.put(raw ? k : URLDecoder.decode(k, "UTF-8"), raw ? percent(v) : URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    /** Decodes only %XX sequences (a raw '+' stays a '+'). */
    private static String percent(String v) {
        // A value with no %XX passes unchanged, so a stray '%' as in 50% is kept instead of making
        // the decoder throw.
        if (!v.matches(".*%[0-9A-Fa-f]{2}.*")) return v;
        try {
            // Each '+' becomes %2B first so the decoder keeps it: a+b%40c gives a+b@c.
            return URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // A malformed sequence beside a valid one, such as %41%4, still makes the decoder
            // throw; the raw value is then returned.
            return v;
        }
    }

    /** Multipart of ops 36/39: parts in any order, per-part Content-Length ignored, file part as raw bytes. */
    private static JSONObject multipart(String type, byte[] body) throws JSONException {
        JSONObject q = new JSONObject();
        // The boundary is the text after boundary= up to ';' or whitespace; with none, the result
        // is an empty object and later need() checks reject the request.
        Matcher b = Pattern.compile("boundary=([^;\\s]+)").matcher(type);
        if (!b.find()) return q;
        // ISO-8859-1 maps each byte to one char and back without change, so binary file parts
        // survive the string split.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        // Splitting on --boundary also yields the preamble piece and the closing "--" piece;
        // neither has a blank line after named headers, so the checks below skip both.
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            // The headers end at the first blank line; the content starts four characters later.
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (!n.find()) continue;
            String content = part.substring(h + 4);
            // The CRLF before the next boundary belongs to the delimiter, so it is cut from the
            // content.
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            // A part named ...[item_file] (Attachments[1][item_file]) keeps its raw bytes as
            // Base64, the form postArticle stores and files() decodes; every other part is read as
            // UTF-8 text.
            q.put(n.group(1), n.group(1).endsWith("[item_file]")
                    ? Base64.getEncoder().encodeToString(bytes) : new String(bytes, StandardCharsets.UTF_8));
        }
        return q;
    }

    /**
     * Runs under the instance lock. Only op 0 is served before the credential checks; every other
     * path needs a non-blank apikey and a companycode equal, ignoring case, to the tenant's.
     */
    private JSONObject dispatch(String path, JSONObject q) throws JSONException {
        if (path.equals("Negotiate/getAuth")) return getAuth(q);
        if (s(q, "apikey").isEmpty()) throw new Ng("-1", "APIキーがありません。");
        if (!s(q, "companycode").equalsIgnoreCase(tenant().getString("companycode")))
            throw new Ng("-1", "企業コードが見つかりません。");
        switch (path) {
            case "Authkey/getAuthkey": return getAuthkey(q);
            case "Member/getMember": return getMember(q);
            case "Member/putMember": // op 40 (St_Setting.putMemberTokens) carries an access_token, op 20 the profile
                // hasDeep finds access_token at any nesting depth and whatever its value;
                // putTokens then finds the member by the first member_id or id it meets.
                return !hasDeep(q, "access_token") ? putMember(q) : putTokens("members", "id", q, "member_id", "id");
            case "TemporaryMember/postTempMember": return postTempMember(q);
            case "Section/getSection": return getSection(q);
            case "Position/getPosition": return getPosition(q);
            case "History/getHistory": return getHistory(q);
            case "Menu/getMenu": return getMenu(q);
            case "HistoryDetail/getHistoryDetail": return getHistoryDetail(q);
            case "Location/getLocation": return getLocation(q);
            case "Reference/postReference": return postReference(q);
            case "SectionListStatistics/getSectionListStatistics": return getSectionListStatistics(q);
            case "Statistics/getListStatistics": return getListStatistics(q);
            case "ReferenceFilter/getReferenceFilter": return getReferenceFilter(q);
            case "Reference/getListReference": return getListReference(q);
            case "ReferenceHistory/getReferenceHistory": return getReferenceHistory(q);
            case "Unanswered/getListUnanswered": return getListUnanswered(q);
            case "Family/getFamily": return getFamily(q);
            case "Family/postFamily": return postFamily(q);
            case "Family/putFamily": // op 40 (St_Setting.putFamilyTokens) carries an access_token, op 22 the edit
                return !hasDeep(q, "access_token") ? putFamily(q) : putTokens("families", "family_id", q, "family_id", "member_id");
            case "InviteFamily/postInviteFamily": return postInviteFamily(q);
            case "FamilyBoard/getFamilyBoard": return getFamilyBoard(q);
            case "FamilyBoard/postFamilyBoard": return postFamilyBoard(q);
            case "Board/getListParentArticle": return getListParentArticle(q);
            case "Board/getListBoard": return getListBoard(q);
            case "Board/getParentArticle": return getParentArticle(q);
            case "Board/getChildArticle": return getChildArticle(q);
            // Both posts share postArticle; the prefix names the form fields, and a comment's
            // article comes from its own parent_id field.
            case "Board/postParentArticle": return postArticle(q, "BoardParents[1]", null);
            case "Board/postChildArticle": return postArticle(q, "BoardChilds[1]", s(q, "BoardChilds[1][parent_id]"));
            // An unknown path is a rejection, -404 inside an HTTP 200, not an HTTP 404.
            default: throw new Ng("-404", "不明なAPIです: " + path);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // data helpers

    private static String s(JSONObject o, String k) {
        // Missing keys and JSON null give "", and every value is turned to text and trimmed, so a
        // stored number 3 compares as "3".
        return o == null || o.isNull(k) ? "" : o.optString(k, "").trim();
    }

    /**
     * Rejects a missing or blank field with -1 and the given message; otherwise returns the
     * trimmed value.
     */
    private static String need(JSONObject q, String k, String message) {
        String v = s(q, k);
        if (v.isEmpty()) throw new Ng("-1", message);
        return v;
    }

    private static JSONObject ok() throws JSONException {
        // Every successful reply is built on this, except ops 37 and 38, which return bare article
        // maps.
        return new JSONObject().put("return_code", "1");
    }

    private JSONObject tenant() throws JSONException {
        return d.getJSONObject("tenant");
    }

    /**
     * Copies the array's objects into a new list, so callers may sort or reverse it without
     * touching d; a missing array throws JSONException (-500).
     */
    private List<JSONObject> list(String name) throws JSONException {
        JSONArray a = d.getJSONArray(name);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private JSONObject find(String name, String key, String value) throws JSONException {
        // The first row whose trimmed value equals value; an empty value never matches, so a blank
        // request field finds nothing instead of a row whose key is blank.
        for (JSONObject o : list(name)) if (s(o, key).equals(value) && !value.isEmpty()) return o;
        return null;
    }

    /**
     * One past the largest numeric key: ids 1, 2 and 5 give "6", an empty list gives "1"; a
     * non-numeric key throws NumberFormatException, answered as -500.
     */
    private String nextId(String name, String key) throws JSONException {
        long max = 0;
        for (JSONObject o : list(name)) max = Math.max(max, Long.parseLong(s(o, key)));
        return String.valueOf(max + 1);
    }

    private static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    private static List<String> ids(String commaList) {
        List<String> l = new ArrayList<>();
        // " 3, ,5" gives [3, 5]; an empty string gives an empty list.
        for (String id : commaList.split(",")) if (!id.trim().isEmpty()) l.add(id.trim());
        return l;
    }

    /** Finds the first value of any of the keys at any depth (bodies built by the app's helpers). */
    private static String deep(Object o, String... keys) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            // On one object the keys are tried in the order given, so deep(q, "member_id", "id")
            // prefers member_id there; nested objects are searched only after, and arrays never.
            for (String k : keys) if (!s(j, k).isEmpty() && !(j.opt(k) instanceof JSONObject)) return s(j, k);
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String v = deep(j.opt(it.next()), keys);
                if (!v.isEmpty()) return v;
            }
        }
        return "";
    }

    /**
     * True when the key names a field at any depth of nested objects, whatever its value, even
     * blank; values inside arrays are not searched.
     */
    private static boolean hasDeep(Object o, String key) {
        if (!(o instanceof JSONObject)) return false;
        JSONObject j = (JSONObject) o;
        for (Iterator<String> it = j.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equals(key) || hasDeep(j.opt(k), key)) return true;
        }
        return false;
    }

    private static String now() {
        // Local time in a fixed-width form, so comparing the strings orders them by time;
        // sortNewest and the deadline check in postReference rely on this.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * n characters drawn uniformly from alphabet, e.g. four digits for op 1.
     */
    private String random(int n, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    /** Numbers the rows "1", "2", ... in order. */
    private static JSONObject numbered(List<JSONObject> rows) throws JSONException {
        JSONObject o = new JSONObject();
        // Keys start at "1": three rows give keys "1", "2" and "3", and an empty list gives {}.
        for (int i = 0; i < rows.size(); i++) o.put(String.valueOf(i + 1), rows.get(i));
        return o;
    }

    /** One page of rows under key, with maxpage; an empty list or a page past the end is rejected. */
    private static JSONObject page(JSONObject q, String key, List<JSONObject> rows, int defaultMax) throws JSONException {
        int page = Math.max(1, parseInt(s(q, "page"), 1));
        int max = Math.max(1, parseInt(s(q, "maxcol"), defaultMax));
        // page defaults to 1 and maxcol to defaultMax, both raised to at least 1. With 25 rows and
        // maxcol 10, pages = (25+9)/10 = 3; page 3 returns rows 21-25 keyed 1 to 5 and page 4 is
        // rejected. With no rows pages is 0, so even page 1 is rejected.
        int pages = (rows.size() + max - 1) / max;
        if (page > pages) throw new Ng("-1", rows.isEmpty() ? "データがありません。" : "これ以上データはありません。");
        return ok().put("maxpage", String.valueOf(pages))
                .put(key, numbered(rows.subList((page - 1) * max, Math.min(rows.size(), page * max))));
    }

    private static int parseInt(String v, int fallback) {
        try {
            // A blank or non-numeric value gives the fallback.
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void sortNewest(List<JSONObject> rows, String key) {
        // Descending by string value; List.sort is stable, so rows with equal timestamps keep
        // their relative order.
        rows.sort((a, b) -> s(b, key).compareTo(s(a, key)));
    }

    // sections --------------------------------------------------------------------------------

    private JSONObject section(String id) throws JSONException {
        return find("sections", "id", id);
    }

    /** Ids from the root down to the section. */
    private List<String> chain(JSONObject sec) throws JSONException {
        List<String> l = new ArrayList<>();
        // Walks the parent links upward, inserting at the front, and stops when parent names no
        // section, e.g. "0": for 12 whose parent is 3, whose parent is 0, the chain is [3, 12].
        for (JSONObject c = sec; c != null; c = section(s(c, "parent"))) l.add(0, s(c, "id"));
        return l;
    }

    private List<JSONObject> children(String id) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : list("sections")) if (s(c, "parent").equals(id)) l.add(c);
        return l;
    }

    /** The sections and all their descendants, each once, parents first. */
    private List<JSONObject> subtree(List<String> rootIds) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        List<JSONObject> todo = new ArrayList<>();
        // Ids naming no section are skipped.
        for (String id : rootIds) if (section(id) != null) todo.add(section(id));
        while (!todo.isEmpty()) {
            JSONObject c = todo.remove(0);
            if (!seen.add(s(c, "id"))) continue;
            out.add(c);
            todo.addAll(0, children(s(c, "id")));
        }
        return out;
    }

    private List<String> roots(String commaIds) throws JSONException {
        List<String> l = ids(commaIds);
        // No ids means the top-level groups, those whose parent is "0".
        if (l.isEmpty()) for (JSONObject c : children("0")) l.add(s(c, "id"));
        return l;
    }

    private JSONObject secJson(JSONObject sec) throws JSONException {
        List<String> chain = chain(sec);
        JSONObject o = new JSONObject().put("id", s(sec, "id"));
        // sec_id1 to sec_id5 hold the chain from the top, padded with "0": chain [3, 12] gives 3,
        // 12, 0, 0, 0; a chain longer than five keeps its first five.
        for (int i = 1; i <= 5; i++) o.put("sec_id" + i, i <= chain.size() ? chain.get(i - 1) : "0");
        // The switches are fixed at "0" and regist_datetime is the menu's, the same for every
        // section.
        return o.put("code", s(sec, "code")).put("name", s(sec, "name")).put("parent", s(sec, "parent"))
                .put("quake", "0").put("q_switch", "0").put("t_switch", "0").put("quake_overwrite", "0")
                .put("regist_datetime", s(d.getJSONObject("menu"), "regist_datetime"))
                .put("child_count", String.valueOf(children(s(sec, "id")).size())).put("section_auth", "0");
    }

    private JSONObject flatSections(List<JSONObject> secs) throws JSONException {
        // Any section operation that finds no group gives this rejection.
        if (secs.isEmpty()) throw new Ng("-1", "グループが見つかりません。");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : secs) rows.add(secJson(c));
        return ok().put("Sections", numbered(rows));
    }

    // members ---------------------------------------------------------------------------------

    private JSONObject member(String id) throws JSONException {
        // An unknown or blank id is a -1 rejection, which ends the operation.
        JSONObject m = find("members", "id", id);
        if (m == null) throw new Ng("-1", "登録情報が見つかりませんでした。");
        return m;
    }

    /**
     * True when any of the member's section ids is among secs; a member with no sections matches
     * nothing.
     */
    private boolean inAny(JSONObject m, List<JSONObject> secs) {
        List<String> mine = strings(m.optJSONArray("sections"));
        for (JSONObject c : secs) if (mine.contains(s(c, "id"))) return true;
        return false;
    }

    /**
     * The member's first listed section, or "" when there is none or it is unknown.
     */
    private String sectionName(JSONObject m) throws JSONException {
        List<String> mine = strings(m.optJSONArray("sections"));
        JSONObject c = mine.isEmpty() ? null : section(mine.get(0));
        return c == null ? "" : s(c, "name");
    }

    /**
     * Op 0 reports this count and op 7 compares it with registed_max.
     */
    private int registered() throws JSONException {
        int n = 0;
        for (JSONObject m : list("members")) if (s(m, "regist").equals("1")) n++;
        return n;
    }

    /** The reply of ops 2, 4, 12 and 19. */
    private JSONObject memberReply(JSONObject m) throws JSONException {
        JSONObject flat = new JSONObject();
        for (String k : new String[]{"code", "name", "name_kana", "tel", "sms", "mail1", "mail2", "mail3", "english_flg", "is_push_only"})
            flat.put(k, s(m, k));
        flat.put("id", s(m, "id")).put("member_id", s(m, "id"));
        List<JSONObject> secs = new ArrayList<>(), poss = new ArrayList<>();
        for (String id : strings(m.optJSONArray("sections"))) secs.add(new JSONObject().put("section_id", id));
        for (String id : strings(m.optJSONArray("positions"))) poss.add(new JSONObject().put("position_id", id));
        // Members carries the same value as id and member_id; the sections and positions become
        // numbered maps of {section_id} and {position_id}, and the whole record sits under key
        // "1".
        return ok().put("1", new JSONObject().put("Members", flat).put("Sections", numbered(secs)).put("Positions", numbered(poss)));
    }

    // deliveries ------------------------------------------------------------------------------

    private JSONObject history(String id) throws JSONException {
        JSONObject h = find("histories", "history_id", id);
        if (h == null) throw new Ng("-1", "通知が見つかりません。");
        return h;
    }

    /**
     * A delivery with no target sections reaches every member; otherwise a member must be in a
     * target section or one below it.
     */
    private boolean recipient(JSONObject h, JSONObject m) throws JSONException {
        List<String> target = strings(h.optJSONArray("sections"));
        return target.isEmpty() || inAny(m, subtree(target));
    }

    private List<JSONObject> recipients(JSONObject h, List<JSONObject> secs) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        // With secs null there is no further filter; otherwise the member must also belong
        // directly to one of secs, so callers pass a subtree when they want descendants counted.
        for (JSONObject m : list("members")) if (recipient(h, m) && (secs == null || inAny(m, secs))) l.add(m);
        return l;
    }

    /**
     * At most one answer per member and delivery exists, because postReference removes the old one
     * before adding.
     */
    private JSONObject answer(String historyId, String memberId) throws JSONException {
        for (JSONObject a : list("answers"))
            if (s(a, "history_id").equals(historyId) && s(a, "member_id").equals(memberId)) return a;
        return null;
    }

    private static boolean has(JSONObject o, String listKey, String id) {
        return strings(o.optJSONArray(listKey)).contains(id);
    }

    /**
     * Adds id once, creating the array when it is absent; this is how read marks are kept.
     */
    private static void mark(JSONObject o, String listKey, String id) throws JSONException {
        if (!has(o, listKey, id)) {
            if (o.optJSONArray(listKey) == null) o.put(listKey, new JSONArray());
            o.getJSONArray(listKey).put(id);
        }
    }

    private static JSONObject pct(JSONObject o, int part, int whole) throws JSONException {
        // Integer percent rounded down, e.g. 2 of 3 gives 66; a zero whole gives 0 instead of
        // dividing by zero.
        return o.put("percent", String.valueOf(whole == 0 ? 0 : part * 100 / whole));
    }

    // ---------------------------------------------------------------------------------------------
    // operations

    /** op 0 */
    private JSONObject getAuth(JSONObject q) throws JSONException {
        // Served before dispatch's companycode check, as this reply is where the companycode comes
        // from; dirname and server must equal the tenant's exactly.
        JSONObject t = tenant();
        if (s(q, "apikey").isEmpty()) throw new Ng("-1", "APIキーがありません。");
        if (!s(q, "dirname").equals(s(t, "dirname")) || !s(q, "server").equals(s(t, "server")))
            throw new Ng("-1", "企業情報が見つかりませんでした。QRコードを確認してください。");
        // registed is the current count of members with regist "1".
        return ok().put("companycode", s(t, "companycode")).put("baseurl", s(t, "baseurl")).put("version", s(t, "version"))
                .put("map_flg", s(t, "map_flg")).put("english_flg", s(t, "english_flg"))
                .put("registed", String.valueOf(registered())).put("registed_max", s(t, "registed_max"));
    }

    /** op 1: makes a confirmation code and "sends" it to the destination (the log). */
    private JSONObject getAuthkey(JSONObject q) throws JSONException {
        String dest = need(q, "destination", "送信先を入力してください。");
        // The code is written to the log and also returned as authkey.
        String code = random(4, "0123456789");
        log("authkey " + dest + " " + code);
        return ok().put("authkey", code);
    }

    /** op 2 (sms / mail), op 4 (code + name), ops 12 / 19 (id) */
    private JSONObject getMember(JSONObject q) throws JSONException {
        // The lookup is chosen by which keys are present, not by their values: an sms or mail key
        // first, then a code key, else id.
        if (q.has("sms") || q.has("mail")) {
            // Hyphens are removed on both sides, so 1-2-3 matches 123; mail is compared with mail1
            // to mail3 ignoring case, and members are tried in data order.
            String sms = s(q, "sms").replace("-", ""), mail = s(q, "mail");
            if (sms.isEmpty() && mail.isEmpty()) throw new Ng("-1", "電話番号またはメールアドレスを入力してください。");
            for (JSONObject m : list("members")) {
                if (!sms.isEmpty() && sms.equals(s(m, "sms").replace("-", ""))) return memberReply(m);
                for (String k : new String[]{"mail1", "mail2", "mail3"})
                    if (!mail.isEmpty() && mail.equalsIgnoreCase(s(m, k))) return memberReply(m);
            }
            throw new Ng("-1", "登録情報が見つかりませんでした。");
        }
        if (q.has("code")) {
            String code = need(q, "code", "ユーザーコードを入力してください。");
            // All whitespace is removed from both names, so a space between family and given name
            // does not matter.
            String name = need(q, "name", "氏名を入力してください。").replaceAll("\\s", "");
            for (JSONObject m : list("members"))
                if (s(m, "code").equals(code) && s(m, "name").replaceAll("\\s", "").equals(name)) return memberReply(m);
            throw new Ng("-1", "登録情報が見つかりませんでした。");
        }
        return memberReply(member(need(q, "id", "会員IDがありません。")));
    }

    /** op 20: the member edits the profile on My page. */
    private JSONObject putMember(JSONObject q) throws JSONException {
        // The body must be JSON with 1.MemberInfo; a missing key throws JSONException, answered as
        // -500. Only fields present in MemberInfo overwrite the member.
        JSONObject one = q.getJSONObject("1"), info = one.getJSONObject("MemberInfo");
        JSONObject m = member(s(info, "id"));
        need(info, "name", "氏名を入力してください。");
        for (String k : new String[]{"code", "name", "name_kana", "tel", "sms", "mail1", "mail2", "mail3", "is_push_only", "english_flg"})
            if (info.has(k)) m.put(k, s(info, k));
        JSONArray secs = new JSONArray(), poss = new JSONArray();
        JSONObject o = one.optJSONObject("Sections");
        for (Iterator<String> it = o == null ? Collections.<String>emptyIterator() : o.keys(); it.hasNext(); )
            secs.put(s(o.getJSONObject(it.next()), "section_id"));
        o = one.optJSONObject("Positions");
        for (Iterator<String> it = o == null ? Collections.<String>emptyIterator() : o.keys(); it.hasNext(); )
            poss.put(s(o.getJSONObject(it.next()), "position_id"));
        // An empty Sections map keeps the member's groups, while positions are always replaced, so
        // an empty or missing Positions clears them.
        if (secs.length() > 0) m.put("sections", secs);
        m.put("positions", poss);
        return ok();
    }

    /** op 40: stores a device's push token (Member/putMember for members, Family/putFamily for family). */
    private JSONObject putTokens(String listName, String idKey, JSONObject q, String... idFields) throws JSONException {
        // The row is found by the first of idFields met anywhere in the body, and the token is
        // also taken from any depth; the log line lets a test read the stored token.
        String id = deep(q, idFields);
        JSONObject o = find(listName, idKey, id);
        if (o == null) throw new Ng("-1", "登録情報が見つかりませんでした。");
        o.put("token", deep(q, "access_token"));
        log("token " + listName + " " + id + " " + s(o, "token"));
        return ok();
    }

    /** op 7: registers the device of a new or an existing member. */
    private JSONObject postTempMember(JSONObject q) throws JSONException {
        // The keys are the raw bracketed form names that parse() keeps for this path.
        String p = "1[TempMembers]";
        String code = need(q, p + "[code]", "ユーザーコードを入力してください。");
        need(q, p + "[name]", "氏名を入力してください。");
        if (s(q, p + "[sms]").isEmpty() && s(q, p + "[mail1]").isEmpty())
            throw new Ng("-403", "携帯電話番号またはメールアドレスを入力してください。");
        JSONObject m = find("members", "code", code);
        // An existing code may be taken over only when the sms or the mail1 sent equals the stored
        // one and that one is not blank; otherwise the code counts as in use (-403).
        if (m != null && !(s(m, "sms").equals(s(q, p + "[sms]")) && !s(m, "sms").isEmpty()
                || s(m, "mail1").equalsIgnoreCase(s(q, p + "[mail1]")) && !s(m, "mail1").isEmpty()))
            throw new Ng("-403", "このユーザーコードは既に使われています。");
        // The limit applies only to a new or not yet registered member: with registed_max 2 and
        // two registered members, a third code is refused while either of the two may register
        // again. A blank registed_max parses as 0, which refuses every new member.
        if ((m == null || !s(m, "regist").equals("1")) && registered() >= parseInt(s(tenant(), "registed_max"), 0))
            throw new Ng("-403", "登録上限を超えた為、登録ができませんでした。");
        if (m == null) {
            m = new JSONObject().put("id", nextId("members", "id")).put("code", code);
            d.getJSONArray("members").put(m);
        }
        // Every profile field is overwritten, with "" for any field not sent.
        for (String k : new String[]{"name", "name_kana", "tel", "sms", "mail1", "mail2", "mail3", "is_push_only", "english_flg"})
            m.put(k, s(q, p + "[" + k + "]"));
        JSONArray secs = new JSONArray(), poss = new JSONArray();
        // Sections and positions come from every key of the TempSections and TempPositions forms
        // and replace the stored lists.
        for (Iterator<String> it = q.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.startsWith("1[TempSections]") && k.endsWith("[section_id]")) secs.put(s(q, k));
            if (k.startsWith("1[TempPositions]") && k.endsWith("[position_id]")) poss.put(s(q, k));
        }
        // Registration also sets regist to "1" and stores the push token sent under Applications.
        m.put("sections", secs).put("positions", poss).put("regist", "1").put("token", s(q, "1[Applications][access_token]"));
        return ok().put("Members", new JSONObject().put("1", new JSONObject().put("member_id", s(m, "id"))));
    }

    /** ops 3 (code), 5 (id, one level), 8/13/43 (tree by level), 42 (top level) */
    private JSONObject getSection(JSONObject q) throws JSONException {
        // view_mode_section without history_id asks for a flat list: by code, by a list of ids, or
        // the top level; otherwise the reply groups the requested roots' subtrees by level.
        boolean flat = q.has("view_mode_section") && !q.has("history_id");
        if (flat && q.has("code")) {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : list("sections")) if (s(c, "code").equals(s(q, "code"))) l.add(c);
            if (l.isEmpty()) throw new Ng("-1", "グループコードが見つかりません。");
            return flatSections(l);
        }
        if (flat && q.has("id")) {
            List<JSONObject> l = new ArrayList<>();
            for (String id : ids(s(q, "id"))) if (section(id) != null) l.add(section(id));
            return flatSections(l);
        }
        if (flat) return flatSections(children("0"));
        JSONObject levels = new JSONObject();
        List<String> rootIds = roots(s(q, "id"));
        List<JSONObject> tree = subtree(rootIds);
        if (tree.isEmpty()) throw new Ng("-1", "グループが見つかりません。");
        for (JSONObject c : tree) {
            List<String> chain = chain(c); // level 1 = the topmost requested group (GroupList lists level 1, then each level's children)
            // top becomes the index of the first requested root in the section's chain, which the
            // loop finds because subtree only yields sections at or below a root. Example: roots
            // [3] and section 12 with chain [3, 12] give top 0 and level "2".
            int top = 0;
            while (!rootIds.contains(chain.get(top))) top++;
            String level = String.valueOf(chain.size() - top);
            if (!levels.has(level)) levels.put(level, new JSONObject());
            JSONObject l = levels.getJSONObject(level);
            // Within each level the rows are numbered in subtree order.
            l.put(String.valueOf(l.length() + 1), secJson(c));
        }
        return ok().put("Sections", levels);
    }

    /** op 6 (id = position ids) and op 9 (section_id = the positions the groups offer) */
    private JSONObject getPosition(JSONObject q) throws JSONException {
        List<String> wanted = ids(s(q, q.has("section_id") ? "section_id" : "id"));
        if (q.has("section_id")) // a group offers its own positions and those of the groups above it
            for (String id : new ArrayList<>(wanted)) if (section(id) != null) wanted.addAll(chain(section(id)));
        JSONObject out = new JSONObject();
        for (JSONObject p : list("positions")) {
            String sec = s(p, "section_id");
            // With section_id, positions of section "0" (offered to all) and of the groups or
            // their ancestors pass; otherwise the position_id itself must be listed. Results are
            // grouped by the position's own section_id.
            if (q.has("section_id") ? !(sec.equals("0") || wanted.contains(sec)) : !wanted.contains(s(p, "position_id"))) continue;
            if (!out.has(sec)) out.put(sec, new JSONObject());
            JSONObject g = out.getJSONObject(sec);
            g.put(String.valueOf(g.length() + 1), new JSONObject().put("position_id", s(p, "position_id")).put("label", s(p, "label")));
        }
        return ok().put("Positions", out);
    }

    /** ops 10, 26 (automail_flg), 27-29 (sendmail_kbn): the member's deliveries, newest first. */
    private JSONObject getHistory(JSONObject q) throws JSONException {
        JSONObject m = member(need(q, "member_id", "会員IDがありません。"));
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> hs = list("histories");
        // list() returns a fresh list, so sorting it leaves the order in d unchanged.
        sortNewest(hs, "regist_datetime");
        for (JSONObject h : hs) {
            if (!recipient(h, m)) continue;
            // A blank sendmail_kbn means no filter, whereas automail_flg filters whenever the key
            // is sent, even blank.
            if (!s(q, "sendmail_kbn").isEmpty() && !s(q, "sendmail_kbn").equals(s(h, "sendmail_kbn"))) continue;
            if (q.has("automail_flg") && !s(q, "automail_flg").equals(s(h, "automail_flg"))) continue;
            JSONObject r = new JSONObject();
            for (String k : new String[]{"history_id", "disaster_id", "sendmail_kbn", "sendmail_title", "regist_datetime"}) r.put(k, s(h, k));
            rows.add(r.put("is_read", has(h, "read", s(m, "id")) ? "1" : "0")
                    .put("is_reference", answer(s(h, "history_id"), s(m, "id")) != null ? "1" : "0"));
        }
        // "0" sorts before "1", so unanswered deliveries come first, and the stable sort keeps
        // them newest first within each group.
        if (s(q, "sort_type").equals("18")) rows.sort((x, y) -> s(x, "is_reference").compareTo(s(y, "is_reference"))); // 未回答順
        // Ten per page by default; a member with no matching deliveries gets a rejection, not an
        // empty list.
        return page(q, "HistoryList", rows, 10);
    }

    /** op 11: the tenant's menu settings with the member's unread counts. */
    private JSONObject getMenu(JSONObject q) throws JSONException {
        JSONObject m = member(need(q, "member_id", "会員IDがありません。"));
        // A copy made through the menu's text, so adding the badges leaves d unchanged.
        JSONObject info = new JSONObject(d.getJSONObject("menu").toString());
        int history = 0, board = 0;
        // Counts deliveries the member receives but has not opened, and articles on boards the
        // member can see that lack the member's read mark; an article whose board is missing
        // counts for nobody.
        for (JSONObject h : list("histories")) if (recipient(h, m) && !has(h, "read", s(m, "id"))) history++;
        for (JSONObject a : list("articles")) if (canSee(m, find("boards", "board_id", s(a, "board_id"))) && !has(a, "read", s(m, "id"))) board++;
        info.put("badge_board", String.valueOf(board)).put("badge_history", String.valueOf(history));
        return ok().put("1", new JSONObject().put("Info", info));
    }

    /** ops 23 / 32: the delivery with its questions; opening it marks it read. */
    private JSONObject getHistoryDetail(JSONObject q) throws JSONException {
        JSONObject h = history(need(q, "history_id", "通知IDがありません。"));
        JSONObject m = member(need(q, "member_id", "会員IDがありません。"));
        // Checked again here, as the member's groups may have changed since the delivery was
        // listed.
        if (!recipient(h, m)) throw new Ng("-1", "所属グループが変更されたため、この通知には回答できません。");
        // Opening marks the delivery read before the reply is built, which lowers badge_history in
        // op 11.
        mark(h, "read", s(m, "id"));
        JSONObject r = new JSONObject();
        for (String k : new String[]{"history_id", "disaster_id", "sendmail_id", "sendmail_kbn", "sendmail_title", "sendmail_body",
                "sendmail_location", "pref_flg", "answer_datetime", "regist_datetime"}) r.put(k, s(h, k));
        r.put("answered", answer(s(h, "history_id"), s(m, "id")) != null ? "1" : "0")
                .put("member_name", s(m, "name")).put("section_name", sectionName(m)).put("tel", s(m, "tel"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject it : list0(h, "items")) {
            JSONObject o = new JSONObject().put("item_no", s(it, "item_no")).put("item_required", s(it, "item_required"))
                    .put("item_string", s(it, "item_string"));
            List<String> sel = strings(it.optJSONArray("selects"));
            // The choices fill item_select1 to item_select8, blank after the last; choices beyond
            // the eighth are not sent.
            for (int i = 1; i <= 8; i++) o.put("item_select" + i, i <= sel.size() ? sel.get(i - 1) : "");
            items.add(o);
        }
        return ok().put("History", r).put("Items", numbered(items));
    }

    /**
     * The objects of the array under key, or an empty list when it is absent; an element that is
     * not an object throws JSONException.
     */
    private static List<JSONObject> list0(JSONObject o, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** op 24: the nearest place of the data file's table. */
    private JSONObject getLocation(JSONObject q) throws JSONException {
        double lat, lon;
        try {
            lat = Double.parseDouble(s(q, "latitude"));
            lon = Double.parseDouble(s(q, "longitude"));
        } catch (NumberFormatException e) {
            throw new Ng("-1", "位置情報を取得できませんでした。");
        }
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JSONObject p : list("places")) {
            // Squared distance in degrees, with the longitude difference scaled by cos(latitude)
            // so east-west and north-south degrees weigh about the same: at latitude 60, 1° of
            // longitude counts as 0.5°.
            double dy = p.getDouble("lat") - lat, dx = (p.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = p;
            }
        }
        // Only an empty places table leaves best null.
        if (best == null) throw new Ng("-1", "住所が見つかりません。");
        return ok().put("location_pref", s(best, "pref")).put("location_city", s(best, "city")).put("location_town", s(best, "town"));
    }

    /** op 25: stores (or replaces) the member's answer to a safety check or survey. */
    private JSONObject postReference(JSONObject q) throws JSONException {
        JSONObject h = history(need(q, "history_id", "通知IDがありません。"));
        JSONObject m = member(need(q, "member_id", "会員IDがありません。"));
        if (!recipient(h, m) || s(h, "sendmail_kbn").equals("0")) throw new Ng("-1", "この通知には回答できません。");
        // Both strings have now()'s fixed form, so this string comparison compares times; a blank
        // deadline sorts before any time and counts as passed.
        if (s(h, "answer_datetime").compareTo(now()) < 0) throw new Ng("-1", "回答期限を過ぎています。");
        JSONObject given = q.optJSONObject("Answer") == null ? new JSONObject() : q.getJSONObject("Answer");
        JSONObject chosen = new JSONObject();
        for (JSONObject it : list0(h, "items")) { // Answer: {"<item_no>": {"select": "<1..8>", ...}} or {"<item_no>": "<choice>"}
            String no = s(it, "item_no"), v = given.optJSONObject(no) != null ? s(given.getJSONObject(no), "select") : s(given, no);
            List<String> sel = strings(it.optJSONArray("selects"));
            // A value of 1 to 8 that is not itself a choice is read as a choice number: with
            // choices [safe, injured], "2" becomes injured. A value that already names a choice is
            // kept as it is.
            if (v.matches("[1-8]") && !sel.contains(v) && parseInt(v, 0) <= sel.size()) v = sel.get(parseInt(v, 0) - 1);
            // Any other value outside the choices is refused; a blank is allowed unless the item
            // is required, and blanks are not stored.
            if (!v.isEmpty() && !sel.contains(v)) throw new Ng("-1", "選択肢が正しくありません。");
            if (v.isEmpty() && s(it, "item_required").equals("1")) throw new Ng("-1", "「" + s(it, "item_string") + "」を選択してください。");
            if (!v.isEmpty()) chosen.put(no, v);
        }
        // The address is needed only when the delivery has both pref_flg and sendmail_location at
        // "1".
        if (s(h, "pref_flg").equals("1") && s(h, "sendmail_location").equals("1") && !s(tenant(), "map_flg").equals("0") // map_flg 0: no address block
                && (s(q, "location_pref").isEmpty() || s(q, "location_city").isEmpty()))
            throw new Ng("-1", "都道府県と市区町村を入力してください。");
        JSONArray all = d.getJSONArray("answers");
        // Runs backwards so that removing an index does not skip the entry after it; the member's
        // previous answer to this delivery is replaced.
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject a = all.getJSONObject(i);
            if (s(a, "history_id").equals(s(h, "history_id")) && s(a, "member_id").equals(s(m, "id"))) all.remove(i);
        }
        List<String> mine = strings(m.optJSONArray("sections"));
        // The answer keeps the section sent when the member belongs to it or has no groups at all;
        // otherwise the member's first group.
        JSONObject a = new JSONObject().put("history_id", s(h, "history_id")).put("member_id", s(m, "id"))
                .put("section_id", mine.contains(s(q, "section_id")) || mine.isEmpty() ? s(q, "section_id") : mine.get(0));
        for (String k : new String[]{"tel", "location_pref", "location_city", "location_town", "latitude", "longitude", "message"}) a.put(k, s(q, k));
        // answers holds only the non-blank choices; answering also marks the delivery read.
        all.put(a.put("answers", chosen).put("answer_datetime", now()));
        mark(h, "read", s(m, "id"));
        return ok();
    }

    /** op 14: answer counts per group (the top groups, the chosen ones, or the children of parent_id). */
    private JSONObject getSectionListStatistics(JSONObject q) throws JSONException {
        JSONObject h = history(need(q, "history_id", "通知IDがありません。"));
        List<JSONObject> secs = new ArrayList<>();
        // parent_id wins over choice_section; with neither, the top-level groups are used.
        if (!s(q, "parent_id").isEmpty()) secs = children(s(q, "parent_id"));
        else for (String id : roots(s(q, "choice_section"))) if (section(id) != null) secs.add(section(id));
        if (secs.isEmpty()) throw new Ng("-1", "グループが見つかりません。");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : secs) {
            JSONObject r = secJson(c), o = new JSONObject().put("section_id", s(c, "id"));
            for (String k : new String[]{"sec_id1", "sec_id2", "sec_id3", "sec_id4", "sec_id5", "code", "name"}) o.put(k, s(r, k));
            int send = 0, answered = 0;
            // Each group counts the recipients of its whole subtree, so a parent's counts include
            // its children's. Example: 4 recipients and 3 answers give unanswered 1 and percent
            // 75.
            for (JSONObject m : recipients(h, subtree(Arrays.asList(s(c, "id"))))) {
                send++;
                if (answer(s(h, "history_id"), s(m, "id")) != null) answered++;
            }
            rows.add(pct(o.put("send", String.valueOf(send)).put("unanswered", String.valueOf(send - answered))
                    .put("answer", String.valueOf(answered)), answered, send).put("child_count", s(r, "child_count")));
        }
        return ok().put("StatisticsSectionList", numbered(rows));
    }

    /** Sections named by section_id (or choice_section; all when empty). */
    private List<String> target(JSONObject q) throws JSONException {
        return roots(s(q, "section_id").isEmpty() ? s(q, "choice_section") : s(q, "section_id"));
    }

    private String names(List<String> ids) throws JSONException {
        StringBuilder b = new StringBuilder();
        // Names joined with "、"; ids naming no section are skipped.
        for (String id : ids) if (section(id) != null) b.append(b.length() > 0 ? "、" : "").append(s(section(id), "name"));
        return b.toString();
    }

    /** op 15: the answers of a group, counted per question and choice. */
    private JSONObject getListStatistics(JSONObject q) throws JSONException {
        JSONObject h = history(need(q, "history_id", "通知IDがありません。"));
        List<String> ids = target(q);
        List<JSONObject> rs = recipients(h, subtree(ids)), as = new ArrayList<>();
        for (JSONObject m : rs) if (answer(s(h, "history_id"), s(m, "id")) != null) as.add(answer(s(h, "history_id"), s(m, "id")));
        int childs = 0;
        // child_count counts only the direct children of the named roots.
        for (String id : ids) childs += children(id).size();
        JSONObject answers = new JSONObject();
        for (JSONObject it : list0(h, "items")) {
            String no = s(it, "item_no");
            int n = 0;
            // An item's send is the number of answers that chose anything for it, and each
            // choice's percent is taken against that, not against all recipients: with 4 answers
            // to item 1 and 3 of them the first choice, send is 4 and percent 75.
            for (JSONObject a : as) if (!s(a.getJSONObject("answers"), no).isEmpty()) n++;
            JSONObject item = new JSONObject().put("1", new JSONObject().put("item_no", no).put("item_string", s(it, "item_string")).put("send", String.valueOf(n)));
            // Key "1" holds the question itself; its choices follow from key "2" in their stored
            // order.
            int k = 2;
            for (String sel : strings(it.optJSONArray("selects"))) {
                int c = 0;
                for (JSONObject a : as) if (s(a.getJSONObject("answers"), no).equals(sel)) c++;
                item.put(String.valueOf(k++), pct(new JSONObject().put("select", sel).put("answer", String.valueOf(c)), c, n)
                        .put("disp", String.valueOf(c)).put("member_id", s(q, "member_id")));
            }
            answers.put(no, item);
        }
        // The overall percent is answers against recipients: 3 of 6 give 50.
        JSONObject r = new JSONObject().put("section_id", String.join(",", ids)).put("section_name", names(ids))
                .put("send", String.valueOf(rs.size())).put("answer", String.valueOf(as.size()));
        return ok().put("StatisticsSectionList", pct(r, as.size(), rs.size()).put("disp", String.valueOf(as.size()))
                .put("child_count", String.valueOf(childs)).put("view_disp_reference", s(d.getJSONObject("menu"), "view_disp_reference"))
                .put("Answers", answers));
    }

    /** op 16 (ReferenceFilter): who in the group chose the given answer. */
    private JSONObject getReferenceFilter(JSONObject q) throws JSONException {
        JSONObject h = history(need(q, "history_id", "通知IDがありません。"));
        // A blank select matches members whose stored answer left this item empty.
        String no = need(q, "item_no", "設問がありません。"), sel = s(q, "select");
        List<String> ids = target(q);
        String question = "";
        for (JSONObject it : list0(h, "items")) if (s(it, "item_no").equals(no)) question = s(it, "item_string");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : recipients(h, subtree(ids))) {
            JSONObject a = answer(s(h, "history_id"), s(m, "id"));
            if (a != null && s(a.getJSONObject("answers"), no).equals(sel))
                rows.add(new JSONObject().put("member_id", s(m, "id")).put("name", s(m, "name")));
        }
        if (rows.isEmpty()) throw new Ng("-1", "該当する回答はありません。");
        return ok().put("Sections", new JSONObject().put("name", names(ids)))
                .put("QuestionAndAnswer", new JSONObject().put("question", question).put("answer", sel)).put("Members", numbered(rows));
    }

    /** Members of the groups' trees, grouped by their own group, that pass the filter. */
    private List<JSONObject> byGroup(JSONObject h, List<String> ids, boolean answered) throws JSONException {
        List<JSONObject> groups = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        // Walks the subtree in preorder and lists members only under a group they belong to
        // directly; seen puts a member of several groups under the first one reached. answered
        // chooses answerers or non-answerers, and the row fields differ between the two lists.
        for (JSONObject c : subtree(ids)) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : recipients(h, Arrays.asList(c))) {
                if ((answer(s(h, "history_id"), s(m, "id")) != null) != answered || !seen.add(s(m, "id"))) continue;
                rows.add(answered
                        ? new JSONObject().put("member_id", s(m, "id")).put("section_id", s(c, "id")).put("member_name", s(m, "name"))
                        : new JSONObject().put("member_id", s(m, "id")).put("name", s(m, "name")).put("mailerror", "0")
                        .put("sendmail_open", has(h, "read", s(m, "id")) ? "1" : "0"));
            }
            if (!rows.isEmpty())
                groups.add(new JSONObject().put("SectionInfo", new JSONObject().put("name", s(c, "name"))).put("Members", numbered(rows)));
        }
        return groups;
    }

    private static int count(List<JSONObject> groups) throws JSONException {
        int n = 0;
        for (JSONObject g : groups) n += g.getJSONObject("Members").length();
        return n;
    }

    /** op 16 (Reference): one member's answer, or (without member_id) who answered, by group. */
    private JSONObject getListReference(JSONObject q) throws JSONException {
        JSONObject h = history(need(q, "history_id", "通知IDがありません。"));
        // Without member_id the reply lists who answered, by group; with it, one member's whole
        // answer.
        if (s(q, "member_id").isEmpty()) {
            List<String> ids = target(q);
            List<JSONObject> groups = byGroup(h, ids, true);
            if (groups.isEmpty()) throw new Ng("-1", "回答はまだありません。");
            return ok().put("Section", new JSONObject().put("section_name", names(ids)).put("disp", String.valueOf(count(groups))))
                    .put("ReferenceList", numbered(groups));
        }
        JSONObject m = member(s(q, "member_id"));
        JSONObject a = answer(s(h, "history_id"), s(m, "id"));
        if (a == null) throw new Ng("-1", "この通知への回答はありません。");
        JSONObject r = new JSONObject().put("member_id", s(m, "id"));
        for (String k : new String[]{"section_id", "tel", "answer_datetime", "message", "location_pref", "location_city", "location_town"}) r.put(k, s(a, k));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject it : list0(h, "items"))
            rows.add(new JSONObject().put("item_string", s(it, "item_string")).put("item_answer", s(a.getJSONObject("answers"), s(it, "item_no"))));
        r.put("Answer", numbered(rows));
        // The group stored with the answer names the section; when that id is unknown, the
        // member's first group is used.
        JSONObject sec = section(s(a, "section_id"));
        return ok().put("Member", new JSONObject().put("member_name", s(m, "name")).put("section_name", sec != null ? s(sec, "name") : sectionName(m)))
                .put("ReferenceList", new JSONObject().put("1", new JSONObject().put("Members", new JSONObject().put("1", r))));
    }

    /** op 17: the deliveries a member has answered, newest first. */
    private JSONObject getReferenceHistory(JSONObject q) throws JSONException {
        JSONObject m = member(need(q, "member_id", "会員IDがありません。"));
        List<JSONObject> hs = list("histories"), rows = new ArrayList<>();
        sortNewest(hs, "regist_datetime");
        for (JSONObject h : hs) {
            JSONObject a = answer(s(h, "history_id"), s(m, "id"));
            if (a != null) rows.add(new JSONObject().put("history_id", s(h, "history_id")).put("regist_datetime", s(h, "regist_datetime"))
                    .put("sendmail_title", s(h, "sendmail_title")).put("answer_datetime", s(a, "answer_datetime")));
        }
        if (rows.isEmpty()) throw new Ng("-1", "回答履歴はありません。");
        return ok().put("Member", new JSONObject().put("member_name", s(m, "name")).put("section_name", sectionName(m)))
                .put("ReferenceHistory", numbered(rows));
    }

    /** op 18: who in the groups has not answered, by group. */
    private JSONObject getListUnanswered(JSONObject q) throws JSONException {
        JSONObject h = history(need(q, "history_id", "通知IDがありません。"));
        List<String> ids = target(q);
        List<JSONObject> groups = byGroup(h, ids, false);
        // When everyone in the groups has answered, the reply is a rejection, not an empty list.
        if (groups.isEmpty()) throw new Ng("-1", "未回答者はいません。");
        return ok().put("Section", new JSONObject().put("section_name", names(ids)).put("unanswerd", String.valueOf(count(groups))))
                .put("UnansweredList", numbered(groups));
    }

    // family ----------------------------------------------------------------------------------

    /** op 21 */
    private JSONObject getFamily(JSONObject q) throws JSONException {
        JSONObject m = member(need(q, "member_id", "会員IDがありません。"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : list("families")) {
            if (!s(f, "member_id").equals(s(m, "id"))) continue;
            JSONObject r = new JSONObject();
            for (String k : new String[]{"family_id", "mail", "member_id", "mobile_id", "name", "name_kana", "regist_datetime"}) r.put(k, s(f, k));
            rows.add(r);
        }
        return ok().put("Family", numbered(rows));
    }

    private static JSONObject familyInput(JSONObject q) throws JSONException {
        JSONObject f = q.getJSONObject("Familys").getJSONObject("1");
        need(f, "name", "氏名を入力してください。");
        need(f, "name_kana", "ふりがなを入力してください。");
        // Accepts an address with exactly one '@' and no spaces, or a number such as 03-123-4567
        // or 031234567.
        if (!need(f, "mail", "メールアドレスを入力してください。").matches("[^@\\s]+@[^@\\s]+|0\\d{1,4}-?\\d{1,4}-?\\d{3,4}")) // the form asks for a mail address or a mobile number
            throw new Ng("-1", "メールアドレスが正しくありません。");
        return f;
    }

    /** op 22 (postFamily): adds a family member and mails the invitation link (the log). */
    private JSONObject postFamily(JSONObject q) throws JSONException {
        JSONObject in = familyInput(q), m = member(s(in, "member_id"));
        // Eight characters from an alphabet that leaves out I, O, 0 and 1.
        String code = random(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        JSONObject f = new JSONObject().put("family_id", nextId("families", "family_id")).put("member_id", s(m, "id"))
                .put("name", s(in, "name")).put("name_kana", s(in, "name_kana")).put("mail", s(in, "mail"))
                .put("mobile_id", "").put("regist_datetime", now()).put("invite_code", code).put("token", "");
        d.getJSONArray("families").put(f);
        String host = s(q, "url").matches("https?://[^/]+.*") ? s(q, "url").split("/")[2] : s(tenant(), "host");
        // The invitation is only logged, as op 1's code is; the link carries the companycode, the
        // code as invite_key, the host and the dirname.
        log("invite " + s(f, "mail") + " bcpanpipush://invite?companycode=" + s(tenant(), "companycode") + "&invite_key=" + code
                + "&server=" + host + "&code=" + s(tenant(), "dirname"));
        return ok();
    }

    /** op 22 (putFamily): edits a family member. */
    private JSONObject putFamily(JSONObject q) throws JSONException {
        JSONObject in = familyInput(q), f = find("families", "family_id", s(in, "family_id"));
        if (f == null) throw new Ng("-1", "登録情報が見つかりませんでした。");
        for (String k : new String[]{"name", "name_kana", "mail"}) f.put(k, s(in, k));
        return ok();
    }

    /** op 41 (St_Setting.putInviteFamily): redeems the invitation code of the link on the family member's device. */
    private JSONObject postInviteFamily(JSONObject q) throws JSONException {
        // invite_key may sit at any depth; redeeming clears the code, so a second use of the same
        // code finds no row and is rejected.
        String code = deep(q, "invite_key");
        JSONObject f = find("families", "invite_code", code);
        if (f == null) throw new Ng("-1", "登録情報が見つかりませんでした。");
        String token = deep(q, "access_token");
        f.put("invite_code", "").put("token", token).put("mobile_id", "dev-" + s(f, "family_id")).put("regist_datetime", now());
        return ok().put("family_id", s(f, "family_id"));
    }

    /** The member whose family board the id (a member's or a family member's) belongs to, and the poster. */
    private JSONObject[] boardOwner(String id) throws JSONException {
        // Family ids are tried first, so an id that is both a family_id and a member id is read as
        // the family member's. Index 0 is the board's owning member, index 1 the poster.
        JSONObject f = find("families", "family_id", id);
        if (f != null) return new JSONObject[]{member(s(f, "member_id")), f};
        JSONObject m = member(id);
        return new JSONObject[]{m, m};
    }

    /** op 31 */
    private JSONObject getFamilyBoard(JSONObject q) throws JSONException {
        // family_id wins over member_id when both are sent.
        JSONObject owner = boardOwner(s(q, "family_id").isEmpty() ? s(q, "member_id") : s(q, "family_id"))[0];
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : list("family_board")) {
            if (!s(e, "owner").equals(s(owner, "id"))) continue;
            JSONObject r = new JSONObject();
            for (String k : new String[]{"from_name", "body", "member_id", "location", "location_lat", "location_lon", "location_acc", "regist_datetime"})
                r.put(k, s(e, k));
            rows.add(r);
        }
        sortNewest(rows, "regist_datetime");
        return page(q, "FamilyBoard", rows, 10);
    }

    /** op 33 */
    private JSONObject postFamilyBoard(JSONObject q) throws JSONException {
        JSONObject[] who = boardOwner(s(q, "family_id").isEmpty() ? s(q, "member_id") : s(q, "family_id"));
        // Only family rows have a family_id key, so a family member's post records the family_id
        // and a member's post the member id.
        JSONObject e = new JSONObject().put("owner", s(who[0], "id")).put("member_id", who[1].has("family_id") ? s(who[1], "family_id") : s(who[1], "id"))
                .put("from_name", s(who[1], "name")).put("body", need(q, "body", "本文を入力してください。"));
        for (String k : new String[]{"location", "location_lat", "location_lon", "location_acc"}) e.put(k, s(q, k));
        d.getJSONArray("family_board").put(e.put("regist_datetime", now()));
        return ok();
    }

    // boards ----------------------------------------------------------------------------------

    /** A board with no groups is for everyone; otherwise for members in its groups' trees. */
    private boolean canSee(JSONObject m, JSONObject board) throws JSONException {
        // A missing board is visible to nobody.
        if (board == null) return false;
        List<String> secs = strings(board.optJSONArray("sections"));
        return secs.isEmpty() || inAny(m, subtree(secs));
    }

    /** op 35: the boards the member's groups may use. */
    private JSONObject getListParentArticle(JSONObject q) throws JSONException {
        JSONObject probe = new JSONObject().put("sections", new JSONArray(ids(s(q, "section_id"))));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : list("boards")) {
            if (!canSee(probe, b)) continue;
            int n = 0;
            for (JSONObject a : list("articles")) if (s(a, "board_id").equals(s(b, "board_id"))) n++;
            rows.add(new JSONObject().put("board_id", s(b, "board_id")).put("title", s(b, "title")).put("parent_cnt", String.valueOf(n)));
        }
        return page(q, "BoardList", rows, 30);
    }

    /** op 30: articles of one board (or of every board the member sees), newest activity first. */
    private JSONObject getListBoard(JSONObject q) throws JSONException {
        JSONObject m = member(need(q, "member_id", "会員IDがありません。"));
        List<JSONObject> arts = list("articles"), rows = new ArrayList<>();
        Collections.reverse(arts); // among articles of the same second, the later post first
        // Each comment refreshes the article's regist_datetime, so an article with a new comment
        // moves to the top.
        sortNewest(arts, "regist_datetime");
        for (JSONObject a : arts) {
            JSONObject b = find("boards", "board_id", s(a, "board_id"));
            // && binds tighter than ||, so the board_id filter applies only when board_id is sent.
            if (!canSee(m, b) || !s(q, "board_id").isEmpty() && !s(q, "board_id").equals(s(b, "board_id"))) continue;
            rows.add(new JSONObject().put("title", s(a, "title")).put("important", s(a, "important")).put("parent_id", s(a, "parent_id"))
                    .put("child_cnt", String.valueOf(a.getJSONArray("children").length())).put("kbn", s(b, "title"))
                    .put("first_datetime", s(a, "first_datetime")).put("read_flg", has(a, "read", s(m, "id")) ? "1" : "0"));
        }
        // "0" sorts before "1", so unread articles come first while the stable sort keeps their
        // activity order.
        if (s(q, "sort_type").equals("19")) rows.sort((x, y) -> s(x, "read_flg").compareTo(s(y, "read_flg"))); // 未読順
        return page(q, "ParentList", rows, 30);
    }

    private JSONObject article(String id) throws JSONException {
        JSONObject a = find("articles", "parent_id", id);
        if (a == null) throw new Ng("-1", "記事が見つかりません。");
        return a;
    }

    private JSONObject files(JSONObject post) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : list0(post, "files")) {
            // Size in whole KB, at least 1: 3000 bytes show as 2KB, 500 bytes as 1KB.
            int size = Base64.getDecoder().decode(s(f, "item_file")).length;
            rows.add(new JSONObject().put("item_name", s(f, "item_name")).put("item_mime", s(f, "item_mime")).put("item_file", s(f, "item_file"))
                    .put("item_path", s(tenant(), "baseurl") + "files/" + s(f, "item_name")).put("item_size", Math.max(1, size / 1024) + "KB"));
        }
        return numbered(rows);
    }

    /** op 37: the article (no return_code: every top-level key is read as an article); reading marks it read. */
    private JSONObject getParentArticle(JSONObject q) throws JSONException {
        JSONObject a = article(need(q, "parent_id", "記事IDがありません。"));
        // Only a request naming member_id adds a read mark.
        if (!s(q, "member_id").isEmpty()) mark(a, "read", s(q, "member_id"));
        String board = s(find("boards", "board_id", s(a, "board_id")), "title");
        JSONObject p = new JSONObject();
        for (String k : new String[]{"parent_id", "member_id", "title", "body", "from_name", "from_section"}) p.put(k, s(a, k));
        p.put("kbn", board).put("bord_title", board).put("important", s(a, "important"))
                .put("first_datetime", s(a, "first_datetime")).put("regist_datetime", s(a, "regist_datetime"));
        return new JSONObject().put("1", new JSONObject().put("BoardParents", p).put("Files", files(a)));
    }

    /** op 38: the comments of an article ({} when there are none). */
    private JSONObject getChildArticle(JSONObject q) throws JSONException {
        JSONObject a = article(need(q, "child_id", "記事IDがありません。"));
        List<JSONObject> cs = list0(a, "children"), rows = new ArrayList<>();
        String board = s(find("boards", "board_id", s(a, "board_id")), "title");
        for (JSONObject c : cs) {
            JSONObject r = new JSONObject();
            for (String k : new String[]{"member_id", "title", "body", "from_name"}) r.put(k, s(c, k));
            // first_datetime repeats the comment's own time, and childs_max_count repeats the
            // comment count on each row.
            r.put("kbn", board).put("first_datetime", s(c, "regist_datetime")).put("regist_datetime", s(c, "regist_datetime"))
                    .put("childs_max_count", String.valueOf(cs.size()));
            rows.add(new JSONObject().put("BoardChilds", r).put("Files", files(c)));
        }
        // An article without comments gives {}.
        return numbered(rows);
    }

    /** ops 36 (new article, parentId null) and 39 (comment on parentId), multipart with an optional picture. */
    private JSONObject postArticle(JSONObject q, String p, String parentId) throws JSONException {
        JSONObject m = member(need(q, p + "[member_id]", "会員IDがありません。"));
        String kind = parentId == null ? "parent" : "child";
        JSONObject post = new JSONObject().put("member_id", s(m, "id")).put("title", s(q, p + "[" + kind + "_title]"))
                .put("body", need(q, p + "[" + kind + "_body]", "本文を入力してください。"))
                .put("from_name", s(q, p + "[from_name]").isEmpty() ? s(m, "name") : s(q, p + "[from_name]"))
                .put("from_section", s(q, p + "[from_section]")).put("regist_datetime", now()).put("files", new JSONArray());
        // Only Attachments[1] is read; its mime defaults to image/jpeg.
        if (!s(q, "Attachments[1][item_file]").isEmpty())
            post.getJSONArray("files").put(new JSONObject().put("item_name", s(q, "Attachments[1][item_name]"))
                    .put("item_mime", s(q, "Attachments[1][item_mime]").isEmpty() ? "image/jpeg" : s(q, "Attachments[1][item_mime]"))
                    .put("item_file", s(q, "Attachments[1][item_file]")));
        if (parentId == null) {
            JSONObject b = find("boards", "board_id", s(q, p + "[board_id]"));
            if (!canSee(m, b)) throw new Ng("-1", "掲示板が見つかりません。");
            need(q, p + "[parent_title]", "タイトルを入力してください。");
            // The poster's read mark is set at once, so the new article is not unread for its
            // author; first_datetime stays fixed while regist_datetime later moves with each
            // comment.
            post.put("parent_id", nextId("articles", "parent_id")).put("board_id", s(b, "board_id"))
                    .put("important", s(q, p + "[parent_important]").equals("1") ? "1" : "0").put("notice_flg", s(q, p + "[notice_flg]"))
                    .put("first_datetime", s(post, "regist_datetime")).put("read", new JSONArray().put(s(m, "id"))).put("children", new JSONArray());
            d.getJSONArray("articles").put(post);
        } else {
            JSONObject a = article(parentId);
            // A comment id is one past the largest over all articles, starting at 801 when there
            // are none, so ids stay unique across boards.
            long max = 800;
            for (JSONObject a2 : list("articles")) for (JSONObject c : list0(a2, "children")) max = Math.max(max, Long.parseLong(s(c, "child_id")));
            a.getJSONArray("children").put(post.put("child_id", String.valueOf(max + 1)));
            // A comment refreshes the article's regist_datetime and resets read to the commenter
            // alone, so the article becomes unread again for everyone else.
            a.put("regist_datetime", s(post, "regist_datetime")).put("read", new JSONArray().put(s(m, "id")));
        }
        return ok();
    }
}
