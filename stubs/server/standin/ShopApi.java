package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Mall and rounds: recommended goods, categories, goods lists, good detail, round detail and
 * its buyers, follow/unfollow, finished rounds, past rounds of a good, participation records
 * (mine and someone's), collections, equipment.
 */
public class ShopApi implements Api {

    private final State s;

    public ShopApi(State state) {
        this.s = state;
    }

    @Override
    public void register(Router r) {
        r.get(Router.SHOP, "/good_recommend", this, "recommend");
        r.get(Router.API, "/good_recommend", this, "recommend");
        r.get(Router.SHOP, "/module", this, "modules");
        r.get(Router.SHOP, "/good_list", this, "goods");
        r.get(Router.SHOP, "/goods/{}", this, "good");
        r.get(Router.API, "/goods/{}", this, "round");
        r.get(Router.API, "/goods/{}/data", this, "buyers");
        r.get(Router.SHOP, "/goods/{}/data", this, "buyers");
        r.get(Router.SHOP, "/share_group/{}", this, "shareRound");
        r.get(Router.API, "/share_group/{}", this, "shareRound");
        r.get(Router.SHOP_API, "/finished_group", this, "finished");
        r.get(Router.SHOP_API, "/goods/{}/win_list", this, "winList");
        r.get(Router.SHOP, "/people/{}/join_list", this, "peopleJoins");
        r.get(Router.SERVER, "/people/{}/equipments", this, "peopleEquipments");
        r.post(Router.SHOP, "/user/follow_good", this, "follow");
        r.get(Router.API, "/user/get_join_list", this, "joinList");
        r.get(Router.SERVER, "/user/get_join_list", this, "joinList");
        r.get(Router.SHOP, "/user/groups/{}/join", this, "joinDetail");
        r.get(Router.SHOP, "/user/get_follow_good_list", this, "follows");
        r.post(Router.SHOP, "/user/follow_good/{}", this, "unfollow");
        r.get(Router.SHOP, "/user/equipments", this, "equipments");
        r.post(Router.API, "/user/equipments", this, "addEquipment");
    }

    @Override
    public Object handle(String name, Req req, String[] v) {
        if (name.equals("recommend")) {
            long snap = s.snapshot(req);
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (State.Good g : State.before(State.newestFirst(s.goods), snap)) {
                if (g.recommend && g.good_status == 1) {
                    rows.add(Views.goodRecommend(g));
                }
            }
            return Json.pageOf(Json.page(rows, req.page(), Views.PAGE), rows.size(), Views.PAGE, snap);
        } else if (name.equals("modules")) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (State.Module m : s.modules) {
                rows.add(Json.obj("id", String.valueOf(m.id), "title", m.title, "info", m.info,
                        "back_img", State.url(m.back_img), "icon_img", State.url(m.icon_img)));
            }
            return Json.obj("key", 1, "list", rows);
        } else if (name.equals("goods")) {
            return goods(req);
        } else if (name.equals("good")) {
            State.Good g = State.byId(s.goods, v[0]);
            if (g == null) {
                return Json.fail("商品不存在");
            }
            return Json.obj("key", 1, "data", detail(g, s.userByToken(req.token())));
        } else if (name.equals("round")) {
            State.Round r = State.byId(s.rounds, v[0]);
            if (r == null) {
                return Json.fail("该期不存在");
            }
            State.User viewer = s.userByToken(req.token());
            Map<String, Object> data = detail(State.byId(s.goods, r.good_id), viewer);
            if (data.containsKey("number")) {
                data.put("newest_number", data.get("number"));
            }
            Map<String, Object> round = Views.round(s, r, viewer == null ? -1 : viewer.id);
            for (String k : new String[]{"group_id", "number", "join_number", "user_join_number", "status", "luck_number",
                    "finish_time", "username", "root_join_number"}) {
                if (round.containsKey(k)) {
                    data.put(k, round.get(k));
                }
            }
            if (r.isAnnounced()) {
                data.put("user_id", r.winner);
                data.put("user_pic", Views.head(s, r.winner));
            }
            return Json.obj("key", 1, "data", data);
        } else if (name.equals("buyers")) {
            return buyers(req, v[0]);
        } else if (name.equals("shareRound")) {
            State.Round r = State.byId(s.rounds, v[0]);
            if (r == null) {
                return Json.fail("该期不存在");
            }
            State.Good g = State.byId(s.goods, r.good_id);
            return Views.share("第" + r.period + "期 " + g.good_name, "一元夺宝，" + g.good_name + "等你来拿", "group", r.id);
        } else if (name.equals("finished")) {
            return finished(req);
        } else if (name.equals("winList")) {
            return winList(req, v[0]);
        } else if (name.equals("peopleJoins")) {
            return joinRows(req, v[0], "all");
        } else if (name.equals("peopleEquipments")) {
            return equipments(req, v[0]);
        }
        State.User u = s.userByToken(req.token());
        if (u == null) {
            return Json.unlogin(req);
        }
        if (name.equals("follow")) {
            State.Good g = State.byId(s.goods, req.p("good_id"));
            if (g == null) {
                return Json.key(2, "商品不存在");
            }
            State.Follow f = follow(u, g);
            if (f != null) {
                s.follows.remove(f);
                return Json.key(0, "取消收藏");
            }
            f = new State.Follow();
            f.id = State.nextId(s.follows);
            f.user_id = u.id;
            f.good_id = g.id;
            f.time = s.now();
            s.follows.add(f);
            return Json.obj("key", 1, "message", "收藏成功");
        } else if (name.equals("joinList")) {
            String type = req.p("type");
            if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
                return Json.fail("类型有误");
            }
            return joinRows(req, String.valueOf(u.id), type);
        } else if (name.equals("joinDetail")) {
            return joinDetail(v[0], u);
        } else if (name.equals("follows")) {
            return follows(req, u);
        } else if (name.equals("unfollow")) {
            State.Follow f = State.byId(s.follows, v[0]);
            if (f == null || f.user_id != u.id) {
                return Json.fail("收藏不存在");
            }
            s.follows.remove(f);
            return Json.obj("key", 1, "message", "删除成功");
        } else if (name.equals("equipments")) {
            return equipments(req, String.valueOf(u.id));
        } else if (name.equals("addEquipment")) {
            return addEquipment(req, u);
        }
        return null;
    }

    private State.Follow follow(State.User u, State.Good g) {
        for (State.Follow f : s.follows) {
            if (f.user_id == u.id && f.good_id == g.id) {
                return f;
            }
        }
        return null;
    }

    /**
     * GoodDetailVO: picture paths comma-joined; follow_state and the viewer's 人次 in the open round
     * for a logged-in user.
     */
    private Map<String, Object> detail(State.Good g, State.User viewer) {
        StringBuilder imgs = new StringBuilder();
        for (String img : g.imgs) {
            imgs.append(imgs.length() > 0 ? "," : "").append(img);
        }
        List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
        for (State.Pic p : g.pics) {
            pics.add(Json.obj("type", p.type, "words", p.words == null ? "" : p.words, "img_url", p.img_url == null ? "" : p.img_url));
        }
        State.Round open = g.good_status == 1 ? s.openRound(g) : null;
        Map<String, Object> m = Json.obj("good_id", String.valueOf(g.id), "good_name", g.good_name, "good_price", g.good_price,
                "follow_state", viewer != null && follow(viewer, g) != null ? 1 : 0, "good_img", imgs.toString(),
                "picList", pics, "good_status", g.good_status, "thumbnail", State.url(g.thumbnail));
        if (open != null) {
            m.put("group_id", String.valueOf(open.id));
            m.put("number", String.valueOf(open.period));
            m.put("join_number", String.valueOf(open.joined));
            m.put("user_join_number", String.valueOf(viewer == null ? 0 : s.countOf(open, viewer.id)));
        }
        return m;
    }

    /** Goods on sale by name keyword and/or category (`good_type`, "" = all). */
    private Object goods(Req req) {
        String word = req.keyword("good_name").toLowerCase(Locale.ROOT);
        String type = req.p("good_type").trim();
        long snap = s.snapshot(req);
        List<State.Good> all = new ArrayList<State.Good>();
        for (State.Good g : State.before(State.newestFirst(s.goods), snap)) {
            if (g.good_status == 1 && g.good_name.toLowerCase(Locale.ROOT).contains(word)
                    && (type.isEmpty() || type.equals(String.valueOf(g.module)))) {
                all.add(g);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Good g : Json.page(all, req.page(), Views.PAGE)) {
            State.Round r = s.openRound(g);
            rows.add(Json.obj("id", String.valueOf(g.id), "good_id", String.valueOf(g.id), "thumbnail", g.thumbnail,
                    "good_name", g.good_name, "good_price", String.valueOf(g.good_price),
                    "join_number", String.valueOf(r.joined), "group_id", String.valueOf(r.id)));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    /** Buy records of a round (JoinRecodVO), newest first; pay_time in seconds. */
    private Object buyers(Req req, String roundId) {
        State.Round r = State.byId(s.rounds, roundId);
        if (r == null) {
            return Json.fail("该期不存在");
        }
        long snap = s.snapshot(req);
        List<State.Join> all = State.before(State.newestFirst(s.joinsOf(r)), snap);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Join j : Json.page(all, req.page(), Views.PAGE)) {
            State.User u = State.byId(s.users, j.user_id);
            rows.add(Json.obj("user_id", j.user_id, "user_pic", u.user_pic, "username", u.username,
                    "number", String.valueOf(j.count), "pay_time", String.valueOf(j.time / 1000)));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    /**
     * Full rounds, latest first: status 2 announced (finish_time = draw time) or 1 still
     * counting down (finish_time = the coming draw time), both in seconds.
     */
    private Object finished(Req req) {
        long snap = s.snapshot(req);
        List<State.Round> all = new ArrayList<State.Round>();
        for (State.Round r : s.rounds) {
            if (r.isFull() && r.fullTime / 1000 <= snap) {
                all.add(r);
            }
        }
        sortByFull(all);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Round r : Json.page(all, req.page(), Views.PAGE)) {
            State.Good g = State.byId(s.goods, r.good_id);
            Map<String, Object> m = Json.obj("group_id", String.valueOf(r.id), "good_id", String.valueOf(g.id),
                    "good_name", g.good_name, "thumbnail", State.url(g.thumbnail), "number", String.valueOf(r.period),
                    "status", r.isAnnounced() ? 2 : 1);
            if (r.isAnnounced()) {
                m.put("username", Views.name(s, r.winner));
                m.put("user_join_number", String.valueOf(s.countOf(r, r.winner)));
                m.put("luck_number", String.valueOf(r.lucky));
            }
            m.put("finish_time", r.drawTime / 1000);
            rows.add(m);
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    private static void sortByFull(List<State.Round> rounds) {
        Collections.sort(rounds, new Comparator<State.Round>() {
            @Override
            public int compare(State.Round a, State.Round b) {
                return Long.compare(b.fullTime, a.fullTime);
            }
        });
    }

    /** Announced rounds of a good (PastAnnouncedVO), latest first; finish_time in ms. */
    private Object winList(Req req, String goodId) {
        State.Good g = State.byId(s.goods, goodId);
        if (g == null) {
            return Json.fail("商品不存在");
        }
        long snap = s.snapshot(req);
        List<State.Round> all = new ArrayList<State.Round>();
        for (State.Round r : s.rounds) {
            if (r.good_id == g.id && r.isAnnounced() && r.drawTime / 1000 <= snap) {
                all.add(r);
            }
        }
        sortByFull(all);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Round r : Json.page(all, req.page(), Views.PAGE)) {
            rows.add(Json.obj("group_id", String.valueOf(r.id), "finish_time", r.drawTime, "number", String.valueOf(r.period),
                    "username", Views.name(s, r.winner), "user_image", Views.head(s, r.winner),
                    "luck_number", String.valueOf(r.lucky), "user_join_number", String.valueOf(s.countOf(r, r.winner))));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    /**
     * Rounds a user joined (JoinOrderVO), latest first. type "1" won, "2" not yet announced,
     * "3" announced, "all" every one (someone's record, with `status`).
     */
    private Object joinRows(Req req, String userId, String type) {
        State.User u = State.byId(s.users, userId);
        if (u == null) {
            return Json.fail("用户不存在");
        }
        List<State.Round> all = new ArrayList<State.Round>();
        for (State.Round r : State.newestFirst(s.rounds)) {
            if (s.countOf(r, u.id) == 0) {
                continue;
            }
            boolean keep = type.equals("all")
                    || type.equals("1") && Integer.valueOf(u.id).equals(r.winner)
                    || type.equals("2") && !r.isAnnounced()
                    || type.equals("3") && r.isAnnounced();
            if (keep) {
                all.add(r);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Round r : Json.page(all, req.page(), Views.PAGE)) {
            rows.add(Views.round(s, r, u.id));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, s.now() / 1000);
    }

    /** My purchases in one round: the round (`data`) and one row per lucky number (`list`). */
    private Object joinDetail(String roundId, State.User u) {
        State.Round r = State.byId(s.rounds, roundId);
        if (r == null || s.countOf(r, u.id) == 0) {
            return Json.fail("没有参与记录");
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Join j : State.newestFirst(s.joinsOf(r))) {
            if (j.user_id == u.id) {
                for (Integer n : j.numbers) {
                    rows.add(Json.obj("pay_time", String.valueOf(j.time / 1000), "luck_number", String.valueOf(n)));
                }
            }
        }
        return Json.obj("key", 1, "data", Views.round(s, r, u.id), "list", rows);
    }

    private Object follows(Req req, State.User u) {
        long snap = s.snapshot(req);
        List<State.Follow> all = new ArrayList<State.Follow>();
        for (State.Follow f : State.before(State.newestFirst(s.follows), snap)) {
            if (f.user_id == u.id) {
                all.add(f);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Follow f : Json.page(all, req.page(), Views.PAGE)) {
            State.Good g = State.byId(s.goods, f.good_id);
            rows.add(Json.obj("follow_id", f.id, "good_id", String.valueOf(g.id), "good_name", g.good_name,
                    "thumbnail", g.thumbnail, "good_price", g.good_price, "good_status", g.good_status));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    private Object equipments(Req req, String userId) {
        long snap = s.snapshot(req);
        List<State.Equipment> all = new ArrayList<State.Equipment>();
        for (State.Equipment e : State.before(State.newestFirst(s.equipments), snap)) {
            if (String.valueOf(e.user_id).equals(userId)) {
                all.add(e);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Equipment e : Json.page(all, req.page(), Views.PAGE)) {
            List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
            for (String img : e.imgs) {
                String url = State.url(img);
                imgs.add(Json.obj("thumbnail_img", url, "compress_img", url, "img", url));
            }
            rows.add(Json.obj("id", e.id, "name", e.name, "imgList", imgs, "create_time", e.time));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }

    /** Multipart: `name` and 1..9 pictures under `show_imgs`. */
    private Object addEquipment(Req req, State.User u) {
        String name = req.p("name").trim();
        List<Req.FilePart> files = req.files("show_imgs");
        if (name.length() < 2 || name.length() > 100) {
            return Json.fail("字数在2~100字符内");
        }
        if (files.isEmpty() || files.size() > 9) {
            return Json.fail("请上传1~9张图片");
        }
        State.Equipment e = new State.Equipment();
        e.id = State.nextId(s.equipments);
        e.user_id = u.id;
        e.name = name;
        e.time = s.now();
        for (Req.FilePart f : files) {
            e.imgs.add(s.storeUpload("equipment-" + e.id, f.filename, f.data));
        }
        s.equipments.add(e);
        return Json.obj("key", 1, "message", "添加成功", "data", e.id);
    }
}
