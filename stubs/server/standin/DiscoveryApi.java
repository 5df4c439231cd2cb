package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Discovery: types, the items of a type (videos and image-and-text), an item's detail, its
 * comments, likes and share info.
 */
public class DiscoveryApi implements Api {

    private final State s;

    public DiscoveryApi(State state) {
        this.s = state;
    }

    @Override
    public void register(Router r) {
        r.get(Router.API, "/find_types", this, "types");
        r.get(Router.API, "/find_list", this, "list");
        r.get(Router.API, "/find_info", this, "info");
        r.get(Router.API, "/find/{}/judgeList", this, "comments");
        r.post(Router.API, "/user/find/{}/judge", this, "comment");
        r.post(Router.API, "/user/find/{}/like", this, "like");
        r.post(Router.API, "/user/find/{}/share", this, "share");
    }

    @Override
    public Object handle(String name, Req req, String[] v) {
        if (name.equals("types")) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (State.FindType t : s.findTypes) {
                rows.add(Json.obj("id", t.id, "name", t.name));
            }
            return Json.obj("key", 1, "list", rows);
        } else if (name.equals("list")) {
            return list(req);
        } else if (name.equals("info")) {
            return info(req);
        } else if (name.equals("comments")) {
            State.FindItem f = State.byId(s.findItems, v[0]);
            return Views.commentPage(s, "find", f == null ? -1 : f.id, req);
        }
        State.User u = s.userByToken(req.token());
        if (u == null) {
            return Json.unlogin(req);
        }
        State.FindItem f = State.byId(s.findItems, v[0]);
        if (f == null) {
            return Json.fail("内容不存在");
        }
        if (name.equals("comment")) {
            if (req.p("comment").trim().isEmpty()) {
                return Json.fail("评论内容不能为空");
            }
            return Views.addComment(s, u, "find", f.id, req.p("comment"));
        } else if (name.equals("share")) {
            f.shares++;
            return Views.share(f.title, f.describe, "find", f.id);
        } else if (name.equals("like")) {
            boolean liked = Views.toggle(f.likes, u.id);
            return Json.obj("key", liked ? 1 : 2, "message", liked ? "点赞成功" : "取消点赞", "like_number", f.likes.size());
        }
        return null;
    }

    private Object list(Req req) {
        long snap = s.snapshot(req);
        int type = req.i("type_id", -1);
        List<State.FindItem> all = new ArrayList<State.FindItem>();
        for (State.FindItem f : State.before(State.newestFirst(s.findItems), snap)) {
            if (f.type_id == type) {
                all.add(f);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.FindItem f : Json.page(all, req.page(), Views.PAGE)) {
            rows.add(Json.obj("id", f.id, "title", f.title, "describe", f.describe, "img_url", State.url(f.img_url),
                    "video_url", State.url(f.video_url), "video_time", f.video_time, "create_time", f.time,
                    "like_number", f.likes.size(), "comment_number", Views.comments(s, "find", f.id).size()));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    /** The item header (DisHeaderParentItem) plus its image-and-text rows; key 3 = no such item. */
    private Object info(Req req) {
        State.FindItem f = State.byId(s.findItems, req.p("id"));
        if (f == null) {
            return Json.key(3, "内容不存在");
        }
        State.User u = s.userByToken(req.token());
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.FindRow row : f.rows) {
            StringBuilder urls = new StringBuilder();
            if (row.img_url != null && !row.img_url.isEmpty()) {
                for (String path : row.img_url.split(",")) {
                    urls.append(urls.length() > 0 ? "," : "").append(State.url(path.trim()));
                }
            }
            rows.add(Json.obj("type", row.type, "img_url", urls.toString(), "words", row.words == null ? "" : row.words));
        }
        Map<String, Object> map = Json.obj("id", f.id, "title", f.title, "create_time", f.time, "content", f.content,
                "img_url", State.url(f.img_url), "video_url", State.url(f.video_url), "video_time", f.video_time,
                "like_status", u != null && f.likes.contains(u.id) ? "1" : "0", "like_number", f.likes.size(),
                "comment_number", Views.comments(s, "find", f.id).size(), "share_number", f.shares,
                "img_text_list", rows);
        return Json.obj("key", 1, "map", map);
    }
}
