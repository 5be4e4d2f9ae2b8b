/* Stand-in for the app's backend, which can't be had here: a small JSON-RPC + file server on localhost
 * that does the work of the methods the app calls, from the data in data.json. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves POST /rpc (JSON-RPC 2.0; every call needs the access hash of data.json, registered methods
 * also a known session), POST /m/photo/upload (multipart JPEG, needs a session; replies the download
 * location), GET /download/{id} (the uploaded images) and GET /files/{name} (the files next to this
 * class in files/). A method is one handler added with {@link #method}.
 * Start: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.StandInBackend}
 */
public final class StandInBackend {
    public static final int SESSION_UNKNOWN = -32001, DEVICE_UNKNOWN = -32002, ACCESS_DENIED = -32003,
            NO_METHOD = -32601, BAD_PARAMS = -32602, INTERNAL = -32603;

    /** One backend method: the call in, the result out (any value Jackson writes). */
    public interface Method {
        Object call(Call call) throws Exception;
    }

    /** The params and headers of one call; device is the session's device on registered calls. */
    public static final class Call {
        public final JsonNode params;
        public final String session, device;

        Call(JsonNode params, String session, String device) {
            this.params = params;
            this.session = session;
            this.device = device;
        }

        public JsonNode param(int i) {
            return params.path(i);
        }
    }

    /** Fails a call with a JSON-RPC error. */
    public static final class RpcError extends Exception {
        final int code;

        public RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Entry {
        final boolean registered;
        final Method method;

        Entry(boolean registered, Method method) {
            this.registered = registered;
            this.method = method;
        }
    }

    public final ObjectMapper mapper = new ObjectMapper();
    public final JsonNode data;
    private final Map<String, Entry> methods = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session -> device
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StandInBackend(int port) throws IOException {
        data = mapper.readTree(StandInBackend.class.getResource("data.json"));
        method("device.registerWithSession", false, call -> {
            String device = "dev-" + UUID.randomUUID();
            devices.add(device);
            ObjectNode ids = mapper.createObjectNode().put("device", device);
            return ids.put("session", newSession(device));
        });
        method("device.restoreSession", false, call -> {
            if (call.device == null || !devices.contains(call.device)) {
                throw new RpcError(DEVICE_UNKNOWN, "device unknown");
            }
            sessions.values().removeIf(call.device::equals);
            return newSession(call.device);
        });
        AttendeeMethods.register(this);
        TwitterMethods.register(this);
        ProviderMethods.register(this);
        TimelineMethods.register(this);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/rpc", this::rpc);
        server.createContext("/m/photo/upload", this::upload);
        server.createContext("/download/", x -> send(x, uploads.get(x.getRequestURI().getPath().substring(10)), "image/jpeg"));
        server.createContext("/files/", this::file);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in backend at " + backend.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Adds a method; a registered one is answered only for a known session. */
    public void method(String name, boolean registered, Method method) {
        methods.put(name, new Entry(registered, method));
    }

    /** Calls another method for the same caller, as one handler's step. */
    public Object invoke(String name, Call call) throws Exception {
        Entry entry = methods.get(name);
        if (entry == null) {
            throw new RpcError(NO_METHOD, "no method " + name);
        }
        return entry.method.call(call);
    }

    private String newSession(String device) {
        String session = "ses-" + UUID.randomUUID();
        sessions.put(session, device);
        return session;
    }

    private void rpc(HttpExchange x) throws IOException {
        JsonNode request = mapper.readTree(x.getRequestBody());
        ObjectNode reply = mapper.createObjectNode().put("jsonrpc", "2.0");
        reply.set("id", request.get("id"));
        try {
            String name = request.path("method").asText();
            Entry entry = methods.get(name);
            if (entry == null) {
                throw new RpcError(NO_METHOD, "no method " + name);
            }
            String session = checkAccess(x, entry.registered);
            String device = session != null ? sessions.get(session) : x.getRequestHeaders().getFirst("X-Device-Id");
            reply.set("result", mapper.valueToTree(entry.method.call(new Call(request.path("params"), session, device))));
        } catch (RpcError e) {
            reply.putObject("error").put("code", e.code).put("message", e.getMessage());
        } catch (Exception e) {
            reply.putObject("error").put("code", INTERNAL).put("message", String.valueOf(e));
        }
        send(x, mapper.writeValueAsBytes(reply), "application/json");
    }

    /** Checks the access hash and, when asked, the session; returns the session sent, if known. */
    private String checkAccess(HttpExchange x, boolean needsSession) throws RpcError {
        if (!data.path("accessHash").asText().equals(x.getRequestHeaders().getFirst("X-Access-Hash"))) {
            throw new RpcError(ACCESS_DENIED, "access denied");
        }
        String session = x.getRequestHeaders().getFirst("X-Session-Id");
        if (session == null || !sessions.containsKey(session)) {
            if (needsSession) {
                throw new RpcError(SESSION_UNKNOWN, "session unknown");
            }
            return null;
        }
        return session;
    }

    private void upload(HttpExchange x) throws IOException {
        byte[] image;
        try {
            checkAccess(x, true);
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            image = part(x.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), "image");
        } catch (RpcError e) {
            x.sendResponseHeaders(401, -1);
            return;
        }
        if (image == null || image.length < 2 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
            x.sendResponseHeaders(400, -1);
            return;
        }
        String id = UUID.randomUUID() + ".jpg";
        uploads.put(id, image);
        ObjectNode location = mapper.createObjectNode().put("location", data.path("downloadUrl").asText() + id);
        send(x, mapper.writeValueAsBytes(location), "application/json");
    }

    private void file(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring(7);
        byte[] bytes = null;
        if (!name.contains("..")) {
            try (InputStream in = StandInBackend.class.getResourceAsStream("files/" + name)) {
                bytes = in != null ? in.readAllBytes() : null;
            }
        }
        send(x, bytes, URLConnection.guessContentTypeFromName(name));
    }

    private static void send(HttpExchange x, byte[] body, String type) throws IOException {
        if (body == null) {
            x.sendResponseHeaders(404, -1);
            return;
        }
        x.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** The content of the multipart/form-data part with that name, or null. */
    private static byte[] part(byte[] body, String boundary, String name) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
            start = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] bytes, byte[] part, int from) {
        for (int i = from; i <= bytes.length - part.length; i++) {
            if (Arrays.equals(bytes, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}
