/*
 * Backend: a stand-in for the app's backend, for local runs and tests. It serves the app's REST
 * API (see Api.java) from an in-memory store (Store.java) seeded from stubs/seed.json at start.
 *
 * A minimal HTTP/1.1 server over plain sockets, plain HTTP on 127.0.0.1:80 and HTTPS on
 * 127.0.0.1:443, one thread per connection, one request per connection (Connection: close).
 * It does not use com.sun.net.httpserver because that rewrites header names (Page-Next -> Page-next).
 *
 * Usage: java -cp classes:gson.jar Backend [keystore.p12] [seed.json]
 *   defaults: target/stubs/server.p12 (password "changeit", or -Dstubs.keystorePassword=...), stubs/seed.json;
 *   -Dstubs.httpPort / -Dstubs.httpsPort / -Dstubs.bind change the defaults 80 / 443 / 127.0.0.1.
 * Normally started by stubs/with-backend.sh.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;

/**
 * Accepts connections for the Api on a plain socket, and on a TLS socket only when the keystore
 * file exists, handing each connection to its own daemon thread that runs serve. serve reads one
 * request with read, which parses the request line, headers, query, a chunked or Content-Length
 * body, and the url-encoded or multipart form fields. It then passes the request to Api.handle and
 * sends the result with write. A malformed request, including a non-numeric length, answers 400,
 * an exception from the handler answers 500, and timeouts, early ends and aborted TLS handshakes
 * are not logged.
 */
public class Backend {
    /** A parsed request. Header names are lower-cased; form holds query-less body fields. */
    static class Req {
        String method, target, path, scheme, host;
        Map<String, String> headers = new HashMap<>(), query = new HashMap<>(), form = new HashMap<>();
        Map<String, Part> files = new HashMap<>();
        byte[] body = new byte[0];
        String base() { return scheme + "://" + host; }
        String header(String n) { return headers.get(n.toLowerCase(Locale.ROOT)); }
    }

    /** An uploaded file part of a multipart body. */
    record Part(String filename, String contentType, byte[] data) {}

    /** A response; headers are written exactly as spelled here. */
    static class Resp {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, String> headers = new LinkedHashMap<>();
        Resp(int status, String contentType, byte[] body) { this.status = status; this.contentType = contentType; this.body = body; }
    }

