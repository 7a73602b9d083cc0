/*
 * Drives the lesson resources screen opened from the home tab's first tile under Robolectric,
 * against the base class's test server. PERSONAL, SCHOOL and PUBLIC hold the titles each tab shows
 * after teacher1 signs in, in row order, and openLessons waits for all three lists before any test
 * acts. Rows are found by title through tab and row, which search the laid-out children of each
 * fragment's list, and each lookup is repeated after a server answer because the lists rebind.
 * openDocument builds on openLessons to open 有理数教案's pages, which page finds by the tag each pager
 * view carries.
 */
package com.mibetia.qdt.lessons;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.LessonsPhotoActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.activity.PreparingLessonsActivity;
import com.mibetia.qdt.activity.PreparingLessonsDetailActivity;
import com.mibetia.qdt.activity.SingleVideoActivity;
import com.mibetia.qdt.fragment.lessons.PersonalLessonsFragment;
import com.mibetia.qdt.fragment.lessons.PublicLessonsFragment;
import com.mibetia.qdt.fragment.lessons.SchoolLessonsFragment;
import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.enitity.IThumbViewInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lesson-plan resources, from the home tab's 备课资源 tile: the three tabs, their filters and lists, the
 * actions on personal and shared items and opening an item by its format.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class LessonsTest extends AppTestBase {

    /**
     * Compared as whole lists, so order matters as well as content.
     */
    private static final List<String> PERSONAL = Arrays.asList("整式课件（转码中）", "期中复习学案", "有理数课件", "有理数教案", "习题素材包");
    private static final List<String> SCHOOL = Arrays.asList("板书照片", "Unit 1 教案", "有理数课件");
    private static final List<String> PUBLIC = Arrays.asList("课堂实录", "方程应用题精选", "期中复习学案", "Unit 1 教案");

    /**
     * Set by openLessons; tab and row read it, so every test calls openLessons, directly or
     * through openDocument, first.
     */
    private PreparingLessonsActivity lessons;

    @Test
    public void homeTileOpensThreeResourceTabs() {
        openLessons();
        // The indicator's first child holds one view per tab, read in order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) lessons.findViewById(R.id.pl_indicator)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("个人资源", "校本资源", "公共资源"), titles);
    }

    /** Each tab keeps its own type's list, whichever reply comes last; a filter option reloads only its tab. */
    @Test
    public void eachTabListsItsOwnTypeAndAFilterReloadsIt() {
        openLessons();
        View personal = tab(PersonalLessonsFragment.class);
        ((ViewGroup) ((ViewGroup) personal).getChildAt(0)).getChildAt(0).performClick();
        ListView options = find(personal, ListView.class);
        // Option 1 is Word; choosing it leaves only 有理数教案 in the personal tab.
        assertEquals("Word", options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        waitFor(() -> rows(tab(PersonalLessonsFragment.class)).equals(Arrays.asList("有理数教案")));
        assertEquals("Word", ((TextView) ((ViewGroup) ((ViewGroup) personal).getChildAt(0)).getChildAt(0)).getText());
        // The other two tabs keep their own lists, showing the filter reloaded just its tab.
        assertEquals(SCHOOL, rows(tab(SchoolLessonsFragment.class)));
        assertEquals(PUBLIC, rows(tab(PublicLessonsFragment.class)));
    }

    @Test
    public void personalItemIsSharedRenamedAndDeleted() {
        openLessons();
        View row = row(tab(PersonalLessonsFragment.class), "有理数教案");
        row.findViewById(R.id.item_lessons_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((CheckBox) share.findViewById(R.id.ls_share_group)).setChecked(true);
        share.findViewById(R.id.ls_ok).performClick();
        waitFor(() -> "恭喜你，分享成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The row is found again because the list rebinds after the reply; its status now reads
        // 已分享.
        assertEquals("已分享", text(row(tab(PersonalLessonsFragment.class), "有理数教案"), R.id.item_lessons_status));
        // The school tab, shown again, lists it from the server.
        ((ViewGroup) ((ViewGroup) lessons.findViewById(R.id.pl_indicator)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> rows(tab(SchoolLessonsFragment.class)).contains("有理数教案"));

        row(tab(PersonalLessonsFragment.class), "有理数教案").findViewById(R.id.item_lessons_modify).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_content)).setText("有理数教案（二稿）");
        // The positive button sends the new name; the list shows it once the server answers.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(tab(PersonalLessonsFragment.class)).contains("有理数教案（二稿）"));

        row(tab(PersonalLessonsFragment.class), "有理数教案（二稿）").findViewById(R.id.item_lessons_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定删除“有理数教案（二稿）”吗？", text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Five personal items less the deleted one leave four.
        waitFor(() -> rows(tab(PersonalLessonsFragment.class)).size() == 4);
        assertTrue(!rows(tab(PersonalLessonsFragment.class)).contains("有理数教案（二稿）"));
    }

    /** The rename dialog refuses an empty name and sends nothing. */
    @Test
    public void renameRefusesAnEmptyName() {
        openLessons();
        row(tab(PersonalLessonsFragment.class), "有理数课件").findViewById(R.id.item_lessons_modify).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_content)).setText("");
        // An empty name is refused with a toast and the list stays as PERSONAL.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("新名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(PERSONAL, rows(tab(PersonalLessonsFragment.class)));
    }

    /** 期中复习学案 has one praise from teacher2; teacher1's praise makes the server's count 2, a second one takes it back. */
    @Test
    public void praiseShowsTheServersCount() {
        openLessons();
        row(tab(PublicLessonsFragment.class), "期中复习学案").findViewById(R.id.item_lessons_praise).performClick();
        // Each check finds the row again by title, since the view may be rebound once the answer
        // arrives.
        waitFor(() -> "2".equals(text(row(tab(PublicLessonsFragment.class), "期中复习学案"), R.id.item_lessons_praise)));
        row(tab(PublicLessonsFragment.class), "期中复习学案").findViewById(R.id.item_lessons_praise).performClick();
        waitFor(() -> "1".equals(text(row(tab(PublicLessonsFragment.class), "期中复习学案"), R.id.item_lessons_praise)));
    }

    @Test
    public void openingAnItemGoesByItsFormat() {
        openLessons();
        // An item still being transcoded opens a dialog instead of a viewer.
        row(tab(PersonalLessonsFragment.class), "整式课件（转码中）").performClick();
        assertEquals("转码中，请稍后再试!", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        // A format the app has no viewer for gets a toast and starts nothing.
        row(tab(PersonalLessonsFragment.class), "习题素材包").performClick();
        assertEquals("对不起，手机暂时不支持该格式，敬请期待!", ShadowToast.getTextOfLatestToast());

        row(tab(SchoolLessonsFragment.class), "板书照片").performClick();
        Intent photo = shadowOf(lessons).getNextStartedActivity();
        assertEquals(LessonsPhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The photo's address is the server's base URL plus the stored file path.
        assertEquals(server.baseUrl() + "/files/prepare/L8.jpg", photo.getStringExtra(LessonsPhotoActivity.PHOTO_URL));
        assertEquals("板书照片", photo.getStringExtra(LessonsPhotoActivity.TITLE));

        row(tab(PublicLessonsFragment.class), "课堂实录").performClick();
        Intent video = shadowOf(lessons).getNextStartedActivity();
        assertEquals(SingleVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/prepare/L7.mp4", video.getStringExtra("KEY_VIDEO_URL"));
        assertEquals("课堂实录", video.getStringExtra("KEY_VIDEO_TITLE"));
    }

    /** 有理数教案 opens on its last changed page 2, labelled 个性化 (blue); tapping the page opens the gallery there. */
    @Test
    public void documentOpensItsPagesWithLabelledTabsAndGallery() {
        // The document opens on page 2 (tab index 1), coloured blue as 个性化 while page 1 keeps the
        // plain tv_52 colour.
        PreparingLessonsDetailActivity detail = openDocument();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.pld_slipper_title)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("2", text(tabs.getChildAt(1), R.id.tab_title));
        assertEquals(detail.getColor(R.color.tv_52), ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_title)).getCurrentTextColor());
        assertEquals(detail.getColor(R.color.blue), ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_title)).getCurrentTextColor());

        page(detail, 1).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(GPreviewActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery opens at the tapped page with all three page images.
        assertEquals(1, gallery.getIntExtra("position", -1));
        assertEquals(3, gallery.getParcelableArrayListExtra("imagePaths").size());
    }

    /** A page the server has no image for keeps its place: the document still opens with its three pages. */
    @Test
    public void documentWithAPageWithoutAnImageStillOpens() {
        // Removes the key from the third page entry of the record with identifier L1, leaving a
        // page with no image.
        server.record("lessons", "identifier", "L1").getAsJsonArray("docImgs").get(2).getAsJsonObject().remove("key");
        PreparingLessonsDetailActivity detail = openDocument();
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.pld_viewPager)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.pld_slipper_title)).getChildAt(0)).getChildCount());
    }

    /**
     * 反思 on page 2: the camera (another app) writes its photo and answers; the app compresses, scales to 450x800,
     * sends it and shows the stored image with the orange 反思 tab.
     */
    @Test
    public void reflectionPhotoReplacesThePageAndItsLabel() throws Exception {
        PreparingLessonsDetailActivity detail = openDocument();
        // Granted first, so the reflection flow goes straight to the camera choice with no
        // permission prompt.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        detail.findViewById(R.id.pld_reflection).performClick();
        // Item 0 of the dialog is taking a photo with the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes to the Uri the app passes, so the test writes its photo at that
        // path.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 900x1600 scaled to 450x800 is exactly half on each side, so the stored size shows the
        // scaling ran.
        Bitmap photo = Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, since the image is already at the output path.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);

        TextView tab = ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.pld_slipper_title)).getChildAt(0)).getChildAt(1).findViewById(R.id.tab_title);
        // The tab for page 2 turning orange marks the page as 反思 once the upload is answered.
        waitFor(() -> tab.getCurrentTextColor() == detail.getColor(R.color.orange));
        page(detail, 1).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        List<IThumbViewInfo> images = gallery.getParcelableArrayListExtra("imagePaths");
        String url = images.get(1).getUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/prepare/"));
        // Downloads the stored file from the server and decodes it, checking the size the server
        // holds rather than what the app shows.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(450, stored.getWidth());
            assertEquals(800, stored.getHeight());
        }
    }

    private PreparingLessonsDetailActivity openDocument() {
        openLessons();
        row(tab(PersonalLessonsFragment.class), "有理数教案").performClick();
        PreparingLessonsDetailActivity detail = startNext(lessons, PreparingLessonsDetailActivity.class);
        // Page 1 being built shows the pager has laid out at least the page opened on.
        waitFor(() -> page(detail, 1) != null);
        return detail;
    }

    /** The image of the given page, once the pager has built it. */
    private static View page(Activity detail, int position) {
        ViewGroup pager = detail.findViewById(R.id.pld_viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are not kept in page order, so the page is matched by the Integer tag
            // its view carries; a page not yet built gives null.
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag(R.id.item_lessons_img))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the 备课资源 screen from the home tab and waits until every tab shows its list. */
    private void openLessons() {
        MainActivity main = signIn("teacher1", "123456");
        RecyclerView menu = main.findViewById(R.id.home_menu_rv);
        // Waits for all three home tiles before tapping tile 0, 备课资源.
        waitFor(() -> menu.getChildCount() == 3);
        menu.getChildAt(0).performClick();
        lessons = startNext(main, PreparingLessonsActivity.class);
        // All three tabs must show their full lists, so no test starts while a reply is still due.
        waitFor(() -> rows(tab(PersonalLessonsFragment.class)).equals(PERSONAL)
                && rows(tab(SchoolLessonsFragment.class)).equals(SCHOOL)
                && rows(tab(PublicLessonsFragment.class)).equals(PUBLIC));
    }

    private View tab(Class<? extends Fragment> type) {
        for (Fragment fragment : lessons.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given class; its view is the tab's layout.
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The titles of the rows a tab shows. */
    private static List<String> rows(View tab) {
        // Only laid-out children are read; the tall screen set on the class lets them cover every
        // row.
        RecyclerView list = tab.findViewById(R.id.rv_lessons_personal);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.item_lessons_title));
        }
        return titles;
    }

    private static View row(View tab, String title) {
        RecyclerView list = tab.findViewById(R.id.rv_lessons_personal);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.item_lessons_title))) {
                return list.getChildAt(i);
            }
        }
        // Fails with the title so a missing row names itself.
        throw new AssertionError("no row " + title);
    }

    /** The first shown view of the given type under root. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, the parent before its children, skipping views that are not shown; null
        // when nothing matches.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
