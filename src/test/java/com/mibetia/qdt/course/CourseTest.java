/*
 * Exercises MainActivity's course tab, signed in through AppTestBase, against a server object
 * whose JSON collections (users, courses, publications) the tests edit mid-test to stand for
 * changes made elsewhere. Each test starts with openCourses, which sets the shared main and pager
 * fields that showTab, spinner and the tab lookups depend on. Row views are read through row,
 * which lays a list out first so its view holders exist. The download tests pair allowStorage, the
 * tap, then download (which plays the download service) and finally assertOpened. publication
 * looks up one record by course, classroom and section and serves both for asserting and for
 * removing records.
 */
package com.mibetia.qdt.course;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.CourseDetailActivity;
import com.mibetia.qdt.activity.CourseNotPublishDetailActivity;
import com.mibetia.qdt.activity.LessonsPhotoActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.activity.PublishCourseToClassActivity;
import com.mibetia.qdt.activity.SingleVideoActivity;
import com.mibetia.qdt.fragment.course.CourseFragment;
import com.mibetia.qdt.protocol.bean.CourseNotPublishResp;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.view.CustomJZVideoPlayerStandard;
import com.mibetia.qdt.web.WebChildActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course tab of teacher1 (courses oc1-oc3; classrooms c1 and c2) against the replacement server. */
public class CourseTest extends AppTestBase {

    /**
     * Set by openCourses; every helper that reads it needs openCourses to have run first in the
     * test.
     */
    private MainActivity main;
    /**
     * Also refreshed inside showTab's wait, which looks the pager up again on every poll.
     */
    private ViewPager pager;

    @Test
    public void courseTabHasUnpublishedTabThenOneTabPerClassroomWithTheirDates() {
        openCourses();
        // The indicator's first child holds one view per tab, in pager order: the unpublished tab,
        // then c1 and c2.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_indicator)).getChildAt(0);
        assertEquals(Arrays.asList("未发布", "七年级(1)班", "七年级(2)班"), texts(tabs));
        // Four entries on the unpublished tab: the prompt at position 0 plus one date each for
        // oc1-oc3. On c1's tab it drops to three, the prompt and two dates.
        assertEquals(4, spinner().getCount());
        tabs.getChildAt(1).performClick();
        waitFor(() -> spinner().getCount() == 3);
        assertEquals("请选择日期", spinner().getItemAtPosition(0));
    }

    @Test
    public void classroomTabListsPublishedCoursesWithSectionsAndPages() {
        openCourses();
        // Tab 1 is c1, holding two published courses: oc4 in row 0 and oc1 in row 1.
        RecyclerView list = showTab(1, 2);
        View oc1 = row(list, 1);
        assertEquals("第一章 有理数", text(oc1, R.id.item_course_title));
        assertEquals("共2份内容", text(oc1, R.id.item_course_b_count));
        // Sorted because only the labels matter, not the order the flow layout gives them.
        assertEquals(Arrays.asList("练习（1）", "课件（1）"), sorted(texts(oc1.findViewById(R.id.item_course_b_fl))));
        assertEquals("共2份内容", text(oc1, R.id.item_course_i_count));

        // Another teacher withdraws oc4 from c1: a pull to refresh shows it gone; load-more finds nothing more.
        server.collection("publications").remove(publication("oc4", "c1", "before"));
        // The refresh layout is the list's direct parent.
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        refresh.autoRefresh();
        settle();
        // After the refresh only oc1 is left, hence one row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A load-more right after the refresh asks for the next page, which holds nothing, so the
        // toast is the only sign it ran.
        refresh.autoLoadMore();
        settle();
        waitFor(() -> "没有更多数据了~".equals(ShadowToast.getTextOfLatestToast()));

        // With oc4 gone, row 0 is now oc1; item_course_i_ll opens its in-class section.
        row(list, 0).findViewById(R.id.item_course_i_ll).performClick();
        CourseDetailActivity detail = startNext(main, CourseDetailActivity.class);
        assertEquals("【课中】第一章 有理数", text(detail.getWindow().getDecorView(), R.id.toolbar_title));
        // trim() so that only the words are compared.
        assertEquals("共2份内容", text(detail.getWindow().getDecorView(), R.id.course_detail_count).trim());
    }