    public static void main(String[] args) throws Exception {
        String ks = args.length > 0 ? args[0] : "target/stubs/server.p12";
        String seed = args.length > 1 ? args[1] : "stubs/seed.json";
        String bind = System.getProperty("stubs.bind", "127.0.0.1");
        int httpPort = Integer.getInteger("stubs.httpPort", 80), httpsPort = Integer.getInteger("stubs.httpsPort", 443);
        Api api = new Api(Store.load(Paths.get(seed)));
        InetAddress addr = InetAddress.getByName(bind);

        // Bind both sockets before serving, so a failure ends the JVM at once.
        ServerSocket plain = new ServerSocket(httpPort, 50, addr), secure = null;
        if (Files.exists(Paths.get(ks))) {
            char[] pw = System.getProperty("stubs.keystorePassword", "changeit").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(ks))) { store.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            secure = ctx.getServerSocketFactory().createServerSocket(httpsPort, 50, addr);
            System.out.println("Backend: https on " + bind + ":" + httpsPort + " (keystore " + ks + ")");
        } else {
            System.out.println("Backend: no keystore at " + ks + ", HTTPS disabled");
        }
        System.out.println("Backend: http on " + bind + ":" + httpPort + ", seed " + seed);
        start("http", plain, api);
        if (secure != null) start("https", secure, api);
    }

    static void start(String scheme, ServerSocket server, Api api) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread w = new Thread(() -> serve(scheme, s, api), "conn");
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    System.out.println("accept failed: " + e);
                }
            }
        }, scheme + "-accept");
        t.start();
    }

    static void serve(String scheme, Socket s, Api api) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Req req;
            Resp resp;
            try {
                req = read(scheme, in, out);
                if (req == null) return;
            } catch (IllegalArgumentException e) {
                write(out, Api.error(400, e.getMessage()));
                return;
            }
            try {
                resp = api.handle(req);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                resp = Api.error(500, "Error interno: " + e);
            }
            write(out, resp);
            System.out.println(scheme + " " + req.method + " " + req.target + " (Host " + req.host + ") -> " + resp.status);
        } catch (IOException e) {
            boolean probe = e instanceof SSLHandshakeException && String.valueOf(e.getMessage()).contains("terminated the handshake");
            if (!probe && !(e instanceof SocketTimeoutException) && !(e instanceof EOFException)) // probe: a port check
                System.out.println(scheme + " connection error: " + e);
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            b.write(c);
            if (b.size() > 65536) throw new IllegalArgumentException("Línea demasiado larga.");
        }
        if (c == -1 && b.size() == 0) return null;
        String l = b.toString(StandardCharsets.ISO_8859_1);
        return l.endsWith("\r") ? l.substring(0, l.length() - 1) : l;
    }

    static Req read(String scheme, InputStream in, OutputStream out) throws IOException {
        String first = line(in);
        if (first == null || first.isBlank()) return null;
        String[] rl = first.split(" ");
        if (rl.length < 2) throw new IllegalArgumentException("Línea de petición inválida.");
        Req r = new Req();
        r.scheme = scheme;
        r.method = rl[0].toUpperCase(Locale.ROOT);
        r.target = rl[1];
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int i = h.indexOf(':');
            if (i > 0) r.headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
        }
        String host = r.header("host");
        r.host = host == null || host.isEmpty() ? "127.0.0.1" : host;
        String t = r.target;
        if (t.startsWith("http://") || t.startsWith("https://")) t = URI.create(t).getRawPath() + (t.contains("?") ? t.substring(t.indexOf('?')) : "");
        int q = t.indexOf('?');
        r.path = URLDecoder.decode(q < 0 ? t : t.substring(0, q), StandardCharsets.UTF_8);
        if (q >= 0) parseUrlEncoded(t.substring(q + 1), r.query);

        if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String te = r.header("transfer-encoding"), cl = r.header("content-length");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (String sz; (sz = line(in)) != null; ) {
                int n = Integer.parseInt(sz.split(";")[0].trim(), 16);
                if (n == 0) { while ((sz = line(in)) != null && !sz.isEmpty()) { } break; }
                b.write(in.readNBytes(n));
                line(in);
            }
            r.body = b.toByteArray();
        } else if (cl != null) {
            int n = Integer.parseInt(cl.trim());
            r.body = in.readNBytes(n);
            if (r.body.length < n) throw new EOFException();
        }
        String ct = Objects.toString(r.header("content-type"), "").toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/form-data")) parseMultipart(r, r.header("content-type"));
        else if (r.body.length > 0) parseUrlEncoded(new String(r.body, StandardCharsets.UTF_8), r.form);
        return r;
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Formulario mal codificado.");
            }
        }
    }

    /** multipart/form-data: text parts go to form (UTF-8), parts with a filename to files. */
    static void parseMultipart(Req r, String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new IllegalArgumentException("Falta el boundary del multipart.");
        // ISO-8859-1 maps bytes 1:1 to chars, so indices found in the string are byte offsets.
        String body = new String(r.body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int pos = body.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (body.startsWith("--", start)) break;
            int next = body.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = body.substring(body.startsWith("\r\n", start) ? start + 2 : start, next);
            int sep = part.indexOf("\r\n\r\n");
            String head = sep < 0 ? part : part.substring(0, sep), content = sep < 0 ? "" : part.substring(sep + 4);
            String name = null, filename = null, type = "application/octet-stream";
            for (String h : head.split("\r\n")) {
                String lh = h.toLowerCase(Locale.ROOT);
                if (lh.startsWith("content-disposition:")) {
                    name = attr(h, "name");
                    filename = attr(h, "filename");
                } else if (lh.startsWith("content-type:")) type = h.substring(13).trim();
            }
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name != null) {
                if (filename != null) {
                    if (data.length > 0 || !filename.isEmpty())
                        r.files.put(name, new Part(new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), type, data));
                } else r.form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    static String attr(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static final Map<Integer, String> REASONS = Map.of(200, "OK", 201, "Created", 400, "Bad Request",
            401, "Unauthorized", 403, "Forbidden", 404, "Not Found", 405, "Method Not Allowed", 500, "Internal Server Error");

    static void write(OutputStream out, Resp r) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(r.status).append(' ')
                .append(REASONS.getOrDefault(r.status, "Status")).append("\r\n");
        sb.append("Content-Type: ").append(r.contentType).append("\r\n");
        r.headers.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
        sb.append("Content-Length: ").append(r.body.length).append("\r\n");
        if (r.status == 401) sb.append("WWW-Authenticate: Token\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }
}
