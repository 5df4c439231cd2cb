package standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Everything the stand-in server knows. The lists below are filled from seed.json (Gson field
 * names = seed keys); times in the seed are given as `ago` (minutes before the server started).
 * The transient fields are the running state (sessions, SMS codes, uploads). Every request is
 * answered while holding this object's lock.
 */
public class State {

    /** First lucky number of every round (numbers run 10000001 .. 10000000 + need). */
    public static final int FIRST_NUMBER = 10000001;
    /** A full round is drawn this long after its last 人次 was bought. */
    public static final long DRAW_DELAY_MS = 3 * 60 * 1000L;
    /** An SMS code stays valid this long. */
    public static final long SMS_VALID_MS = 10 * 60 * 1000L;
    /** A phone gets at most one SMS within this time. */
    public static final long SMS_INTERVAL_MS = 60 * 1000L;
    /** Host the server puts in front of image paths when a field needs a full URL. */
    public static final String IMAGE_HOST = "https://api.example:8989";

    /** Base of every stored thing: an id and a creation time. */
    public static class Entity {
        public int id;
        /** Seed only: minutes before start. */
        public int ago;
        /** Creation time, epoch ms. */
        public long time;
    }

    public static class User extends Entity {
        public String telephone;
        public String password;
        public String username;
        public int sex = 1;
        public String signature = "";
        public int level = 1;
        public String user_pic;
        /** Points from daily sign-in. */
        public int points;
        /** Days signed in, yyyy-MM-dd. */
        public List<String> signDays = new ArrayList<String>();
        /** "type:third_id" of a third-party account, null for phone accounts. */
        public String third;
    }

    public static class Module extends Entity {
        public String title;
        public String info;
        public String back_img;
        public String icon_img;
    }

    public static class Pic {
        public int type;
        public String words;
        /** Comma-joined image paths. */
        public String img_url;
    }

    public static class Good extends Entity {
        public int module;
        public String good_name;
        /** Price in yuan = 人次 needed for one round. */
        public int good_price;
        public String thumbnail;
        public List<String> imgs = new ArrayList<String>();
        public List<Pic> pics = new ArrayList<Pic>();
        public boolean recommend;
        /** 1 = on sale. */
        public int good_status = 1;
    }

    /** One period (期) of a good: `need` 人次 are sold, then a lucky number is drawn. */
    public static class Round extends Entity {
        public int good_id;
        public int period;
        public int need;
        public int joined;
        /** When the last 人次 was bought (ms), null while open. */
        public Long fullTime;
        /** When the draw happens / happened (ms). */
        public Long drawTime;
        public Integer lucky;
        public Integer winner;

        public boolean isFull() {
            return joined >= need;
        }

        public boolean isAnnounced() {
            return lucky != null;
        }
    }

    /** One purchase of 人次 in a round, with the lucky numbers it got. */
    public static class Join extends Entity {
        public int round_id;
        public int user_id;
        public int count;
        public List<Integer> numbers = new ArrayList<Integer>();
    }

    public static class CartRow extends Entity {
        public int user_id;
        public int good_id;
        public int number = 1;
    }

    public static class Line {
        public int good_id;
        public int number;
        public int money;
    }

    public static class Order extends Entity {
        public String order_id;
        public int user_id;
        /** 1 unpaid, 2 paid. */
        public int status = 1;
        public int price;
        public List<Line> lines = new ArrayList<Line>();
        public Integer address_id;
        /** "alipay" or "wechat" once a payment was started. */
        public String pay_method;
        public long paid_time;
    }

    public static class Address extends Entity {
        public int user_id;
        public String username;
        public String telephone;
        public String detail;
        public boolean is_default;
    }

    public static class Follow extends Entity {
        public int user_id;
        public int good_id;
    }

    public static class Equipment extends Entity {
        public int user_id;
        public String name;
        public List<String> imgs = new ArrayList<String>();
    }

    public static class CircleType extends Entity {
        public String name;
    }

    public static class Circle extends Entity {
        public int type_id;
        public int owner;
        public String name;
        public String intro_content;
        public String intro_img;
        public List<Integer> members = new ArrayList<Integer>();
    }

    public static class Notice extends Entity {
        public int circle_id;
        public String title;
        public String content;
    }

    public static class Post extends Entity {
        public int circle_id;
        public int user_id;
        public String title;
        public String content;
        public List<String> imgs = new ArrayList<String>();
        public int is_commend;
        public int is_essence;
        public List<Integer> likes = new ArrayList<Integer>();
        public int shares;
    }

