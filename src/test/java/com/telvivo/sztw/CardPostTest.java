/*
 * Tests posting a card from a circle's menu. The helpers write real PNG files, tap the image
 * grid's add cell to pick a source from the popup, and fill in and publish the form. The first
 * test feeds back one album result and one camera result, publishes, then checks the stored post
 * and upload in the server State, the circle's list after a pull-down and a fresh home feed. The
 * second test checks the log-in prompts, the empty-field toasts and a rejected session.
 */
package com.telvivo.sztw;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telvivo.sztw.activity.CardPostActivity;
import com.telvivo.sztw.activity.CircleDetailActivity;
import com.telvivo.sztw.activity.MainActivity;
import com.telvivo.sztw.activity.SelectImgActivity;
import com.telvivo.sztw.adapter.SelectImgAdapter;
import com.telvivo.sztw.util.OtherUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.State;

import static com.telvivo.sztw.CircleAllTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting a card from a circle's menu with photos from the album and the camera, then shown in the
 * circle and on the home feed (J-FORUM-14); the refusals, and the header's log-in prompt.
 */
public class CardPostTest extends AppHarness {

    /** The camera's pick stays in the album's static selection: the screen is never destroyed. */
    @After
    public void forgetPicks() {
        // mSelectedImage is static, so without this clear a test's picks would still be selected
        // in the next test.
        SelectImgAdapter.mSelectedImage.clear();
    }

    private static String photo(String path) throws Exception {
        // A 640x480 blank RGB image written as PNG gives the upload real, nonempty bytes.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", new File(path));
        return path;
    }

    /** Taps the add cell, picks the source in the popup; the started intent. */
    private static Intent choose(CardPostActivity post, int source) throws Exception {
        RecyclerView images = (RecyclerView) post.findViewById(R.id.recyclerView);
        // The add cell is the grid's last item, so with no pictures yet it is the only one.
        row(images, images.getAdapter().getItemCount() - 1).findViewById(R.id.iv_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // The intent the activity started for a result, so the test can answer it with
        // receiveResult.
        return shadowOf(post).getNextStartedActivityForResult().intent;
    }

    private static void publish(CardPostActivity post, String title, String content) {
        ((EditText) post.findViewById(R.id.et_card_title)).setText(title);
        ((EditText) post.findViewById(R.id.et_card_content)).setText(content);
        post.findViewById(R.id.btn_publish).performClick();
    }

    @Test
    public void aCardWithAlbumAndCameraPhotosShowsInItsCircleAndOnTheHomeFeed() throws Exception {
        CircleDetailActivity circle = CircleDetailTest.openCircle();
        shadowOf(circle).clickMenuItem(R.id.action_post_card);
        CardPostActivity post = open(CardPostActivity.class);
        Intent album = choose(post, R.id.choice_photo);
        assertEquals(SelectImgActivity.class.getName(), album.getComponent().getClassName());
        String dir = post.getCacheDir().getPath();
        // The album answers with its chosen paths in the imgPaths extra, here two files in the
        // cache directory.
        shadowOf(post).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgPaths",
                new ArrayList<String>(Arrays.asList(photo(dir + "/a.png"), photo(dir + "/b.png")))));
        Intent camera = choose(post, R.id.take_photo);
        // The camera writes its picture where MediaStore's row for the target says.
        Cursor shot = post.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
        shot.moveToFirst();
        // The parent directory may not exist yet, so it is created before the PNG is written.
        new File(shot.getString(1)).getParentFile().mkdirs();
        photo(shot.getString(1));
        shot.close();
        // The camera answers with no data intent; the picture is only the file written above.
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        // Two album photos, one camera photo and the add cell make 4 items.
        assertEquals(4, ((RecyclerView) post.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        publish(post, "湖边的清晨", "薄雾还没散");
        waitShown(null, "发布成功");
        assertTrue(post.isFinishing());
        State state = server.getState();
        State.Post card = state.posts.get(state.posts.size() - 1);
        // The new post belongs to circle 1 and user 1 and has all 3 pictures.
        assertEquals(Arrays.<Object>asList(1, 1, "湖边的清晨", "薄雾还没散", 3),
                Arrays.<Object>asList(card.circle_id, card.user_id, card.title, card.content, card.imgs.size()));
        // The third picture, the camera's, is stored on the server under the name after the
        // /uploads/ prefix, with nonempty bytes.
        assertTrue(state.upload(card.imgs.get(2).substring("/uploads/".length())).data.length > 0);

        // Row 0 is the circle header; 5 rows before the refresh become 6 after it, with the new
        // card in row 1.
        RecyclerView cards = CircleDetailTest.cards(circle, 0, 5);
        pullDown(circle.findViewById(R.id.swipe));
        CircleDetailTest.cards(circle, 0, 6);
        assertEquals("湖边的清晨", text(row(cards, 1), R.id.tv_card_title));
        // A newly built home feed also lists the card.
        waitShown(screen(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.recyclerView), "湖边的清晨");
    }

    @Test
    public void loggedOutTheHeaderAndPublishAskToLogInEmptyFieldsAndAnExpiredSessionAreRefused() throws Exception {
        int posts = server.getState().posts.size();
        // Built with the intent the circle lists send.
        CircleDetailActivity circle = open(CircleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class).putExtra("circleId", 1));
        View header = row(CircleDetailTest.cards(circle, 0, 5), 0);
        assertEquals("加入", text(header, R.id.btn_join));
        header.findViewById(R.id.btn_join).performClick();
        waitShown(screen(circle), "未登录，请先登录");

        shadowOf(circle).clickMenuItem(R.id.action_post_card);
        CardPostActivity post = open(CardPostActivity.class);
        // A title of a single space is refused like an empty one.
        publish(post, " ", "内容");
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        publish(post, "标题", "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        publish(post, "标题", "内容");
        waitShown(screen(post), "未登录，请先登录");

        logIn("13800138000");
        // Dropping the token on the server makes the locally stored session invalid while the app
        // still counts as logged in.
        server.getState().dropToken(OtherUtil.getToken(post));
        publish(post, "标题", "内容");
        waitShown(null, "发布失败，请重试");
        // On failure the screen stays open and no post is added to the State.
        assertFalse(post.isFinishing());
        assertEquals(posts, server.getState().posts.size());
    }
}
