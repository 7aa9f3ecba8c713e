// Part of the stand-in backend server (see StubServer.java): what it keeps while it runs, in memory
// only. Plain maps keyed by user id (or session key / token); handlers in Api read and change them
// under one lock (StubServer.dispatch).
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    static final long DAY = 24L * 3600 * 1000;
    static final long SESSION_TTL = 30 * DAY;
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<Integer, Account> accounts = new LinkedHashMap<>();         // user id -> account
    final Map<String, Session> sessions = new HashMap<>();                // session key -> session
    final Map<String, Otp> otps = new HashMap<>();                        // token -> one-time code sent
    final Map<Integer, Shelf> shelves = new HashMap<>();                  // user id -> shelf
    final Map<Integer, Set<String>> favourites = new HashMap<>();         // user id -> title ids
    final Map<Integer, Cart> carts = new HashMap<>();                     // user id -> open cart
    final Map<Integer, Wallet> wallets = new HashMap<>();                 // user id -> wallet
    final Map<Integer, Clip> clips = new LinkedHashMap<>();               // clip id -> clip
    final Map<Integer, Clipbook> clipbooks = new LinkedHashMap<>();       // clipbook id -> clipbook
    final Map<String, Registration> registrations = new LinkedHashMap<>(); // device token -> registration
    final List<Track> tracks = new ArrayList<>();                         // activity the app tracked (user id 0: logged out)
    final Map<String, Integer> socialLogins = new HashMap<>();            // "google:"+subject / "facebook:"+user id -> user id
    final Map<String, byte[]> pictures = new HashMap<>();                 // uploaded profile picture file name -> image
    final Map<String, QrCode> qrCodes = new HashMap<>();                  // web login code -> code shown by the website
    final Map<String, Map<Integer, Integer>> ratings = new HashMap<>();   // title id -> user id -> stars given
    final List<Invitation> invitations = new ArrayList<>();               // invites sent by email (CartApi)
    final Map<String, String> webLinks = new HashMap<>();                 // one-time web link token -> session key (CartApi)
    final List<String> pageErrors = new ArrayList<>();                    // web page errors the app reported (CartApi)
    final List<Feedback> feedback = new ArrayList<>();                    // feedback sent from devices
    /** Codes "sent" by mail or SMS, by recipient: shared with StubServer.sentCode (also printed to the log). */
    final Map<String, String> outbox;
    private int nextId = 1;

    State(Map<String, String> outbox) {
        this.outbox = outbox;
    }

    static final class Account {
        int id;
        String email, mobile, countryCode, password, confirmCode;
        boolean confirmed;
        String created;
        String resetCode;
        final Map<String, String> profile = new LinkedHashMap<>(); // first_name, last_name, username, ...
    }

    static final class QrCode {
        String code, webSession;
        int userId;
        long expires;
    }

    static final class Session {
        String key;
        int userId;
        long expires;
    }

    static final class Otp {
        String token, to, code, purpose;
        long expires;
    }

    static final class Shelf {
        final Map<String, Subscription> titles = new LinkedHashMap<>(); // title id -> subscription
        final Map<Integer, ShelfIssue> issues = new LinkedHashMap<>();  // volume id -> issue on shelf
        final Set<String> archived = new LinkedHashSet<>();             // title ids moved to the archive
    }

    static final class Subscription {
        String titleId, plan, start, end;
    }

    static final class ShelfIssue {
        int volumeId;
        String titleId, via, added;
        boolean read;
        long lastRead;
        boolean archived; // taken off the shelf's lists (still owned)
    }

    static final class Cart {
        String key;
        final Map<String, CartItem> items = new LinkedHashMap<>(); // item key -> item
    }

    static final class CartItem {
        int volumeId;
        String titleId, subscriptionId;
        long time;
    }

    static final class Wallet {
        long cents;
        final List<Txn> history = new ArrayList<>();
    }

    static final class Txn {
        long cents, prevCents;
        String type, mode, time;
    }

    static final class Clip {
        int id, userId, volumeId, pageNum;
        String titleId, caption, created;
        double x0, y0, x1, y1;
        boolean featured, deleted;
        int categoryId;
    }

    static final class Clipbook {
        int id, userId;
        String name, description, created;
        final Set<Integer> clipIds = new LinkedHashSet<>();
    }

    static final class Registration {
        String token, device, time;
        int userId;
    }

    static final class Invitation {
        int id, fromUserId;
        String fromName, fromEmail, email, time;
        boolean redeemed;
    }

    static final class Feedback {
        String type, message, email, device, time;
        int userId;
    }

    static final class Track {
        int userId;
        String type, data, time;
    }

    int nextId() {
        return nextId++;
    }

    static String randomKey() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String randomCode() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    Account accountByEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts.values()) if (email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    Account accountByMobile(String mobile) {
        if (mobile == null) return null;
        for (Account a : accounts.values()) if (mobile.equals(a.mobile)) return a;
        return null;
    }

    Account newAccount(String email, String mobile, String password) {
        Account a = new Account();
        a.id = nextId();
        a.email = email;
        a.mobile = mobile;
        a.password = password;
        a.created = now();
        accounts.put(a.id, a);
        return a;
    }

    Session newSession(Account a) {
        Session s = new Session();
        s.key = randomKey();
        s.userId = a.id;
        s.expires = System.currentTimeMillis() + SESSION_TTL;
        sessions.put(s.key, s);
        return s;
    }

    /** The live session for a key, or null when the key is unknown or its session has expired. */
    Session session(String key) {
        Session s = key == null ? null : sessions.get(key);
        if (s != null && s.expires < System.currentTimeMillis()) {
            sessions.remove(key);
            s = null;
        }
        return s;
    }

    /** "Sends" a code: the server has no mail or SMS, so the code goes to its log and its outbox. */
    void send(String to, String code, String purpose) {
        outbox.put(to, code);
        System.out.println("stubserver: sent " + purpose + " code " + code + " to " + to);
    }

    Wallet wallet(int userId) {
        return wallets.computeIfAbsent(userId, k -> new Wallet());
    }

    Shelf shelf(int userId) {
        return shelves.computeIfAbsent(userId, k -> new Shelf());
    }

    Cart cart(int userId) {
        return carts.computeIfAbsent(userId, k -> {
            Cart c = new Cart();
            c.key = randomKey();
            return c;
        });
    }

    Set<String> favourites(int userId) {
        return favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }
}
