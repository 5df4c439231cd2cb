/*
 * Tests the sun-order record screen reached from the personal center: its not-shown tab of won
 * rounds and its shown tab, posting a new sun order with text and photos, and the refusals along
 * the way. Before each test, `Gallery` is registered under the media authority. The album then
 * lists the files `takePhotos` writes, and the camera gets a target row whose file the test writes
 * itself. The helpers chain: `openRecord` logs in and opens the record, `openAdd` starts the add
 * screen, `choose` opens the image source dialog, `pickFromAlbum` runs the picker and hands its
 * result back, and `publish` sends the post. Results are checked on the screens and in the
 * server's State.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.SelectImgActivity;
import com.telvivo.sztw.activity.SunOrderAddActivity;
import com.telvivo.sztw.activity.SunOrderDetailActivity;
import com.telvivo.sztw.activity.SunOrderRecordActivity;
import com.telvivo.sztw.adapter.SelectImgAdapter;
import com.telvivo.sztw.fragment.OrderNonSunedFragment;
import com.telvivo.sztw.fragment.OrderSunedFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.State;

import static com.telvivo.sztw.SunOrderTest.inCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My sun-order record from the personal center: won rounds not yet shown and my shown orders
 * (J-ACC-18), posting one with photos from the album and the camera (J-ACC-19, J-ACC-20,
 * J-CORE-12, J-CORE-16), with the refusals.
 */
public class SunOrderRecordTest extends AppHarness {

