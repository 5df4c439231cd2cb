package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The route table: method + made-up host + path pattern -> area and route name. A pattern
 * segment `{}` matches any one segment and hands its value to the area. A request whose method
 * matches no route falls back to a route of another method for the same host and path (the app
 * sends each URL with one method only).
 */
public class Router {

    public static final String APP = "app.example";
    public static final String API = "api.example";
    public static final String SHOP = "shop.example";
    public static final String FORUM = "forum.example";
    public static final String API_FORUM = "api.forum.example";
    public static final String SZTW = "sztw.example";
    public static final String APP_SERVER = "app-server.example";
    public static final String SERVER = "server.example";
    public static final String SHOP_API = "shop-api.example";
    /** Every made-up host the app calls. */
    public static final String[] ALL_HOSTS = {APP, API, SHOP, FORUM, API_FORUM, SZTW, APP_SERVER, SERVER, SHOP_API};

    /** A matched route: its area, name and path values. */
    public static class Match {
        public final Api api;
        public final String name;
        public final String[] vars;

        Match(Api api, String name, String[] vars) {
            this.api = api;
            this.name = name;
            this.vars = vars;
        }
    }

    private static class Route {
        final String method;
        final Set<String> hosts;
        final String[] segments;
        final Api api;
        final String name;

        Route(String method, Set<String> hosts, String[] segments, Api api, String name) {
            this.method = method;
            this.hosts = hosts;
            this.segments = segments;
            this.api = api;
            this.name = name;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    public void get(String host, String pattern, Api api, String name) {
        add("GET", new String[]{host}, pattern, api, name);
    }

    public void post(String host, String pattern, Api api, String name) {
        add("POST", new String[]{host}, pattern, api, name);
    }

    public void add(String method, String[] hosts, String pattern, Api api, String name) {
        routes.add(new Route(method, new HashSet<String>(Arrays.asList(hosts)), split(pattern), api, name));
    }

    /** The route for a request; null when no route has its host and path. */
    public Match match(Req req) {
        String[] parts = split(req.path);
        Match other = null;
        for (Route r : routes) {
            if (!r.hosts.contains(req.host)) {
                continue;
            }
            String[] vars = vars(r.segments, parts);
            if (vars == null) {
                continue;
            }
            if (r.method.equals(req.method)) {
                return new Match(r.api, r.name, vars);
            }
            if (other == null) {
                other = new Match(r.api, r.name, vars);
            }
        }
        return other;
    }

    private static String[] vars(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) {
            return null;
        }
        List<String> vars = new ArrayList<String>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("{}")) {
                vars.add(parts[i]);
            } else if (!pattern[i].equals(parts[i])) {
                return null;
            }
        }
        return vars.toArray(new String[0]);
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }
}
