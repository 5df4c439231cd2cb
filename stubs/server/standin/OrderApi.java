package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cart, orders, payment and addresses. One 人次 costs {@link #YUAN_PER_JOIN} yuan. Paying
 * only starts a payment (Alipay order string / WeChat pay request): an order turns paid when
 * the pay provider says so, which here is {@link State#markPaid(String)}.
 */
public class OrderApi implements Api {

    static final int YUAN_PER_JOIN = 1;
    static final int CART_PAGE = 30;
    /** Stand-in merchant ids and signing key of the pay providers. */
    static final String ALIPAY_PARTNER = "2088000000000000";
    static final String WECHAT_APP_ID = "WECHAT_APP_ID";
    static final String WECHAT_PARTNER = "1900000000";
    static final String PAY_KEY = "stand-in-pay-key";

    private final State s;

    public OrderApi(State state) {
        this.s = state;
    }

    @Override
    public void register(Router r) {
        r.post(Router.SHOP, "/user/add_shop_carts", this, "addCart");
        r.post(Router.API, "/user/add_shop_carts", this, "addCart");
        r.post(Router.SHOP, "/user/r_settle", this, "buyNow");
        r.get(Router.SHOP_API, "/user/get_shop_carts", this, "cart");
        r.post(Router.SHOP_API, "/user/shop_carts/{}/delete", this, "deleteCart");
        r.post(Router.SHOP_API, "/user/shop_carts/{}/update", this, "updateCart");
        r.post(Router.SHOP_API, "/user/settle_shop_carts", this, "settleCart");
        r.get(Router.API, "/user/addresses/default", this, "defaultAddress");
        r.get(Router.API, "/user/alipayPay", this, "alipay");
        r.get(Router.API, "/user/weChatPay", this, "wechat");
        r.get(Router.API, "/user/myOrderList", this, "orders");
        r.post(Router.API, "/user/orders/{}", this, "deleteOrder");
        r.get(Router.API, "/user/addresses", this, "addresses");
        r.post(Router.API, "/user/addresses", this, "saveAddress");
        r.post(Router.API, "/user/addresses/{}", this, "deleteAddress");
        r.post(Router.API, "/user/addresses/default/{}", this, "setDefault");
    }

    @Override
    public Object handle(String name, Req req, String[] v) throws Exception {
        State.User u = s.userByToken(req.token());
        if (u == null) {
            return Json.unlogin(req);
        }
        if (name.equals("addCart")) {
            return addCart(req, u);
        } else if (name.equals("buyNow")) {
            State.Good g = State.byId(s.goods, req.p("good_id"));
            if (g == null || g.good_status != 1) {
                return Json.fail("商品已下架");
            }
            List<State.Line> lines = new ArrayList<State.Line>();
            lines.add(line(g, 1));
            return settled(s.createOrder(u, lines));
        } else if (name.equals("cart")) {
            return cart(req, u);
        } else if (name.equals("deleteCart")) {
            State.CartRow c = cartRow(v[0], u);
            if (c == null) {
                return Json.fail("购物车中没有该商品");
            }
            s.carts.remove(c);
            return Json.obj("key", 1, "message", "删除成功", "cart_number", s.cartNumber(u));
        } else if (name.equals("updateCart")) {
            State.CartRow c = cartRow(v[0], u);
            int n = req.i("number", 0);
            if (c == null) {
                return Json.fail("购物车中没有该商品");
            }
            if (n < 1) {
                return Json.fail("数量至少为1");
            }
            c.number = n;
            return Json.key(1034, "购物车已更新");
        } else if (name.equals("settleCart")) {
            return settleCart(req, u);
        } else if (name.equals("defaultAddress")) {
            for (State.Address a : s.addresses) {
                if (a.user_id == u.id && a.is_default) {
                    return Json.obj("key", 1, "data", address(a));
                }
            }
            return Json.obj("key", 1, "message", "没有默认地址");
        } else if (name.equals("alipay") || name.equals("wechat")) {
            return pay(name, req, u);
        } else if (name.equals("orders")) {
            return orders(req, u);
        } else if (name.equals("deleteOrder")) {
            State.Order o = State.byId(s.orders, v[0]);
            if (o == null || o.user_id != u.id) {
                return Json.fail("订单不存在");
            }
            s.orders.remove(o);
            return Json.obj("key", 1, "message", "订单已删除");
        } else if (name.equals("addresses")) {
            List<State.Address> all = new ArrayList<State.Address>();
            for (State.Address a : State.newestFirst(s.addresses)) {
                if (a.user_id == u.id) {
                    all.add(a);
                }
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (State.Address a : Json.page(all, req.page(), Views.PAGE)) {
                rows.add(address(a));
            }
            return Json.pageOf(rows, all.size(), Views.PAGE, s.now() / 1000);
        } else if (name.equals("saveAddress")) {
            return saveAddress(req, u);
        } else if (name.equals("deleteAddress")) {
            State.Address a = myAddress(v[0], u);
            if (a == null) {
                return Json.fail("地址不存在");
            }
            s.addresses.remove(a);
            if (a.is_default) {
                for (State.Address other : State.newestFirst(s.addresses)) {
                    if (other.user_id == u.id) {
                        other.is_default = true;
                        break;
                    }
                }
            }
            return Json.obj("key", 1, "message", "删除成功");
        } else if (name.equals("setDefault")) {
            State.Address a = myAddress(v[0], u);
            if (a == null) {
                return Json.fail("地址不存在");
            }
            makeDefault(a);
            return Json.obj("key", 1, "message", "设置成功");
        }
        return null;
    }

    private static State.Line line(State.Good g, int number) {
        State.Line l = new State.Line();
        l.good_id = g.id;
        l.number = number;
        l.money = number * YUAN_PER_JOIN;
        return l;
    }

    /** SettleResultVO of a new order. */
    private static Map<String, Object> settled(State.Order o) {
        return Json.obj("key", 1, "data", Json.obj("orderId", o.order_id, "price", String.valueOf(o.price),
                "status", String.valueOf(o.status)));
    }

    /** Adds a good (by `good_id`, or by the round `group_id`) to the cart: 1035 new row, 1034 one more. */
    private Object addCart(Req req, State.User u) {
        State.Good g;
        if (req.has("group_id") && !req.has("good_id")) {
            State.Round r = State.byId(s.rounds, req.p("group_id"));
            g = r == null ? null : State.byId(s.goods, r.good_id);
        } else {
            g = State.byId(s.goods, req.p("good_id"));
        }
        if (g == null || g.good_status != 1) {
            return Json.fail("商品已下架");
        }
        for (State.CartRow c : s.carts) {
            if (c.user_id == u.id && c.good_id == g.id) {
                c.number++;
                return Json.obj("key", 1034, "message", "购物车中已有该商品，数量已加一", "cart_number", s.cartNumber(u));
            }
        }
        State.CartRow c = new State.CartRow();
        c.id = State.nextId(s.carts);
        c.user_id = u.id;
        c.good_id = g.id;
        c.time = s.now();
        s.carts.add(c);
        return Json.obj("key", 1035, "message", "已经成功加入购物车", "cart_number", s.cartNumber(u));
    }

    private State.CartRow cartRow(String id, State.User u) {
        State.CartRow c = State.byId(s.carts, id);
        return c != null && c.user_id == u.id ? c : null;
    }

    private Object cart(Req req, State.User u) {
        long snap = s.snapshot(req);
        List<State.CartRow> all = new ArrayList<State.CartRow>();
        for (State.CartRow c : State.before(State.newestFirst(s.carts), snap)) {
            if (c.user_id == u.id) {
                all.add(c);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.CartRow c : Json.page(all, req.page(), CART_PAGE)) {
            State.Good g = State.byId(s.goods, c.good_id);
            rows.add(Json.obj("cart_id", String.valueOf(c.id), "good_id", String.valueOf(g.id),
                    "good_status", g.good_status, "thumbnail", State.url(g.thumbnail), "good_name", g.good_name,
                    "good_price", YUAN_PER_JOIN, "number", c.number, "isChecked", "0"));
        }
        return Json.pageOf(rows, all.size(), CART_PAGE, snap);
    }

    /** Turns the listed cart rows (goods on sale) into one unpaid order and takes them out of the cart. */
    private Object settleCart(Req req, State.User u) {
        List<State.Line> lines = new ArrayList<State.Line>();
        List<State.CartRow> used = new ArrayList<State.CartRow>();
        for (String id : req.p("cartIds").split(",")) {
            State.CartRow c = cartRow(id, u);
            State.Good g = c == null ? null : State.byId(s.goods, c.good_id);
            if (g != null && g.good_status == 1 && !used.contains(c)) {
                lines.add(line(g, c.number));
                used.add(c);
            }
        }
        if (lines.isEmpty()) {
            return Json.fail("没有可结算的商品");
        }
        s.carts.removeAll(used);
        return settled(s.createOrder(u, lines));
    }

    private static Map<String, Object> address(State.Address a) {
        return Json.obj("id", String.valueOf(a.id), "username", a.username, "telephone", a.telephone,
                "detail", a.detail, "is_default", a.is_default ? "1" : "0");
    }

    private State.Address myAddress(String id, State.User u) {
        State.Address a = State.byId(s.addresses, id);
        return a != null && a.user_id == u.id ? a : null;
    }

    private void makeDefault(State.Address a) {
        for (State.Address other : s.addresses) {
            if (other.user_id == a.user_id) {
                other.is_default = other == a;
            }
        }
    }

    /** Adds an address, or with `id` changes one; a user's first address is the default. */
    private Object saveAddress(Req req, State.User u) {
        String name = req.p("username").trim();
        String phone = req.p("mobile").trim();
        String detail = req.p("detail").trim();
        if (name.isEmpty()) {
            return Json.fail("请输入姓名");
        }
        if (!AccountApi.isPhone(phone)) {
            return Json.fail("请输入正确的手机号");
        }
        if (detail.isEmpty()) {
            return Json.fail("请输入收货地址");
        }
        State.Address a;
        if (req.has("id")) {
            a = myAddress(req.p("id"), u);
            if (a == null) {
                return Json.fail("地址不存在");
            }
        } else {
            a = new State.Address();
            a.id = State.nextId(s.addresses);
            a.user_id = u.id;
            a.time = s.now();
            boolean first = true;
            for (State.Address other : s.addresses) {
                first &= other.user_id != u.id;
            }
            a.is_default = first;
            s.addresses.add(a);
        }
        a.username = name;
        a.telephone = phone;
        a.detail = detail;
        return Json.obj("key", 1, "message", req.has("id") ? "修改成功" : "新增成功", "data", address(a));
    }

    /** Starts paying an unpaid order of the user to one of the user's addresses. */
    private Object pay(String provider, Req req, State.User u) throws Exception {
        State.Order o = s.orderByNumber(req.p("order_id").trim());
        if (o == null || o.user_id != u.id) {
            return Json.fail("订单不存在");
        }
        if (o.status != 1) {
            return Json.fail("订单已支付");
        }
        State.Address a = myAddress(req.p("address_id"), u);
        if (a == null) {
            return Json.fail("请选择送货地址");
        }
        o.address_id = a.id;
        o.pay_method = provider;
        String subject = "夺宝订单" + o.order_id;
        String fee = String.format(Locale.ROOT, "%d.00", o.price);
        if (provider.equals("alipay")) {
            String content = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_PARTNER + "\"&out_trade_no=\""
                    + o.order_id + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + fee
                    + "\"&notify_url=\"https://api.example:8989/alipay/notify\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            String sign = hex("SHA-256", content + PAY_KEY);
            return Json.obj("key", 1, "data", content + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
        }
        Map<String, String> p = new TreeMap<String, String>();
        p.put("appid", WECHAT_APP_ID);
        p.put("partnerid", WECHAT_PARTNER);
        p.put("prepayid", "wx" + o.order_id + o.price);
        p.put("noncestr", hex("MD5", o.order_id + s.now()).substring(0, 16));
        p.put("timestamp", String.valueOf(s.now() / 1000));
        p.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        signed.append("key=").append(PAY_KEY);
        Map<String, Object> data = Json.obj();
        data.putAll(p);
        data.put("sign", hex("MD5", signed.toString()).toUpperCase(Locale.ROOT));
        return Json.obj("key", 1, "data", data);
    }

    private static String hex(String algorithm, String text) throws Exception {
        byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format(Locale.ROOT, "%0" + (d.length * 2) + "x", new BigInteger(1, d));
    }

    /** My orders: type "1" unpaid, "2" paid, latest first. */
    private Object orders(Req req, State.User u) {
        int status = req.i("type", 0);
        long snap = s.snapshot(req);
        if (status != 1 && status != 2) {
            return Json.obj("key", 0, "message", "订单类型有误", "time", snap);
        }
        List<State.Order> all = new ArrayList<State.Order>();
        for (State.Order o : State.before(State.newestFirst(s.orders), snap)) {
            if (o.user_id == u.id && o.status == status) {
                all.add(o);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.Order o : Json.page(all, req.page(), Views.PAGE)) {
            List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
            for (State.Line l : o.lines) {
                State.Good g = State.byId(s.goods, l.good_id);
                details.add(Json.obj("good_id", String.valueOf(g.id), "thumbnail", State.url(g.thumbnail),
                        "enable", g.good_status == 1 ? 2 : 1, "good_name", g.good_name, "number", l.number,
                        "money", String.valueOf(l.money)));
            }
            rows.add(Json.obj("id", String.valueOf(o.id), "order_id", o.order_id, "price", String.valueOf(o.price),
                    "status", String.valueOf(o.status), "create_time", o.time, "orderDetails", details));
        }
        return Json.pageOf(rows, all.size(), Views.PAGE, snap);
    }
}
