/*
 * Tests the search results list by going through the real search page. results builds the page for
 * a type, fires the keyboard search and sets up the results screen from the intent the page
 * started. Test data is added to the server state under its lock, waitForRows waits for rows, and
 * scrollToEnd asks the list for its next page. Outage installs a ProxySelector that routes
 * matching URLs to a local gateway answering 503, so one page fails while others reach the server.
 * end restores the former selector and must be called, as the finally block does, or later
 * requests keep failing. The package-level helpers are also used by ShoppingCartTest.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvivo.sztw.activity.CardDetailActivity;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.SearchResultActivity;
import com.telvivo.sztw.activity.SearchableActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;
import com.telvivo.sztw.adapter.base.BaseAdapter;
import com.telvivo.sztw.model.GoodVO;
import com.telvivo.sztw.model.PostVO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Search results: posts by title (J-FORUM-3) and goods by name (J-SHOP-6), paged, rows opening
 * their detail, the cart button; no match, a failed page, the cart without a session.
 */
public class SearchResultTest extends AppHarness {

    /** While open, requests whose URL holds `part` meet a gateway answering 503; others pass. */
    static class Outage extends ProxySelector {
        /**
         * Captures the default selector in force when the outage is created; select delegates to
         * it for other URLs, and end reinstates it.
         */
        private final ProxySelector standIn = ProxySelector.getDefault();
        /**
         * Port 0 lets the system choose a free port, and getAddress later gives the bound one; a
         * backlog of 0 means the system default.
         */
        private final HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        private final String part;

