package standin;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Home feed and cards (posts): home header and feed, card detail, comments and replies,
 * likes, essence, share info, reports, post search, "my messages".
 */
public class HomeForumApi implements Api {

    private final State s;

    public HomeForumApi(State state) {
        this.s = state;
    }

    @Override
    public void register(Router r) {
        r.get(Router.APP, "/", this, "home");
        r.get(Router.APP, "/posts", this, "feed");
        r.get(Router.API_FORUM, "/circles/posts/{}", this, "card");
        r.get(Router.API_FORUM, "/post/{}/evaluateList", this, "comments");
        r.post(Router.API_FORUM, "/user/posts/{}/comments", this, "comment");
        r.post(Router.API_FORUM, "/user/posts/{}/like", this, "like");
        r.post(Router.API_FORUM, "/user/circles/good", this, "essence");
        r.post(Router.API_FORUM, "/user/posts/{}/share", this, "share");
        r.get(Router.FORUM, "/circles/{}/good", this, "essenceList");
        r.get(Router.FORUM, "/report", this, "reportTypes");
        r.post(Router.FORUM, "/user/posts/{}/report", this, "report");
        r.get(Router.APP, "/post/{}/replyList", this, "replies");
        r.post(Router.APP, "/user/comments/reply", this, "reply");
        r.get(Router.API, "/posts/list", this, "search");
        r.get(Router.API, "/user/news", this, "news");
    }

