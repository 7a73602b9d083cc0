/*
 * Exercises profile editing in PersonalMessageActivity and the school-wide classroom picker, and
 * asserts what the test server stored. Before each test a listener on the app's Volley queue
 * counts requests queued but not finished. settle runs the main looper and then waits for that
 * count to reach zero, so each edit, spinner choice or dialog answer has been sent, answered and
 * handled before server fields are read. Tests then finish and reopen the profile to check that
 * the saved values are loaded back from the server.
 */
package com.mibetia.qdt.me;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.activity.PersonalClassRoomChooseActivity;
import com.mibetia.qdt.activity.PersonalMessageActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.bean.GradeBean;
import com.mibetia.qdt.protocol.http.RequestManager;
import com.mibetia.qdt.view.PersonalItemLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED;
import static com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile editing from 我的 → 个人信息, and the school-wide class picker. */
public class ProfileTest extends AppTestBase {

    /**
     * The count goes up when a request is queued and down when it finishes; zero means nothing is
     * waiting for a reply.
     */
    private final AtomicInteger inFlight = new AtomicInteger();

    @Before
    public void countRequests() {
        // The listener goes on the shared request queue, so requests from every screen in the test
        // are counted.
        RequestManager.getInstance(App.getCtx()).getQueue().addRequestEventListener((request, event) -> {
            if (event == REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == REQUEST_FINISHED) inFlight.decrementAndGet();
        });
    }

    /** Runs the main looper (clicks, layout) and then until every request sent has been answered and handled. */
    private void settle() {
        // The looper runs first so that requests queued by a click are counted before the wait;
        // otherwise the count could read zero before anything was sent.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> inFlight.get() == 0);
    }

    /** Opens 个人信息 from the Me tab and waits until its loads and saves are done. */
    private PersonalMessageActivity openProfile(MainActivity main) {
        main.findViewById(R.id.main_me_ll).performClick();
        waitFor(() -> main.findViewById(R.id.me_personal_msg) != null);
        main.findViewById(R.id.me_personal_msg).performClick();
        PersonalMessageActivity profile = startNext(main, PersonalMessageActivity.class);
        settle();
        return profile;
    }

    private static String right(PersonalMessageActivity profile, int id) {
        // A profile row shows its current value in its right-hand text.
        return ((PersonalItemLayout) profile.findViewById(id)).getRightText().getText().toString();
    }

    private static String selectedText(PersonalMessageActivity profile, int id) {
        // Each spinner item layout shows its name in tv_name.
        return ((TextView) ((Spinner) profile.findViewById(id)).getSelectedView().findViewById(R.id.tv_name)).getText().toString();
    }

