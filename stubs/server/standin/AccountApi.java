package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Account: log-in (phone and third-party), SMS codes, register, reset password, user info,
 * profile edits (avatar, name, sex, signature), log-out, daily sign-in, invite info, feedback,
 * hot search words. Keys as the app reads them: log-in 999 (1010 for a third-party account met
 * for the first time), register 1008, reset 1017, SMS sent 1013, log-out 1019.
 */
public class AccountApi implements Api {

    /** Points a sign-in gives on day n of a streak: 5 x n, at most 35. */
    static final int SIGN_POINTS = 5;
    /** Length of the sign-in cycle the progress bar counts towards. */
    static final int SIGN_CYCLE = 30;

    private final State s;

    public AccountApi(State state) {
        this.s = state;
    }

    @Override
    public void register(Router r) {
        r.post(Router.SHOP, "/app_login", this, "login");
        r.post(Router.SHOP, "/third_login", this, "thirdLogin");
        r.get(Router.SHOP, "/user/get_user_info", this, "userInfo");
        r.post(Router.SHOP, "/app_register", this, "register");
        r.post(Router.SERVER, "/app_findpw", this, "findPw");
        r.post(Router.APP_SERVER, "/app_sendmobile", this, "sms");
        r.post(Router.API, "/user/head", this, "head");
        r.post(Router.API, "/user/update_user_info", this, "update");
        r.post(Router.API, "/user/app_logout", this, "logout");
        r.post(Router.API, "/user/qiandao", this, "sign");
        r.get(Router.API, "/user/invite_user", this, "invite");
        r.post(Router.SERVER, "/user/idea", this, "idea");
        r.get(Router.API, "/get_hot_param", this, "hot");
    }

    static boolean isPhone(String p) {
        return p.matches("1[3-9]\\d{9}");
    }

    static boolean isPassword(String p) {
        return p.matches("\\S{6,16}");
    }