    @Override
    public Object handle(String name, Req req, String[] v) {
        if (name.equals("home")) {
            return home();
        } else if (name.equals("feed")) {
            long snap = s.snapshot(req);
            List<State.Post> all = State.before(State.newestFirst(s.posts), snap);
            return Json.pageOf(Views.cards(Json.page(all, req.page(), Views.PAGE), true), all.size(), Views.PAGE, snap);
        } else if (name.equals("comments")) {
            return Views.commentPage(s, "post", State.byId(s.posts, v[0]) == null ? -1 : Integer.parseInt(v[0]), req);
        } else if (name.equals("essenceList")) {
            return essenceList(req, v[0]);
        } else if (name.equals("reportTypes")) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (State.ReportType t : s.reportTypes) {
                rows.add(Json.obj("id", t.id, "content", t.content));
            }
            return Json.obj("key", 1, "list", rows);
        } else if (name.equals("replies")) {
            return replies(req, v[0]);
        } else if (name.equals("search")) {
            return search(req);
        } else if (name.equals("share")) {
            State.Post p = State.byId(s.posts, v[0]);
            if (p == null) {
                return Json.fail("帖子不存在");
            }
            p.shares++;
            return Views.share(p.title, p.content, "post", p.id);
        }
        State.User u = s.userByToken(req.token());
        if (name.equals("card")) {
            return card(v[0], u);
        }
        if (u == null) {
            return Json.unlogin(req);
        }
        if (name.equals("comment")) {
            State.Post p = State.byId(s.posts, v[0]);
            if (p == null) {
                return Json.fail("帖子不存在");
            }
            if (req.p("comment").trim().isEmpty()) {
                return Json.fail("评论内容不能为空");
            }
            return Views.addComment(s, u, "post", p.id, req.p("comment"));
        } else if (name.equals("like")) {
            State.Post p = State.byId(s.posts, v[0]);
            if (p == null) {
                return Json.fail("帖子不存在");
            }
            boolean liked = Views.toggle(p.likes, u.id);
            return Json.obj("key", liked ? 1 : 2, "message", liked ? "点赞成功" : "取消点赞", "like_number", p.likes.size());
        } else if (name.equals("essence")) {
            return essence(req, u);
        } else if (name.equals("report")) {
            return report(req, v[0], u);
        } else if (name.equals("reply")) {
            return reply(req, u);
        } else if (name.equals("news")) {
            return news(req, u);
        }
        return null;
    }

    /** Home header: banners and three tiles (the mall, then the first two discovery types). */
    private Object home() {
        if (!s.isHomeAvailable()) {
            return Json.key(0, "首页暂时无法访问，请稍后再试");
        }
        List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
        for (String b : s.banners) {
            banners.add(Json.obj("imgUrl", State.url(b)));
        }
        List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
        String mallImg = "";
        for (State.Good g : State.newestFirst(s.goods)) {
            if (g.recommend && g.good_status == 1) {
                mallImg = g.thumbnail;
                break;
            }
        }
        modules.add(Json.obj("title", s.mallTitle, "imgUrl", State.url(mallImg)));
        for (int i = 0; i < 2 && i < s.findTypes.size(); i++) {
            State.FindType t = s.findTypes.get(i);
            String cover = "";
            for (State.FindItem f : State.newestFirst(s.findItems)) {
                if (f.type_id == t.id) {
                    cover = f.img_url;
                    break;
                }
            }
            modules.add(Json.obj("title", t.name, "imgUrl", State.url(cover)));
        }
        return Json.obj("key", 1, "map", Json.obj("bannerList", banners, "moduleList", modules));
    }

    private Object card(String id, State.User viewer) {
        State.Post p = State.byId(s.posts, id);
        if (p == null) {
            return Json.fail("帖子不存在");
        }
        State.Circle c = State.byId(s.circles, p.circle_id);
        List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < p.imgs.size(); i++) {
            String url = State.url(p.imgs.get(i));
            imgs.add(Json.obj("id", p.id * 100 + i, "thumbnail_img", url, "img", url, "compress_img", url, "scale", 1.5f));
        }
        Map<String, Object> map = Json.obj("id", p.id, "user_id", p.user_id, "user_head", Views.head(s, p.user_id),
                "username", Views.name(s, p.user_id), "create_time", p.time, "title", p.title, "content", p.content,
                "circle_id", p.circle_id, "ciecle_user_id", c == null ? 0 : c.owner, "imgList", imgs,
                "comment_number", Views.comments(s, "post", p.id).size(),
                "like_status", viewer != null && p.likes.contains(viewer.id) ? 1 : 0, "like_number", p.likes.size(),
                "status", p.is_essence, "is_commend", p.is_commend);
        return Json.obj("key", 1, "map", map);
    }

    private Object essenceList(Req req, String circleId) {
        State.Circle c = State.byId(s.circles, circleId);
        if (c == null) {
            return Json.key(3, "圈子不存在");
        }
        long snap = s.snapshot(req);
        List<State.Post> all = new ArrayList<State.Post>();
        for (State.Post p : State.before(State.newestFirst(s.posts), snap)) {
            if (p.circle_id == c.id && p.is_essence == 1) {
                all.add(p);
            }
        }
        List<State.Post> page = Json.page(all, req.page(), Views.PAGE);
        if (page.isEmpty()) {
            return Json.obj("key", 2, "message", "没有精华帖", "time", snap, "allPageNumber", Json.pages(all.size(), Views.PAGE));
        }
        return Json.obj("key", 1, "time", snap, "allPageNumber", Json.pages(all.size(), Views.PAGE),
                "list", Views.cards(page, false));
    }

    private Object essence(Req req, State.User u) {
        State.Post p = State.byId(s.posts, req.p("post_id"));
        if (p == null) {
            return Json.fail("帖子不存在");
        }
        State.Circle c = State.byId(s.circles, p.circle_id);
        if (c == null || c.owner != u.id) {
            return Json.fail("只有圈主可以设置精华帖");
        }
        p.is_essence = p.is_essence == 1 ? 0 : 1;
        return Json.key(p.is_essence == 1 ? 1 : 2, p.is_essence == 1 ? "设置成功" : "取消成功");
    }

    private Object report(Req req, String postId, State.User u) {
        State.Post p = State.byId(s.posts, postId);
        if (p == null) {
            return Json.fail("帖子不存在");
        }
        if (req.p("content").trim().isEmpty()) {
            return Json.fail("举报内容为空");
        }
        int type = req.i("type_id", -1);
        if (type != -1 && State.byId(s.reportTypes, type) == null) {
            return Json.fail("举报类型不存在");
        }
        State.Report r = new State.Report();
        r.id = State.nextId(s.reports);
        r.post_id = p.id;
        r.user_id = u.id;
        r.type_id = type;
        r.content = req.p("content").trim();
        r.time = s.now();
        s.reports.add(r);
        return Json.obj("key", 1, "message", "举报成功，请等待管理员处理");
    }

    private Object replies(Req req, String commentId) {
        State.Comment c = State.byId(s.comments, commentId);
        if (c == null) {
            return Json.key(3, "评论不存在");
        }
        List<State.Reply> all = Views.replies(s, c.id);
        List<State.Reply> page = Json.page(all, req.page(), Views.PAGE);
        if (page.isEmpty()) {
            return Json.obj("key", 2, "message", "没有更多回复了", "allPageNumber", Json.pages(all.size(), Views.PAGE));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Reply r : page) {
            rows.add(Views.reply(s, r));
        }
        return Json.obj("key", 1, "allPageNumber", Json.pages(all.size(), Views.PAGE), "list", rows,
                "time", s.now() / 1000);
    }

    private Object reply(Req req, State.User u) {
        State.Comment c = State.byId(s.comments, req.p("evaluate_id"));
        if (c == null) {
            return Json.fail("评论不存在");
        }
        String text = req.p("comment").trim();
        if (text.isEmpty()) {
            return Json.fail("回复内容不能为空");
        }
        State.Reply r = new State.Reply();
        r.id = State.nextId(s.replies);
        r.comment_id = c.id;
        r.user_id = u.id;
        r.comment = text;
        r.time = s.now();
        State.Reply answered = req.has("comment_id") ? State.byId(s.replies, req.p("comment_id")) : null;
        if (req.has("to_user_id") && State.byId(s.users, req.p("to_user_id")) != null) {
            r.to_user_id = req.i("to_user_id", 0);
        } else if (answered != null) {
            r.to_user_id = answered.user_id;
        }
        s.replies.add(r);
        return Json.obj("key", 1, "map", Views.reply(s, r));
    }

    private Object search(Req req) {
        String word = req.keyword("title").toLowerCase(Locale.ROOT);
        long snap = s.snapshot(req);
        List<State.Post> all = new ArrayList<State.Post>();
        for (State.Post p : State.before(State.newestFirst(s.posts), snap)) {
            if (p.title.toLowerCase(Locale.ROOT).contains(word)) {
                all.add(p);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Post p : Json.page(all, req.page(), Views.PAGE)) {
            rows.add(Json.obj("id", p.id, "title", p.title, "content", p.content,
                    "img_urls", State.url(Views.first(p.imgs)), "is_commend", String.valueOf(p.is_commend),
                    "is_essence", String.valueOf(p.is_essence)));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    /** My posts (type 1), my comments (type 2) and replies to me (type 3). */
    private Object news(Req req, State.User u) {
        String type = req.p("type");
        long snap = s.snapshot(req);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (type.equals("1")) {
            for (State.Post p : State.before(State.newestFirst(s.posts), snap)) {
                if (p.user_id == u.id) {
                    rows.add(withCircle(Json.obj("id", p.id, "title", p.title, "create_time", p.time), p));
                }
            }
        } else if (type.equals("2")) {
            for (State.Comment c : State.before(State.newestFirst(s.comments), snap)) {
                State.Post p = c.target.equals("post") ? State.byId(s.posts, c.target_id) : null;
                if (c.user_id == u.id && p != null) {
                    rows.add(withCircle(Json.obj("post_id", p.id, "post_title", p.title, "content", c.content,
                            "create_time", c.time), p));
                }
            }
        } else if (type.equals("3")) {
            for (State.Reply r : State.before(State.newestFirst(s.replies), snap)) {
                State.Comment c = State.byId(s.comments, r.comment_id);
                State.Post p = c != null && c.target.equals("post") ? State.byId(s.posts, c.target_id) : null;
                boolean toMe = r.to_user_id != null ? r.to_user_id == u.id : c != null && c.user_id == u.id;
                if (p != null && toMe && r.user_id != u.id) {
                    rows.add(withCircle(Json.obj("post_id", p.id, "post_title", p.title, "comment", r.comment,
                            "username", Views.name(s, r.user_id), "user_pic", Views.head(s, r.user_id),
                            "create_time", r.time), p));
                }
            }
        } else {
            return Json.fail("消息类型不存在");
        }
        List<Map<String, Object>> page = Json.page(rows, req.page(), Views.PAGE);
        // replies carry the time as the device's date-time text, which the app parses back
        Object time = type.equals("3") ? DateFormat.getDateTimeInstance().format(new Date(snap * 1000)) : snap;
        if (page.isEmpty()) {
            return Json.obj("key", 2, "message", "暂无消息", "time", time, "allPageNumber", Json.pages(rows.size(), Views.PAGE));
        }
        return Json.obj("key", 1, "time", time, "allPageNumber", Json.pages(rows.size(), Views.PAGE), "list", page);
    }

    private Map<String, Object> withCircle(Map<String, Object> m, State.Post p) {
        State.Circle c = State.byId(s.circles, p.circle_id);
        m.put("circle_id", p.circle_id);
        m.put("circle_name", c == null ? "" : c.name);
        return m;
    }
}
