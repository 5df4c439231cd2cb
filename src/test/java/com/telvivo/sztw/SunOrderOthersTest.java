/*
 * Reaches another user's personal center by tapping the avatar on a reply in a sun order's detail,
 * switches to that screen's second tab, and checks that user's sun orders in a paged list. A reply
 * from user 2 is seeded, and eight text-only shows are added for user 2 after the detail opens.
 * The list then holds ten items on its first page, and the shared retry helper is given twelve.
 * The test ends by opening a photo from an older post's grid and that post's detail.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.activity.SunOrderDetailActivity;
import com.telvivo.sztw.fragment.SunOrderOthersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static com.telvivo.sztw.SunOrderTest.inCard;
import static org.junit.Assert.assertEquals;

/**
 * Someone else's sun orders: the 晒单 tab of their personal center, paged (J-ACC-21).
 */
public class SunOrderOthersTest extends AppHarness {

    @Test
    public void anothersSunOrdersArePagedAndOpenTheirDetailAndPhotos() throws Exception {
        // A reply from user 2, a second old, is the newest reply, so its avatar in the first row
        // leads to user 2.
        SunOrderDetailTest.addReply(server.getState(), 2, "谢谢大家", System.currentTimeMillis() - 1000);
        SunOrderDetailActivity detail = SunOrderDetailTest.openFromFirstCard(R.id.main);
        // These are added before the other user's screen loads, so its first page must include
        // them.
        for (int i = 1; i <= 8; i++) {
            SunOrderTest.addShow(server.getState(), 2, "只有文字的晒单" + i);
        }
        ((ListView) detail.findViewById(R.id.reply_listView)).getChildAt(0).findViewById(R.id.user_icon_img).performClick();
        // Built from the intent the avatar tap started.
        final PersonalCenterOthersActivity others = Robolectric.buildActivity(PersonalCenterOthersActivity.class,
                nextStarted()).setup().get();
        ((RadioGroup) others.findViewById(R.id.tabGroup)).getChildAt(1).performClick();
        // A one-slot array, because the anonymous `Callable` cannot assign to a local variable.
        final RecyclerView[] found = new RecyclerView[1];
        waitFor("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : others.getSupportFragmentManager().getFragments()) {
                    // The tab's fragment may exist before its view does, so only a fragment with a
                    // view is used.
                    if (fragment instanceof SunOrderOthersFragment && fragment.getView() != null) {
                        found[0] = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
                    }
                }
                // It also waits for laid-out children, so `inCard` finds the cards and not just an
                // adapter count.
                return found[0] != null && found[0].getAdapter().getItemCount() == 10 && found[0].getChildCount() > 0;
            }
        });
        final RecyclerView list = found[0];
        // Newest first: the last show added, number 8, leads the list.
        assertEquals("只有文字的晒单8", text(inCard(list, 0, R.id.sun_order_describe)));
        // A text-only post hides its photo grid.
        assertEquals(View.GONE, inCard(list, 0, R.id.imgGridView).getVisibility());

        // The list's grandparent is the container the retry helper works through, and 12 is the
        // total once the second page has loaded.
        SunOrderTest.retryAFailedSecondPage(list, (View) list.getParent().getParent(), R.id.no_data_layout,
                R.id.no_data_layout, 12);

        // Position 8 holds show 11, the post with three photos. It is scrolled into view so its
        // card can be found.
        list.scrollToPosition(8);
        settle();
        assertEquals("三连中！", text(inCard(list, 8, R.id.sun_order_describe)));
        GridView grid = (GridView) inCard(list, 8, R.id.imgGridView);
        // Taps the third photo, at position 2. The viewer must get that position and all three
        // image paths.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent photos = started(PhotoViewActivity.class);
        assertEquals(2, photos.getIntExtra("position", -1));
        assertEquals(3, photos.getStringArrayListExtra("imgs").size());

        inCard(list, 8, R.id.main).performClick();
        // The card opens the detail of show 11.
        assertEquals("11", nextStarted().getStringExtra("show_id"));
    }
}
