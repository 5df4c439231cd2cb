/*
 * Covers the circles a user created, reached from the personal center's tab, and the manage screen
 * of one of them. The tests cover saving its logo and intro, which finishes the screen only on
 * success, and its notice list. There, notices are deleted by swipe plus confirm dialog, and added
 * or edited in a form started for result. Helpers chain: created finds the circle, manage opens
 * its manage screen and notices opens its notice list. saveNotice and form drive the for-result
 * round trip by hand, because Robolectric does not deliver activity results on its own.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telvivo.sztw.activity.CircleCreatedMyActivity;
import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.activity.CircleManageActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.NoticeListActivity;
import com.telvivo.sztw.activity.NoticeOperationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static android.os.Looper.getMainLooper;
import static com.telvivo.sztw.CircleAllTest.open;
import static com.telvivo.sztw.CircleAllTest.waitTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My created circles from the personal center (J-FORUM-18), managing one: logo and intro
 * (J-FORUM-19), its notices listed and deleted (J-FORUM-20), added and edited (J-FORUM-21).
 */
public class CircleManageTest extends AppHarness {

    /** 小明's created circles of the type 器材 (tab 2), from the personal center. */
    private static RecyclerView created() throws Exception {
        logIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal_center).performClick();
        // Runs the looper's pending work so that the personal-center content behind the tab exists
        // before my_group is looked up and tapped.
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.my_group).performClick();
        CircleCreatedMyActivity mine = open(CircleCreatedMyActivity.class);
        waitShown(screen(mine), "器材");
        // The list is the third type tab, index 2, once it holds the user's one created circle of
        // that type.
        return CircleAllTest.page(mine, 2, 1);
    }

    private static CircleManageActivity manage(RecyclerView created) throws Exception {
        // Only the row's manage button opens the manage screen; tapping the row itself opens the
        // circle's detail, as the first test shows.
        row(created, 0).findViewById(R.id.btn_circle_manage).performClick();
        return open(CircleManageActivity.class);
    }

    private static void save(CircleManageActivity manage, String intro) {
        ((EditText) manage.findViewById(R.id.et_subject)).setText(intro);
        // Saving goes through the options menu entry, so the intro text must be set before the
        // click, which reads it.
        shadowOf(manage).clickMenuItem(R.id.action_save);
    }

    @Test
    public void myCreatedCirclesPerTypeWithTheManageButton() throws Exception {
        RecyclerView gear = created();
        View row = row(gear, 0);
        // The row shows 成员 3 for circle 3, whose manage screen and detail the rest of the test
        // opens.
        assertEquals("成员 3 聊聊相机、镜头和各种配件", text(row, R.id.tv_circle_number) + " " + text(row, R.id.tv_circle_subject));
        CircleManageActivity manage = manage(gear);
        assertEquals("管理", ShadowToast.getTextOfLatestToast());
        assertEquals("器材交流", text(screen(manage), R.id.tv_name));
        row.performClick();
        assertEquals(3, open(CircleDetailActivity.class).getIntent().getIntExtra("circleId", -1));
    }

    @Test
    public void unchangedItClosesChangedTheLogoAndIntroAreSavedOnceAndALaterFailureIsNoSuccess() throws Exception {
        RecyclerView gear = created();
        CircleManageActivity manage = manage(gear);
        // The intro is the one already stored and no logo is picked, so save finishes the screen
        // without waiting for the server.
        save(manage, "聊聊相机、镜头和各种配件");
        assertTrue(manage.isFinishing());

        manage = manage(gear);
        CircleAllTest.pickLogo(manage, R.id.iv_head_portrait);
        save(manage, "器材选购与保养");
        waitShown(null, "保存成功");
        assertTrue(manage.isFinishing());
        State state = server.getState();
        State.Circle circle = State.byId(state.circles, 3);
        // The one picked logo is uploaded as circle-3-1.jpg and stored with the new intro. The
        // absence of circle-3-2.jpg shows the save uploaded only once.
        assertEquals("器材选购与保养 /uploads/circle-3-1.jpg", circle.intro_content + " " + circle.intro_img);
        assertNull(state.upload("circle-3-2.jpg"));

        // The server refuses a blank intro: no success is left over from the screen before.
        manage = manage(gear);
        // The toast count is noted before the blank save, so any toast that save shows, including
        // a leftover 保存成功, would change it.
        int toasts = ShadowToast.shownToastCount();
        save(manage, " ");
        // settle lets the refused request finish before checking that the screen stayed open.
        settle();
        assertFalse(manage.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Refused or failed, the save lets go of its progress dialog.
        assertNull(manage.getSupportFragmentManager().findFragmentByTag("loading"));
        // CardDetailTest.cutOff makes the next save fail, and the test waits for the failure
        // toast.
        CardDetailTest.cutOff();
        save(manage, "器材");
        waitForToast("信息保存失败，请重试");
        settle();
        assertNull(manage.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    /** The notices screen of the managed circle, once it lists these titles. */
    private static NoticeListActivity notices(String... titles) throws Exception {
        manage(created()).findViewById(R.id.layout_notice_manage).performClick();
        NoticeListActivity notices = open(NoticeListActivity.class);
        // The notice list is started for circle 3, the circle being managed.
        assertEquals(3, notices.getIntent().getIntExtra("circleId", -1));
        waitTexts(notices.findViewById(R.id.listview), R.id.title, titles);
        return notices;
    }

    /** Swipes a row to the left, taps the delete button it uncovers and confirms. */
    private static void delete(ListView list, int position) {
        // Row positions are child indexes of the visible ListView, so they must be on screen.
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        // y is the row's vertical middle in the list's own coordinates, which is what the list's
        // touch events expect.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        // Ten moves of 40 px each drag from x 600 to 200, a 400 px swipe left, with events 10 ms
        // apart ending at the up event at 120 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 600 - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, y, 0));
        ((ViewGroup) row.findViewById(R.id.swipe_menu)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void noticesAreListedAndDeletedThroughTheDialog() throws Exception {
        NoticeListActivity notices = notices("本周话题", "圈子规则");
        ListView list = (ListView) notices.findViewById(R.id.listview);
        assertEquals("你的第一支镜头是什么？", texts(list, R.id.content).get(0));
        // Row 1, 圈子规则, is notice 1, which the server no longer holds after the delete.
        delete(list, 1);
        waitShown(null, "删除成功");
        waitTexts(notices.findViewById(R.id.listview), R.id.title, "本周话题");
        State state = server.getState();
        assertNull(State.byId(state.notices, 1));

        // Deleted meanwhile elsewhere: the server refuses and the row stays.
        state.notices.remove(State.byId(state.notices, 2));
        delete(list, 0);
        waitShown(null, "删除失败,请重试");
        assertEquals(Arrays.asList("本周话题"), texts(list, R.id.title));
    }

    /** Fills the notice form the list started, saves, and hands its result back to the list. */
    private static void saveNotice(NoticeListActivity notices, final NoticeOperationActivity form, String title, String content)
            throws Exception {
        ((EditText) form.findViewById(R.id.et_notice_title)).setText(title);
        ((EditText) form.findViewById(R.id.et_notice_content)).setText(content);
        shadowOf(form).clickMenuItem(R.id.action_save);
        // The title is trimmed but the content is not, matching the form's checks: a blank title
        // or an empty content keeps the form open with a toast, so there is no result to deliver.
        if (title.trim().isEmpty() || content.isEmpty()) {
            return;
        }
        waitFor("the saved notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // getNextStartedActivityForResult takes the request off the queue, and receiveResult
        // passes the form's result code and intent to the list as its onActivityResult. Idling the
        // looper then runs the list's refresh.
        shadowOf(notices).receiveResult(shadowOf(notices).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private static NoticeOperationActivity form(NoticeListActivity notices, int action) {
        // The start is only peeked, leaving it queued for saveNotice to take after the form
        // finishes. The extra action_notion is 0 for adding and 1 for editing in these tests.
        Intent intent = shadowOf(notices).peekNextStartedActivityForResult().intent;
        assertEquals(action, intent.getIntExtra("action_notion", -1));
        return open(NoticeOperationActivity.class, intent);
    }

    @Test
    public void aNoticeIsAddedFirstUpToThreeAndAnEditReplacesItsRow() throws Exception {
        NoticeListActivity notices = notices("本周话题", "圈子规则");
        shadowOf(notices).clickMenuItem(R.id.action_add);
        NoticeOperationActivity add = form(notices, 0);
        // The same form instance is reused after each refused save, since a refusal leaves it
        // open.
        saveNotice(notices, add, " ", "内容");
        assertEquals("公告标题不能为空", ShadowToast.getTextOfLatestToast());
        saveNotice(notices, add, "器材团购", "");
        assertEquals("公告内容不能为空", ShadowToast.getTextOfLatestToast());
        saveNotice(notices, add, "器材团购", "本月镜头团购报名中");
        waitTexts(notices.findViewById(R.id.listview), R.id.title, "器材团购", "本周话题", "圈子规则");
        // After saveNotice took the add request, last is whatever now heads the queue. If it is
        // unchanged after the fourth add, no form was started and only the 最多添加3个 toast appeared.
        Object last = shadowOf(notices).peekNextStartedActivityForResult();
        shadowOf(notices).clickMenuItem(R.id.action_add);
        assertEquals("最多添加3个", ShadowToast.getTextOfLatestToast());
        assertSame(last, shadowOf(notices).peekNextStartedActivityForResult());

        ListView list = (ListView) notices.findViewById(R.id.listview);
        // Row 1 is 本周话题, notice 2. The first context-menu item opens it in the edit form.
        list.showContextMenuForChild(list.getChildAt(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        NoticeOperationActivity edit = form(notices, 1);
        assertEquals(2, edit.getIntent().getIntExtra("notice_id", -1));
        assertEquals("本周话题 你的第一支镜头是什么？", text(screen(edit), R.id.et_notice_title) + " " + text(screen(edit), R.id.et_notice_content));
        saveNotice(notices, edit, "本周话题", "你最常用的焦段是多少？");
        // The edit keeps the row at position 1 and replaces only its content. The server shows the
        // edit on notice 2 and the added notice at the end of its list.
        assertEquals(Arrays.asList("器材团购", "本周话题", "圈子规则"), texts(list, R.id.title));
        assertEquals("你最常用的焦段是多少？", texts(list, R.id.content).get(1));
        State state = server.getState();
        assertEquals("你最常用的焦段是多少？ 本月镜头团购报名中", State.byId(state.notices, 2).content + " "
                + state.notices.get(state.notices.size() - 1).content);
    }
}
