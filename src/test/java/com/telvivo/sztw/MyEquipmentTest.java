/*
 * Robolectric tests that drive the equipment screens against the test server's State. They cover
 * the logged-in user's list paged across a failed page, the add screen with album and camera
 * photos, its refusals, the nine-photo cap, and another user's paged list. The @Before step seeds
 * the media provider with one album photo and clears the adapter's static picks. The helpers
 * chain: openAdd opens the list and then the add screen, choose taps the add cell and a popup
 * choice, pickFromAlbum selects every album photo and hands the result back, and submit types the
 * text and taps OK.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.telvivo.sztw.activity.EquipmentAddActivity;
import com.telvivo.sztw.activity.MyEquipmentActivity;
import com.telvivo.sztw.activity.PersonalCenterOthersActivity;
import com.telvivo.sztw.activity.PhotoViewActivity;
import com.telvivo.sztw.activity.SelectImgActivity;
import com.telvivo.sztw.adapter.SelectImgAdapter;
import com.telvivo.sztw.fragment.EquipmentOthersFragment;
import com.telvivo.sztw.fragment.MyEquipmentFragment;
import com.telvivo.sztw.SunOrderRecordTest.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.State;

import static com.telvivo.sztw.ParticipationRecordTest.list;
import static com.telvivo.sztw.ParticipationRecordTest.openFromPersonalCenter;
import static com.telvivo.sztw.ParticipationRecordTest.pageAfterAnOutage;
import static com.telvivo.sztw.ParticipationRecordTest.waitFinishing;
import static com.telvivo.sztw.SunOrderRecordTest.folder;
import static com.telvivo.sztw.SunOrderRecordTest.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My equipment from the personal center, paged, its photos opening the viewer (J-SHOP-32);
 * adding one with photos from the album and the camera, and the refusals (J-SHOP-33, J-CORE-12,
 * J-CORE-16); another user's equipment, paged (J-SHOP-34).
 */
public class MyEquipmentTest extends AppHarness {

    /** One photo in the album; the picks of earlier tests' add screens (static) forgotten. */
    @Before
    public void setUpPhotos() throws Exception {
        // Registers Gallery under the MediaStore authority, so the album screen's image query and
        // the camera's EXTRA_OUTPUT lookup both resolve to this provider.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // mSelectedImage is static, so without clearing it the picks from an earlier test's album
        // screen would change this test's photo-cell counts.
        SelectImgAdapter.mSelectedImage.clear();
        addPhoto("album.png");
    }