    @Override
    public Object handle(String name, Req req, String[] v) {
        if (name.equals("login")) {
            return login(req);
        } else if (name.equals("thirdLogin")) {
            return thirdLogin(req);
        } else if (name.equals("register")) {
            return register(req);
        } else if (name.equals("findPw")) {
            return findPassword(req);
        } else if (name.equals("sms")) {
            return sms(req);
        } else if (name.equals("hot")) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            List<String> words = s.hotWords.get(req.p("type"));
            if (words == null) {
                return Json.fail("类型不存在");
            }
            for (String w : words) {
                rows.add(Json.obj("name", w));
            }
            return Json.obj("key", 1, "list", rows);
        } else if (name.equals("logout")) {
            // logging out an unknown session leaves nothing to do: the app may clear its session
            s.dropToken(req.token());
            return Json.key(1019, "已退出登录");
        }
        State.User u = s.userByToken(req.token());
        if (u == null) {
            return Json.unlogin(req);
        }
        if (name.equals("userInfo")) {
            return Json.obj("key", 1, "data", Views.userInfo(s, u, true));
        } else if (name.equals("head")) {
            String path = req.has("file") ? s.storeBase64("head-" + u.id, req.p("file")) : null;
            if (path == null) {
                return Json.key(2, "头像图片无效");
            }
            u.user_pic = path;
            return Json.obj("key", 1, "data", path);
        } else if (name.equals("update")) {
            return update(req, u);
        } else if (name.equals("sign")) {
            return sign(u);
        } else if (name.equals("invite")) {
            return Json.obj("key", 1, "data", Json.obj("title", u.username + "邀请你一起来拍照夺宝",
                    "content", "注册即可参与夺宝、晒单、加入摄影圈子。",
                    "url", "https://sztw.example:8989/invite/" + u.id));
        } else if (name.equals("idea")) {
            String text = req.p("content").trim();
            if (text.length() < 2 || text.length() > 250) {
                return Json.fail("意见反馈需要2~250个字");
            }
            State.Feedback f = new State.Feedback();
            f.id = State.nextId(s.feedbacks);
            f.user_id = u.id;
            f.content = text;
            f.time = s.now();
            s.feedbacks.add(f);
            return Json.obj("key", 1, "message", "我们已收到您的反馈~");
        }
        return null;
    }

    private Object login(Req req) {
        String phone = req.p("mobile").trim();
        if (!isPhone(phone)) {
            return Json.key(1002, "手机号错误");
        }
        State.User u = s.userByPhone(phone);
        if (u == null) {
            return Json.key(1009, "用户不存在");
        }
        if (!req.p("password").equals(u.password)) {
            return Json.key(1011, "密码不正确");
        }
        return Json.obj("key", 999, "message", "登录成功", "token", s.issueToken(u));
    }

    /** Third-party sign-in: finds or creates the account of (type, third_id). */
    private Object thirdLogin(Req req) {
        String third = req.p("type").trim() + ":" + req.p("third_id").trim();
        if (req.p("third_id").trim().isEmpty()) {
            return Json.key(1002, "授权信息有误");
        }
        for (State.User u : s.users) {
            if (third.equals(u.third)) {
                return Json.obj("key", 1, "message", "登录成功", "token", s.issueToken(u));
            }
        }
        State.User u = new State.User();
        u.id = State.nextId(s.users);
        u.third = third;
        u.username = req.has("userName") ? req.p("userName").trim() : "用户" + u.id;
        u.user_pic = req.p("head_pic").trim();
        u.time = s.now();
        s.users.add(u);
        return Json.obj("key", 1010, "message", "登录成功", "token", s.issueToken(u));
    }

    private Object sms(Req req) {
        String phone = req.p("mobile").trim();
        String type = req.p("type").trim();
        if (!isPhone(phone) || !(type.equals("10") || type.equals("20"))) {
            return Json.key(1001, "手机格式不正确");
        }
        boolean registered = s.userByPhone(phone) != null;
        if (type.equals("10") && registered) {
            return Json.key(1003, "手机号已注册");
        }
        if (type.equals("20") && !registered) {
            return Json.key(1014, "手机号未注册");
        }
        State.Sms last = s.sms(phone);
        if (last != null && s.now() - last.sent < State.SMS_INTERVAL_MS) {
            return Json.key(1012, "一分钟内已发送过短信");
        }
        s.sendSms(phone, type);
        return Json.key(1013, "短信已发送");
    }

    /** Checks a code sent for a purpose; null when it is right, else the failure answer. */
    private Object checkCode(String phone, String type, String code, int noCodeKey) {
        State.Sms sent = s.sms(phone);
        if (sent == null || !sent.type.equals(type)) {
            return Json.key(noCodeKey, "没有对该手机号发送过验证码");
        }
        if (s.now() - sent.sent > State.SMS_VALID_MS) {
            return type.equals("10") ? Json.key(1006, "验证码过期了") : Json.key(1016, "验证码已失效，请重新获取");
        }
        if (!sent.code.equals(code.trim())) {
            return Json.key(1007, "验证码有误");
        }
        return null;
    }

    private Object register(Req req) {
        String phone = req.p("mobile").trim();
        String pwd = req.p("password");
        if (!isPhone(phone) || !isPassword(pwd) || req.p("mobile_verify").trim().isEmpty()) {
            return Json.key(1002, "手机号、密码或验证码格式有误");
        }
        if (s.userByPhone(phone) != null) {
            return Json.key(1003, "手机号码已经注册过");
        }
        Object bad = checkCode(phone, "10", req.p("mobile_verify"), 1007);
        if (bad != null) {
            return bad;
        }
        s.useSms(phone);
        State.User u = new State.User();
        u.id = State.nextId(s.users);
        u.telephone = phone;
        u.password = pwd;
        u.username = "用户" + phone.substring(7);
        u.time = s.now();
        s.users.add(u);
        return Json.key(1008, "注册成功");
    }

    private Object findPassword(Req req) {
        String phone = req.p("mobile").trim();
        String pwd = req.p("password");
        if (!isPhone(phone) || !isPassword(pwd) || req.p("mobile_verify").trim().isEmpty()) {
            return Json.key(1002, "手机号、密码或验证码格式有误");
        }
        State.User u = s.userByPhone(phone);
        if (u == null) {
            return Json.key(1014, "手机号未注册");
        }
        Object bad = checkCode(phone, "20", req.p("mobile_verify"), 1016);
        if (bad != null) {
            return bad;
        }
        s.useSms(phone);
        u.password = pwd;
        return Json.key(1017, "密码重置成功");
    }

    /** type 1 signature, 2 sex ("1" male, "2" female), 3 user name; the value is `param`. */
    private Object update(Req req, State.User u) {
        String type = req.p("type");
        String value = req.p("param").trim();
        if (type.equals("1")) {
            if (value.length() > 30) {
                return Json.fail("签名太长了");
            }
            u.signature = value;
        } else if (type.equals("2")) {
            if (!value.equals("1") && !value.equals("2")) {
                return Json.fail("性别有误");
            }
            u.sex = Integer.parseInt(value);
        } else if (type.equals("3")) {
            if (value.isEmpty() || value.length() > 16) {
                return Json.fail("用户名需要1~16个字");
            }
            u.username = value;
        } else {
            return Json.fail("修改类型有误");
        }
        return Json.obj("key", 1, "message", "保存成功", "data", Views.userInfo(s, u, true));
    }

    /** Daily sign-in: key 1 signed now, key 2 already signed today; both with the points. */
    private Object sign(State.User u) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s.now());
        String today = day.format(c.getTime());
        boolean already = u.signDays.contains(today);
        if (!already) {
            u.signDays.add(today);
        }
        int streak = 0;
        while (u.signDays.contains(day.format(c.getTime()))) {
            streak++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        int gained = SIGN_POINTS * Math.min(streak, 7);
        if (!already) {
            u.points += gained;
        }
        Map<String, Object> data = Json.obj("rank", String.valueOf(u.points - gained), "sign_number", String.valueOf(gained),
                "all_day", String.valueOf(SIGN_CYCLE), "sign_day", String.valueOf(Math.min(streak, SIGN_CYCLE)),
                "url", "https://sztw.example:8989/sign/rule");
        return Json.obj("key", already ? 2 : 1, "message", already ? "今天已签到，明天再来吧" : "签到成功", "data", data);
    }
}