    /**
     * The device's images in place of MediaStore's provider, newest first, with the columns the app
     * reads: _data alone when the query names it, else _id and _data. An insert (the camera's
     * target) names a file that the camera writes.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Paths in insert order. A row's id is its index plus one.
         */
        private final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String path = values.getAsString(MediaStore.Images.Media.DATA);
            // A path given in DATA is kept as is; otherwise the file is named by DISPLAY_NAME
            // inside the DCIM folder.
            paths.add(path != null ? path : new File(folder(), values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath());
            // The returned uri ends in the new row's id, so the third insert returns its table uri
            // plus "/3".
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a projection of exactly DATA gets the one-column cursor; null or any other
            // projection gets _id and _data.
            boolean dataOnly = projection != null && Arrays.asList(projection).equals(Arrays.asList(MediaStore.Images.Media.DATA));
            MatrixCursor cursor = new MatrixCursor(dataOnly ? projection
                    : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Walks from the highest id down, so with three photos the rows come out as 3, 2, 1,
            // newest first.
            for (int id = paths.size(); id > 0; id--) {
                // A uri ending in "media" lists the whole table; a uri ending in an id gives just
                // that row, as for the camera's output uri.
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(id))) {
                    cursor.addRow(dataOnly ? new Object[]{paths.get(id - 1)} : new Object[]{id, paths.get(id - 1)});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File folder() {
        // The folder is created if it is missing, so callers can write into it at once.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        folder.mkdirs();
        return folder;
    }

    static void writePhoto(String path) throws Exception {
        // A blank 640 by 480 PNG, so each photo is a real image file.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", new File(path));
    }

    /** Puts photos into the gallery (the newest comes first). */
    private static void takePhotos(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Files p0 to p(count - 1). The last one written is newest, so it sits at album
            // position 0. With ten photos, position 9 is p0.
            String path = new File(folder(), "p" + i + ".png").getPath();
            writePhoto(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            // The insert goes through the resolver, so it reaches `Gallery` and is listed by the
            // album.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    @Before
    public void setUpGallery() {
        // Registered before each test, so each test starts with an empty gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Static: the add screens of earlier tests in this sandbox were never destroyed.
        SelectImgAdapter.mSelectedImage.clear();
    }

    /** From the personal center: refused until 小明 logs in, then his record with both tabs. */
    private static SunOrderRecordActivity openRecord() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal_center).performClick();
        // Runs the tab switch before the personal center's button is tapped.
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.sun_record).performClick();
        waitShown(screen(main), "未登录，请先登录");
        // Logged out, the tap only shows the log-in message and starts no screen.
        assertNull(nextStarted());
        logIn("13800138000");
        main.findViewById(R.id.sun_record).performClick();
        SunOrderRecordActivity record = Robolectric.buildActivity(SunOrderRecordActivity.class,
                started(SunOrderRecordActivity.class)).setup().get();
        // Waits until both tabs show their rows before returning.
        waitShown(screen(record), "(第1期) 相机防雨罩");
        waitShown(screen(record), "(第1期) 镜头清洁套装");
        return record;
    }

    /** The view of the page OrderNonSunedFragment (未晒单) or OrderSunedFragment (已晒单). */
    private static View page(SunOrderRecordActivity record, Class<?> type) {
        // The pages are child fragments of the activity's own fragments, so both levels are
        // searched. An `AssertionError` is thrown if neither holds the type.
        for (Fragment fragment : record.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return child.getView();
                }
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Taps 晒单 on the not-shown row and opens the screen it starts (its intent in started[0]). */
    private static SunOrderAddActivity openAdd(SunOrderRecordActivity record, Intent[] started) {
        // `findViewById` returns the first match, so this is the button on the first not-shown
        // row.
        page(record, OrderNonSunedFragment.class).findViewById(R.id.shar_btn).performClick();
        // The intent is kept so a test can pass the add screen's result back to the record or open
        // the add screen a second time.
        started[0] = started(SunOrderAddActivity.class);
        SunOrderAddActivity add = Robolectric.buildActivity(SunOrderAddActivity.class, started[0]).setup().get();
        assertEquals("(第1期) 相机防雨罩", text(add.findViewById(R.id.mall_name)));
        return add;
    }

    /** The row at this position, scrolled into view. */
    private static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lets the scroll lay out the row, so the view holder for that position exists when
        // it is looked up.
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the add-image cell, picks the source in the popup and returns the started intent. */
    private static Intent choose(SunOrderAddActivity add, int source) {
        RecyclerView images = (RecyclerView) add.findViewById(R.id.recyclerView);
        // The last cell is the add-image cell.
        cell(images, images.getAdapter().getItemCount() - 1).findViewById(R.id.iv_image).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        pop.findViewById(source).performClick();
        // Choosing a source must close the dialog.
        assertFalse(pop.isShowing());
        return nextStarted();
    }

    /** Taps the album's images at these positions, then 完成, and hands the result back. */
    private static void pickFromAlbum(SunOrderAddActivity add, int... positions) throws Exception {
        Intent intent = choose(add, R.id.choice_photo);
        assertEquals(SelectImgActivity.class.getName(), intent.getComponent().getClassName());
        SelectImgActivity select = Robolectric.buildActivity(SelectImgActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) select.findViewById(R.id.recyclerView);
        waitFor("the album", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        for (int position : positions) {
            cell(grid, position).performClick();
        }
        select.findViewById(R.id.btn_select_done).performClick();
        assertTrue(select.isFinishing());
        // The picker's own result code and intent are passed to the add screen with
        // `receiveResult`, as the system would on return.
        shadowOf(add).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private static void publish(final SunOrderAddActivity add, String text) throws Exception {
        ((EditText) add.findViewById(R.id.contentEdit)).setText(text);
        add.findViewById(R.id.btn_publish).performClick();
    }

    private static void waitFinishing(final Activity activity) throws Exception {
        // The add screen finishes only once the post has gone through.
        waitFor("the post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Switches to 已晒单 and pulls it down until the new order comes first. */
    private static View refreshShown(SunOrderRecordActivity record) throws Exception {
        ((RadioGroup) record.findViewById(R.id.tabGroup)).getChildAt(1).performClick();
        final View shown = page(record, OrderSunedFragment.class);
        // A pull-down reloads the shown tab, and the wait ends when the new order leads the two
        // names.
        pullDown(shown.findViewById(R.id.swipe));
        waitFor("the new order among the shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(shown, R.id.mall_name).equals(Arrays.asList("(第1期) 相机防雨罩", "(第1期) 镜头清洁套装"));
            }
        });
        return shown;
    }

    private static int imageCells(SunOrderAddActivity add) {
        // This counts the photos plus the add cell while there are fewer than nine photos: 2
        // photos give 3, and 9 photos give 9.
        return ((RecyclerView) add.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void myRecordShowsWonRoundsNotYetShownAndMyShownOrders() throws Exception {
        SunOrderRecordActivity record = openRecord();
        View notShown = page(record, OrderNonSunedFragment.class);
        // The first not-shown row: the good's first round, its lucky number and the times joined.
        assertEquals(Arrays.asList("(第1期) 相机防雨罩", "10000002", "20人次"), Arrays.asList(
                texts(notShown, R.id.mall_name).get(0), texts(notShown, R.id.luck_number).get(0),
                texts(notShown, R.id.join_num).get(0)));
        View shown = page(record, OrderSunedFragment.class);
        assertEquals(Arrays.asList("终于中了一次！清洁套装很实用。"), texts(shown, R.id.sun_order_describe));
        // The one shown order has two photos.
        assertEquals(2, ((GridView) shown.findViewById(R.id.imgGridView)).getAdapter().getCount());

        ((RadioGroup) record.findViewById(R.id.tabGroup)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) record.findViewById(R.id.viewPager)).getCurrentItem());
        shown.findViewById(R.id.main).performClick();
        // The shown order's card opens the detail of show 1.
        assertEquals("1", started(SunOrderDetailActivity.class).getStringExtra("show_id"));
    }

    @Test
    public void aPostWithAlbumAndCameraPhotosLeavesTheNotShownTabAndAppearsAmongTheShown() throws Exception {
        // Three photos. Album positions 0 and 2 hold p2 and p0.
        takePhotos(3);
        SunOrderRecordActivity record = openRecord();
        Intent[] started = new Intent[1];
        SunOrderAddActivity add = openAdd(record, started);
        pickFromAlbum(add, 0, 2);
        // 2 picked photos plus the add cell makes 3.
        assertEquals(3, imageCells(add));

        Intent camera = choose(add, R.id.take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // With a null projection `Gallery` returns _id and _data, so column 1 is the path the
        // camera should fill. The test writes the photo there itself.
        Cursor shot = add.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
        shot.moveToFirst();
        writePhoto(shot.getString(1));
        // The camera returns RESULT_OK without data, so the add screen has to use the output uri
        // it chose. This gives 3 photos plus the add cell: 4.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(4, imageCells(add));

        publish(add, "防雨罩到了，做工很好");
        waitFinishing(add);
        State state = server.getState();
        State.Show show = state.shows.get(state.shows.size() - 1);
        // The new show is for round 4 by user 1, with the typed text and all three photos.
        assertEquals(Arrays.<Object>asList(4, 1, "防雨罩到了，做工很好", 3),
                Arrays.<Object>asList(show.round_id, show.user_id, show.content, show.imgs.size()));
        // The stored path starts with "/uploads/". Stripping that prefix gives the upload's key,
        // and the camera photo's upload must hold bytes.
        assertTrue(state.upload(show.imgs.get(2).substring("/uploads/".length())).data.length > 0);

        // The add screen's result goes back to the record, which then empties its not-shown tab.
        shadowOf(record).receiveResult(started[0], shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        View notShown = page(record, OrderNonSunedFragment.class);
        waitShown(notShown.findViewById(R.id.no_data_layout));
        assertEquals(0, texts(notShown, R.id.mall_name).size());
        View shown = refreshShown(record);
        assertEquals(3, ((GridView) shown.findViewById(R.id.imgGridView)).getAdapter().getCount());

        // The new post also leads the good's own list of sun orders.
        RecyclerView all = SunOrderTest.cards(SunOrderTest.openFromGood());
        assertEquals("防雨罩到了，做工很好", text(inCard(all, 0, R.id.tv_subject)));
    }

    @Test
    public void atMostNinePhotosAndADeletedOneCanBeReplaced() throws Exception {
        // Ten photos, one more than the nine allowed.
        takePhotos(10);
        SunOrderAddActivity add = openAdd(openRecord(), new Intent[1]);
        // Positions 0 to 8 pick p9 down to p1.
        pickFromAlbum(add, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        RecyclerView images = (RecyclerView) add.findViewById(R.id.recyclerView);
        assertEquals(9, imageCells(add));
        // With nine photos there is no add cell. Cell 8 is a photo with a delete button, and
        // tapping it opens no source dialog.
        assertEquals(View.VISIBLE, cell(images, 8).findViewById(R.id.ib_delete).getVisibility());
        cell(images, 8).findViewById(R.id.iv_image).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Deleting the third photo leaves 8 photos plus the add cell: still 9 cells. Cell 8 is now
        // the add cell, without a delete button.
        cell(images, 2).findViewById(R.id.ib_delete).performClick();
        assertEquals(9, imageCells(add));
        assertEquals(View.GONE, cell(images, 8).findViewById(R.id.ib_delete).getVisibility());

        // Eight are held: a ninth pick (p0) is taken, a tenth (p7, the deleted one) refused.
        pickFromAlbum(add, 9, 2);
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(9, imageCells(add));
        // Back to nine photos with no add cell.
        assertEquals(View.VISIBLE, cell(images, 8).findViewById(R.id.ib_delete).getVisibility());
    }

    @Test
    public void aPageOfEitherTabThatFailedLoadsAfterTheRetry() throws Exception {
        // Ten more rounds won by user 1 and ten more of user 1's shows. Each tab then has 11
        // entries, one more than a page of ten, which the final wait checks.
        State state = server.getState();
        synchronized (state) {
            for (int i = 0; i < 10; i++) {
                State.Round round = new State.Round();
                round.id = State.nextId(state.rounds);
                round.good_id = 1;
                round.lucky = 10000001;
                round.winner = 1;
                round.drawTime = 0L;
                state.rounds.add(round);
                State.Show show = new State.Show();
                show.id = State.nextId(state.shows);
                show.user_id = 1;
                show.round_id = 13;
                show.content = "晒单" + i;
                state.shows.add(show);
            }
        }
        SunOrderRecordActivity record = openRecord();
        List<View> pages = Arrays.asList(page(record, OrderNonSunedFragment.class), page(record, OrderSunedFragment.class));
        // Second-page requests fail until `end()` in finally.
        SearchResultTest.Outage outage = new SearchResultTest.Outage("pageNum=2");
        try {
            for (View page : pages) {
                // Scrolling to row 9 asks for the second page. That request fails, and the no-data
                // layout shows.
                cell((RecyclerView) page.findViewById(R.id.recyclerView), 9);
                waitShown(page.findViewById(R.id.no_data_layout));
            }
        } finally {
            outage.end();
        }
        for (View page : pages) {
            final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
            // Tapping the failure layout reloads the first page. Scrolling to the top and back to
            // row 9 then asks for page 2 again.
            page.findViewById(R.id.no_data_layout).performClick();
            SunOrderTest.waitLoaded(page);
            cell(list, 0);
            cell(list, 9);
            waitFor("page 2", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getItemCount() == 11;
                }
            });
        }
    }

    @Test
    public void emptyOrShortTextAndASecondPostForTheSameRoundAreRefused() throws Exception {
        SunOrderRecordActivity record = openRecord();
        Intent[] started = new Intent[1];
        SunOrderAddActivity add = openAdd(record, started);
        // Empty text is refused at once with a toast.
        publish(add, "");
        assertEquals("说点什么吧~", ShadowToast.getTextOfLatestToast());
        // Seven characters is below the 8 to 140 range.
        publish(add, "七个字的晒单啊");
        assertEquals("字数在8~140字符内", ShadowToast.getTextOfLatestToast());
        // Eleven characters and no photos are accepted.
        publish(add, "只有文字没有图片的晒单");
        waitFinishing(add);
        // A post without photos hides its grid among the shown orders.
        assertEquals(View.GONE, refreshShown(record).findViewById(R.id.imgGridView).getVisibility());

        // Opened again from the same intent, so it is for the same round. The server refuses, and
        // the screen stays open.
        SunOrderAddActivity again = Robolectric.buildActivity(SunOrderAddActivity.class, started[0]).setup().get();
        publish(again, "同一期再晒一次可以吗");
        waitForToast("已晒过单...");
        assertFalse(again.isFinishing());
        // 12 is the count after the first post; the second added nothing.
        assertEquals(12, server.getState().shows.size());
    }
}