    /**
     * Writes a real image file into folder() and inserts its path as the DATA column of an
     * external image row, so the album query finds it; distinct names give distinct paths.
     */
    private static void addPhoto(String name) throws Exception {
        String path = new File(folder(), name).getPath();
        writePhoto(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Gives a user n more equipment entries with one photo each, 器材1 (oldest) to 器材n. */
    private static void addEquipments(State state, int userId, int n) {
        // Locked because the server answering the app reads the same State.
        synchronized (state) {
            for (int i = 1; i <= n; i++) {
                State.Equipment e = new State.Equipment();
                // nextId runs inside the loop, so each new entry sees the ones added before it.
                e.id = State.nextId(state.equipments);
                e.user_id = userId;
                e.name = "器材" + i;
                e.imgs.add("/img/equip-" + i + ".png");
                // Times fall within the last minute and grow with i, so for n = 23 the entry named
                // with 23 is the newest and lands in row 0 of a newest-first list.
                e.time = state.now() - 60000 + i;
                state.equipments.add(e);
            }
        }
    }

    /** Scrolls to the end of each page in turn until 25 rows are loaded. */
    private static RecyclerView threePages(FragmentActivity screen, Class<?> type) throws Exception {
        // Touching row count - 1 of a list that holds count rows makes it load the next page, so
        // waiting for 10 and then 20 rows loads the pages in order; the caller must have seeded
        // enough entries for 25 rows.
        for (int count : new int[]{10, 20}) {
            row(list(screen, type, count), count - 1);
        }
        return list(screen, type, 25);
    }

    /** My equipment, and its add screen from the menu (its intent in intent[0]). */
    private static EquipmentAddActivity openAdd(MyEquipmentActivity[] mine, Intent[] intent) throws Exception {
        // Waiting for the 2 seeded rows makes sure the first page has loaded before the menu is
        // used.
        mine[0] = openFromPersonalCenter("13800138000", R.id.my_equipment, MyEquipmentActivity.class);
        list(mine[0], MyEquipmentFragment.class, 2);
        shadowOf(mine[0]).clickMenuItem(R.id.action_add);
        // The intent is kept so that the list screen can later receive the add screen's result
        // through it.
        intent[0] = started(EquipmentAddActivity.class);
        return Robolectric.buildActivity(EquipmentAddActivity.class, intent[0]).setup().get();
    }

    /** Taps the add-photo cell, then this choice in the popup; returns the intent it starts. */
    private static Intent choose(EquipmentAddActivity add, int choice) throws Exception {
        RecyclerView photos = (RecyclerView) add.findViewById(R.id.recyclerView);
        // The add-photo cell is the adapter's last position, after all picked photos.
        row(photos, photos.getAdapter().getItemCount() - 1).findViewById(R.id.iv_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // nextStarted yields the intent that the tapped popup choice launched.
        return nextStarted();
    }

    private static void pickFromAlbum(EquipmentAddActivity add) throws Exception {
        Intent intent = choose(add, R.id.choice_photo);
        SelectImgActivity select = Robolectric.buildActivity(SelectImgActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) select.findViewById(R.id.recyclerView);
        // Waits until every album item is bound as a child; otherwise the click loop below would
        // skip photos not yet laid out.
        waitFor("the album", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0 && grid.getChildCount() == grid.getAdapter().getItemCount();
            }
        });
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
        }
        select.findViewById(R.id.btn_select_done).performClick();
        // Robolectric does not route results between separately built activities, so the result
        // code and data are handed back by hand.
        shadowOf(add).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private static void submit(EquipmentAddActivity add, String text) {
        ((EditText) add.findViewById(R.id.order_sun_describe)).setText(text);
        shadowOf(add).clickMenuItem(R.id.action_ok);
    }

    private static int photoCells(EquipmentAddActivity add) {
        // The count includes the add cell while under the cap; for example, one album photo plus
        // one camera photo plus the add cell gives 3.
        return ((RecyclerView) add.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void myEquipmentIsPagedAndAPhotoOpensTheViewer() throws Exception {
        // 23 added entries plus the 2 seeded ones make 25 rows, or three pages.
        addEquipments(server.getState(), 1, 23);
        MyEquipmentActivity mine = openFromPersonalCenter("13800138000", R.id.my_equipment, MyEquipmentActivity.class);
        // Touching row 19 of the 20 rows loaded after the recovered outage fetches the third page.
        row(pageAfterAnOutage(mine, MyEquipmentFragment.class, 20), 19);
        RecyclerView list = list(mine, MyEquipmentFragment.class, 25);
        assertEquals("器材23", text(row(list, 0), R.id.tv_title));
        View last = row(list, 24);
        assertEquals("我的第一台相机和50定焦，扫街足够了", text(last, R.id.tv_title));
        GridView photos = (GridView) last.findViewById(R.id.gv_equipment);
        // Taps the second photo of the last row; the viewer gets position 1 and that entry's full
        // image list, prefixed with the server's base URL.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Intent viewer = started(PhotoViewActivity.class);
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(Arrays.asList("https://api.example:8989/img/equip-1-a.png", "https://api.example:8989/img/equip-1-b.png"),
                viewer.getStringArrayListExtra("imgs"));
    }

    @Test
    public void equipmentWithAnAlbumAndACameraPhotoIsUploadedAndListed() throws Exception {
        MyEquipmentActivity[] mine = new MyEquipmentActivity[1];
        Intent[] intent = new Intent[1];
        EquipmentAddActivity add = openAdd(mine, intent);
        pickFromAlbum(add);
        Intent camera = choose(add, R.id.take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The EXTRA_OUTPUT uri points into the Gallery provider; column 1 of its row is the file
        // path that a camera app would write, so the test writes a photo there.
        Cursor shot = add.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
        shot.moveToFirst();
        writePhoto(shot.getString(1));
        shot.close();
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // 3 cells: the album photo, the camera photo and the add cell.
        assertEquals(3, photoCells(add));

        submit(add, "新买的闪光灯和柔光箱");
        waitFinishing(add);
        State state = server.getState();
        synchronized (state) {
            // New entries are appended, so the last one is the upload; the second image's name
            // after the /uploads/ prefix must hold non-empty uploaded bytes.
            State.Equipment added = state.equipments.get(state.equipments.size() - 1);
            assertEquals(Arrays.<Object>asList(1, "新买的闪光灯和柔光箱", 2), Arrays.<Object>asList(added.user_id, added.name, added.imgs.size()));
            assertTrue(state.upload(added.imgs.get(1).substring("/uploads/".length())).data.length > 0);
        }
        // Handing back the add screen's result makes the list reload: 2 seeded rows plus the new
        // one, with the new one on top.
        shadowOf(mine[0]).receiveResult(intent[0], shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        View first = row(list(mine[0], MyEquipmentFragment.class, 3), 0);
        assertEquals("新买的闪光灯和柔光箱", text(first, R.id.tv_title));
        assertEquals(2, ((GridView) first.findViewById(R.id.gv_equipment)).getAdapter().getCount());
    }

    @Test
    public void emptyOrShortTextNoPhotoAndAnExpiredSessionAreRefused() throws Exception {
        EquipmentAddActivity add = openAdd(new MyEquipmentActivity[1], new Intent[1]);
        // An empty text and a single character are each refused by their own toast, before any
        // photo check.
        submit(add, "");
        assertEquals("写点装备描述吧~", ShadowToast.getTextOfLatestToast());
        submit(add, "镜");
        assertEquals("字数在2~100字符内", ShadowToast.getTextOfLatestToast());
        pickFromAlbum(add);
        // Deleting the only photo leaves just the add cell, so the next submit is refused for
        // having no photo.
        row((RecyclerView) add.findViewById(R.id.recyclerView), 0).findViewById(R.id.ib_delete).performClick();
        assertEquals(1, photoCells(add));
        submit(add, "镜头");
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

        pickFromAlbum(add);
        // With valid text and a photo, a dropped session must still keep the screen open and store
        // nothing; the server keeps its 4 entries.
        dropSession(server.getState());
        submit(add, "镜头");
        waitForToast("登录已失效，请重新登录");
        assertFalse(add.isFinishing());
        assertEquals(4, server.getState().equipments.size());
    }

    @Test
    public void nineAlbumPhotosLeaveNoCellThatAddsATenth() throws Exception {
        // Together with album.png from setUp, the album holds nine photos.
        for (int i = 2; i <= 9; i++) {
            addPhoto("album" + i + ".png");
        }
        EquipmentAddActivity add = openAdd(new MyEquipmentActivity[1], new Intent[1]);
        pickFromAlbum(add);
        // Nine photo cells and no add cell, because nine is the cap.
        assertEquals(9, photoCells(add));
        // Reset so that any dialog found below can only come from tapping the ninth photo, which
        // must open none.
        ShadowDialog.reset();
        row((RecyclerView) add.findViewById(R.id.recyclerView), 8).findViewById(R.id.iv_image).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anothersEquipmentIsPaged() throws Exception {
        // User 3 gets 24 entries; with the one seeded entry, threePages reaches 25, and the last
        // row is the seeded entry with 3 photos.
        addEquipments(server.getState(), 3, 24);
        PersonalCenterOthersActivity others = PersonalCenterOthersTest.openOthers();
        ((RadioGroup) others.findViewById(R.id.tabGroup)).getChildAt(3).performClick();
        RecyclerView list = threePages(others, EquipmentOthersFragment.class);
        View last = row(list, 24);
        assertEquals("全画幅加大三元，一套走天下", text(last, R.id.tv_title));
        assertEquals(3, ((GridView) last.findViewById(R.id.gv_equipment)).getAdapter().getCount());
    }
}