    /** A comment on a card (target "post") or on a discovery item (target "find"). */
    public static class Comment extends Entity {
        public String target = "post";
        public int target_id;
        public int user_id;
        public String content;
    }

    public static class Reply extends Entity {
        public int comment_id;
        public int user_id;
        /** Author of the reply answered; null when replying to the comment itself. */
        public Integer to_user_id;
        public String comment;
    }

    public static class ReportType extends Entity {
        public String content;
    }

    public static class Report extends Entity {
        public int post_id;
        public int user_id;
        public int type_id;
        public String content;
    }

    public static class Feedback extends Entity {
        public int user_id;
        public String content;
    }

    public static class FindType extends Entity {
        public String name;
    }

    public static class FindRow {
        /** 1 text, 2 image, 3 both. */
        public int type;
        public String img_url;
        public String words;
    }

    public static class FindItem extends Entity {
        public int type_id;
        public String title;
        public String describe;
        public String content;
        public String img_url;
        /** Empty for an image-and-text item. */
        public String video_url = "";
        /** "m.ss". */
        public String video_time = "";
        public List<FindRow> rows = new ArrayList<FindRow>();
        public List<Integer> likes = new ArrayList<Integer>();
        public int shares;
    }

    /** A sun order (晒单): the winner of a round shows the good. */
    public static class Show extends Entity {
        public int user_id;
        public int round_id;
        public String content;
        public List<String> imgs = new ArrayList<String>();
        public List<Integer> likes = new ArrayList<Integer>();
        public int shares;
    }

    public static class ShowComment extends Entity {
        public int show_id;
        public int user_id;
        public String comment;
    }

    public static class Sms {
        public String code;
        public String type;
        public long sent;
    }

    public static class Upload {
        public String contentType;
        public byte[] data;
    }

    // ---- content (seed.json) ----
    public List<User> users = new ArrayList<User>();
    public List<Module> modules = new ArrayList<Module>();
    public List<Good> goods = new ArrayList<Good>();
    public List<Round> rounds = new ArrayList<Round>();
    public List<Join> joins = new ArrayList<Join>();
    public List<CartRow> carts = new ArrayList<CartRow>();
    public List<Order> orders = new ArrayList<Order>();
    public List<Address> addresses = new ArrayList<Address>();
    public List<Follow> follows = new ArrayList<Follow>();
    public List<Equipment> equipments = new ArrayList<Equipment>();
    public List<CircleType> circleTypes = new ArrayList<CircleType>();
    public List<Circle> circles = new ArrayList<Circle>();
    public List<Notice> notices = new ArrayList<Notice>();
    public List<Post> posts = new ArrayList<Post>();
    public List<Comment> comments = new ArrayList<Comment>();
    public List<Reply> replies = new ArrayList<Reply>();
    public List<ReportType> reportTypes = new ArrayList<ReportType>();
    public List<Report> reports = new ArrayList<Report>();
    public List<Feedback> feedbacks = new ArrayList<Feedback>();
    public List<FindType> findTypes = new ArrayList<FindType>();
    public List<FindItem> findItems = new ArrayList<FindItem>();
    public List<Show> shows = new ArrayList<Show>();
    public List<ShowComment> showComments = new ArrayList<ShowComment>();
    /** Home banner image paths. */
    public List<String> banners = new ArrayList<String>();
    /** Hot search words by search type ("1" posts, "2" goods). */
    public Map<String, List<String>> hotWords = new HashMap<String, List<String>>();
    /** Title of the home tile that opens the mall. */
    public String mallTitle = "";

    // ---- running state ----
    private transient Map<String, Integer> tokens;
    private transient Map<String, Sms> sms;
    private transient Map<String, Upload> uploads;
    private transient boolean homeAvailable;
    private transient long startMs;
    private transient Random random;

