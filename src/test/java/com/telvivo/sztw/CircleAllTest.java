/*
 * Tests the all-circles screen opened from the home menu, with one ViewPager tab per circle type.
 * The helpers build an activity only after checking that the started intent targets it, find a
 * tab's list through its pager fragment, wait for row counts or texts, and confirm the join/exit
 * dialog. CardPostTest and other circle tests reuse them. The tests add or change circles in the
 * server State, log in, then check the lists, toasts, dialogs and stored membership, and the last
 * test creates a circle and finds it among the user's own.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvivo.sztw.activity.CircleAllActivity;
import com.telvivo.sztw.activity.CircleCreatedMyActivity;
import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.activity.CreateCircleActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.SelectImgActivity;
import com.telvivo.sztw.util.OtherUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * All circles from the home menu: a tab per type, each type's circles paged (J-FORUM-16), joining
 * and leaving through the dialog (J-FORUM-15, J-CORE-14), creating one (J-FORUM-22), the refusals.
 * Helpers for the circle tests.
 */
public class CircleAllTest extends AppHarness {

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks that the intent targets the expected screen before building it from that intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, nextStarted());
    }

    static void waitRows(final RecyclerView list, final int rows) throws Exception {
        waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts adapter items, not laid-out children, so rows off screen count too.
                return list.getAdapter().getItemCount() == rows;
            }
        });
    }

    static CircleAllActivity openAll() throws Exception {
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clickMenuItem(R.id.action_circle_all);
        CircleAllActivity all = open(CircleAllActivity.class);
        // The tab titles come from the server, so the travel tab's title showing means the types
        // have loaded.
        waitShown(screen(all), "旅行");
        return all;
    }

    /** The list on the tab at this position, once it holds this many rows. */
    static RecyclerView page(FragmentActivity screen, int position, int rows) throws Exception {
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        // The first fragment of the activity holds the pager.
        Fragment tabs = screen.getSupportFragmentManager().getFragments().get(0);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // tab's fragment is found by that tag.
        RecyclerView list = (RecyclerView) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView().findViewById(R.id.recyclerView);
        waitRows(list, rows);
        return list;
    }

    /** Waits until the shown views with this id under root hold exactly these texts. */
    static void waitTexts(final View root, final int id, final String... expected) throws Exception {
        waitFor(Arrays.toString(expected), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole list must match, in order and in count.
                return texts(root, id).equals(Arrays.asList(expected));
            }
        });
    }

    /** Taps join / exit on a row and confirms; the dialog. */
    private static Dialog join(RecyclerView list, int position, String question) throws Exception {
        row(list, position).findViewById(R.id.btn_circle_join).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.tv_title));
        // button1 is the dialog's positive button, which confirms.
        dialog.findViewById(android.R.id.button1).performClick();
        return dialog;
    }

    @Test
    public void aTabPerTypeWithItsCirclesPagedAndARowOpensTheCircle() throws Exception {
        State state = server.getState();
        synchronized (state) {
            for (int i = 1; i <= 10; i++) {
                State.Circle c = new State.Circle();
                // Ids 101 to 110 of type 4; each later one is a second newer, so circle 10 is the
                // newest.
                c.id = 100 + i;
                c.type_id = 4;
                c.name = "旅途" + i;
                c.time = System.currentTimeMillis() - 60000 + i * 1000;
                state.circles.add(c);
            }
        }
        logIn("13600136000");
        CircleAllActivity all = openAll();
        TabLayout tabs = (TabLayout) all.findViewById(R.id.tabLayout);
        assertEquals("风光 人像 器材 旅行", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
                + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        RecyclerView landscape = page(all, 0, 2);
        assertEquals(Arrays.asList("星空银河", "风光摄影圈"), texts(landscape, R.id.tv_circle_name));
        assertEquals(Arrays.asList("成员 2", "成员 4"), texts(landscape, R.id.tv_circle_number));
        assertEquals(Arrays.asList("夜空、银河与星轨", "分享山川湖海的风光作品"), texts(landscape, R.id.tv_circle_subject));
        assertEquals(Arrays.asList("加入", "加入"), texts(landscape, R.id.btn_circle_join));

        RecyclerView travel = page(all, 3, 10);
        // Newest first: the tab opens on circle 10 with one page of 10 rows.
        assertEquals("旅途10", text(row(travel, 0), R.id.tv_circle_name));
        // Bringing row 9, the last, into view loads the next page, which adds the eleventh circle,
        // the older one of type 4 that was already there.
        row(travel, 9);
        waitRows(travel, 11);
        assertEquals("旅行日记", text(row(travel, 10), R.id.tv_circle_name));
        row(travel, 10).performClick();
        // That row is circle 4, and its id reaches the detail as the circleId extra.
        assertEquals(4, open(CircleDetailActivity.class).getIntent().getIntExtra("circleId", -1));
    }

    @Test
    public void loggedOutTheTabsStayEmptyAndFillOnReturnFromTheLogIn() throws Exception {
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clickMenuItem(R.id.action_circle_all);
        ActivityController<CircleAllActivity> all = Robolectric.buildActivity(CircleAllActivity.class, nextStarted()).setup();
        waitShown(screen(all.get()), "旅行");
        settle();
        // Logged out, the first tab stays empty even after settle.
        assertEquals(0, page(all.get(), 0, 0).getChildCount());
        all.pause();
        logIn("13800138000");
        // Pausing and resuming around the log-in makes the tabs load on return.
        all.resume();
        page(all.get(), 0, 2);
        assertEquals("人像约拍", text(row(page(all.get(), 1, 1), 0), R.id.tv_circle_name));
    }

    @Test
    public void joiningAndLeavingGoThroughTheDialogAndReloadTheListsAlsoOnARecreatedTab() throws Exception {
        logIn("13800138000");
        CircleAllActivity all = openAll();
        page(all, 3, 1);
        // Tab 0 loses its view and gets a new one.
        RecyclerView landscape = page(all, 0, 2);
        // The user starts outside the first circle and inside the second.
        assertEquals(Arrays.asList("加入", "退出"), texts(landscape, R.id.btn_circle_join));

        join(landscape, 0, "确定加入该圈子");
        // Joining the first circle raises its member count from 2 to 3 and adds user 1 to circle
        // 5.
        waitTexts(landscape, R.id.tv_circle_number, "成员 3", "成员 4");
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(State.byId(server.getState().circles, 5).members.contains(1));
        join(landscape, 1, "确定退出该圈子");
        // Leaving the second circle lowers its count from 4 to 3, and the two buttons swap.
        waitTexts(landscape, R.id.tv_circle_number, "成员 3", "成员 3");
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("退出", "加入"), texts(landscape, R.id.btn_circle_join));
    }

    @Test
    public void theOwnerCannotLeaveAndAnExpiredSessionAsksToLogIn() throws Exception {
        logIn("13800138000");
        RecyclerView gear = page(openAll(), 2, 2);
        // Row 1 on the gear tab is circle 3, which the user owns; the server refuses the exit, so
        // the button and membership stay.
        Dialog dialog = join(gear, 1, "确定退出该圈子");
        waitShown(null, "操作失败,请重试");
        assertEquals("退出", text(row(gear, 1), R.id.btn_circle_join));
        assertTrue(State.byId(server.getState().circles, 3).members.contains(1));

        server.getState().dropToken(OtherUtil.getToken(gear.getContext()));
        CircleAllActivity all = openAll();
        gear = page(all, 2, 2);
        // With the session dropped, the circle shows as not joined.
        assertEquals("加入", text(row(gear, 1), R.id.btn_circle_join));
        row(gear, 1).findViewById(R.id.btn_circle_join).performClick();
        waitShown(screen(all), "未登录，请先登录");
        // Asking to log in opens no new dialog: the latest one is still the earlier exit dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Taps the logo view, picks a photo from the album and hands back the cropped picture. */
    static void pickLogo(Activity screen, int logo) {
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_photo).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SelectImgActivity.class.getName(), pick.getComponent().getClassName());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgPaths",
                new ArrayList<String>(Arrays.asList(screen.getCacheDir() + "/a.jpg"))));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request must use the camera crop action with an output width of 100.
        assertEquals("com.android.camera.action.CROP 100", crop.getAction() + " " + crop.getIntExtra("outputX", 0));
        // The crop answers with a 100x100 bitmap in the data extra.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    private static void create(CreateCircleActivity create, String name, String intro) {
        ((EditText) create.findViewById(R.id.et_circle_name)).setText(name);
        ((EditText) create.findViewById(R.id.et_circle_intro)).setText(intro);
        create.findViewById(R.id.btn_create).performClick();
    }

    @Test
    public void aCreatedCircleWithLogoNameIntroAndTypeListsUnderMyCreatedCircles() throws Exception {
        logIn("13800138000");
        shadowOf(openAll()).clickMenuItem(R.id.action_create_circle);
        Intent intent = nextStarted();
        // The create screen gets the four type names from the all-circles screen.
        assertEquals("[风光, 人像, 器材, 旅行]", Arrays.toString(intent.getStringArrayExtra("types")));
        CreateCircleActivity create = open(CreateCircleActivity.class, intent);
        create(create, "城市夜景", "霓虹与街道");
        // Without a logo, creating is refused before the name or intro is checked.
        assertEquals("请选择圈子logo", ShadowToast.getTextOfLatestToast());
        pickLogo(create, R.id.iv_circle_logo);
        create(create, " ", "霓虹与街道");
        assertEquals("圈子名称不能为空", ShadowToast.getTextOfLatestToast());
        create(create, "城市夜景", "");
        assertEquals("圈子简介不能为空", ShadowToast.getTextOfLatestToast());
        ((Spinner) create.findViewById(R.id.sp_circle_type)).setSelection(3);
        // The type ids come with the screen's own request.
        settle();
        // An existing circle's name is refused by the server.
        create(create, "旅行日记", "霓虹与街道");
        waitShown(null, "创建失败，请重试");
        create(create, "城市夜景", "霓虹与街道");
        waitShown(null, "创建成功");
        assertTrue(create.isFinishing());
        List<State.Circle> circles = server.getState().circles;
        State.Circle circle = circles.get(circles.size() - 1);
        assertEquals("城市夜景 霓虹与街道 4 1", circle.name + " " + circle.intro_content + " " + circle.type_id + " " + circle.owner);
        // The uploaded logo is stored under a path that starts with the new circle's id.
        assertTrue(circle.intro_img.startsWith("/uploads/circle-" + circle.id + "-"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal_center).performClick();
        // Runs the main looper so the personal-center tab is shown before its button is tapped.
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.my_group).performClick();
        CircleCreatedMyActivity mine = open(CircleCreatedMyActivity.class);
        waitShown(screen(mine), "旅行");
        // The travel tab of the user's created circles holds just the new circle.
        assertEquals("城市夜景", text(row(page(mine, 3, 1), 0), R.id.tv_circle_name));
    }
}
