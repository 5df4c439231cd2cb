/*
 * Tests the search page opened from the host screens' menus. menuSearch clicks a menu item and
 * checks the intent it starts. page builds the search page from that intent and waits until the
 * hot words equal the type's list. searchFor submits a keyword and checks the results intent, and
 * tips and history read the hot-word views and the history adapter. The same intent is reused to
 * rebuild the page, so the tests see the history that persists between page instances. Results
 * screens are never built here; only their intents are checked through nextStarted.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.MallActivity;
import com.telvivo.sztw.activity.SearchResultActivity;
import com.telvivo.sztw.activity.SearchableActivity;
import com.telvivo.sztw.model.SearchVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search page (J-ACC-37): hot words per type, the history of each type (newest first, at most
 * ten), deleting it, the refused empty keyword.
 */
public class SearchableTest extends AppHarness {
    /**
     * The hot words expected for each type, in their shown order; page compares them with equals.
     */
    private static final List<String> POST_WORDS = Arrays.asList("风光", "人像", "星空", "器材", "胶片");
    private static final List<String> GOOD_WORDS = Arrays.asList("相机", "镜头", "三脚架", "存储卡", "闪光灯");

    /** The intent a host's search menu starts the search page with. */
    private static Intent menuSearch(Activity host, int menuId, String type) {
        // Robolectric's shadow clicks the menu item as the options menu would.
        shadowOf(host).clickMenuItem(menuId);
        Intent intent = nextStarted();
        assertEquals(SearchableActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("SEARCH_TYPE"));
        return intent;
    }

    private static SearchableActivity page(Intent intent, final List<String> hotWords) throws Exception {
        final SearchableActivity page = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
        // The hot words arrive from the server, so the page is polled until they match exactly,
        // order included.
        waitFor("the hot words", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tips(page).equals(hotWords);
            }
        });
        assertTrue(page.findViewById(R.id.hot_titile).isShown());
        return page;
    }

    private static List<String> tips(SearchableActivity page) {
        // Every child of search_tips is cast to TextView; a child of another type would throw
        // here.
        ViewGroup group = (ViewGroup) page.findViewById(R.id.search_tips);
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            words.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return words;
    }

    /** Searches with the keyboard's search key; the page opens the results and closes. */
    private static void searchFor(SearchableActivity page, String keyword) {
        page.searchEdit.setText(keyword);
        page.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Checks that the results intent carries the keyword as param and the page's own
        // searchType.
        Intent result = nextStarted();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(keyword, result.getStringExtra("param"));
        assertEquals(page.searchType, result.getStringExtra("SEARCH_TYPE"));
        // A keyboard search finishes the page, unlike a tap on a history row.
        assertTrue(page.isFinishing());
    }

    private static List<String> history(SearchableActivity page) {
        ListView list = (ListView) page.findViewById(R.id.listView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SearchVO) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void postSearchFromHomeKeepsTheNewestTenKeywordsAndRowsAndHotWordsSearchToo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = menuSearch(main, R.id.action_go_search, "SEARCH_POST");
        // Eleven searches, each on a fresh page built from the same intent; the history keeps ten.
        for (int i = 1; i <= 11; i++) {
            searchFor(page(intent, POST_WORDS), "关键词" + i);
        }
        SearchableActivity page = page(intent, POST_WORDS);
        List<String> expected = new ArrayList<String>();
        // Newest first, from 关键词11 down to 关键词2; 关键词1 is the one dropped by the cap.
        for (int i = 11; i >= 2; i--) {
            expected.add("关键词" + i);
        }
        assertEquals(expected, history(page));
        assertTrue(page.findViewById(R.id.delete).isShown());

        // A history row searches again and the page stays.
        ((ListView) page.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        assertEquals("关键词9", nextStarted().getStringExtra("param"));
        assertFalse(page.isFinishing());
        // A hot word searches and goes into the history.
        ((ViewGroup) page.findViewById(R.id.search_tips)).getChildAt(2).performClick();
        assertEquals("星空", nextStarted().getStringExtra("param"));
        page = page(intent, POST_WORDS);
        assertEquals("星空", history(page).get(0));
        // A kept keyword searched again moves to the front instead of taking a second row.
        searchFor(page, "关键词9");
        List<String> kept = history(page(intent, POST_WORDS));
        // 关键词9 moves to the front, followed by 星空 and 关键词11. The count stays 10 because 星空 pushed
        // out the oldest entry and moving 关键词9 adds no row.
        assertEquals(Arrays.asList("关键词9", "星空", "关键词11"), kept.subList(0, 3));
        assertEquals(10, kept.size());
    }

    @Test
    public void goodsSearchFromTheMallHasItsOwnHotWordsAndHistoryWhichDeleteClears() throws Exception {
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        Intent goods = menuSearch(mall, R.id.action_search, "SEARCH_GOOD");
        SearchableActivity page = page(goods, GOOD_WORDS);
        // Text is set without a keyboard action, so only the menu item triggers the search.
        page.searchEdit.setText("定焦镜头");
        // The menu's search button searches too.
        shadowOf(page).clickMenuItem(R.id.action_search);
        assertEquals("定焦镜头", nextStarted().getStringExtra("param"));
        assertTrue(page.isFinishing());

        // A post page built directly shows no goods history, because each type keeps its own.
        SearchableActivity posts = page(new Intent().putExtra("SEARCH_TYPE", "SEARCH_POST"), POST_WORDS);
        assertTrue(history(posts).isEmpty());
        assertEquals(View.GONE, posts.findViewById(R.id.delete).getVisibility());

        page = page(goods, GOOD_WORDS);
        assertEquals(Arrays.asList("定焦镜头"), history(page));
        // Delete empties the list and hides itself at once, and a rebuilt page shows none, so the
        // stored history is gone as well.
        page.findViewById(R.id.delete).performClick();
        assertTrue(history(page).isEmpty());
        assertEquals(View.GONE, page.findViewById(R.id.delete).getVisibility());
        assertTrue(history(page(goods, GOOD_WORDS)).isEmpty());
    }

    @Test
    public void anEmptyKeywordIsRefusedAndAFailedHotWordAnswerHidesTheHotWords() throws Exception {
        synchronized (server.getState()) {
            // Removing this entry from the server's hot words is what makes the post page's
            // hot-word answer fail.
            server.getState().hotWords.remove("1");
        }
        SearchableActivity page = Robolectric.buildActivity(SearchableActivity.class,
                new Intent().putExtra("SEARCH_TYPE", "SEARCH_POST")).setup().get();
        settle();
        assertEquals(View.GONE, page.findViewById(R.id.hot_titile).getVisibility());
        assertTrue(tips(page).isEmpty());

        // No text was set, so both the keyboard search and the menu search see an empty keyword.
        page.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        // Resets the toast record so the next assertion proves the menu path shows the toast too.
        ShadowToast.reset();
        shadowOf(page).clickMenuItem(R.id.action_search);
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        // Nothing is started and the page stays open.
        assertNull(nextStarted());
        assertFalse(page.isFinishing());
    }
}