    /** Reads seed.json and prepares the state. */
    public static State load(Path seed) throws IOException {
        State s;
        Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8);
        try {
            s = Json.GSON.fromJson(in, State.class);
        } finally {
            in.close();
        }
        s.prepare(System.currentTimeMillis());
        return s;
    }

    /** Turns seed times into real ones, replays the seeded joins and opens a round per good. */
    private void prepare(long now) {
        tokens = new HashMap<String, Integer>();
        sms = new HashMap<String, Sms>();
        uploads = new LinkedHashMap<String, Upload>();
        homeAvailable = true;
        startMs = now;
        random = new Random();
        List<List<? extends Entity>> all = new ArrayList<List<? extends Entity>>();
        Collections.addAll(all, users, modules, goods, rounds, joins, carts, orders, addresses, follows, equipments,
                circleTypes, circles, notices, posts, comments, replies, reportTypes, findTypes, findItems, shows,
                showComments);
        for (List<? extends Entity> list : all) {
            for (Entity e : list) {
                if (e.time == 0) {
                    e.time = now - e.ago * 60000L;
                }
            }
        }
        for (Circle c : circles) {
            if (!c.members.contains(c.owner)) {
                c.members.add(0, c.owner);
            }
        }
        for (Round r : rounds) {
            r.need = r.need > 0 ? r.need : byId(goods, r.good_id).good_price;
        }
        List<Join> seeded = new ArrayList<Join>(joins);
        Collections.sort(seeded, new Comparator<Join>() {
            @Override
            public int compare(Join a, Join b) {
                return Long.compare(a.time, b.time);
            }
        });
        for (Join j : seeded) {
            Round r = byId(rounds, j.round_id);
            j.count = Math.min(j.count, r.need - r.joined);
            number(r, j);
        }
        for (Order o : orders) {
            if (o.order_id == null) {
                o.order_id = orderNumber(o);
            }
        }
        for (Good g : goods) {
            if (g.good_status == 1) {
                openRound(g);
            }
        }
        settle();
    }

    // ---- lookups ----

    /** The entity with this id, or null. */
    public static <T extends Entity> T byId(List<T> list, int id) {
        for (T e : list) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** The entity whose id is this text, or null (also for text that is no number). */
    public static <T extends Entity> T byId(List<T> list, String id) {
        try {
            return byId(list, Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The next free id of a list. */
    public static int nextId(List<? extends Entity> list) {
        int max = 0;
        for (Entity e : list) {
            max = Math.max(max, e.id);
        }
        return max + 1;
    }

    /** Newest first, by creation time then id. */
    public static <T extends Entity> List<T> newestFirst(List<T> list) {
        List<T> out = new ArrayList<T>(list);
        Collections.sort(out, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int c = Long.compare(b.time, a.time);
                return c != 0 ? c : b.id - a.id;
            }
        });
        return out;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    /** Full URL of an image path (paths already absolute stay as they are). */
    public static String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return IMAGE_HOST + path;
    }

    /**
     * The snapshot time (epoch s) of a paged list: the `time` the client sent, as long as it is a
     * time since the server started; else now. Rows created after the snapshot stay off later
     * pages.
     */
    public long snapshot(Req req) {
        long t = req.l("time", 0);
        return t >= startMs / 1000 ? t : now() / 1000;
    }

    /** Rows of a list created at or before a snapshot (epoch s). */
    public static <T extends Entity> List<T> before(List<T> list, long snapshotSec) {
        List<T> out = new ArrayList<T>();
        for (T e : list) {
            if (e.time / 1000 <= snapshotSec) {
                out.add(e);
            }
        }
        return out;
    }

    // ---- users and sessions ----

    public User userByPhone(String phone) {
        for (User u : users) {
            if (phone.equals(u.telephone)) {
                return u;
            }
        }
        return null;
    }

    /** The user of a session token, or null. */
    public User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token.trim());
        return id == null ? null : byId(users, id);
    }

    /** Starts a session for a user and returns its token. */
    public String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    /** Rows in a user's cart (the user info's cart_number). */
    public int cartNumber(User u) {
        int n = 0;
        for (CartRow c : carts) {
            if (c.user_id == u.id) {
                n++;
            }
        }
        return n;
    }

    /** Keeps the code "sent" to a phone and prints it as the SMS gateway would deliver it. */
    public String sendSms(String phone, String type) {
        Sms s = new Sms();
        s.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        s.type = type;
        s.sent = now();
        sms.put(phone, s);
        System.out.println("SMS to " + phone + ": " + s.code);
        return s.code;
    }

    /** The SMS record of a phone, or null. */
    public Sms sms(String phone) {
        return sms.get(phone);
    }

    public void useSms(String phone) {
        sms.remove(phone);
    }

    /** The last code sent to a phone (for tests), or null. */
    public String getLastSmsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    // ---- test hooks ----

    /** Whether the home header (GET https://app.example:8989) answers key 1. */
    public void setHomeAvailable(boolean available) {
        homeAvailable = available;
    }

    public boolean isHomeAvailable() {
        return homeAvailable;
    }

    // ---- uploads ----

    /** Keeps uploaded bytes and returns the path they are served under. */
    public String storeUpload(String prefix, String filename, byte[] data) {
        String ext = ".jpg";
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            ext = ".png";
        } else if (filename != null && filename.lastIndexOf('.') > 0) {
            ext = filename.substring(filename.lastIndexOf('.')).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "");
        }
        String name = prefix + "-" + (uploads.size() + 1) + ext;
        Upload u = new Upload();
        u.data = data;
        u.contentType = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg";
        uploads.put(name, u);
        return "/uploads/" + name;
    }

    /** Keeps a base64 image (as the app sends avatars and logos); null if it is no base64. */
    public String storeBase64(String prefix, String base64) {
        String b = base64.trim();
        int comma = b.indexOf("base64,");
        if (comma >= 0) {
            b = b.substring(comma + 7);
        }
        // a '+' that reached the form unescaped was read as a space
        b = b.replace(' ', '+');
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(b);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return data.length == 0 ? null : storeUpload(prefix, null, data);
    }

    public Upload upload(String name) {
        return uploads.get(name);
    }

    // ---- rounds, joins, draws ----

    /** The open round of a good, opening the next period when the last one is full. */
    public Round openRound(Good g) {
        Round last = null;
        for (Round r : rounds) {
            if (r.good_id == g.id && (last == null || r.period > last.period)) {
                last = r;
            }
        }
        if (last != null && !last.isFull()) {
            return last;
        }
        Round r = new Round();
        r.id = nextId(rounds);
        r.good_id = g.id;
        r.period = last == null ? 1 : last.period + 1;
        r.need = g.good_price;
        r.time = now();
        rounds.add(r);
        return r;
    }

    /** Buys `count` 人次 of a good for a user, over as many periods as it takes. */
    public void join(User u, Good g, int count) {
        while (count > 0) {
            Round r = openRound(g);
            Join j = new Join();
            j.id = nextId(joins);
            j.round_id = r.id;
            j.user_id = u.id;
            j.count = Math.min(count, r.need - r.joined);
            j.time = now();
            joins.add(j);
            number(r, j);
            count -= j.count;
        }
    }

    /** Gives a join its lucky numbers; a round that fills up gets its draw time. */
    private void number(Round r, Join j) {
        for (int k = 0; k < j.count; k++) {
            j.numbers.add(FIRST_NUMBER + r.joined + k);
        }
        r.joined += j.count;
        if (r.isFull() && r.fullTime == null) {
            r.fullTime = j.time;
            r.drawTime = j.time + DRAW_DELAY_MS;
        }
    }

    /**
     * Draws every full round whose draw time has passed: lucky number = FIRST_NUMBER +
     * (sum of id x count over the round's joins + period) mod need; the winner holds it.
     */
    public void settle() {
        long now = now();
        for (Round r : rounds) {
            if (r.isFull() && r.lucky == null && r.drawTime != null && r.drawTime <= now) {
                long sum = r.period;
                List<Join> js = joinsOf(r);
                for (Join j : js) {
                    sum += (long) j.id * j.count;
                }
                r.lucky = FIRST_NUMBER + (int) (sum % r.need);
                for (Join j : js) {
                    if (j.numbers.contains(r.lucky)) {
                        r.winner = j.user_id;
                    }
                }
            }
        }
    }

    public List<Join> joinsOf(Round r) {
        List<Join> out = new ArrayList<Join>();
        for (Join j : joins) {
            if (j.round_id == r.id) {
                out.add(j);
            }
        }
        return out;
    }

    /** 人次 a user bought in a round. */
    public int countOf(Round r, int userId) {
        int n = 0;
        for (Join j : joins) {
            if (j.round_id == r.id && j.user_id == userId) {
                n += j.count;
            }
        }
        return n;
    }

    // ---- orders ----

    /** Creates an unpaid order of a user from order lines. */
    public Order createOrder(User u, List<Line> lines) {
        Order o = new Order();
        o.id = nextId(orders);
        o.user_id = u.id;
        o.time = now();
        o.lines = lines;
        for (Line l : lines) {
            o.price += l.money;
        }
        o.order_id = orderNumber(o);
        orders.add(o);
        return o;
    }

    private static String orderNumber(Order o) {
        return String.format(Locale.ROOT, "%1$tY%1$tm%1$td%2$06d", o.time, o.id);
    }

    public Order orderByNumber(String orderId) {
        for (Order o : orders) {
            if (o.order_id.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Marks an order paid, as the pay provider's notice would, and buys its 人次: each line of a
     * good still on sale joins the good's open round(s). Returns false for an unknown or
     * already paid order.
     */
    public synchronized boolean markPaid(String orderId) {
        Order o = orderByNumber(orderId);
        if (o == null || o.status != 1) {
            return false;
        }
        o.status = 2;
        o.paid_time = now();
        User u = byId(users, o.user_id);
        for (Line l : o.lines) {
            Good g = byId(goods, l.good_id);
            if (g != null && g.good_status == 1) {
                join(u, g, l.number);
            }
        }
        return true;
    }
}
