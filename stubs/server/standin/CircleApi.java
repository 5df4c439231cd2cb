package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Circles: types, lists (all of a type, mine by type, someone's, joined), join/exit, create,
 * manage (logo, intro, notices), a circle's header and cards, posting a card, and someone's
 * public profile.
 */
public class CircleApi implements Api {

    private final State s;

    public CircleApi(State state) {
        this.s = state;
    }

    @Override
    public void register(Router r) {
        r.get(Router.SZTW, "/circles/types", this, "types");
        r.get(Router.SZTW, "/circles/all", this, "all");
        r.get(Router.SZTW, "/user/circles/{}/list", this, "mine");
        r.get(Router.SZTW, "/people/{}/circles", this, "others");
        r.get(Router.API, "/people/{}/circles", this, "others");
        r.post(Router.APP_SERVER, "/user/circles/{}", this, "join");
        r.get(Router.API, "/user/circles/my", this, "joined");
        r.post(Router.SZTW, "/user/circles", this, "create");
        r.post(Router.API, "/user/circles/{}/imgs", this, "logo");
        r.post(Router.API, "/user/circles/{}/detail", this, "intro");
        r.get(Router.API, "/user/circles/{}/detail/list", this, "notices");
        r.post(Router.API, "/user/circles/{}/announce", this, "announce");
        r.post(Router.API, "/user/announce", this, "deleteNotice");
        r.get(Router.FORUM, "/circles/{}/posts", this, "posts");
        r.post(Router.API_FORUM, "/user/circles/{}/posts", this, "post");
        r.get(Router.SERVER, "/people/{}", this, "person");
    }

    @Override
    public Object handle(String name, Req req, String[] v) {
        State.User u = s.userByToken(req.token());
        if (name.equals("types")) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (State.CircleType t : s.circleTypes) {
                rows.add(Json.obj("id", t.id, "name", t.name));
            }
            return Json.obj("key", 1, "list", rows);
        } else if (name.equals("all")) {
            List<State.Circle> all = new ArrayList<State.Circle>();
            int type = req.i("type_id", -1);
            for (State.Circle c : State.newestFirst(s.circles)) {
                if (c.type_id == type) {
                    all.add(c);
                }
            }
            return circlePage(all, req, u);
        } else if (name.equals("others")) {
            List<State.Circle> all = new ArrayList<State.Circle>();
            for (State.Circle c : State.newestFirst(s.circles)) {
                if (String.valueOf(c.owner).equals(v[0])) {
                    all.add(c);
                }
            }
            return circlePage(all, req, u);
        } else if (name.equals("posts")) {
            return posts(req, v[0], u);
        } else if (name.equals("person")) {
            State.User p = State.byId(s.users, v[0]);
            return p == null ? Json.fail("用户不存在") : Json.obj("key", 1, "data", Views.userInfo(s, p, false));
        }
        if (u == null) {
            return Json.unlogin(req);
        }
        if (name.equals("mine")) {
            List<State.Circle> all = new ArrayList<State.Circle>();
            for (State.Circle c : State.newestFirst(s.circles)) {
                if (c.owner == u.id && String.valueOf(c.type_id).equals(v[0])) {
                    all.add(c);
                }
            }
            return circlePage(all, req, u);
        } else if (name.equals("joined")) {
            List<State.Circle> all = new ArrayList<State.Circle>();
            for (State.Circle c : State.newestFirst(s.circles)) {
                if (c.members.contains(u.id)) {
                    all.add(c);
                }
            }
            return circlePage(all, req, u);
        } else if (name.equals("join")) {
            State.Circle c = State.byId(s.circles, v[0]);
            if (c == null) {
                return Json.fail("圈子不存在");
            }
            if (c.owner == u.id) {
                return Json.fail("圈主不能退出自己的圈子");
            }
            boolean joined = Views.toggle(c.members, u.id);
            return Json.key(joined ? 1 : 2, joined ? "加入成功" : "退出成功");
        } else if (name.equals("create")) {
            return create(req, u);
        } else if (name.equals("deleteNotice")) {
            State.Notice n = State.byId(s.notices, req.p("announce_id"));
            State.Circle c = n == null ? null : State.byId(s.circles, n.circle_id);
            if (c == null || c.owner != u.id) {
                return Json.fail("公告不存在");
            }
            s.notices.remove(n);
            return Json.obj("key", 1, "message", "删除成功");
        } else if (name.equals("post")) {
            return post(req, v[0], u);
        }
        State.Circle c = State.byId(s.circles, v[0]);
        if (name.equals("notices")) {
            if (c == null) {
                return Json.fail("圈子不存在");
            }
            return Json.obj("key", 1, "list", notices(c));
        }
        if (c == null || c.owner != u.id) {
            return Json.fail("只有圈主可以管理圈子");
        }
        if (name.equals("logo")) {
            String path = s.storeBase64("circle-" + c.id, req.p("img"));
            if (path == null) {
                return Json.fail("图片无效");
            }
            c.intro_img = path;
            return Json.obj("key", 1, "data", State.url(path));
        } else if (name.equals("intro")) {
            if (req.p("intro_content").trim().isEmpty()) {
                return Json.fail("简介不能为空");
            }
            if (req.has("img")) {
                String path = s.storeBase64("circle-" + c.id, req.p("img"));
                if (path == null) {
                    return Json.fail("图片无效");
                }
                c.intro_img = path;
            }
            c.intro_content = req.p("intro_content").trim();
            return Json.obj("key", 1, "message", "保存成功");
        } else if (name.equals("announce")) {
            return announce(req, c);
        }
        return null;
    }

    /** CircleItem as a user sees it: status 1 joined, 2 not joined, 3 not logged in. */
    private Map<String, Object> item(State.Circle c, State.User viewer) {
        int posts = 0;
        for (State.Post p : s.posts) {
            if (p.circle_id == c.id) {
                posts++;
            }
        }
        int status = viewer == null ? 3 : c.members.contains(viewer.id) ? 1 : 2;
        return Json.obj("id", c.id, "type_id", c.type_id, "user_id", c.owner, "intro_img", State.url(c.intro_img),
                "name", c.name, "intro_content", c.intro_content, "user_n", c.members.size(), "post_n", posts,
                "status", status);
    }

    /** A page of circles; an empty page answers key 2 (no data). */
    private Object circlePage(List<State.Circle> all, Req req, State.User viewer) {
        long snap = s.snapshot(req);
        List<State.Circle> shown = State.before(all, snap);
        List<State.Circle> page = Json.page(shown, req.page(), Views.PAGE);
        if (page.isEmpty()) {
            return Json.obj("key", 2, "message", "暂无圈子", "time", snap, "allPageNumber", Json.pages(shown.size(), Views.PAGE));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Circle c : page) {
            rows.add(item(c, viewer));
        }
        return Json.pageOf(rows, shown.size(), Views.PAGE, snap);
    }

    private List<Map<String, Object>> notices(State.Circle c) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Notice n : State.newestFirst(s.notices)) {
            if (n.circle_id == c.id) {
                rows.add(Json.obj("id", n.id, "title", n.title, "content", n.content));
            }
        }
        return rows;
    }

    /** A circle's header (`map`) and a page of its cards (`img_urls` a path). */
    private Object posts(Req req, String circleId, State.User viewer) {
        State.Circle c = State.byId(s.circles, circleId);
        if (c == null) {
            return Json.key(3, "圈子不存在");
        }
        long snap = s.snapshot(req);
        List<State.Post> all = new ArrayList<State.Post>();
        for (State.Post p : State.before(State.newestFirst(s.posts), snap)) {
            if (p.circle_id == c.id) {
                all.add(p);
            }
        }
        int pages = Json.pages(all.size(), Views.PAGE);
        Map<String, Object> header = item(c, viewer);
        header.put("thumbnail_img", State.url(c.intro_img));
        header.put("announce_list", notices(c));
        header.put("allPageNumber", pages);
        return Json.obj("key", 1, "map", header, "time", snap, "allPageNumber", pages,
                "list", Views.cards(Json.page(all, req.page(), Views.PAGE), false));
    }

    private Object create(Req req, State.User u) {
        String name = req.p("name").trim();
        State.CircleType type = State.byId(s.circleTypes, req.p("type_id"));
        if (name.isEmpty() || name.length() > 20) {
            return Json.fail("圈子名称需要1~20个字");
        }
        if (type == null) {
            return Json.fail("请选择圈子类型");
        }
        for (State.Circle c : s.circles) {
            if (c.name.equals(name)) {
                return Json.fail("圈子名称已存在");
            }
        }
        State.Circle c = new State.Circle();
        c.id = State.nextId(s.circles);
        c.type_id = type.id;
        c.owner = u.id;
        c.name = name;
        c.intro_content = req.p("intro_content").trim();
        c.intro_img = req.has("img") ? s.storeBase64("circle-" + c.id, req.p("img")) : null;
        if (c.intro_img == null) {
            c.intro_img = "/img/circle-" + c.id + ".png";
        }
        c.members.add(u.id);
        c.time = s.now();
        s.circles.add(c);
        return Json.obj("key", 1, "message", "创建成功", "data", c.id);
    }

    /** Multipart card: `title`, `content`, pictures under `files`. */
    private Object post(Req req, String circleId, State.User u) {
        State.Circle c = State.byId(s.circles, circleId);
        if (c == null) {
            return Json.fail("圈子不存在");
        }
        String title = req.p("title").trim();
        String content = req.p("content").trim();
        if (title.isEmpty() || content.isEmpty()) {
            return Json.fail("标题和内容不能为空");
        }
        State.Post p = new State.Post();
        p.id = State.nextId(s.posts);
        p.circle_id = c.id;
        p.user_id = u.id;
        p.title = title;
        p.content = content;
        p.time = s.now();
        for (Req.FilePart f : req.files("files")) {
            p.imgs.add(s.storeUpload("post-" + p.id, f.filename, f.data));
        }
        s.posts.add(p);
        return Json.obj("key", 1, "message", "发布成功", "data", p.id);
    }

    /** Adds a notice (at most 3 a circle) or, with `announce_id`, edits one. */
    private Object announce(Req req, State.Circle c) {
        String title = req.p("title").trim();
        String content = req.p("content").trim();
        if (title.isEmpty() || content.isEmpty()) {
            return Json.fail("标题和内容不能为空");
        }
        State.Notice n;
        if (req.has("announce_id") && req.i("announce_id", -1) != -1) {
            n = State.byId(s.notices, req.p("announce_id"));
            if (n == null || n.circle_id != c.id) {
                return Json.fail("公告不存在");
            }
        } else {
            if (notices(c).size() >= 3) {
                return Json.fail("最多添加3个");
            }
            n = new State.Notice();
            n.id = State.nextId(s.notices);
            n.circle_id = c.id;
            n.time = s.now();
            s.notices.add(n);
        }
        n.title = title;
        n.content = content;
        return Json.obj("key", 1, "data", Json.obj("id", n.id, "title", n.title, "content", n.content));
    }
}
