/*
 * Store: the in-memory data of the stand-in backend (see Backend.java), loaded from stubs/seed.json
 * and changed by requests. Field names are the JSON names. Not thread-safe: Api serialises access.
 */
import com.google.gson.*;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Holds the seed data, which Gson fills into the lists, while load builds the transient maps
 * afresh, creates a placeholder file for each listed media path and sets the next ids. Given
 * seeded user ids up to 57, nextUserId is still 101. The lookups by id, username or email return
 * the first match or null, and the name and email lookups ignore case.
 */
public class Store {
    static class User {
        int id;
        String username, email, password, first_name = "", last_name = "", about = "";
        boolean is_councilman;
        String birth_date, gender, avatar = "";
        boolean is_active = true;
        String viewed_proposals = "", favorited_proposals = "";
        transient boolean cancelled;

        String fullName() {
            String n = (Objects.toString(first_name, "") + " " + Objects.toString(last_name, "")).trim();
            return n.isEmpty() ? username : n;
        }
    }

    static class Council {
        int id;
        String name, department, creation_date;
        int president, vice_president, secretary, vocal_a, vocal_b;
        String logo = "";
    }

    static class Link { int id; String type, url; }
    static class Macrodistrict { int id; String name; }

    static class Councilman {
        int id;
        String first_name, last_name, email, avatar = "", bio = "";
        int town_council;
        String agrupation;
        List<Link> links = new ArrayList<>();
        Macrodistrict macrodistrict;
        String fullName() { return first_name + " " + last_name; }
    }

    static class Commission {
        int id;
        String name, description, creation_date;
        int town_council, president, secretary, vocal;
        String cover = "";
    }

    static class Attachment { int id; String name, file; }
    static class Comment { String content, date, full_name, avatar = ""; }

    /** A public proposal, or a suggest ("pending" in the receiver's inbox, or "rejected"). */
    static class Proposal {
        int id, views, proposer, receiver;
        String status = "public", title, summary, commissions = "", councilmen = "";
        List<Attachment> attachments = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        Map<String, Integer> ratings = new LinkedHashMap<>(); // user id -> 1..5

        double average() {
            if (ratings.isEmpty()) return 0;
            double sum = 0;
            for (int v : ratings.values()) sum += v;
            return Math.round(sum / ratings.size() * 10) / 10.0;
        }
    }

    /** A stored upload (or seeded placeholder) served under /media/. */
    record Media(String contentType, byte[] data) {}

    List<Council> councils = new ArrayList<>();
    List<Councilman> councilmen = new ArrayList<>();
    List<Commission> commissions = new ArrayList<>();
    List<Proposal> proposals = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<String> media = new ArrayList<>();

    transient Map<String, Media> files = new HashMap<>();        // path under /media/ -> content
    transient Map<String, Integer> tokens = new HashMap<>();     // auth token -> user id
    transient Map<String, Integer> confirmTokens = new HashMap<>(), resetTokens = new HashMap<>();
    transient int nextProposalId, nextUserId;

    static Store load(Path seed) throws IOException {
        Store s = new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), Store.class);
        s.files = new HashMap<>();
        s.tokens = new HashMap<>();
        s.confirmTokens = new HashMap<>();
        s.resetTokens = new HashMap<>();
        for (String p : s.media) s.files.put(p, placeholder(p));
        s.nextProposalId = s.proposals.stream().mapToInt(p -> p.id).max().orElse(0) + 1;
        s.nextUserId = Math.max(101, s.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1);
        System.out.printf("Store: %d councils, %d councilmen, %d commissions, %d proposals, %d users, %d media files%n",
                s.councils.size(), s.councilmen.size(), s.commissions.size(), s.proposals.size(), s.users.size(), s.files.size());
        return s;
    }

    // A 1x1 transparent PNG.
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    static Media placeholder(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return new Media("image/png", PNG);
        if (p.endsWith(".pdf")) {
            String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
            return new Media("application/pdf", pdf.getBytes(StandardCharsets.ISO_8859_1));
        }
        return new Media("text/plain; charset=utf-8", ("Archivo de ejemplo: " + path + "\n").getBytes(StandardCharsets.UTF_8));
    }

    User user(int id) { return users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    Councilman councilman(int id) { return councilmen.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Proposal proposal(int id) { return proposals.stream().filter(p -> p.id == id).findFirst().orElse(null); }

    User byUsername(String name) {
        return users.stream().filter(u -> u.username != null && u.username.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    User byEmail(String email) {
        return users.stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }
}
