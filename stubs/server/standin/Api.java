package standin;

/**
 * One area of the stand-in server: it adds its routes to the router and answers the requests
 * routed to it by route name.
 */
public interface Api {

    /** Adds this area's routes. */
    void register(Router router);

    /**
     * Answers one request.
     *
     * @param name the route name given at registration
     * @param req  the request
     * @param vars the values of the `{}` segments of the route's path, in order
     * @return a JSON answer (a Map or List, written with Gson) or a {@link Raw} body
     */
    Object handle(String name, Req req, String[] vars) throws Exception;
}
