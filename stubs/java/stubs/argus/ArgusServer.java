/*
 * Stand-in for the Argus booking server, the panel's back end, which can't be had here.
 * It serves over HTTPS on 127.0.0.1 every endpoint the app calls and computes each reply from the
 * state it keeps, seeded from stubs/data/argus-seed.json: sites, buildings, floors, panels (a panel
 * with a token is registered), the wizard's users, the admin credentials (the password goes out as
 * a PasswordHash), rooms, their meetings (seed times are minutes from the server's start), pending
 * check-ins, issues and the files (base64 by path, served with ETags; "@NAME" is the file NAME beside
 * the seed, such as the app's update, a real APK). Bookings go through tickets.
 * The certificate is issued at start by a test CA that trust() makes the JVM trust (a trust store
 * in javax.net.ssl.trustStore): call trust() or start() before the app builds its OkHttpClient,
 * with Robolectric's Conscrypt off (conscryptMode=OFF in robolectric.properties).
 */
package stubs.argus;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.ByteString;
import se.telrivio.security.crypto.PasswordHash;

public final class ArgusServer {
    public static final String SEED = "stubs/data/argus-seed.json";
    private static final Gson GSON = new Gson();
    private static HeldCertificate ca;

    public static class User { public String username, password; }
    public static class Node { public int id, parent; public String name; }
    public static class Room { public int id, capacity, floor; public String name; public boolean busy; public List<String> properties = new ArrayList<>(); }
    public static class Panel { public String unique, token, hardwareId, appName, modelName, modelVersion, appVersion; public int room; }
    public static class Meeting { public String unique, subject, creator; public int room, start, end; }
    public static class CheckIn { public String key, meeting; }
    public static class Target { public int id; public String type; }
    public static class Issue { public int id; public long created, updated; public String description, state; public Target target; public List<String> images; }
    public static class Upgrade { public String versionName; public int versionCode; }

    /** The kept state. After changing it directly, call changed() under the server's lock. */
    public static class State {
        public List<User> users = new ArrayList<>();
        public User admin;
        public JsonObject settings = new JsonObject();
        public String bookingSubject;
        public List<Node> sites = new ArrayList<>(), buildings = new ArrayList<>(), floors = new ArrayList<>();
        public List<Room> rooms = new ArrayList<>();
        public List<Panel> panels = new ArrayList<>();
        public List<Meeting> meetings = new ArrayList<>();
        public List<CheckIn> checkIns = new ArrayList<>();
        public List<Issue> issues = new ArrayList<>();
        public Map<String, String> files = new LinkedHashMap<>();
        public Upgrade upgrade;
    }

    public final State state;
    private final MockWebServer web = new MockWebServer();
    private final Map<Integer, Map<String, Object>> tickets = new HashMap<>();
    private final String adminHash;
    private long stamp = System.currentTimeMillis();
    private int seq;

