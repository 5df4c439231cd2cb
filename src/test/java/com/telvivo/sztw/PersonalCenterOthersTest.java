/*
 * Tests another user's personal center, reached by tapping a replier's avatar on a sun order's
 * detail screen. openOthers waits for both replies, taps the first avatar, checks that the intent
 * carries user id 3 and builds the screen. The first test checks the header, the circles and
 * equipment tabs through tabShows, and the profile screen opened from the head portrait. The
 * second removes user 3 from the server first and expects a failure toast and an empty name.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.sztw.activity.OthersPersonalProfilesActivity;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.SunOrderDetailActivity;
import com.telvivo.sztw.fragment.CircleItemFragment;
import com.telvivo.sztw.fragment.EquipmentOthersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Someone's personal center, opened from the avatar of their reply under a sun order: head, name,
 * sex, signature and the circles and equipment tabs (J-FORUM-24), their profile (J-FORUM-25), and
 * a person the server does not know.
 */
public class PersonalCenterOthersTest extends AppHarness {

    /** 老王's personal center, from his avatar under a reply to a sun order. */
    static PersonalCenterOthersActivity openOthers() throws Exception {
        // Sun order 1 has two replies, and the first is by user 3.
        SunOrderDetailActivity show = Robolectric.buildActivity(SunOrderDetailActivity.class, new Intent().putExtra("show_id", "1")).setup().get();
        final ListView replies = (ListView) show.findViewById(R.id.reply_listView);
        waitFor("the replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.getChildCount() == 2;
            }
        });
        // The replies are only checked once the list has two children, so child 0 exists here.
        replies.getChildAt(0).findViewById(R.id.user_icon_img).performClick();
        Intent intent = started(PersonalCenterOthersActivity.class);
        assertEquals(3, intent.getIntExtra("user_id", -1));
        // Built from the very intent the tap started, so the screen sees only the extras the app
        // put there.
        return Robolectric.buildActivity(PersonalCenterOthersActivity.class, intent).setup().get();
    }

    /** Taps a tab and waits until its page shows a view with this text. */
    private static void tabShows(final PersonalCenterOthersActivity others, int tab, final Class<?> page,
                                 final String text) throws Exception {
        ((ViewGroup) others.findViewById(R.id.tabGroup)).getChildAt(tab).performClick();
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : others.getSupportFragmentManager().getFragments()) {
                    // Pages of other tabs can stay in the fragment manager, so a page counts only
                    // while it is visible and shows the text.
                    if (page.isInstance(f) && f.isVisible() && showsText(f.getView(), text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void theirHeaderTabsAndProfileComeFromTheServer() throws Exception {
        // The circles tab asks the server only with a session.
        logIn("13800138000");
        final PersonalCenterOthersActivity others = openOthers();
        final TextView name = (TextView) others.findViewById(R.id.tv_nicName);
        // The name arrives from the server after setup, so it is waited for rather than read at
        // once.
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "老王".equals(name.getText().toString());
            }
        });
        assertEquals(Arrays.asList("个人主页", "摩羯座", "器材党"), Arrays.asList(text(others.findViewById(R.id.tv_title)),
                text(others.findViewById(R.id.tv_constellation)), text(others.findViewById(R.id.tv_autograph))));
        // Index 2 of the compound drawables is the right-hand one; it holds the sex icon, boy for
        // male.
        assertEquals(R.drawable.boy, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
        // The tabs are counted as children of the tab group, so indices 2 and 3 depend on that
        // layout.
        tabShows(others, 2, CircleItemFragment.class, "风光摄影圈");
        tabShows(others, 3, EquipmentOthersFragment.class, "全画幅加大三元，一套走天下");

        others.findViewById(R.id.civ_head_portrait).performClick();
        Intent intent = nextStarted();
        assertEquals(OthersPersonalProfilesActivity.class.getName(), intent.getComponent().getClassName());
        OthersPersonalProfilesActivity profile = Robolectric.buildActivity(OthersPersonalProfilesActivity.class, intent)
                .setup().get();
        assertEquals(Arrays.asList("老王", "男", "器材党", "熟练"), Arrays.asList(text(profile.findViewById(R.id.username)),
                text(profile.findViewById(R.id.sex)), text(profile.findViewById(R.id.sign)),
                text(profile.findViewById(R.id.level))));
    }

    @Test
    public void aPersonTheServerDoesNotKnowSaysSo() throws Exception {
        State state = server.getState();
        synchronized (state) {
            // Taken out under the state's lock, since the server thread reads users while
            // answering.
            state.users.remove(State.byId(state.users, 3));
        }
        PersonalCenterOthersActivity others = openOthers();
        waitForToast("获取用户信息失败");
        // When the lookup fails the name is left empty rather than filled with anything else.
        assertTrue(text(others.findViewById(R.id.tv_nicName)).isEmpty());
    }
}
