package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sun orders (晒单): a winner shows the good of a round with text and pictures; everyone can
 * list, like and reply to them.
 */
public class SunOrderApi implements Api {

    private final State s;

    public SunOrderApi(State state) {
        this.s = state;
    }

    @Override
    public void register(Router r) {
        r.get(Router.API, "/shows", this, "list");
        r.get(Router.API, "/shows/{}", this, "detail");
        r.get(Router.API, "/shows/{}/evaluateList", this, "comments");
        r.get(Router.API, "/share_show/{}", this, "share");
        r.get(Router.API, "/people/{}/shows", this, "others");
        r.post(Router.API, "/user/shows/{}/like", this, "like");
        r.post(Router.API, "/user/shows/{}/comment", this, "comment");
        r.get(Router.API, "/user/get_show_list", this, "mine");
        r.post(Router.API, "/user/groups/{}/show", this, "add");
    }

    @Override
    public Object handle(String name, Req req, String[] v) {
        if (name.equals("list")) {
            long snap = s.snapshot(req);
            return page(State.before(State.newestFirst(s.shows), snap), req, snap);
        } else if (name.equals("others")) {
            long snap = s.snapshot(req);
            List<State.Show> all = new ArrayList<State.Show>();
            for (State.Show sh : State.before(State.newestFirst(s.shows), snap)) {
                if (String.valueOf(sh.user_id).equals(v[0])) {
                    all.add(sh);
                }
            }
            return page(all, req, snap);
        } else if (name.equals("detail")) {
            State.Show sh = State.byId(s.shows, v[0]);
            if (sh == null) {
                return Json.fail("晒单不存在");
            }
            Map<String, Object> data = show(sh);
            data.put("share_number", String.valueOf(sh.shares));
            data.put("reply_number", String.valueOf(comments(sh).size()));
            data.put("like_number", String.valueOf(sh.likes.size()));
            State.User u = s.userByToken(req.token());
            data.put("like_status", u != null && sh.likes.contains(u.id) ? "1" : "0");
            return Json.obj("key", 1, "data", data);
        } else if (name.equals("comments")) {
            State.Show sh = State.byId(s.shows, v[0]);
            if (sh == null) {
                return Json.fail("晒单不存在");
            }
            long snap = s.snapshot(req);
            List<State.ShowComment> all = State.before(comments(sh), snap);
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (State.ShowComment c : Json.page(all, req.page(), Views.PAGE)) {
                rows.add(Json.obj("id", c.id, "user_id", c.user_id, "user_pic", Views.head(s, c.user_id),
                        "username", Views.name(s, c.user_id), "create_time", String.valueOf(c.time), "comment", c.comment));
            }
            return Json.pageOf(rows, all.size(), Views.PAGE, snap);
        } else if (name.equals("share")) {
            State.Show sh = State.byId(s.shows, v[0]);
            if (sh == null) {
                return Json.fail("晒单不存在");
            }
            sh.shares++;
            return Views.share(Views.name(s, sh.user_id) + "的晒单", sh.content, "show", sh.id);
        }
        State.User u = s.userByToken(req.token());
        if (u == null) {
            return Json.unlogin(req);
        }
        if (name.equals("like")) {
            State.Show sh = State.byId(s.shows, v[0]);
            if (sh == null) {
                return Json.key(2, "晒单不存在");
            }
            boolean liked = Views.toggle(sh.likes, u.id);
            return Json.obj("key", liked ? 1 : 0, "message", liked ? "点赞成功" : "取消点赞", "like_number", sh.likes.size());
        } else if (name.equals("comment")) {
            return comment(req, v[0], u);
        } else if (name.equals("mine")) {
            return mine(req, u);
        } else if (name.equals("add")) {
            return add(req, v[0], u);
        }
        return null;
    }

    private List<State.ShowComment> comments(State.Show sh) {
        List<State.ShowComment> out = new ArrayList<State.ShowComment>();
        for (State.ShowComment c : State.newestFirst(s.showComments)) {
            if (c.show_id == sh.id) {
                out.add(c);
            }
        }
        return out;
    }

