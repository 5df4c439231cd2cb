package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON shapes more than one area answers with (keys = the app's model field names): user
 * info, cards, comments with their replies, recommended goods, round rows.
 */
final class Views {

    /** Replies shown under a comment in a comment list; the rest are behind "more". */
    static final int INLINE_REPLIES = 3;
    static final int PAGE = 10;

    private Views() {
    }

    /** Adds the user to a list of ids or removes it (likes, members); true when added. */
    static boolean toggle(List<Integer> ids, int userId) {
        if (ids.remove(Integer.valueOf(userId))) {
            return false;
        }
        ids.add(userId);
        return true;
    }

    static String name(State s, int userId) {
        State.User u = State.byId(s.users, userId);
        return u == null ? "" : u.username;
    }

    static String head(State s, int userId) {
        State.User u = State.byId(s.users, userId);
        return u == null ? "" : State.url(u.user_pic);
    }

    /** UserInfoVO; phone and cart count only for the user's own info. */
    static Map<String, Object> userInfo(State s, State.User u, boolean own) {
        Map<String, Object> m = Json.obj("id", u.id, "username", u.username, "user_pic", State.url(u.user_pic),
                "sex", u.sex, "signature", u.signature, "level", u.level);
        if (own) {
            m.put("telephone", u.telephone);
            m.put("cart_number", s.cartNumber(u));
        }
        return m;
    }

    static String first(List<String> imgs) {
        return imgs.isEmpty() ? "" : imgs.get(0);
    }

    /** CardItem: `img_urls` is the first picture, as a full URL or as a path. */
    static Map<String, Object> card(State.Post p, boolean fullUrl) {
        String img = first(p.imgs);
        return Json.obj("id", p.id, "title", p.title, "content", p.content,
                "img_urls", fullUrl ? State.url(img) : img, "is_commend", p.is_commend, "is_essence", p.is_essence);
    }

    static List<Map<String, Object>> cards(List<State.Post> posts, boolean fullUrl) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (State.Post p : posts) {
            out.add(card(p, fullUrl));
        }
        return out;
    }

    /** Replies of a comment, oldest first. */
    static List<State.Reply> replies(State s, int commentId) {
        List<State.Reply> out = new ArrayList<State.Reply>();
        for (State.Reply r : State.newestFirst(s.replies)) {
            if (r.comment_id == commentId) {
                out.add(0, r);
            }
        }
        return out;
    }

    /** ReplyItem; `to_name` only when the reply answers another reply. */
    static Map<String, Object> reply(State s, State.Reply r) {
        Map<String, Object> m = Json.obj("id", r.id, "user_id", r.user_id, "username", name(s, r.user_id),
                "comment", r.comment, "create_time", r.time);
        if (r.to_user_id != null) {
            m.put("to_user_id", r.to_user_id);
            m.put("to_name", name(s, r.to_user_id));
        }
        return m;
    }

    /** CommentItem with its first replies inline. */
    static Map<String, Object> comment(State s, State.Comment c) {
        List<State.Reply> rs = replies(s, c.id);
        List<Map<String, Object>> inline = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < rs.size() && i < INLINE_REPLIES; i++) {
            inline.add(reply(s, rs.get(i)));
        }
        return Json.obj("id", c.id, "user_id", c.user_id, "user_head", head(s, c.user_id),
                "username", name(s, c.user_id), "create_time", c.time, "content", c.content,
                "is_more", rs.size() > INLINE_REPLIES ? 1 : 0, "comment_list", inline);
    }

    /** Comments of a card or discovery item, newest first. */
    static List<State.Comment> comments(State s, String target, int targetId) {
        List<State.Comment> out = new ArrayList<State.Comment>();
        for (State.Comment c : State.newestFirst(s.comments)) {
            if (c.target.equals(target) && c.target_id == targetId) {
                out.add(c);
            }
        }
        return out;
    }

    /** A page of comments; an empty page after the first answers key 2 (no more comments). */
    static Map<String, Object> commentPage(State s, String target, int targetId, Req req) {
        long snap = s.snapshot(req);
        List<State.Comment> all = State.before(comments(s, target, targetId), snap);
        List<State.Comment> page = Json.page(all, req.page(), PAGE);
        if (page.isEmpty() && req.page() > 1) {
            return Json.obj("key", 2, "message", "没有更多评论了", "time", snap, "allPageNumber", Json.pages(all.size(), PAGE));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Comment c : page) {
            rows.add(comment(s, c));
        }
        return Json.obj("key", 1, "time", snap, "allPageNumber", Json.pages(all.size(), PAGE), "list", rows);
    }

    /** Adds a comment by a user and answers its id and the user's head as the app shows it. */
    static Map<String, Object> addComment(State s, State.User u, String target, int targetId, String text) {
        State.Comment c = new State.Comment();
        c.id = State.nextId(s.comments);
        c.target = target;
        c.target_id = targetId;
        c.user_id = u.id;
        c.content = text.trim();
        c.time = s.now();
        s.comments.add(c);
        return Json.obj("key", 1, "map", Json.obj("id", c.id, "user_head", State.url(u.user_pic),
                "username", u.username, "create_time", c.time));
    }

    /** GoodRecommendVO. */
    static Map<String, Object> goodRecommend(State.Good g) {
        return Json.obj("good_id", String.valueOf(g.id), "good_name", g.good_name,
                "good_price", String.valueOf(g.good_price), "thumbnail", State.url(g.thumbnail));
    }

    /**
     * The round fields of JoinOrderVO / ShareOrderVO rows, seen by one user: `user_join_number`
     * is that user's 人次, `root_join_number` the winner's; times in seconds as text.
     */
    static Map<String, Object> round(State s, State.Round r, int userId) {
        State.Good g = State.byId(s.goods, r.good_id);
        Map<String, Object> m = Json.obj("group_id", String.valueOf(r.id), "good_id", String.valueOf(g.id),
                "thumbnail", State.url(g.thumbnail), "number", String.valueOf(r.period), "good_name", g.good_name,
                "good_price", String.valueOf(r.need), "join_number", String.valueOf(r.joined),
                "user_join_number", String.valueOf(s.countOf(r, userId)),
                "status", r.isAnnounced() ? "2" : "1");
        if (r.isAnnounced()) {
            m.put("luck_number", String.valueOf(r.lucky));
            m.put("finish_time", String.valueOf(r.drawTime / 1000));
            m.put("username", name(s, r.winner));
            m.put("root_join_number", String.valueOf(s.countOf(r, r.winner)));
        } else {
            m.put("luck_number", "");
            m.put("finish_time", r.drawTime == null ? "" : String.valueOf(r.drawTime / 1000));
        }
        return m;
    }

    /** Share info (ShareInfoVO) for something the app shares. */
    static Map<String, Object> share(String title, String content, String kind, int id) {
        String text = content == null ? "" : content;
        if (text.length() > 60) {
            text = text.substring(0, 60) + "…";
        }
        return Json.obj("key", 1, "data", Json.obj("title", title, "content", text,
                "url", "https://sztw.example:8989/share/" + kind + "/" + id));
    }
}
