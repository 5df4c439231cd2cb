/*
 * Tests the mall screen and the goods lists it opens, and holds helpers that other tests share:
 * opening the mall as a user would, polling for texts or row counts, finding the fragment's
 * overlays, cutting the network by repointing the proxy, and telling a loaded picture from a
 * placeholder. The mall is always reached through the home feed's first tile, and later activities
 * are built from the Intents the clicks record. Server state is changed under its lock before a
 * reload, so the screen must fetch it again.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.sztw.activity.GoodsClassificationActivity;
import com.telvivo.sztw.activity.GoodsDetailActivity;
import com.telvivo.sztw.activity.GoodsRecommendActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.activity.ShoppingCartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mall: recommended strip, modules, refresh, the goods lists behind them, the cart button and
 * the no-data / no-network views (J-SHOP-1 to J-SHOP-5, J-CORE-7).
 */
public class MallTest extends AppHarness {

    /** The mall as a user opens it: the home feed's first tile. */
    static MallActivity startMall(boolean network) throws Exception {
        // Starts from a fresh MainActivity, because the mall's Intent comes from the tile click.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home tiles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.layout_dis_1) != null;
            }
        });
        main.findViewById(R.id.layout_dis_1).performClick();
        // Cutting the network before the mall is built makes its very first load fail.
        if (!network) {
            cutNetwork();
        }
        return Robolectric.buildActivity(MallActivity.class, nextStarted()).setup().get();
    }

    static MallActivity openMall() throws Exception {
        MallActivity mall = startMall(true);
        // The first module and the first strip name both showing means both of the mall's answers
        // have been bound.
        waitForText(mall, R.id.tv_all_goods_category, 0, "相机");
        waitForText(mall, R.id.tv_announcement_state, 0, "碳纤维三脚架");
        return mall;
    }

    /** Waits until the index-th shown TextView with this id on the screen shows this text. */
    static void waitForText(final Activity activity, final int id, final int index, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> found = texts(screen(activity), id);
                // False until at least index + 1 matches are shown, so an index past the end keeps
                // waiting instead of throwing.
                return found.size() > index && found.get(index).equals(text);
            }
        });
    }

    static void waitForRows(String what, final RecyclerView list, final int n) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs the exact count, so a list that overshoots is not accepted.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == n;
            }
        });
    }

    /** The overlay of the screen's fragment with this id (no_data_layout, no_net_layout). */
    static View overlay(Activity activity, int id) {
        // Searched inside the fragment container, where the shown fragment keeps its overlay.
        return activity.findViewById(R.id.fragmentContainer).findViewById(id);
    }

    /** Points the app at a port nobody listens on: every request fails as without network. */
    static void cutNetwork() throws Exception {
        // Binding port 0 yields a free port; once it is closed, nothing listens there and every
        // connection through the proxy is refused.
        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("https.proxyPort", String.valueOf(free.getLocalPort()));
    }

    void restoreNetwork() {
        // Points the proxy back at the server's own port.
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** Whether a net image shows a loaded picture rather than a placeholder resource. */
    static boolean loaded(View image) {
        // Placeholders come from resources; a drawable with no resource id (-1) was built from
        // downloaded data.
        return ((ImageView) image).getDrawable() != null
                && shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == -1;
    }

    @Test
    public void theMallShowsTheRecommendedStripAndTheModulesWithTheirImages() throws Exception {
        State state = server.getState();
        synchronized (state) {
            // The server has no picture at this path, so this module's icon stays a placeholder.
            state.modules.get(3).icon_img = "/gone/module-icon-4.png";
        }
        MallActivity mall = openMall();
        View screen = screen(mall);
        assertEquals(Arrays.asList("碳纤维三脚架", "85mm F1.4 人像镜头", "50mm F1.8 定焦镜头"),
                texts(screen, R.id.tv_announcement_state));
        assertEquals(Arrays.asList("相机", "镜头", "配件", "数码"), texts(screen, R.id.tv_all_goods_category));
        assertEquals("单反 微单 胶片", texts(screen, R.id.tv_all_goods_subject).get(0));
        // The strip holds the first five of the six recommended goods.
        RecyclerView strip = (RecyclerView) mall.findViewById(R.id.rv_announcement_goods);
        // Position 4 is the fifth and last strip item; the sixth recommended good is not in the
        // strip.
        strip.scrollToPosition(4);
        settle();
        List<String> names = texts(screen, R.id.tv_announcement_state);
        assertEquals("全画幅微单机身", names.get(names.size() - 1));
        strip.scrollToPosition(0);

        final GridView modules = (GridView) mall.findViewById(R.id.gv_goods);
        waitFor("the pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for module 3's goods picture and module 0's icon, which can both load.
                return loaded(modules.getChildAt(3).findViewById(R.id.iv_all_goods))
                        && loaded(modules.getChildAt(0).findViewById(R.id.iv_all_goods_category));
            }
        });
        settle();
        // Module 3's icon, whose path was broken above, never loads.
        assertFalse(loaded(modules.getChildAt(3).findViewById(R.id.iv_all_goods_category)));

        strip.getChildAt(1).performClick();
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The strip's second item is good 6, passed as a string extra.
        assertEquals("6", detail.getStringExtra("good_id"));
    }

    @Test
    public void pullToRefreshShowsTheServersNewContent() throws Exception {
        MallActivity mall = openMall();
        State state = server.getState();
        synchronized (state) {
            // Un-recommending good 7 drops it from the strip, so good 6 should lead it after the
            // refresh.
            State.byId(state.goods, 7).recommend = false;
            state.modules.get(0).title = "胶片相机";
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mall.findViewById(R.id.swipe);
        pullDown(swipe);
        waitForText(mall, R.id.tv_announcement_state, 0, "85mm F1.4 人像镜头");
        waitForText(mall, R.id.tv_all_goods_category, 0, "胶片相机");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theHeaderOpensAllGoodsPagedAndAModuleTheGoodsOfItsType() throws Exception {
        MallActivity mall = openMall();
        mall.findViewById(R.id.layout_announcement_latest).performClick();
        Intent intent = nextStarted();
        assertEquals(GoodsRecommendActivity.class.getName(), intent.getComponent().getClassName());
        // The header asks for all goods by passing an empty type.
        assertEquals("", intent.getStringExtra("good_type"));
        GoodsRecommendActivity all = Robolectric.buildActivity(GoodsRecommendActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) all.findViewById(R.id.recyclerView);
        waitForRows("the first page", grid, 10);
        settle();
        assertEquals(Arrays.asList("热靴水平仪", "相机肩带"), texts(screen(all), R.id.tv_goods_subject).subList(0, 2));
        assertEquals("￥12", texts(screen(all), R.id.tv_goods_person_time).get(0));
        // Scrolling to the last of the ten rows loads the second page.
        grid.scrollToPosition(9);
        // 16 of the 17 goods are on sale.
        waitForRows("the second page", grid, 16);

        GridView modules = (GridView) mall.findViewById(R.id.gv_goods);
        // The second module's screen lists only the goods of its type, three of them.
        modules.performItemClick(modules.getChildAt(1), 1, 1);
        intent = nextStarted();
        assertEquals(GoodsClassificationActivity.class.getName(), intent.getComponent().getClassName());
        GoodsClassificationActivity lenses = Robolectric.buildActivity(GoodsClassificationActivity.class, intent).setup().get();
        waitForRows("the lenses", (RecyclerView) lenses.findViewById(R.id.recyclerView), 3);
        settle();
        assertEquals(Arrays.asList("85mm F1.4 人像镜头", "24-70mm F2.8 变焦镜头", "50mm F1.8 定焦镜头"),
                texts(screen(lenses), R.id.tv_goods_subject));
    }

    @Test
    public void theCartButtonAsksToLogInThenOpensTheCart() throws Exception {
        MallActivity mall = openMall();
        mall.findViewById(R.id.cart_btn).performClick();
        settle();
        assertTrue(showsText(screen(mall), "未登录，请先登录"));
        // Logged out, the button only prompts and starts nothing.
        assertNull(nextStarted());

        logIn("13800138000");
        // Reopened after logging in, so the mall reads the new user's cart count of 3.
        mall = openMall();
        assertEquals("3", ((TextView) mall.findViewById(R.id.good_num)).getText().toString());
        mall.findViewById(R.id.cart_btn).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyAnswersShowNoDataAndATapReloads() throws Exception {
        State state = server.getState();
        List<State.Module> modules;
        synchronized (state) {
            // The modules are copied before clearing so they can be put back for the retry.
            modules = new ArrayList<State.Module>(state.modules);
            state.modules.clear();
            // With no modules and no recommended good, both answers are empty, which shows the
            // no-data view.
            for (State.Good g : state.goods) {
                g.recommend = false;
            }
        }
        MallActivity mall = startMall(true);
        View noData = overlay(mall, R.id.no_data_layout);
        waitShown(noData);

        synchronized (state) {
            // Only the modules come back and the strip stays empty, so the reload is judged by the
            // fourth module, index 3.
            state.modules.addAll(modules);
        }
        noData.performClick();
        waitForText(mall, R.id.tv_all_goods_category, 3, "数码");
        settle();
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void aTransportErrorShowsNoNetworkAndRetryReloads() throws Exception {
        MallActivity mall = startMall(false);
        View noNet = overlay(mall, R.id.no_net_layout);
        waitShown(noNet);
        // A failed connection shows this toast along with the overlay.
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());

        restoreNetwork();
        noNet.findViewById(R.id.btn).performClick();
        waitForText(mall, R.id.tv_all_goods_category, 3, "数码");
        assertEquals(View.GONE, noNet.getVisibility());
        // The retry must not end in the log-in prompt.
        assertFalse(showsText(screen(mall), "未登录，请先登录"));
    }
}