    /** Taps a row, types into the item_edit dialog that it opens and presses OK. */
    private void edit(PersonalMessageActivity profile, int id, String text) {
        profile.findViewById(id).performClick();
        // The dialog the row has just opened is the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void profileKeepsOneFragmentWhenRecreated() {
        MainActivity main = signIn("teacher3", "qwerty1");
        main.findViewById(R.id.main_me_ll).performClick();
        waitFor(() -> main.findViewById(R.id.me_personal_msg) != null);
        main.findViewById(R.id.me_personal_msg).performClick();
        ActivityController<PersonalMessageActivity> profile =
                Robolectric.buildActivity(PersonalMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        profile.recreate();
        settle();
        // After recreation the profile must hold a single fragment, not a restored one plus a new
        // one.
        assertEquals(1, profile.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void textFieldsAndSexAreSavedAndShownAgain() {
        MainActivity main = signIn("teacher3", "qwerty1");
        PersonalMessageActivity profile = openProfile(main);
        edit(profile, R.id.item_p_user, "张明");
        edit(profile, R.id.item_p_email, "zm@school.example");
        edit(profile, R.id.item_p_phone, "13900000009");
        edit(profile, R.id.item_p_number, "T009");
        profile.findViewById(R.id.item_p_sex_female).performClick();
        settle();

        assertEquals("张明", server.userField("teacher3", "userName"));
        assertEquals("zm@school.example", server.userField("teacher3", "email"));
        assertEquals("13900000009", server.userField("teacher3", "phone"));
        // The teacher number is saved inside the "teacher" field's JSON text, so it is checked as
        // a quoted substring.
        assertTrue(server.userField("teacher3", "teacher").contains("\"T009\""));
        // Choosing female saves sex as "2".
        assertEquals("2", server.userField("teacher3", "sex"));

        // The profile is reopened so that the values shown come from a fresh load and not from the
        // edited screen.
        profile.finish();
        profile = openProfile(main);
        assertEquals("张明", right(profile, R.id.item_p_user));
        assertEquals("zm@school.example", right(profile, R.id.item_p_email));
        assertEquals("13900000009", right(profile, R.id.item_p_phone));
        assertEquals("T009", right(profile, R.id.item_p_number));
        assertTrue(((RadioButton) profile.findViewById(R.id.item_p_sex_female)).isChecked());
    }

    @Test
    public void editDialogRefusesEmptyAndMalformedValues() {
        MainActivity main = signIn("teacher3", "qwerty1");
        PersonalMessageActivity profile = openProfile(main);
        // Each rejected value must raise its toast and send nothing, which the unchanged server
        // fields below confirm.
        edit(profile, R.id.item_p_user, "");
        assertEquals("姓名不能设置为空！", ShadowToast.getTextOfLatestToast());
        edit(profile, R.id.item_p_email, "zm.school.example");
        assertEquals("请检查邮箱格式是否正确！", ShadowToast.getTextOfLatestToast());
        edit(profile, R.id.item_p_phone, "2390000000");
        assertEquals("请检查手机号格式是否正确！", ShadowToast.getTextOfLatestToast());
        edit(profile, R.id.item_p_number, "");
        assertEquals("编号不能为空！", ShadowToast.getTextOfLatestToast());

        assertEquals("张老师", server.userField("teacher3", "userName"));
        assertEquals("zhang@school.example", server.userField("teacher3", "email"));
        assertEquals("13800000003", server.userField("teacher3", "phone"));
        assertTrue(server.userField("teacher3", "teacher").contains("\"T003\""));
    }

    @Test
    public void gradeSubjectClassesAndRegionAreSavedAndShownAgain() {
        MainActivity main = signIn("teacher2", "abc12345");
        PersonalMessageActivity profile = openProfile(main);
        // 李老师 teaches c1 (七年级) and c3 (八年级) at s1; grade 8, English.
        ((Spinner) profile.findViewById(R.id.item_p_grade_spinner)).setSelection(4);
        settle();
        // Spinner position 4 saves gradeId "7".
        assertEquals("7", server.userField("teacher2", "gradeId"));
        ((Spinner) profile.findViewById(R.id.item_p_subject_spinner)).setSelection(1);
        settle();
        // Subject position 1 saves subject 2 inside the "teacher" JSON.
        assertTrue(server.userField("teacher2", "teacher").contains("\"subject\":2"));

        profile.findViewById(R.id.item_p_classroom).performClick();
        settle();
        Dialog classes = ShadowDialog.getLatestDialog();
        RecyclerView rooms = classes.findViewById(R.id.mc_classroom_rv);
        // Toggling row 1 adds c2 to the teacher's c1 and c3, and the saved ids must come back
        // sorted.
        rooms.getChildAt(1).findViewById(R.id.item_classroom_cb).performClick();
        classes.findViewById(R.id.mc_ok).performClick();
        settle();
        assertEquals("[\"c1\",\"c2\",\"c3\"]", server.userField("teacher2", "classroomIds"));

        profile.findViewById(R.id.item_p_city).performClick();
        List<NumberPicker> wheels = new ArrayList<>();
        // The region picker opens asynchronously, so the dialog is searched on each poll until it
        // holds its three wheels; the list is cleared each time so that results from earlier polls
        // do not pile up.
        waitFor(() -> {
            wheels.clear();
            wheels.addAll(findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class));
            return wheels.size() == 3;
        });
        // 北京市 北京市 is shown first; the area wheel is turned to 海淀区.
        wheels.get(2).setValue(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Choosing a new area also changes the saved school to s4.
        assertEquals("s4", server.userField("teacher2", "schoolId"));

        profile.finish();
        profile = openProfile(main);
        assertEquals("北京市 北京市 海淀区", right(profile, R.id.item_p_city));
        assertEquals("海淀区育英学校", selectedText(profile, R.id.item_p_school_spinner));
        // The reopened grade and subject spinners must match the gradeId 7 and subject 2 saved
        // earlier.
        assertEquals("七年级", selectedText(profile, R.id.item_p_grade_spinner));
        assertEquals("数学", selectedText(profile, R.id.item_p_subject_spinner));
    }

    @Test
    public void schoolWidePickerAddsAClassroomAndSavesTheChoice() {
        MainActivity main = signIn("teacher2", "abc12345");
        PersonalMessageActivity profile = openProfile(main);
        profile.findViewById(R.id.item_p_classroom).performClick();
        settle();
        // This button in the classroom dialog opens the school-wide picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.mc_school_classroom).performClick();
        PersonalClassRoomChooseActivity picker = startNext(profile, PersonalClassRoomChooseActivity.class);
        settle();

        // addNewClassroom is a click handler called with a null view, and its dialog's grade
        // spinner must start on the teacher's grade.
        picker.addNewClassroom(null);
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("八年级", ((GradeBean) ((Spinner) add.findViewById(R.id.add_classroom_spinner)).getSelectedItem()).getName());
        ((EditText) add.findViewById(R.id.add_classroom_name)).setText("(2)班");
        add.findViewById(R.id.add_classroom_ok).performClick();
        settle();
        JsonArray rooms = server.collection("classrooms");
        // The new classroom is appended last, with the chosen grade stored as gradeId "8".
        JsonObject added = rooms.get(rooms.size() - 1).getAsJsonObject();
        assertEquals("(2)班", added.get("className").getAsString());
        assertEquals("8", added.get("gradeId").getAsString());

        // The whole school is listed: c1 to c4 and the new one, 李老师's c1 and c3 checked.
        RecyclerView list = picker.findViewById(R.id.rv_classroom);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("七年级(1)班", ((TextView) list.getChildAt(0).findViewById(R.id.item_classroom_cb)).getText().toString());
        // Row 4 is the new classroom; after checking it and saving, its generated id follows c1
        // and c3.
        list.getChildAt(4).findViewById(R.id.item_classroom_cb).performClick();
        picker.saveClassRoom(null);
        settle();
        assertEquals("[\"c1\",\"c3\",\"" + added.get("id").getAsString() + "\"]", server.userField("teacher2", "classroomIds"));
    }

    @Test
    public void aGradeTheSpinnerDoesNotHoldDoesNotResetTheChosenOne() {
        // The server is given gradeId 10 before sign-in, a grade the spinner has no entry for.
        server.record("users", "id", "t3").addProperty("gradeId", "10");
        MainActivity main = signIn("teacher3", "qwerty1");
        PersonalMessageActivity profile = openProfile(main);
        // 张老师 has no class in 五年级, so the choice stays on screen only.
        ((Spinner) profile.findViewById(R.id.item_p_grade_spinner)).setSelection(2);
        settle();
        // A later save of another field must not send the spinner's grade, so the server keeps 10
        // while the screen keeps the chosen grade.
        profile.findViewById(R.id.item_p_sex_female).performClick();
        settle();

        assertEquals("2", server.userField("teacher3", "sex"));
        assertEquals("五年级", selectedText(profile, R.id.item_p_grade_spinner));
        assertEquals("10", server.userField("teacher3", "gradeId"));
    }
}
