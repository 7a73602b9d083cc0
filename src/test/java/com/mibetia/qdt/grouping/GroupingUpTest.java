/*
 * Drives the feed screen reached from the home tab under Robolectric, against the test server the
 * base class holds. It checks the rows, paging, praise, a post's detail with comments, the photo
 * preview's return positions and publishing. Each test starts with openFeed, which signs in, taps
 * the second home tile, builds the feed through the controller kept in feedController and waits
 * for its first page. Server state is changed directly through server.collection and read back
 * through stored and lastId, so assertions cover both the screen and what the server holds
 * afterwards.
 */
package com.mibetia.qdt.grouping;

import android.app.Activity;
import android.app.Dialog;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.GroupingUpActivity;
import com.mibetia.qdt.activity.GroupingUpDetailActivity;
import com.mibetia.qdt.activity.GroupingUpPublishActivity;
import com.mibetia.qdt.activity.ImagePreviewActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.view.CircleImageView;
import com.mibetia.qdt.view.CustomJZVideoPlayerStandard;
import com.mibetia.qdt.view.NineGradeImageLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.wx.goodview.GoodView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 成长天地 feed from the home tab: the list and its paging, praise, a post's detail with comments and
 * replies, the photo preview and publishing a post.
 */
@Config(qualifiers = "h1200dp")  // tall enough to lay out a post's comments together
public class GroupingUpTest extends AppTestBase {

    /**
     * Set anew by each openFeed call; the publish test uses it to stop the feed while another
     * screen covers it and to start and resume it afterwards, which is when the feed reloads.
     */
    private ActivityController<GroupingUpActivity> feedController;