        Outage(String part) throws IOException {
            this.part = part;
            gateway.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    // A response length of -1 means no body; closing the exchange ends the reply.
                    ex.sendResponseHeaders(503, -1);
                    ex.close();
                }
            });
            gateway.start();
            // Installing itself in the constructor makes the outage active from construction until
            // end.
            ProxySelector.setDefault(this);
        }

        @Override
        public List<Proxy> select(URI uri) {
            // Matching is a substring test on the whole URI string, query included, which is how a
            // page number such as pageNum=3 picks out one page.
            return uri.toString().contains(part)
                    ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, gateway.getAddress())) : standIn.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        }

        /**
         * Restores the selector first, then stops the gateway with no grace delay.
         */
        void end() {
            ProxySelector.setDefault(standIn);
            gateway.stop(0);
        }
    }

    /** Waits until the shown views with this id under root hold these texts (in order). */
    static void waitTexts(final View root, final int id, final List<String> expected) throws Exception {
        waitFor(expected.toString(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root, id).equals(expected);
            }
        });
    }

    static void waitForRows(final RecyclerView list, final int n) throws Exception {
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the adapter count and at least one laid-out child, so row lookups
                // right after find views.
                return list.getAdapter().getItemCount() == n && list.getChildCount() > 0;
            }
        });
    }

    static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last item makes the list request its next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** Searches from the search page of a type and opens the results it starts. */
    private static RecyclerView results(String type, String keyword) {
        SearchableActivity page = Robolectric.buildActivity(SearchableActivity.class,
                new Intent().putExtra("SEARCH_TYPE", type)).setup().get();
        // The keyword goes in through the edit text and the search action, as a keyboard search
        // would.
        page.searchEdit.setText(keyword);
        page.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results screen is built from the intent the search page started, so it receives the
        // page's type and keyword.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, nextStarted()).setup().get();
        return (RecyclerView) results.findViewById(R.id.recyclerView);
    }

    private static Object item(RecyclerView list, int position) {
        // Casts to the app's BaseAdapter to read the bound data object rather than a row view.
        return ((BaseAdapter) list.getAdapter()).getData(position);
    }

    @Test
    public void postResultsMatchTheChineseTitlePageAndARetryAfterAFailedPageStartsOver() throws Exception {
        State state = server.getState();
        synchronized (state) {
            // Twenty-two posts with ids 101 to 122. Post i is (30 - i) minutes old, so post 22 is
            // the newest at 8 minutes. In pages of ten, that gives rows 1 to 10, 11 to 20 and a
            // third page of two.
            for (int i = 1; i <= 22; i++) {
                State.Post post = new State.Post();
                post.id = 100 + i;
                post.title = "人像练习" + i;
                post.content = "第" + i + "次";
                post.time = System.currentTimeMillis() - (30 - i) * 60000L;
                state.posts.add(post);
            }
        }
        RecyclerView list = results("SEARCH_POST", "人像");
        waitForRows(list, 10);
        assertEquals("人像练习22", texts(list, R.id.tv_card_title).get(0));
        scrollToEnd(list);
        waitForRows(list, 20);

        // Only the third page's request meets the 503.
        Outage outage = new Outage("pageNum=3");
        try {
            scrollToEnd(list);
            View root = list.getRootView();
            // The failed page shows the no-network overlay, whose button retries.
            waitShown(root.findViewById(R.id.no_net_layout));
            root.findViewById(R.id.btn).performClick();
            // The retry reloads from the first page, so the list is back to ten rows headed by the
            // newest post.
            waitForRows(list, 10);
            assertEquals("人像练习22", ((PostVO) item(list, 0)).getTitle());
            // The failed page ended its load: scrolling down loads the next page again.
            scrollToEnd(list);
            waitForRows(list, 20);
        } finally {
            outage.end();
        }
        // Row 0 is post 122 (i = 22), hence the post_id checked below.
        row(list, 0).performClick();
        Intent card = nextStarted();
        assertEquals(CardDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(122, card.getIntExtra("post_id", -1));
    }

    @Test
    public void goodsResultsPageOpenTheGoodAndTheCartButtonAddsToTheCart() throws Exception {
        // A session is needed for the cart button to add a row.
        logIn("13800138000");
        State state = server.getState();
        synchronized (state) {
            // Twelve goods with ids 101 to 112. Good i is (20 - i) minutes old, so 镜头盖12 heads the
            // first page.
            for (int i = 1; i <= 12; i++) {
                State.Good good = new State.Good();
                good.id = 100 + i;
                good.good_name = "镜头盖" + i;
                good.good_price = 10;
                good.time = System.currentTimeMillis() - (20 - i) * 60000L;
                state.goods.add(good);
            }
        }
        RecyclerView list = results("SEARCH_GOOD", "镜头");
        waitForRows(list, 10);
        assertEquals("镜头盖12", texts(list, R.id.tv_goods_subject).get(0));
        // A failed page keeps the list shown and is asked for again on the next scroll.
        Outage outage = new Outage("pageNum=2");
        scrollToEnd(list);
        // Unlike the posts list, the goods list reports the failure with a toast and keeps the
        // no-network overlay hidden.
        waitForToast("网络连接失败，请检查网络");
        outage.end();
        assertFalse(list.getRootView().findViewById(R.id.no_net_layout).isShown());
        row(list, 0);
        scrollToEnd(list);
        // Sixteen rows: the twelve added goods plus four further matches already in the server
        // state, with the 50mm lens last.
        waitForRows(list, 16);
        assertEquals("50mm F1.8 定焦镜头", ((GoodVO) item(list, 15)).getGood_name());
        View badge = list.getRootView().findViewById(R.id.good_num);
        // The badge starts at the logged-in user's cart count of 3.
        assertTrue(showsText(badge, "3"));

        // 镜头清洁套装 (good 13) is not in 小明's cart yet.
        View cleaner = row(list, 12);
        assertTrue(showsText(cleaner, "镜头清洁套装"));
        cleaner.findViewById(R.id.ib_goods_purchase).performClick();
        waitForToast("已经成功加入购物车");
        assertTrue(showsText(badge, "4"));
        // The newest cart row in the state is for good 13.
        assertEquals(13, state.carts.get(state.carts.size() - 1).good_id);

        cleaner.performClick();
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The goods detail intent carries the id as a string, whereas the post intent above
        // carries an int.
        assertEquals("13", detail.getStringExtra("good_id"));
        list.getRootView().findViewById(R.id.cart_btn).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noMatchShowsNoDataAndTheCartButtonWithoutASessionAsksToLogIn() throws Exception {
        // Both search types show the no-data layout for an unmatched keyword.
        waitShown(results("SEARCH_POST", "没有这个帖子").getRootView().findViewById(R.id.no_data_layout));
        waitShown(results("SEARCH_GOOD", "没有这个商品").getRootView().findViewById(R.id.no_data_layout));

        RecyclerView list = results("SEARCH_GOOD", "三脚架");
        waitForRows(list, 1);
        // The cart size before the tap, to show that nothing is added.
        int carts = server.getState().carts.size();
        row(list, 0).findViewById(R.id.ib_goods_purchase).performClick();
        settle();
        // Without a session, the tap shows the log-in prompt text in the view tree instead of
        // adding to the cart.
        assertTrue(showsText(list.getRootView(), "未登录，请先登录"));
        assertEquals(carts, server.getState().carts.size());
    }
}
