/*
 * Covers the discovery channels and their item lists, and holds static helpers that other screen
 * tests import. channel() builds DiscoveryActivity for a home-tile position. items() polls the
 * activity's fragments until a DisFragment's RecyclerView exists and, optionally, until it has a
 * given number of rows. drop() removes items from the server state under the state's lock. Tests
 * check row texts, paging to an eleventh row, the intents rows start, and the no-data view.
 */
package com.telvivo.sztw;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvivo.sztw.activity.DisItDetailActivity;
import com.telvivo.sztw.activity.DisVideoDetailActivity;
import com.telvivo.sztw.activity.DiscoveryActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.fragment.DisFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Iterator;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.SearchResultTest.scrollToEnd;
import static com.telvivo.sztw.SearchResultTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Discovery channels (J-ACC-1) and the items of a type (J-ACC-2): home tile and tab, paging, video
 * and image-and-text rows opening their screens, a type without items.
 */
public class DiscoveryTest extends AppHarness {

    /** The item list (DisFragment) an activity shows, once it has rows. */
    static RecyclerView items(final FragmentActivity activity, int rows) throws Exception {
        // A one-element array lets the anonymous Callable hand the found list back, since it
        // cannot assign a local variable.
        final RecyclerView[] list = new RecyclerView[1];
        waitFor("the item list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The assignment inside the condition stores the result of each poll; waitFor
                // repeats until it is non-null.
                return (list[0] = find(activity.getSupportFragmentManager())) != null;
            }
        });
        // A negative row count skips the wait for rows, for a list that is expected to stay empty.
        if (rows >= 0) {
            waitForRows(list[0], rows);
        }
        return list[0];
    }

    private static RecyclerView find(FragmentManager fm) {
        // The search is depth first: any fragment that is not a DisFragment is searched through
        // its child fragments. A DisFragment whose view is not created yet yields null, and the
        // search goes on; the first list found wins.
        for (Fragment f : fm.getFragments()) {
            View view = f.getView();
            RecyclerView inner = !(f instanceof DisFragment) ? find(f.getChildFragmentManager())
                    : view == null ? null : (RecyclerView) view.findViewById(R.id.recyclerView);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The channel a home tile opens (position 0 videos, 1 image-and-text). */
    static DiscoveryActivity channel(int position) {
        return Robolectric.buildActivity(DiscoveryActivity.class, new Intent().putExtra("position", position)).setup().get();
    }

    /** Drops a discovery item (or every item of a type) from the server. */
    static void drop(State state, int id, int typeId) {
        // Removal holds the state's lock, as the other edits of the state in these tests do, so it
        // cannot interleave with other code locking the same state.
        synchronized (state) {
            // The iterator's remove() is used so that removing inside the loop is allowed. For
            // example, drop(state, 12, -1) removes item 12, while drop(state, -1, 2) removes every
            // item whose type_id is 2.
            for (Iterator<State.FindItem> it = state.findItems.iterator(); it.hasNext(); ) {
                State.FindItem f = it.next();
                if (f.id == id || f.type_id == typeId) {
                    it.remove();
                }
            }
        }
    }

    @Test
    public void theImageAndTextChannelListsItsItemsAndARowOpensTheItem() throws Exception {
        // HomeFeedTest checks that the tile starts the channel with position 1.
        DiscoveryActivity channel = channel(1);
        RecyclerView list = items(channel, 4);
        assertTrue(showsText(channel.findViewById(R.id.toolbar), "摄影技巧"));
        assertEquals("镜头焦段怎么选", texts(list, R.id.tv_content_title).get(0));
        // Image-and-text rows carry no video duration.
        assertTrue(texts(list, R.id.tv_video_time).isEmpty());
        View last = row(list, 3);
        assertTrue(showsText(last, "构图的九种方法"));
        last.performClick();
        Intent item = nextStarted();
        assertEquals(DisItDetailActivity.class.getName(), item.getComponent().getClassName());
        // The last row opens item 12 through the "id" extra.
        assertEquals(12, item.getIntExtra("id", -1));
    }

    @Test
    public void theDiscoveryTabPagesTheVideosAndAVideoRowOpensThePlayer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discovery).performClick();
        // The discovery tab shows the video list, with a first page of ten rows.
        RecyclerView list = items(main, 10);
        assertEquals("剪辑入门：转场", texts(list, R.id.tv_content_title).get(0));
        assertEquals("02:10", texts(list, R.id.tv_video_time).get(0));
        // Scrolling to the end loads the next page; the eleventh row is the oldest video.
        scrollToEnd(list);
        waitForRows(list, 11);
        assertTrue(showsText(row(list, 10), "三分钟学会曝光三要素"));

        row(list, 0).performClick();
        Intent video = nextStarted();
        assertEquals(DisVideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // Row 0 is item 11, and the intent carries its id plus the video and cover URLs built from
        // that id.
        assertEquals(11, video.getIntExtra(DisVideoDetailActivity.EXTRA_ID, -1));
        assertEquals("https://api.example:8989/video/find-11.mp4", video.getStringExtra(DisVideoDetailActivity.EXTRA_VIDEO_URL));
        assertEquals("https://api.example:8989/img/find-11.png", video.getStringExtra(DisVideoDetailActivity.EXTRA_VIDEO_COVER_URL));
    }

    @Test
    public void aTypeWithoutItemsShowsTheNoDataView() throws Exception {
        // Every item of type 2 is removed, so channel 1 finds nothing to list.
        drop(server.getState(), -1, 2);
        // A count of -1 skips waiting for rows, since none will come.
        RecyclerView list = items(channel(1), -1);
        // The no-data view is looked up from the list's grandparent, the view that holds both the
        // list and that overlay.
        waitShown(((View) list.getParent().getParent()).findViewById(R.id.no_data_layout));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
