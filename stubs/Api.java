/*
 * Api: the REST endpoints of the stand-in backend (see Backend.java), working on the in-memory Store.
 * One request at a time (handle is synchronized). Errors are {"detail": "..."} with a 4xx status.
 */
import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.*;

public class Api {
    static final int PAGE_SIZE = 2;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Pattern PROPOSAL_ACTION = Pattern.compile("^/api/councils/proposals/(\\d+)/(up|halt|comments|comment|rate)/$");
    static final SecureRandom RANDOM = new SecureRandom();

    final Store db;

    Api(Store db) { this.db = db; }

    /** Thrown by endpoint code; becomes {"detail": message} with the status. */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String detail) { super(detail); this.status = status; }
    }

    static Backend.Resp error(int status, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return json(status, o);
    }

    static Backend.Resp json(int status, JsonElement e) {
        return new Backend.Resp(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    static Backend.Resp text(String s) {
        return new Backend.Resp(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Backend.Resp success(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", msg);
        return json(200, o);
    }

    static Backend.Resp token(int status, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return json(status, o);
    }

    synchronized Backend.Resp handle(Backend.Req r) {
        try {
            return route(r);
        } catch (Fail f) {
            return error(f.status, f.getMessage());
        }
    }

    Backend.Resp route(Backend.Req r) {
        String p = r.path;
        if (p.startsWith("/media/")) { allow(r, "GET"); return media(p.substring(7)); }
        if (!p.endsWith("/")) p += "/";
        Matcher m = PROPOSAL_ACTION.matcher(p);
        if (m.matches()) {
            int id = Integer.parseInt(m.group(1));
            switch (m.group(2)) {
                case "up": case "halt": allow(r, "GET"); return decide(r, id, m.group(2).equals("up"));
                case "comments": allow(r, "GET"); return comments(r, id);
                case "comment": allow(r, "POST"); return comment(r, id);
                default: allow(r, "POST"); return rate(r, id);
            }
        }
        switch (p) {
            case "/api/councils/": allow(r, "GET"); return page(r, db.councils, c -> withUrl(tree(c), r, "logo"));
            case "/api/councils/councilmen/": allow(r, "GET"); return page(r, db.councilmen, c -> withUrl(tree(c), r, "avatar"));
            case "/api/councils/commissions/": allow(r, "GET"); return page(r, db.commissions, c -> withUrl(tree(c), r, "cover"));
            case "/api/councils/proposals/":
                if (r.method.equals("POST")) return suggest(r);
                allow(r, "GET");
                Store.User me = optionalUser(r);
                return page(r, db.proposals.stream().filter(x -> x.status.equals("public")).toList(), x -> proposalJson(x, r, me));
            case "/api/councils/councilmen/inbox/": allow(r, "GET"); return inbox(r);
            case "/api/auth/login/": allow(r, "POST"); return login(r);
            case "/api/auth/register/": allow(r, "POST"); return register(r);
            case "/api/auth/check/username/": allow(r, "POST"); return check(r, "username");
            case "/api/auth/check/email/": allow(r, "POST"); return check(r, "email");
            case "/api/auth/register/send_confirmation/": allow(r, "POST"); return sendConfirmation(r);
            case "/api/auth/register/confirm/": allow(r, "POST"); return confirm(r);
            case "/api/auth/partial_info/": allow(r, "POST"); return partialInfo(r);
            case "/api/auth/csrf_token/": {
                allow(r, "GET");
                JsonObject o = new JsonObject();
                o.addProperty("csrf_token", randomToken(32));
                return json(200, o);
            }
            case "/api/auth/password/reset/": allow(r, "POST"); return resetRequest(r);
            case "/api/auth/password/reset/validate/": allow(r, "POST"); resetUser(r); return success("Token válido.");
            case "/api/auth/password/reset/confirm/": allow(r, "POST"); return resetConfirm(r);
            case "/api/account/profile/": return r.method.equals("POST") ? updateProfile(r) : profile(r);
            case "/api/account/change/password/": allow(r, "POST"); return changePassword(r);
            case "/api/account/change/email/": allow(r, "POST"); return changeEmail(r);
            case "/api/account/cancel/": allow(r, "GET"); return cancel(r);
            default: throw new Fail(404, "No encontrado.");
        }
    }

    // ---------------------------------------------------------------- helpers

    static void allow(Backend.Req r, String method) {
        if (!r.method.equals(method)) throw new Fail(405, "Método \"" + r.method + "\" no permitido.");
    }

    static String field(Backend.Req r, String name) { return Objects.toString(r.form.get(name), "").trim(); }

    static String required(Backend.Req r, String name) {
        String v = field(r, name);
        if (v.isEmpty()) throw new Fail(400, "El campo \"" + name + "\" es obligatorio.");
        return v;
    }

    static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Seeded URLs starting with "/" are made absolute with the request's scheme and Host. */
    static String url(Backend.Req r, String s) { return s == null ? "" : s.startsWith("/") ? r.base() + s : s; }

    static JsonObject tree(Object o) { return GSON.toJsonTree(o).getAsJsonObject(); }

    static JsonObject withUrl(JsonObject o, Backend.Req r, String key) {
        o.addProperty(key, url(r, o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : ""));
        return o;
    }

    Store.User optionalUser(Backend.Req r) {
        String h = r.header("authorization");
        if (h == null || !h.regionMatches(true, 0, "Token ", 0, 6)) return null;
        Integer id = db.tokens.get(h.substring(6).trim());
        Store.User u = id == null ? null : db.user(id);
        return u == null || u.cancelled ? null : u;
    }

    Store.User user(Backend.Req r) {
        String h = r.header("authorization");
        if (h == null || h.isBlank()) throw new Fail(401, "Las credenciales de autenticación no se proveyeron.");
        Store.User u = optionalUser(r);
        if (u == null) throw new Fail(401, "Token inválido.");
        return u;
    }

    <T> Backend.Resp page(Backend.Req r, List<T> all, Function<T, JsonObject> toJson) {
        int n;
        try {
            n = Integer.parseInt(r.query.getOrDefault("page", "1").trim());
        } catch (NumberFormatException e) {
            throw new Fail(404, "Página inválida.");
        }
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (n < 1 || n > pages) throw new Fail(404, "Página inválida.");
        JsonArray arr = new JsonArray();
        for (T t : all.subList((n - 1) * PAGE_SIZE, Math.min(all.size(), n * PAGE_SIZE))) arr.add(toJson.apply(t));
        Backend.Resp resp = json(200, arr);
        String self = r.base() + r.path + (r.path.endsWith("/") ? "" : "/") + "?page=";
        resp.headers.put("Paginated", "true");
        resp.headers.put("Page-Size", String.valueOf(PAGE_SIZE));
        if (n < pages) resp.headers.put("Page-Next", self + (n + 1));
        if (n > 1) resp.headers.put("Page-Prev", self + (n - 1));
        return resp;
    }

    Backend.Resp media(String path) {
        Store.Media m = db.files.get(path);
        if (m == null) throw new Fail(404, "No encontrado.");
        return new Backend.Resp(200, m.contentType(), m.data());
    }

    // ---------------------------------------------------------------- proposals and suggests

    JsonObject proposalJson(Store.Proposal p, Backend.Req r, Store.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("summary", p.summary);
        o.addProperty("commissions", p.commissions);
        o.addProperty("councilmen", p.councilmen);
        o.addProperty("views", p.views);
        o.addProperty("average", p.average());
        o.addProperty("rate", me == null ? 0 : p.ratings.getOrDefault(String.valueOf(me.id), 0));
        JsonArray att = new JsonArray();
        for (Store.Attachment a : p.attachments) att.add(withUrl(tree(a), r, "file"));
        o.add("attachments", att);
        return o;
    }

    JsonObject person(int id, String fullName) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("full_name", fullName);
        return o;
    }

    JsonObject suggestJson(Store.Proposal p) {
        Store.User from = db.user(p.proposer);
        Store.Councilman to = db.councilman(p.receiver);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.add("proposer", person(p.proposer, from == null ? "" : from.fullName()));
        o.add("receiver", person(p.receiver, to == null ? "" : to.fullName()));
        o.addProperty("title", p.title);
        o.addProperty("summary", p.summary);
        o.add("attachments", new JsonArray());
        o.addProperty("is_valid", true);
        o.addProperty("type", "suggest");
        return o;
    }

    Backend.Resp suggest(Backend.Req r) {
        Store.User me = user(r);
        String title = required(r, "title"), summary = required(r, "summary"), to = required(r, "for_councilman");
        Store.Councilman c;
        try {
            c = db.councilman(Integer.parseInt(to));
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null) throw new Fail(400, "El concejal indicado no existe.");
        Store.Proposal p = new Store.Proposal();
        p.id = db.nextProposalId++;
        p.status = "pending";
        p.proposer = me.id;
        p.receiver = c.id;
        p.title = title;
        p.summary = summary;
        db.proposals.add(p);
        return json(201, suggestJson(p));
    }

    Store.User councilmanUser(Backend.Req r) {
        Store.User me = user(r);
        if (!me.is_councilman) throw new Fail(403, "Solo los concejales pueden realizar esta acción.");
        return me;
    }

    Backend.Resp inbox(Backend.Req r) {
        Store.User me = councilmanUser(r);
        JsonArray arr = new JsonArray();
        for (Store.Proposal p : db.proposals)
            if (p.status.equals("pending") && p.receiver == me.id) arr.add(suggestJson(p));
        return json(200, arr);
    }

    Backend.Resp decide(Backend.Req r, int id, boolean accept) {
        Store.User me = councilmanUser(r);
        Store.Proposal p = db.proposal(id);
        if (p == null || !p.status.equals("pending")) throw new Fail(404, "No existe esa propuesta pendiente.");
        if (p.receiver != me.id) throw new Fail(403, "Esta propuesta no está dirigida a usted.");
        if (!accept) {
            p.status = "rejected";
            return text("Propuesta rechazada");
        }
        List<String> seats = new ArrayList<>();
        for (Store.Commission c : db.commissions)
            if (c.president == me.id || c.secretary == me.id || c.vocal == me.id) seats.add(String.valueOf(c.id));
        p.status = "public";
        p.councilmen = String.valueOf(me.id);
        p.commissions = String.join(", ", seats);
        p.views = 0;
        p.ratings.clear();
        return text("Propuesta aceptada");
    }

    Store.Proposal publicProposal(int id) {
        Store.Proposal p = db.proposal(id);
        if (p == null || !p.status.equals("public")) throw new Fail(404, "No encontrado.");
        return p;
    }

    JsonObject commentJson(Store.Comment c, Backend.Req r) { return withUrl(tree(c), r, "avatar"); }

    Backend.Resp comments(Backend.Req r, int id) {
        List<Store.Comment> list = new ArrayList<>(publicProposal(id).comments);
        Collections.reverse(list); // later additions first among equal dates
        list.sort(Comparator.comparing((Store.Comment c) -> c.date).reversed());
        int limit = list.size();
        try {
            if (r.query.containsKey("limit")) limit = Math.max(0, Math.min(limit, Integer.parseInt(r.query.get("limit").trim())));
        } catch (NumberFormatException ignored) { }
        JsonArray arr = new JsonArray();
        for (Store.Comment c : list.subList(0, limit)) arr.add(commentJson(c, r));
        return json(200, arr);
    }

    Backend.Resp comment(Backend.Req r, int id) {
        Store.User me = user(r);
        Store.Proposal p = publicProposal(id);
        Store.Comment c = new Store.Comment();
        c.content = required(r, "comment");
        c.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        c.full_name = me.fullName();
        c.avatar = Objects.toString(me.avatar, "");
        p.comments.add(c);
        return json(201, commentJson(c, r));
    }

    Backend.Resp rate(Backend.Req r, int id) {
        Store.User me = user(r);
        Store.Proposal p = publicProposal(id);
        int n;
        try {
            double d = Double.parseDouble(field(r, "rating"));
            if (d != Math.floor(d) || d < 1 || d > 5) throw new NumberFormatException();
            n = (int) d;
        } catch (NumberFormatException e) {
            throw new Fail(400, "La calificación debe ser un número entero entre 1 y 5.");
        }
        p.ratings.put(String.valueOf(me.id), n);
        JsonObject o = new JsonObject();
        o.addProperty("average", p.average());
        o.addProperty("rate", n);
        return json(200, o);
    }

    // ---------------------------------------------------------------- auth

    String issueToken(Store.User u) {
        String t = randomToken(20);
        db.tokens.put(t, u.id);
        return t;
    }

    Backend.Resp login(Backend.Req r) {
        String who = field(r, "email_or_username"), pw = Objects.toString(r.form.get("password"), "");
        if (who.isEmpty() || pw.isEmpty()) throw new Fail(400, "Debe indicar usuario o correo y contraseña.");
        Store.User u = who.contains("@") ? db.byEmail(who) : db.byUsername(who);
        if (u == null) u = db.byUsername(who);
        if (u == null || !pw.equals(u.password)) throw new Fail(400, "Usuario o contraseña incorrectos.");
        if (u.cancelled || !u.is_active) throw new Fail(400, "La cuenta está desactivada.");
        return token(200, issueToken(u));
    }

    /** Stores an uploaded "avatar" part, if any, and points the user's avatar at it. */
    void saveAvatar(Backend.Req r, Store.User u) {
        Backend.Part f = r.files.get("avatar");
        if (f == null || f.data().length == 0) return;
        String fn = f.filename() == null ? "" : f.filename();
        String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "") : ".jpg";
        String name = "avatars/" + u.username.replaceAll("[^A-Za-z0-9_-]", "_") + "-" + randomToken(4) + ext;
        String type = f.contentType() == null || f.contentType().equals("application/octet-stream")
                ? (ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg") : f.contentType();
        db.files.put(name, new Store.Media(type, f.data()));
        u.avatar = r.base() + "/media/" + name;
    }

    Backend.Resp register(Backend.Req r) {
        Store.User u = new Store.User();
        u.username = required(r, "username");
        u.email = required(r, "email");
        u.first_name = required(r, "first_name");
        u.last_name = required(r, "last_name");
        u.password = required(r, "password");
        if (db.byUsername(u.username) != null) throw new Fail(400, "El nombre de usuario ya está en uso.");
        if (db.byEmail(u.email) != null) throw new Fail(400, "El correo electrónico ya está registrado.");
        u.id = db.nextUserId++;
        saveAvatar(r, u);
        db.users.add(u);
        return token(201, issueToken(u));
    }

    Backend.Resp check(Backend.Req r, String what) {
        String v = required(r, what);
        if (what.equals("username") ? db.byUsername(v) != null : db.byEmail(v) != null)
            throw new Fail(400, what.equals("username") ? "El nombre de usuario ya está en uso." : "El correo electrónico ya está registrado.");
        return success(what.equals("username") ? "El nombre de usuario está disponible." : "El correo electrónico está disponible.");
    }

    Backend.Resp sendConfirmation(Backend.Req r) {
        Store.User u = db.byEmail(required(r, "email"));
        if (u == null) throw new Fail(400, "No existe una cuenta con ese correo electrónico.");
        mailToken(db.confirmTokens, u, "registration confirmation");
        return success("Se envió el correo de confirmación.");
    }

    /** Keeps a new token of the user's and prints the mail that a real server would send with it. */
    static void mailToken(Map<String, Integer> tokens, Store.User u, String kind) {
        String t = randomToken(16);
        tokens.put(t, u.id);
        System.out.println("EMAIL to " + u.email + ": " + kind + " token " + t);
    }

    Backend.Resp confirm(Backend.Req r) {
        Integer id = db.confirmTokens.remove(required(r, "token"));
        Store.User u = id == null ? null : db.user(id);
        if (u == null || u.cancelled) throw new Fail(400, "Token de confirmación inválido.");
        u.is_active = true;
        return success("Cuenta confirmada.");
    }

    Backend.Resp partialInfo(Backend.Req r) {
        Store.User u = db.byEmail(required(r, "email"));
        if (u == null) throw new Fail(404, "No existe una cuenta con ese correo electrónico.");
        JsonObject o = new JsonObject();
        o.addProperty("username", u.username);
        o.addProperty("first_name", u.first_name);
        o.addProperty("last_name", u.last_name);
        o.addProperty("avatar", url(r, u.avatar));
        return json(200, o);
    }

    Backend.Resp resetRequest(Backend.Req r) {
        String who = required(r, "email_or_username");
        Store.User u = db.byUsername(who);
        if (u == null) u = db.byEmail(who);
        if (u == null || u.cancelled) throw new Fail(400, "No existe un usuario con ese nombre o correo.");
        mailToken(db.resetTokens, u, "password reset");
        return success("Se envió un correo para restablecer la contraseña.");
    }

    Store.User resetUser(Backend.Req r) {
        Integer id = db.resetTokens.get(field(r, "token"));
        Store.User u = id == null ? null : db.user(id);
        if (u == null) throw new Fail(400, "Token inválido o expirado.");
        return u;
    }

    Backend.Resp resetConfirm(Backend.Req r) {
        Store.User u = resetUser(r);
        u.password = required(r, "password");
        db.resetTokens.remove(field(r, "token"));
        return success("La contraseña fue restablecida.");
    }

    // ---------------------------------------------------------------- account

    JsonObject userJson(Store.User u, Backend.Req r) {
        JsonObject o = tree(u);
        o.remove("password");
        return withUrl(o, r, "avatar");
    }

    Backend.Resp profile(Backend.Req r) {
        allow(r, "GET");
        return json(200, userJson(user(r), r));
    }

    Backend.Resp updateProfile(Backend.Req r) {
        Store.User me = user(r);
        String email = r.form.get("email");
        if (email != null) {
            email = email.trim();
            if (email.isEmpty()) throw new Fail(400, "El campo \"email\" es obligatorio.");
            Store.User other = db.byEmail(email);
            if (other != null && other != me) throw new Fail(400, "El correo electrónico ya está registrado.");
        }
        if (r.form.containsKey("first_name")) me.first_name = field(r, "first_name");
        if (r.form.containsKey("last_name")) me.last_name = field(r, "last_name");
        if (email != null) me.email = email;
        saveAvatar(r, me);
        return json(200, userJson(me, r));
    }

    Backend.Resp changePassword(Backend.Req r) {
        Store.User me = user(r);
        String cur = Objects.toString(r.form.get("current_password"), "");
        String p1 = Objects.toString(r.form.get("password1"), ""), p2 = Objects.toString(r.form.get("password2"), "");
        if (!cur.equals(me.password)) throw new Fail(400, "La contraseña actual es incorrecta.");
        if (p1.isEmpty() || p2.isEmpty()) throw new Fail(400, "Debe escribir la nueva contraseña dos veces.");
        if (!p1.equals(p2)) throw new Fail(400, "Las contraseñas no coinciden.");
        me.password = p1;
        return success("La contraseña fue cambiada.");
    }

    Backend.Resp changeEmail(Backend.Req r) {
        Store.User me = user(r);
        String email = required(r, "email");
        Store.User other = db.byEmail(email);
        if (other != null && other != me) throw new Fail(400, "El correo electrónico ya está registrado.");
        me.email = email;
        return success("El correo electrónico fue cambiado.");
    }

    Backend.Resp cancel(Backend.Req r) {
        Store.User me = user(r);
        me.is_active = false;
        me.cancelled = true;
        db.tokens.values().removeIf(id -> id == me.id);
        return success("La cuenta fue cancelada.");
    }
}