    private ArgusServer(final State state) {
        this.state = state;
        final int now = minute();
        for (Meeting m : state.meetings) {
            m.start += now;
            m.end += now;
        }
        for (Issue i : state.issues) {
            seq = Math.max(seq, i.id);
        }
        try {
            // Sent as config.password: the panel keeps it as its admin password hash.
            adminHash = PasswordHash.createHash(state.admin.password);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ArgusServer start() throws IOException {
        return start(SEED);
    }

    public static ArgusServer start(final String seedPath) throws IOException {
        final State state;
        try (Reader in = new FileReader(seedPath, StandardCharsets.UTF_8)) {
            state = GSON.fromJson(in, State.class);
        }
        for (Map.Entry<String, String> f : state.files.entrySet()) {
            if (f.getValue().startsWith("@")) {
                final File file = new File(new File(seedPath).getAbsoluteFile().getParentFile(), f.getValue().substring(1));
                f.setValue(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
            }
        }
        final ArgusServer server = new ArgusServer(state);
        final HeldCertificate leaf = new HeldCertificate.Builder().commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").signedBy(trust()).build();
        final HandshakeCertificates certs = new HandshakeCertificates.Builder().heldCertificate(leaf, ca.certificate()).build();
        try {
            // The JDK's own TLS, whatever provider Robolectric put first.
            final SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(new KeyManager[]{certs.keyManager()}, null, null);
            server.web.useHttps(context.getSocketFactory(), false);
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                synchronized (server) {
                    try {
                        return server.serve(request);
                    } catch (RuntimeException e) {
                        return status(400);
                    }
                }
            }
        });
        server.web.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /**
     * Makes the JVM trust the stand-in's CA: writes it to a trust store and points
     * javax.net.ssl.trustStore at it. One CA per JVM (kept in a system property, so every
     * Robolectric sandbox shares it). Clients built before the first call don't trust it.
     */
    public static synchronized HeldCertificate trust() {
        if (ca == null) {
            final String pem = System.getProperty("stubs.argus.ca");
            if (pem != null) {
                ca = HeldCertificate.decode(pem);
            } else {
                final HeldCertificate created = new HeldCertificate.Builder().certificateAuthority(0).commonName("Argus stand-in CA").build();
                try {
                    final KeyStore store = KeyStore.getInstance("PKCS12");
                    store.load(null, null);
                    store.setCertificateEntry("argus-ca", created.certificate());
                    final File file = File.createTempFile("argus-trust", ".p12");
                    file.deleteOnExit();
                    try (OutputStream out = new FileOutputStream(file)) {
                        store.store(out, "argus".toCharArray());
                    }
                    System.setProperty("javax.net.ssl.trustStore", file.getPath());
                    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                    System.setProperty("javax.net.ssl.trustStorePassword", "argus");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                System.setProperty("stubs.argus.ca", created.certificatePem() + created.privateKeyPkcs8Pem());
                ca = created;
            }
        }
        return ca;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return web.getPort();
    }

    /** The underlying server, e.g. for takeRequest() and getRequestCount(). */
    public MockWebServer web() {
        return web;
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    /** Marks the state changed: the next poll gets a full reply. */
    public synchronized void changed() {
        stamp++;
    }

    public synchronized List<Meeting> meetings(final int roomId) {
        final List<Meeting> list = new ArrayList<>();
        for (Meeting m : state.meetings) {
            if (m.room == roomId) list.add(m);
        }
        list.sort(Comparator.comparingInt(m -> m.start));
        return list;
    }

    public synchronized List<Issue> issues() {
        return new ArrayList<>(state.issues);
    }

    public synchronized Room room(final int id) {
        for (Room r : state.rooms) {
            if (r.id == id) return r;
        }
        return null;
    }

    public synchronized Panel panel(final String unique) {
        for (Panel p : state.panels) {
            if (p.unique.equals(unique)) return p;
        }
        return null;
    }

    /** Adds a meeting; start and end are epoch minutes UTC. */
    public synchronized Meeting addMeeting(final int roomId, final String subject, final String creator, final int start, final int end) {
        final Meeting m = new Meeting();
        m.unique = "m-" + UUID.randomUUID();
        m.room = roomId;
        m.subject = subject;
        m.creator = creator;
        m.start = start;
        m.end = end;
        state.meetings.add(m);
        changed();
        return m;
    }

    public synchronized void setBusy(final int roomId, final boolean busy) {
        room(roomId).busy = busy;
        changed();
    }

    public synchronized void addCheckIn(final String key, final String meetingUnique) {
        final CheckIn c = new CheckIn();
        c.key = key;
        c.meeting = meetingUnique;
        state.checkIns.add(c);
        changed();
    }

    public synchronized void putFile(final String path, final byte[] data) {
        state.files.put(path, Base64.getEncoder().encodeToString(data));
    }

    /** Offers the APK as an upgrade to panels older than versionCode. */
    public synchronized void offerUpgrade(final String versionName, final int versionCode) {
        state.upgrade = new Upgrade();
        state.upgrade.versionName = versionName;
        state.upgrade.versionCode = versionCode;
        changed();
    }

    private MockResponse serve(final RecordedRequest request) {
        final HttpUrl url = request.getRequestUrl();
        final String path = url.encodedPath();
        final boolean get = "GET".equals(request.getMethod());
        if (path.equals("/argus/public/info")) {
            return json(200, map("name", "Argus", "sites", state.sites.size()));
        }
        if (path.equals("/argus/public/download/cronus_apk")) {
            return file(request, "/argus/secure/panel/download/cronus_apk");
        }
        if (path.startsWith("/argus/meeting-confirmation/")) {
            return confirm(path.substring(path.lastIndexOf('/') + 1), body(request));
        }
        if (path.equals("/argus/device-registration/roompanels")) {
            if (user(credential(request)) == null) return status(401);
            return get ? json(200, panelList()) : register(body(request));
        }
        if (!path.startsWith("/argus/secure/")) return status(404);
        final Panel panel = panelByToken(credential(request));
        if (panel == null) return status(401);
        if (state.files.containsKey(path)) return file(request, path);
        switch (path) {
            case "/argus/secure/panel":
                return update(panel, url);
            case "/argus/secure/panel/create":
                return book(panel, body(request), true);
            case "/argus/secure/panel/update":
                return book(panel, body(request), false);
            case "/argus/secure/panel/status":
                final Map<String, Object> reply = tickets.get(Integer.parseInt(url.queryParameter("ticket")));
                return reply == null ? status(404) : json(200, reply);
            case "/argus/secure/housekeeper/issues":
                return issue(request);
            case "/argus/secure/space":
                final Room room = room(Integer.parseInt(url.queryParameter("id")));
                return room == null ? status(404) : json(200, space(room));
            default:
                final String[] parts = path.split("/");
                if (parts.length == 7 && parts[4].equals("asset") && parts[6].equals("calendar")) {
                    return events(room(Integer.parseInt(parts[5])));
                }
                return status(404);
        }
    }

    private MockResponse update(final Panel panel, final HttpUrl url) {
        if (String.valueOf(stamp).equals(url.queryParameter("stamp"))) return status(304);
        final Room room = room(panel.room);
        final List<Map<String, Object>> items = new ArrayList<>();
        for (Meeting m : meetings(room.id)) {
            items.add(item(m));
        }
        final Map<String, Object> reply = map("calendar", map("items", items), "space", space(room),
                "config", map("username", state.admin.username, "password", adminHash, "settings", state.settings),
                "stamp", stamp);
        for (CheckIn c : state.checkIns) {
            final Meeting m = meeting(room.id, c.meeting);
            if (m != null && m.end > minute()) {
                reply.put("confirmation", map("confirmationKey", c.key, "itemId", m.unique));
                break;
            }
        }
        final String versionCode = url.queryParameter("versionCode");
        if (state.upgrade != null && versionCode != null && state.upgrade.versionCode > Integer.parseInt(versionCode)) {
            reply.put("upgrade", map("url", "https://127.0.0.1:" + port() + "/argus/public/download/cronus_apk",
                    "versionName", state.upgrade.versionName, "versionCode", state.upgrade.versionCode));
        }
        return json(200, reply);
    }

    private Map<String, Object> space(final Room room) {
        final List<Integer> issueIds = new ArrayList<>();
        for (Issue i : state.issues) {
            if (i.target != null && i.target.id == room.id && "SPACE".equalsIgnoreCase(i.target.type) && !"closed".equals(i.state)) {
                issueIds.add(i.id);
            }
        }
        return map("id", room.id, "name", room.name, "capacity", room.capacity, "busy", room.busy,
                "issueIds", issueIds, "properties", room.properties);
    }

    private MockResponse events(final Room room) {
        if (room == null) return status(404);
        final List<Map<String, Object>> events = new ArrayList<>();
        for (Meeting m : meetings(room.id)) {
            events.add(map("organizer", map("name", m.creator), "name", m.subject, "id", m.unique, "start", m.start, "end", m.end));
        }
        return json(200, map("events", events, "state", room.busy ? "BUSY" : "FREE"));
    }

    /** Carries out a create or an update at once; the ticket's status reply holds the outcome. */
    private MockResponse book(final Panel panel, final JsonObject body, final boolean create) {
        final int start = number(body, "start");
        final int end = number(body, "end");
        final String unique = body != null && body.has("unique") && !body.get("unique").isJsonNull() ? body.get("unique").getAsString() : null;
        Meeting meeting = create ? null : meeting(panel.room, unique);
        String error = null;
        if (start <= 0 || end <= 0 || (!create && unique == null)) {
            error = "REQUEST_DATA_MISSING";
        } else if (create ? end <= start : meeting == null) {
            error = "OPERATION_FAILED";
        } else if (end > start && overlaps(panel.room, start, end, meeting)) {
            error = "MEETING_DECLINED";
        } else {
            if (create) {
                meeting = new Meeting();
                meeting.unique = "m-" + UUID.randomUUID();
                meeting.room = panel.room;
                meeting.subject = state.bookingSubject;
                meeting.creator = room(panel.room).name;
                state.meetings.add(meeting);
            }
            meeting.start = start;
            meeting.end = end;
            if (end <= start) {
                // Ended before it ran: the meeting goes, with its check-in.
                state.meetings.remove(meeting);
                final String gone = meeting.unique;
                state.checkIns.removeIf(c -> c.meeting.equals(gone));
            }
            changed();
        }
        final int ticket = ++seq;
        tickets.put(ticket, error != null ? map("ticket", ticket, "status", 1, "error", error)
                                          : map("ticket", ticket, "status", 1, "item", item(meeting)));
        return json(200, map("ticket", ticket, "status", 0));
    }

    private boolean overlaps(final int roomId, final int start, final int end, final Meeting self) {
        for (Meeting m : state.meetings) {
            if (m != self && m.room == roomId && m.start < end && start < m.end) return true;
        }
        return false;
    }

    private MockResponse confirm(final String key, final JsonObject body) {
        if (body == null || !body.has("action") || !"confirm".equals(body.get("action").getAsString())) return status(400);
        if (!state.checkIns.removeIf(c -> c.key.equals(key))) return status(404);
        changed();
        return json(200, map("confirmationKey", key));
    }

    private MockResponse issue(final RecordedRequest request) {
        final String type = request.getHeader("Content-Type");
        final int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return status(400);
        final String boundary = type.substring(at + 9).replace("\"", "");
        String json = null;
        for (String part : request.getBody().clone().readUtf8().split(Pattern.quote("--" + boundary))) {
            final int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"issue\"")) {
                json = part.substring(head + 4).trim();
            }
        }
        final Issue issue = json == null ? null : GSON.fromJson(json, Issue.class);
        if (issue == null || issue.description == null || issue.description.isEmpty() || issue.target == null) return status(400);
        if ("SPACE".equalsIgnoreCase(issue.target.type) && room(issue.target.id) == null) return status(400);
        issue.id = ++seq;
        issue.created = issue.updated = System.currentTimeMillis();
        issue.state = "open";
        if (issue.images == null) issue.images = new ArrayList<>();
        state.issues.add(issue);
        changed();
        return json(201, issue);
    }

    private List<Map<String, Object>> panelList() {
        final List<Map<String, Object>> list = new ArrayList<>();
        for (Panel p : state.panels) {
            final Room room = room(p.room);
            final Node floor = node(state.floors, room.floor);
            final Node building = node(state.buildings, floor.parent);
            final Node site = node(state.sites, building.parent);
            list.add(map("unique", p.unique, "name", room.name, "used", p.token != null,
                    "site", map("id", site.id, "name", site.name), "building", map("id", building.id, "name", building.name),
                    "floor", map("id", floor.id, "name", floor.name)));
        }
        return list;
    }

    private MockResponse register(final JsonObject body) {
        final Panel posted = body == null ? null : GSON.fromJson(body, Panel.class);
        if (posted == null || posted.unique == null) return status(400);
        final Panel panel = panel(posted.unique);
        if (panel == null) return status(404);
        panel.hardwareId = posted.hardwareId;
        panel.appName = posted.appName;
        panel.modelName = posted.modelName;
        panel.modelVersion = posted.modelVersion;
        panel.appVersion = posted.appVersion;
        // A new token: a panel registered before loses its session.
        panel.token = "token-" + UUID.randomUUID();
        changed();
        return json(200, map("token", panel.token));
    }

    private MockResponse file(final RecordedRequest request, final String path) {
        final String data = state.files.get(path);
        if (data == null) return status(404);
        final byte[] bytes = Base64.getDecoder().decode(data);
        final String etag = "\"" + ByteString.of(bytes).sha1().hex() + "\"";
        if (etag.equals(request.getHeader("If-None-Match"))) {
            return status(304).setHeader("ETag", etag);
        }
        return new MockResponse().setHeader("ETag", etag).setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(bytes));
    }

    private Meeting meeting(final int roomId, final String unique) {
        for (Meeting m : state.meetings) {
            if (m.room == roomId && m.unique.equals(unique)) return m;
        }
        return null;
    }

    private static Node node(final List<Node> nodes, final int id) {
        for (Node n : nodes) {
            if (n.id == id) return n;
        }
        throw new IllegalStateException("seed names no node " + id);
    }

    private Panel panelByToken(final String token) {
        for (Panel p : state.panels) {
            if (p.token != null && p.token.equals(token)) return p;
        }
        return null;
    }

    /** The Basic login: base64 of "user:password". */
    private User user(final String credential) {
        if (credential == null) return null;
        final String login;
        try {
            login = new String(Base64.getDecoder().decode(credential), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (User u : state.users) {
            if (login.equals(u.username + ":" + u.password)) return u;
        }
        return null;
    }

    /** The Authorization header's credential, with or without a scheme word before it. */
    private static String credential(final RecordedRequest request) {
        final String header = request.getHeader("Authorization");
        if (header == null) return null;
        final String value = header.trim();
        return value.substring(value.lastIndexOf(' ') + 1);
    }

    private static Map<String, Object> item(final Meeting m) {
        return map("unique", m.unique, "subject", m.subject, "creator", m.creator, "start", m.start, "end", m.end);
    }

    private static JsonObject body(final RecordedRequest request) {
        try {
            return GSON.fromJson(request.getBody().clone().readUtf8(), JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int number(final JsonObject body, final String name) {
        return body != null && body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : 0;
    }

    private static MockResponse json(final int code, final Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=UTF-8")
                .setBody(GSON.toJson(body));
    }

    private static MockResponse status(final int code) {
        return new MockResponse().setResponseCode(code);
    }

    private static Map<String, Object> map(final Object... keysAndValues) {
        final Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static int minute() {
        return (int) (System.currentTimeMillis() / 60000);
    }
}