    @Test
    public void unpublishedTabListsCoursesAndASectionOpensItsDetail() {
        openCourses();
        // Unpublished rows run oc3, oc2, oc1; row 1 (oc2) still has its pre-class part to publish,
        // while row 2 (oc1) does not show the button.
        RecyclerView list = showTab(0, 3);
        assertEquals("第二章 整式的加减", text(row(list, 1), R.id.item_course_title));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_course_b_publish).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_course_b_publish).getVisibility());

        // oc1 is deleted elsewhere: a pull to refresh drops it.
        server.collection("courses").remove(0);
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        refresh.autoRefresh();
        settle();
        // Three courses minus oc1 leaves two rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // oc1 was the last row, so row 1 is still oc2 after the refresh.
        row(list, 1).findViewById(R.id.item_course_b_ll).performClick();
        CourseNotPublishDetailActivity detail = startNext(main, CourseNotPublishDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("【课前】第二章 整式的加减", text(screen, R.id.toolbar_title));
        assertEquals("1、整式导学案", text(row(screen.findViewById(R.id.course_detail_rv), 0), R.id.item_course_detail_title));
    }

    @Test
    public void aCourseWithoutAPreClassPartOffersNoPublishOrWithdrawForIt() {
        openCourses();
        // Row 0 of the unpublished tab is oc3, which has no pre-class items: its count reads 0 and
        // neither its publish nor its withdraw button is shown.
        View oc3 = row(showTab(0, 3), 0);
        assertEquals("第三章 一元一次方程", text(oc3, R.id.item_course_title));
        assertEquals("共0份内容", text(oc3, R.id.item_course_b_count));
        assertEquals(View.GONE, oc3.findViewById(R.id.item_course_b_publish).getVisibility());
        assertEquals(View.GONE, oc3.findViewById(R.id.item_course_b_cancel).getVisibility());
    }

    @Test
    public void publishingASectionToTwoClassesSummarisesAndReloadsTheTab() {
        openCourses();
        // Row 1 is oc2; item_course_a_publish opens the dialog that publishes its after section.
        row(showTab(0, 3), 1).findViewById(R.id.item_course_a_publish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView classes = dialog.findViewById(R.id.p_course_class_rv);
        assertEquals("七年级(1)班", text(row(classes, 0), R.id.item_classroom_cb));
        // The first two checkboxes are c1 and c2; clicking both selects two classrooms.
        row(classes, 0).findViewById(R.id.item_classroom_cb).performClick();
        row(classes, 1).findViewById(R.id.item_classroom_cb).performClick();
        // End tomorrow at 23:59, safely after now.
        pickEnd(dialog, 1);
        dialog.findViewById(R.id.cp_ok).performClick();

        // Until the summary opens, the publish dialog is still the latest one, so the wait also
        // requires a different dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog);
        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("恭喜你！成功发布2条备课到班级。", message(summary));
        // Both classrooms now hold an after publication of oc2 on the server.
        assertTrue(publication("oc2", "c1", "after") != null && publication("oc2", "c2", "after") != null);
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The course tab reloads: oc2's after section now shows as published.
        waitFor(() -> row(showTab(0, 3), 1).findViewById(R.id.item_course_a_publish).getVisibility() == View.GONE);
    }

    @Test
    public void publishDialogRefusesNoClassAndAnEndBeforeNow() {
        openCourses();
        row(showTab(0, 3), 1).findViewById(R.id.item_course_a_publish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No classroom chosen yet, so OK stops at the first check.
        dialog.findViewById(R.id.cp_ok).performClick();
        assertEquals("请选择要发布的班级！", ShadowToast.getTextOfLatestToast());

        row(dialog.findViewById(R.id.p_course_class_rv), 0).findViewById(R.id.item_classroom_cb).performClick();
        // Yesterday at 23:59 is always before now, which trips the end-time check even with a
        // classroom chosen.
        pickEnd(dialog, -1);
        dialog.findViewById(R.id.cp_ok).performClick();
        assertEquals("截止时间不能在当前时间之前！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        waitFor(() -> true);
        // The refused dialog sent nothing: no after publication of oc2 in c1 exists.
        assertEquals(null, publication("oc2", "c1", "after"));
    }

    @Test
    public void withdrawingASectionWithStudentsWorkAsksToForceDelete() {
        openCourses();
        // c1's tab: row 0 is oc4, row 1 is oc1.
        RecyclerView list = showTab(1, 2);
        // oc4 is teacher2's course: the server refuses (answer 3) and its message is shown.
        row(list, 0).findViewById(R.id.item_course_delete).performClick();
        // The first question asks whether to delete everything; OK sends the request.
        confirm("请确认是否需要全部删除?");
        waitFor(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));

        // 取消 in the force question: the server keeps the publication and its message ends the exchange.
        AlertDialog force = askForceDelete(list);
        force.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "已有学生提交了作业，发布保留".equals(ShadowToast.getTextOfLatestToast()));
        // No further dialog opened after the refusal message, so the force question is still the
        // latest.
        assertSame(force, ShadowDialog.getLatestDialog());
        // Answering no leaves oc1's after publication in c1 untouched.
        assertTrue(publication("oc1", "c1", "after") != null);

        // A second withdraw, answered yes this time, forces the deletion.
        askForceDelete(list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "撤销成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, publication("oc1", "c1", "after"));
        // Only the after section was withdrawn; oc1's in-class publication to c1 stays.
        assertTrue(publication("oc1", "c1", "in") != null);
    }

    @Test
    public void sectionDetailsOpenExerciseImageVideoAndDownloadADocument() throws Exception {
        openCourses();
        RecyclerView list = showTab(1, 2);
        // item_course_a_ll opens oc1's after section, whose row 0 is an image and row 1 an
        // exercise.
        row(list, 1).findViewById(R.id.item_course_a_ll).performClick();
        CourseDetailActivity afterScreen = startNext(main, CourseDetailActivity.class);
        RecyclerView after = afterScreen.findViewById(R.id.course_detail_rv);
        // The image item opens the photo screen, titled with the item's name.
        row(after, 0).findViewById(R.id.item_course_detail_description).performClick();
        LessonsPhotoActivity photo = startNext(afterScreen, LessonsPhotoActivity.class);
        assertEquals("数轴板书", text(photo.getWindow().getDecorView(), R.id.toolbar_title));
        row(after, 1).findViewById(R.id.item_course_detail_description).performClick();
        Intent exercise = shadowOf(afterScreen).getNextStartedActivity();
        assertEquals(WebChildActivity.class.getName(), exercise.getComponent().getClassName());
        // The exercise opens in WebChildActivity, with the server's base URL and the examination
        // id passed through KEY_URL.
        assertEquals(server.baseUrl() + "/#/main/realtime-statistics-index?examinationId=ex2", exercise.getStringExtra("KEY_URL"));

        // item_course_i_ll opens oc1's in-class section: row 0 is a video, row 1 a PDF document.
        row(list, 1).findViewById(R.id.item_course_i_ll).performClick();
        CourseDetailActivity in = startNext(main, CourseDetailActivity.class);
        RecyclerView items = in.findViewById(R.id.course_detail_rv);
        row(items, 0).findViewById(R.id.item_course_detail_description).performClick();
        SingleVideoActivity video = startNext(in, SingleVideoActivity.class);
        // The player's url field is the server's base URL plus the file path.
        assertEquals(server.baseUrl() + "/files/course/oc1-lesson.mp4",
                ((CustomJZVideoPlayerStandard) video.findViewById(R.id.item_videoplayer)).url);

        // Granted before the tap, so the screen finds both the permissions and the external folder
        // in place when the download starts.
        allowStorage();
        row(items, 1).findViewById(R.id.item_course_detail_description).performClick();
        // download checks the one queued request and fetches the file; the latest dialog
        // afterwards is the "view now?" question, which is then answered yes.
        File file = download(in, server.baseUrl() + "/files/course/oc1-plan.pdf");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes leads to a view intent for the downloaded PDF.
        assertOpened(in, file, "application/pdf");
    }

    @Test
    public void unpublishedDetailDownloadsAFileThenOpensIt() throws Exception {
        openCourses();
        // Row 1 of the unpublished tab is oc2; its before section's row 0 is a .doc guide.
        row(showTab(0, 3), 1).findViewById(R.id.item_course_b_ll).performClick();
        CourseNotPublishDetailActivity detail = startNext(main, CourseNotPublishDetailActivity.class);
        allowStorage();
        View guide = row(detail.findViewById(R.id.course_detail_rv), 0);
        guide.findViewById(R.id.item_course_detail_description).performClick();
        File file = download(detail, server.baseUrl() + "/files/course/oc2-guide.doc");
        // No app on this device opens a .doc: the screen says so instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With checkActivities on, starting an intent no installed app handles throws, and the
        // screen answers with this toast instead.
        waitFor(() -> "读取文件失败".equals(ShadowToast.getTextOfLatestToast()));
        // Switched off again so the next start is recorded without needing a handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // Now on the device, the file opens at once.
        guide.findViewById(R.id.item_course_detail_description).performClick();
        // No download question this time: the tap goes straight to a view intent for the existing
        // file.
        assertOpened(detail, file, "application/msword");
    }

    @Test
    public void publishScreenOpensWhenTheSavedUserInfoHasNoClassroomList() {
        // User info with only a name and no classroom list at all.
        Prefs.getPrefs().setUserInfo("{\"realName\":\"王老师\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishCourseToClassActivity.class)
                .putExtra(PublishCourseToClassActivity.KEY_LIST_BEAN, new CourseNotPublishResp.ResultBean.ListBean())
                .putExtra(PublishCourseToClassActivity.KEY_TITLE, "第二章 整式的加减");
        PublishCourseToClassActivity publish = Robolectric.buildActivity(PublishCourseToClassActivity.class, intent).setup().get();
        // With no classrooms to show, the class list gets no adapter, but the screen still builds.
        assertEquals(null, ((RecyclerView) publish.findViewById(R.id.p_course_class_rv)).getAdapter());
    }

    @Test
    public void pickingADateListsThatDaysCoursesInBothKindsOfTab() {
        openCourses();
        RecyclerView unpublished = showTab(0, 3);
        spinner().setSelection(2); // dates ascend: oc1's day, oc2's day, oc3's day
        // Only oc2 falls on the second date, leaving one row.
        waitFor(() -> unpublished.getAdapter().getItemCount() == 1);
        assertEquals("第二章 整式的加减", text(row(unpublished, 0), R.id.item_course_title));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_indicator)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // c2's tab holds two published courses, oc1 and oc3.
        RecyclerView c2 = showTab(2, 2);
        spinner().setSelection(2); // c2's days: oc1's publication, then oc3's
        // On c2's second date only oc3 is listed.
        waitFor(() -> c2.getAdapter().getItemCount() == 1);
        assertEquals("第三章 一元一次方程", text(row(c2, 0), R.id.item_course_title));
    }

    @Test
    public void aRefreshThatFindsNoCoursesEmptiesTheClassroomList() {
        openCourses();
        RecyclerView c2 = showTab(2, 2);
        // Every publication to c2 is withdrawn elsewhere: a pull to refresh finds none and shows none.
        for (Iterator<JsonElement> it = server.collection("publications").iterator(); it.hasNext(); ) {
            // Iterator.remove is used because removing from the JsonArray while a for-each walks
            // it would throw ConcurrentModificationException.
            if ("c2".equals(it.next().getAsJsonObject().get("classroomId").getAsString())) it.remove();
        }
        ((SmartRefreshLayout) c2.getParent()).autoRefresh();
        settle();
        // The refresh that finds nothing leaves the list empty instead of keeping the old rows.
        waitFor(() -> c2.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aClassroomThatRefusesThePublishCountsAsAFailureInTheSummary() {
        openCourses();
        row(showTab(0, 3), 1).findViewById(R.id.item_course_a_publish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView classes = dialog.findViewById(R.id.p_course_class_rv);
        row(classes, 0).findViewById(R.id.item_classroom_cb).performClick();
        row(classes, 1).findViewById(R.id.item_classroom_cb).performClick();
        // teacher1 has left c2 since signing in, so the server refuses that classroom.
        server.record("users", "id", "t1").getAsJsonArray("classroomIds").remove(new JsonPrimitive("c2"));
        pickEnd(dialog, 1);
        dialog.findViewById(R.id.cp_ok).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog);
        // One classroom accepted and one refused, so the summary reports one success and one
        // failure.
        assertEquals("发布成功1条，失败1条", message(ShadowDialog.getLatestDialog()));
    }

    // region helpers

    /** Grants the storage permissions and, as on Android, puts the public Downloads folder in the external storage root. */
    private static void allowStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Both read and write are granted, so either check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Checks that the screen queued one download of url and does what Android's download service does: fetches the
     * file, marks it done and tells the observers; waits for the screen's question and returns the file.
     */
    private static File download(Activity screen, String url) throws Exception {
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        // Exactly one download must be queued; moveToFirst puts the cursor on it for the id read
        // below.
        assertTrue(queued.getCount() == 1 && queued.moveToFirst());
        // Shadow.extract gives the shadow request, whose URI, destination and status this helper
        // uses.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(
                shadowOf(downloads).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertEquals(url, request.getUri().toString());
        File file = new File(request.getDestination().getPath());
        // The destination folder is created here before the copy writes into it.
        file.getParentFile().mkdirs();
        // The file is fetched over HTTP from the same URL the screen asked for, so its bytes are
        // the server's.
        try (InputStream body = new URL(request.getUri().toString()).openStream()) {
            Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the notification, so an observer that queries on change already
        // sees success.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && "文件下载完成，现在就查看吗？".equals(message(ShadowDialog.getLatestDialog())));
        return file;
    }

    /** The screen has asked a viewer to show the file. */
    private static void assertOpened(Activity screen, File file, String type) throws Exception {
        // The open may come after other posted work, so the wait peeks without taking the intent
        // off the queue.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(type, open.getType());
        // The intent's data path must be the downloaded file's absolute path.
        assertEquals(file.getAbsolutePath(), open.getData().getPath());
    }

    /** Signs in as teacher1 and taps the course tab, waiting for its three tabs. */
    private void openCourses() {
        // signIn hands back the main screen, kept for the helpers.
        main = signIn("teacher1", "123456");
        main.findViewById(R.id.main_course_ll).performClick();
        // The viewpager only exists once the course tab's view has been made.
        waitFor(() -> main.findViewById(R.id.viewpager) != null);
        pager = main.findViewById(R.id.viewpager);
        // Three pages: unpublished, c1 and c2.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    /** Shows tab i and returns its course list once it holds the given number of courses. */
    private RecyclerView showTab(int i, int courses) {
        // The tab is clicked only when it is not already current.
        if (pager.getCurrentItem() != i) {
            ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_indicator)).getChildAt(0)).getChildAt(i).performClick();
        }
        // A one-element array lets the lambda store the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            pager = main.findViewById(R.id.viewpager);
            CourseFragment course = (CourseFragment) main.getSupportFragmentManager().findFragmentByTag("courseFragment");
            for (Fragment page : course.getChildFragmentManager().getFragments()) {
                // The pager keeps neighbouring pages alive too, so only the fragment marked
                // visible, with its view made and the pager on index i, supplies the list.
                if (page.getUserVisibleHint() && page.getView() != null && pager.getCurrentItem() == i) {
                    list[0] = page.getView().findViewById(R.id.recyclerView);
                }
            }
            // This also waits for the list's adapter to report the expected number of courses.
            return list[0] != null && list[0].getAdapter().getItemCount() == courses;
        });
        // Showing a tab asks for its list twice: the second answer must not land after a later change.
        waitForRequests();
        return list[0];
    }

    /** Lets the refresh layout's pull animation run to its end, which starts the load. */
    private static void settle() {
        // Moves the main looper a second forward, which lets the pull animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Spinner spinner() {
        // The date spinner; its entries change with the shown tab.
        return main.findViewById(R.id.course_time_sp);
    }

    /** Lays the list out and returns the row at pos. */
    private static View row(RecyclerView list, int pos) {
        // A fixed 1080 by 8000 pixel size leaves room for every row of these short lists;
        // findViewHolderForAdapterPosition returns null for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Picks an end date days from today at 23:59 in the publish dialog's pickers. */
    private static void pickEnd(Dialog dialog, int days) {
        Calendar end = Calendar.getInstance();
        // A negative days moves the date back, e.g. -1 gives yesterday.
        end.add(Calendar.DAY_OF_MONTH, days);
        dialog.findViewById(R.id.p_course_end_date_choose).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog's month argument is.
        date.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Alert dialog buttons deliver their clicks through the main looper, so idling runs the
        // date callback before the time picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.p_course_end_time_choose).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:59 puts the end in the last minute of the chosen day, so with days = 1 it is always
        // later than now.
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Withdraws oc1's after section and returns the question whether to force it. */
    private static AlertDialog askForceDelete(RecyclerView list) {
        // Row 1 is oc1; item_course_a_cancel withdraws its after section.
        row(list, 1).findViewById(R.id.item_course_a_cancel).performClick();
        confirm("您确定要撤销已发布的课程?");
        // The wait needs the force question to be both showing and carrying this exact two-line
        // message.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && "已有学生提交了作业\n请确认是否需要强制删除?".equals(message(ShadowDialog.getLatestDialog())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Checks the latest dialog's message and presses its OK. */
    private static void confirm(String message) {
        // The cast requires the latest dialog to be an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first stored record matching course, classroom and section (property), or null
     * if there is none.
     */
    private JsonObject publication(String course, String room, String section) {
        for (JsonElement e : server.collection("publications")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("courseId").getAsString().equals(course) && p.get("classroomId").getAsString().equals(room)
                    && p.get("property").getAsString().equals(section)) {
                return p;
            }
        }
        return null;
    }

    private static List<String> sorted(List<String> list) {
        // sort(null) uses natural string order and sorts the list in place, so the list returned
        // is the same one passed in.
        list.sort(null);
        return list;
    }

    // endregion
}