    @Test
    public void feedShowsVideoAndPhotoRowsAndRefreshReplacesWhileLoadMoreAppends() {
        GroupingUpActivity feed = openFeed();
        // The seed's three posts fill the first page.
        assertEquals(3, count(feed));
        View video = row(feed, 0);  // g2, the newest
        assertTrue(video.findViewById(R.id.jz_video) instanceof CustomJZVideoPlayerStandard);
        assertEquals("李老师", text(video, R.id.item_gu_name));
        // The expected time is built from the epoch milliseconds with this pattern rather than
        // written out, so the check fixes the row's format.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1742090700000L)), text(video, R.id.item_gu_time));
        assertEquals("英语课堂实录片段", text(video, R.id.item_gu_content));
        assertEquals("浏览8次", text(video, R.id.item_gu_read_times));
        // Counts are shown inside full-width parentheses; g2 has one comment and no praise yet.
        assertEquals("（1）", text(video, R.id.item_gu_comment));
        assertEquals("（0）", text(video, R.id.item_gu_praise));
        View photo = row(feed, 1);  // g1
        assertTrue(photo.findViewById(R.id.item_gu_sender_icon) instanceof CircleImageView);
        // g1 carries three photos, so the nine-grid lays out exactly three children.
        assertEquals(3, ((ViewGroup) photo.findViewById(R.id.layout_nine_grid)).getChildCount());
        assertEquals("（2）", text(photo, R.id.item_gu_comment));
        assertEquals("（1）", text(photo, R.id.item_gu_praise));

        // With eight copies the server holds eleven posts, so a refresh replaces the three rows
        // with a first page of ten and load more appends the one that is left.
        addOlderPosts();
        RefreshLayout refresh = feed.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // Lets the refresh layout's posted work run on the paused main looper before the test
        // waits for the reply.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits for any change rather than for 10, so a wrong page size fails on the assertEquals
        // below with its count.
        waitFor(() -> count(feed) != 3);
        assertEquals(10, count(feed));
        refresh.autoLoadMore();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> count(feed) != 10);
        assertEquals(11, count(feed));
        // Copy x0 has the smallest createTime (1700000000000 + 0), so with the newest first it
        // sorts last at position 10.
        assertEquals("动态0", text(row(feed, 10), R.id.item_gu_content));
    }

    @Test
    public void aLoadMoreThatFailsIsAskedForAgain() {
        GroupingUpActivity feed = openFeed();
        addOlderPosts();
        RefreshLayout refresh = feed.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> count(feed) == 10);
        // The network drops while the second page loads.
        Prefs.getPrefs().setServerUrl("http://127.0.0.1:1");
        refresh.autoLoadMore();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Lets the failing request finish before the address is restored, so it cannot reach the
        // live server late.
        waitForRequests();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Prefs.getPrefs().setServerUrl(server.baseUrl());
        refresh.autoLoadMore();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reaching 11 shows the failed page was requested again, neither skipped nor counted as
        // loaded.
        waitFor(() -> count(feed) == 11);
        assertEquals("动态0", text(row(feed, 10), R.id.item_gu_content));
    }

    @Test
    public void praiseTogglesOnARowAndInTheDetail() {
        GroupingUpActivity feed = openFeed();
        row(feed, 0).findViewById(R.id.item_gu_praise_ll).performClick();  // g2, not praised yet
        // The row's count goes from （0） to （1） once the server answers.
        waitFor(() -> text(row(feed, 0), R.id.item_gu_praise).equals("（1）"));
        assertPlusOneShown();
        assertEquals(R.drawable.ic_public_praise, iconOf(row(feed, 0), R.id.item_gu_praise_icon));
        // The server keeps who praised a post; t1 is the signed-in teacher1, so the list holds
        // exactly that id.
        assertEquals("[\"t1\"]", stored("posts", "g2").get("praisedBy").toString());

        row(feed, 0).performClick();
        GroupingUpDetailActivity detail = openedDetail(feed);
        View root = detail.getWindow().getDecorView();
        assertEquals("（1）", text(root, R.id.item_gu_praise));
        // The detail starts from the praised state set above, so this tap takes the praise back:
        // （1） becomes （0） and the icon and stored list reset.
        detail.findViewById(R.id.item_gu_praise_ll).performClick();
        waitFor(() -> text(root, R.id.item_gu_praise).equals("（0）"));
        assertEquals(R.drawable.ic_grouping_prise, iconOf(root, R.id.item_gu_praise_icon));
        assertEquals("[]", stored("posts", "g2").get("praisedBy").toString());
    }

    @Test
    public void aPostOpensWithItsCommentsTakesAReplyAndShowsTheServersCommentPraiseCount() {
        GroupingUpActivity feed = openFeed();
        row(feed, 1).performClick();  // g1, with two comments
        GroupingUpDetailActivity detail = openedDetail(feed);
        View root = detail.getWindow().getDecorView();
        assertEquals("春游活动，孩子们玩得很开心！", text(root, R.id.item_gu_content));
        // g1's two seeded comments are counted in the header.
        assertEquals("回复（2）", text(root, R.id.detail_cd_comment_count));
        RecyclerView comments = detail.findViewById(R.id.class_dynamic_comment_detail_rv);
        assertEquals(2, comments.getAdapter().getItemCount());

        EditText box = detail.findViewById(R.id.detail_cd_replay_content);
        // The surrounding spaces check that the text is trimmed, both on screen and in the stored
        // record.
        box.setText(" 真棒 ");
        detail.findViewById(R.id.detail_cd_replay_commit).performClick();
        waitFor(() -> text(root, R.id.detail_cd_comment_count).equals("回复（3）"));
        // The new reply is listed first, at position 0.
        assertEquals("真棒", text(commentRow(comments, 0), R.id.item_gu_content_replay));
        assertEquals("", box.getText().toString());
        // lastId reads the last record, where the server appends the new reply.
        JsonObject reply = stored("comments", lastId("comments"));
        assertEquals("g1", reply.get("sourceId").getAsString());
        assertEquals("真棒", reply.get("content").getAsString());

        // m1 is already praised by teacher1 (1): the server takes it back and answers 0.
        View m1 = commentRow(comments, 2);
        // With the new reply at position 0, m1 is now found at position 2.
        assertEquals("照片拍得真好！", text(m1, R.id.item_gu_content_replay));
        m1.findViewById(R.id.item_cd_praise_ll_replay).performClick();
        // The row is found again because the list rebinds it; the （0） shown is the server's
        // answer, not a local toggle.
        waitFor(() -> text(commentRow(comments, 2), R.id.item_gu_praise_replay).equals("（0）"));
    }

    @Test
    public void anEmptyReplyIsRefused() {
        GroupingUpActivity feed = openFeed();
        row(feed, 1).performClick();
        GroupingUpDetailActivity detail = openedDetail(feed);
        ((EditText) detail.findViewById(R.id.detail_cd_replay_content)).setText("   ");
        detail.findViewById(R.id.detail_cd_replay_commit).performClick();
        waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("回复内容不能为空！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // g1's two comments and g2's one make three, the same as before the tap, so nothing was
        // sent.
        assertEquals(3, server.collection("comments").size());
    }

    @Test
    public void previewPagesFromTheTappedPhotoAndEveryWayOutReturnsThePositions() {
        GroupingUpActivity feed = openFeed();
        NineGradeImageLayout grid = row(feed, 1).findViewById(R.id.layout_nine_grid);
        // The second of g1's three photos, so the preview opens at index 1 of 3.
        grid.getChildAt(1).performClick();
        ImagePreviewActivity preview = startNext(feed, ImagePreviewActivity.class);
        ViewPager pager = preview.findViewById(R.id.preview_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        preview.onBackPressed();
        // start 1 is the tapped photo, current 2 the page left on, item 1 the feed position of g1.
        Intent back = returned(preview, 1, 2, 1);
        // As Android does on the way back: the feed moves the shared element onto the photo shown last.
        feed.onActivityReenter(Activity.RESULT_OK, back);
        // The name joins the item and current positions, and the view must be the grid child for
        // photo 2, not the one tapped.
        assertRemapped(feed, "1_2", grid.getChildAt(2));

        row(feed, 1).performClick();
        GroupingUpDetailActivity detail = openedDetail(feed);
        NineGradeImageLayout detailGrid = detail.findViewById(R.id.layout_nine_grid);
        // In the detail the only post is item 0, so returning from the first photo paged to index
        // 1 gives 0, 1, 0.
        detailGrid.getChildAt(0).performClick();
        preview = startNext(detail, ImagePreviewActivity.class);
        pager = preview.findViewById(R.id.preview_viewpager);
        pager.setCurrentItem(1);
        // Gives the pager a pass to build the page views, so findViewWithTag can find page 1's
        // view.
        waitFor(() -> true);
        // Tapping the shown photo is another way out of the preview, besides back.
        pager.findViewWithTag("0_1").performClick();
        detail.onActivityReenter(Activity.RESULT_OK, returned(preview, 0, 1, 0));
        assertRemapped(detail, "0_1", detailGrid.getChildAt(1));
    }

    @Test
    public void publishingAPhotoPostWithLabelsReloadsTheFeed() throws Exception {
        GroupingUpActivity feed = openFeed();
        // Calls the screen's publish handler directly with any view, as its click would.
        feed.publish(feed.findViewById(R.id.rv_grouping_up));
        GroupingUpPublishActivity publish = startNext(feed, GroupingUpPublishActivity.class);
        feedController.pause().stop();  // covered by the publish screen, as on a device
        RecyclerView labels = publish.findViewById(R.id.publish_label_rv);
        waitFor(() -> labels.getAdapter().getItemCount() == 2);  // 活动, 教研

        // Selects 教研, the second label, so the delete below removes it on the server.
        label(labels, 1).performClick();
        publish.findViewById(R.id.publish_label_delete).performClick();
        waitFor(() -> labels.getAdapter().getItemCount() == 1);
        // Selects 活动, which is then sent with the new post; 班会 is added as a second label.
        label(labels, 0).performClick();
        ((EditText) publish.findViewById(R.id.publish_label_input)).setText("班会");
        publish.findViewById(R.id.publish_label_add).performClick();
        waitFor(() -> labels.getAdapter().getItemCount() == 2);

        ((EditText) publish.findViewById(R.id.publish_description)).setText("班会照片");
        publish.findViewById(R.id.publish_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);  // 从相册选一张
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40x30 JPEG in the cache directory, so the Uri handed back decodes like a gallery
        // pick.
        File jpeg = new File(publish.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the pick as the gallery would, with the image's Uri as the result data.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        NineGradeImageLayout grid = publish.findViewById(R.id.publish_photo_grid);
        waitFor(() -> grid.getChildCount() == 1);

        publish.findViewById(R.id.publish_commit).performClick();
        waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The feed reloads when it resumes, so the new post appears first and makes four rows.
        feedController.start().resume();
        waitFor(() -> count(feed) == 4);
        assertEquals("班会照片", text(row(feed, 0), R.id.item_gu_content));
        assertEquals(1, ((ViewGroup) row(feed, 0).findViewById(R.id.layout_nine_grid)).getChildCount());
        JsonObject post = stored("posts", lastId("posts"));
        // Both selected labels are stored with the post, in the order 活动 then 班会.
        assertEquals("[\"活动\",\"班会\"]", post.get("labels").toString());
        // The labels teacher1 has left on the server: 教研 is gone and 班会 was added after 活动.
        List<String> left = new ArrayList<>();
        for (JsonElement e : server.collection("labels")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("userId").getAsString().equals("t1")) left.add(l.get("label").getAsString());
        }
        assertEquals(Arrays.asList("活动", "班会"), left);
    }

    /** Signs in as teacher1 and taps the home tab's 成长天地 tile; waits for the feed's first page. */
    private GroupingUpActivity openFeed() {
        MainActivity main = signIn("teacher1", "123456");
        RecyclerView menu = main.findViewById(R.id.home_menu_rv);
        // The tile's title is checked before the tap, so a reordered menu fails here rather than
        // opening a different screen.
        assertEquals("成长天地", text(menu.getChildAt(1), R.id.item_home_title));
        menu.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupingUpActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the very intent the home screen tried to start, so the feed gets its extras
        // as on a device.
        feedController = Robolectric.buildActivity(GroupingUpActivity.class, intent).setup();
        GroupingUpActivity feed = feedController.get();
        waitFor(() -> count(feed) > 0);
        return feed;
    }

    /** Eight older posts: with the seed's three they make two pages of ten. */
    private void addOlderPosts() {
        JsonArray posts = server.collection("posts");
        for (int i = 0; i < 8; i++) {
            // A deep copy of the third seed post, so the edits below leave the original record as
            // it was.
            JsonObject p = posts.get(2).getAsJsonObject().deepCopy();
            p.addProperty("id", "x" + i);
            p.addProperty("description", "动态" + i);
            // 1700000000000 + i gives x7 the latest and x0 the earliest time among the copies.
            p.addProperty("createTime", 1700000000000L + i);
            posts.add(p);
        }
    }

    private GroupingUpDetailActivity openedDetail(GroupingUpActivity feed) {
        // The row's click may start the detail only after an answer arrives, so the started intent
        // is waited for first.
        waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        GroupingUpDetailActivity detail = startNext(feed, GroupingUpDetailActivity.class);
        RecyclerView comments = detail.findViewById(R.id.class_dynamic_comment_detail_rv);
        // The detail is treated as ready once its comments list is filled.
        waitFor(() -> comments.getAdapter().getItemCount() > 0);
        return detail;
    }

    private static int count(GroupingUpActivity feed) {
        return ((RecyclerView) feed.findViewById(R.id.rv_grouping_up)).getAdapter().getItemCount();
    }

    private static View row(GroupingUpActivity feed, int position) {
        RecyclerView rv = feed.findViewById(R.id.rv_grouping_up);
        // RecyclerView binds holders only for positions in view, so the row is scrolled in and the
        // holder waited for until layout has run.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View commentRow(RecyclerView comments, int position) {
        // Not scrolled: the tall screen set on the class keeps a post's comments laid out
        // together.
        waitFor(() -> comments.findViewHolderForAdapterPosition(position) != null);
        return comments.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View label(RecyclerView labels, int position) {
        waitFor(() -> labels.findViewHolderForAdapterPosition(position) != null);
        return labels.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_label_name);
    }

    private static int iconOf(View parent, int id) {
        // Robolectric's drawable shadow records the resource the drawable was made from, which is
        // compared with an R.drawable id.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private JsonObject stored(String collection, String id) {
        JsonObject record = server.record(collection, "id", id);
        // Fails here with the id rather than with a null dereference in the caller.
        if (record == null) throw new AssertionError(id + " not stored");
        return record;
    }

    private String lastId(String collection) {
        JsonArray all = server.collection(collection);
        // Throws on an empty collection; callers use it only right after a record was added.
        return all.get(all.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    private static void assertPlusOneShown() {
        // The latest popup shown (it dismisses itself when its animation ends).
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof GoodView);
        // The popup's first child carries the text that floats up.
        assertEquals("+1", ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString());
    }

    /** The preview has finished with RESULT_OK and the three positions; returns its answer. */
    private static Intent returned(ImagePreviewActivity preview, int start, int current, int item) {
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent data = shadowOf(preview).getResultIntent();
        // -1 is the default, so a missing extra fails instead of reading as position 0.
        assertEquals(start, data.getIntExtra("START_IAMGE_POSITION", -1));
        assertEquals(current, data.getIntExtra("CURRENT_IAMGE_POSITION", -1));
        assertEquals(item, data.getIntExtra("CURRENT_ITEM_POSITION", -1));
        return data;
    }

    /** Maps the return transition's shared element as Android does, through the caller's exit callback. */
    private static void assertRemapped(Activity caller, String name, View expected) {
        // The callback is read from a private field, since the test calls it directly instead of
        // running a transition.
        SharedElementCallback callback = ReflectionHelpers.getField(caller, "mExitTransitionListener");
        // A mutable list, because the callback rewrites names and views in place; "start" stands
        // for the name first shared.
        List<String> names = new ArrayList<>(Collections.singletonList("start"));
        Map<String, View> views = new HashMap<>();
        callback.onMapSharedElements(names, views);
        assertEquals(Collections.singletonList(name), names);
        assertSame(expected, views.get(name));
    }
}