    /** ShareOrderVO: the show, its round (as its author sees it) and counts. */
    private Map<String, Object> show(State.Show sh) {
        State.Round r = State.byId(s.rounds, sh.round_id);
        Map<String, Object> m = Views.round(s, r, sh.user_id);
        StringBuilder pics = new StringBuilder();
        for (String img : sh.imgs) {
            pics.append(pics.length() > 0 ? ";" : "").append(State.url(img));
        }
        m.put("id", String.valueOf(sh.id));
        m.put("show_id", String.valueOf(sh.id));
        m.put("user_id", sh.user_id);
        m.put("user_pic", Views.head(s, sh.user_id));
        m.put("username", Views.name(s, sh.user_id));
        m.put("create_time", sh.time);
        m.put("content", sh.content);
        m.put("show_pic", pics.toString());
        return m;
    }

    private Object page(List<State.Show> all, Req req, long snap) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Show sh : Json.page(all, req.page(), Views.PAGE)) {
            Map<String, Object> m = show(sh);
            m.put("share_number", sh.shares);
            m.put("like_number", sh.likes.size());
            m.put("reply_number", comments(sh).size());
            rows.add(m);
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    private Object comment(Req req, String showId, State.User u) {
        State.Show sh = State.byId(s.shows, showId);
        if (sh == null) {
            return Json.fail("晒单不存在");
        }
        String text = req.p("comment").trim();
        if (text.isEmpty()) {
            return Json.fail("请输入回复内容!");
        }
        State.ShowComment c = new State.ShowComment();
        c.id = State.nextId(s.showComments);
        c.show_id = sh.id;
        c.user_id = u.id;
        c.comment = text;
        c.time = s.now();
        s.showComments.add(c);
        return Json.obj("key", 1, "message", "回复成功", "data", Json.obj("id", c.id, "create_time", String.valueOf(c.time)));
    }

    /** The show of a round, or null. */
    private State.Show showOf(int roundId) {
        for (State.Show sh : s.shows) {
            if (sh.round_id == roundId) {
                return sh;
            }
        }
        return null;
    }

    /** type 1: rounds I won and have not shown yet; type 2: my shows. */
    private Object mine(Req req, State.User u) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (req.p("type").equals("1")) {
            for (State.Round r : State.newestFirst(s.rounds)) {
                if (r.isAnnounced() && Integer.valueOf(u.id).equals(r.winner) && showOf(r.id) == null) {
                    rows.add(Views.round(s, r, u.id));
                }
            }
        } else if (req.p("type").equals("2")) {
            for (State.Show sh : State.newestFirst(s.shows)) {
                if (sh.user_id == u.id) {
                    Map<String, Object> m = show(sh);
                    m.put("share_number", sh.shares);
                    m.put("like_number", sh.likes.size());
                    m.put("reply_number", comments(sh).size());
                    rows.add(m);
                }
            }
        } else {
            return Json.fail("类型有误");
        }
        return Json.pageOf(Json.page(rows, req.page(), Views.PAGE), rows.size(), Views.PAGE, s.now() / 1000);
    }

    /** Multipart: `comment` and pictures under `files`; only the winner, once a round. */
    private Object add(Req req, String roundId, State.User u) {
        State.Round r = State.byId(s.rounds, roundId);
        if (r == null || !r.isAnnounced() || !Integer.valueOf(u.id).equals(r.winner)) {
            return Json.fail("只有获奖者可以晒单");
        }
        if (showOf(r.id) != null) {
            return Json.fail("已晒过单");
        }
        String text = req.p("comment").trim();
        if (text.isEmpty()) {
            return Json.fail("说点什么吧~");
        }
        State.Show sh = new State.Show();
        sh.id = State.nextId(s.shows);
        sh.user_id = u.id;
        sh.round_id = r.id;
        sh.content = text;
        sh.time = s.now();
        for (Req.FilePart f : req.files("files")) {
            sh.imgs.add(s.storeUpload("show-" + sh.id, f.filename, f.data));
        }
        s.shows.add(sh);
        return Json.obj("key", 1, "message", "晒单成功", "data", sh.id);
    }
}
