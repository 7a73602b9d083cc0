/*
 * Drives the class-chat screens under Robolectric: signing in, the home 私信 tile leading to the
 * class list, a class's member list, chatting with a member and the conversation list. The tests
 * chain signIn, then openPrivateLetters, which waits for two classes, then openClass, which waits
 * for four members, so later steps rely on those counts in the server data. The chat client is a
 * singleton and keeps state between tests, so resetChat logs it out before each one. Incoming
 * messages come from receive, which sends a message to the current user with its sender rewritten
 * to a peer.
 */
package com.mibetia.qdt.social;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.AddedClassDetailActivity;
import com.mibetia.qdt.activity.EaseChatActivity;
import com.mibetia.qdt.activity.EaseConversationListActivity;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.activity.PrivateLettersActivity;
import com.mibetia.qdt.base.App;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My classes (home 私信), a class's members, chatting with one, the conversation list and the chat profiles. */
public class ClassChatTest extends AppTestBase {

    /** The chat client is a process-wide singleton: each test starts logged out with no conversations. */
    @Before
    public void resetChat() {
        // This runs before each sign-in, so a login left over from an earlier test cannot make
        // isLoginEmClient true before the login under test.
        EMClient.getInstance().logout(true);
    }

    @Test
    public void myClassesAndTheirMembersWithSearch() {
        // Once 私信 is open the class list has two rows, so position 0 is the (1) class.
        PrivateLettersActivity letters = openPrivateLetters(signIn("teacher1", "123456"));
        RecyclerView classes = letters.findViewById(R.id.private_letters_rv);
        assertEquals("浦东新区实验中学七年级(1)班", text(classes, 0, R.id.added_class_title));
        // The member count here matches the four members that openClass later waits for.
        assertEquals("班级人数：4人", text(classes, 0, R.id.added_class_msg));

        ((EditText) letters.findViewById(R.id.query)).setText("(2)");
        // The query filters the list asynchronously, so the test waits for the count to drop from
        // 2 to 1 instead of asserting at once; "(2)" matches only the second class's title.
        waitFor(() -> classes.getAdapter().getItemCount() == 1);
        assertEquals("浦东新区实验中学七年级(2)班", text(classes, 0, R.id.added_class_title));
        ((EditText) letters.findViewById(R.id.query)).setText("");
        // Clearing the query brings back both classes, which openClass below needs so that
        // position 0 is the (1) class again.
        waitFor(() -> classes.getAdapter().getItemCount() == 2);

        // The detail toolbar repeats the title of the class that was clicked.
        AddedClassDetailActivity detail = openClass(letters, 0);
        assertEquals("浦东新区实验中学七年级(1)班", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView members = detail.findViewById(R.id.rv_class_student);
        // Teachers come first and carry the （老师） suffix; students follow with their plain names.
        assertEquals("王老师（老师）", text(members, 0, R.id.item_acs_name));
        assertEquals("李老师（老师）", text(members, 1, R.id.item_acs_name));
        assertEquals("林小明", text(members, 2, R.id.item_acs_name));
        ((EditText) detail.findViewById(R.id.query)).setText("小红");
        // The member search narrows four members to the one whose name contains the query.
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("陈小红", text(members, 0, R.id.item_acs_name));
    }

    @Test
    public void filteringASearchLeavesTheShownListsToItsPublishing() {
        PrivateLettersActivity letters = openPrivateLetters(signIn("teacher1", "123456"));
        RecyclerView classes = letters.findViewById(R.id.private_letters_rv);
        RecyclerView members = openClass(letters, 0).findViewById(R.id.rv_class_student);
        // On a device the filtering runs on a worker thread (Robolectric runs a search inline), so it
        // must not change what the lists show; only the publishing on the main thread does.
        performFiltering(classes, "(2)");
        performFiltering(members, "小红");
        // Each query would match only one row, yet the counts stay at 2 and 4, so filtering alone
        // leaves the shown data unchanged.
        assertEquals(2, classes.getAdapter().getItemCount());
        assertEquals(4, members.getAdapter().getItemCount());
    }

    @Test
    public void tappingAMemberLogsInToChatThenOpensTheChat() {
        MainActivity main = signIn("teacher1", "123456");
        // The test first waits for MainActivity's own chat login to finish, so that login cannot
        // set the flag back to true after the reset below.
        waitFor(() -> App.getCtx().isLoginEmClient());
        AddedClassDetailActivity detail = openClass(openPrivateLetters(main), 0);
        // As when MainActivity's own chat login has not finished yet.
        App.getCtx().setLoginEmClient(false);
        RecyclerView members = detail.findViewById(R.id.rv_class_student);
        // Position 1 is the second teacher; clicking a member while the login flag is false makes
        // the detail screen run the chat login itself before it starts the chat.
        members.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The chat starts only after that login, so waiting for a started activity also waits for
        // the login and for its dialog to close.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The chat login ran (EMClientUtil) and its wait dialog closed when EMLoginEvent came.
        assertTrue(App.getCtx().isLoginEmClient());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        EaseChatActivity chat = startNext(detail, EaseChatActivity.class);
        // The intent carries the member's chat id and chatType 1; the chat toolbar shows the name
        // without the （老师） suffix.
        assertEquals("t2", chat.getIntent().getStringExtra("userId"));
        assertEquals(1, chat.getIntent().getIntExtra("chatType", 0));
        assertEquals("李老师", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        ViewGroup box = chat.findViewById(R.id.container);
        ((EditText) findAll(box, EditText.class).get(0)).setText("明天见");
        // The first EditText and the first Button in the chat container are the message box and
        // the send button; after sending, the text appears among the container's views.
        findAll(box, Button.class).get(0).performClick();
        assertTrue(texts(box).contains("明天见"));
    }

    @Test
    public void conversationsAreListedAndATapOpensThatChat() {
        MainActivity main = signIn("teacher1", "123456");
        waitFor(() -> App.getCtx().isLoginEmClient());
        // The message arrives before the conversation list opens, so the list has to show it on
        // its first load.
        receive("st1", "老师，作业已交");
        PrivateLettersActivity letters = openPrivateLetters(main);
        letters.findViewById(R.id.me_msg_ll).performClick();
        EaseConversationListActivity list = startNext(letters, EaseConversationListActivity.class);

        ViewGroup box = list.findViewById(R.id.container);
        assertTrue(texts(box).contains("老师，作业已交"));
        ((View) findAll(box, TextView.class).get(0).getParent()).performClick();
        // Clicking the parent of the first TextView clicks the only conversation row; the chat it
        // opens is keyed by the sender's id and shows the earlier message.
        EaseChatActivity chat = startNext(list, EaseChatActivity.class);
        assertEquals("st1", chat.getIntent().getStringExtra("userId"));
        assertTrue(texts(chat.findViewById(R.id.container)).contains("老师，作业已交"));
    }

    @Test
    public void conversationListAndChatKeepOneFragmentWhenRecreated() {
        MainActivity main = signIn("teacher1", "123456");
        waitFor(() -> App.getCtx().isLoginEmClient());
        receive("st1", "老师，作业已交");
        PrivateLettersActivity letters = openPrivateLetters(main);
        letters.findViewById(R.id.me_msg_ll).performClick();
        // The started intent is turned into a controller and recreated, as on a configuration
        // change; a count of exactly one fragment means the restore does not add a second copy.
        ActivityController<EaseConversationListActivity> list =
                Robolectric.buildActivity(EaseConversationListActivity.class, shadowOf(letters).getNextStartedActivity()).setup().recreate();
        assertEquals(1, list.get().getSupportFragmentManager().getFragments().size());

        ViewGroup box = list.get().findViewById(R.id.container);
        ((View) findAll(box, TextView.class).get(0).getParent()).performClick();
        // The chat screen gets the same recreate check, and afterwards it still shows the message.
        ActivityController<EaseChatActivity> chat =
                Robolectric.buildActivity(EaseChatActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().recreate();
        assertEquals(1, chat.get().getSupportFragmentManager().getFragments().size());
        assertTrue(texts(chat.get().findViewById(R.id.container)).contains("老师，作业已交"));
    }

    @Test
    public void chatProfilesComeFromTheServerForPeersAndNewSenders() {
        // A conversation kept from before the chat login.
        EMClient.getInstance().chatManager().getConversation("t2");
        // The t2 conversation already exists before sign-in, so t2's profile has to be fetched at
        // login rather than when a new message comes in.
        signIn("teacher1", "123456");
        waitFor(() -> App.getCtx().isLoginEmClient());
        EaseUI.EaseUserProfileProvider profiles = EaseUI.getInstance().getUserProfileProvider();
        // Profiles fill in from the server asynchronously, so the nickname is polled; the avatar
        // is the server's /files/head/<id>.png.
        waitFor(() -> "李老师".equals(profiles.getUser("t2").getNickname()));
        assertEquals(server.baseUrl() + "/files/head/t2.png", profiles.getUser("t2").getAvatar());
        // st1 has no conversation yet, so its profile has no nickname at this point.
        assertNull(profiles.getUser("st1").getNickname());

        receive("st1", "老师好");
        // A first message from st1 leads to its profile being filled with the student's name and
        // avatar from the server.
        waitFor(() -> "林小明".equals(EaseUI.getInstance().getUserProfileProvider().getUser("st1").getNickname()));
        EaseUser st1 = EaseUI.getInstance().getUserProfileProvider().getUser("st1");
        assertEquals(server.baseUrl() + "/files/head/st1.png", st1.getAvatar());
    }

    @Test
    public void aClassWithoutIdSaysSoAndLoadsNothing() {
        signIn("teacher1", "123456");
        // The intent carries only a title and no class id.
        Intent intent = new Intent(App.getCtx(), AddedClassDetailActivity.class).putExtra(AddedClassDetailActivity.KEY_TITLE, "七年级(1)班");
        AddedClassDetailActivity detail = Robolectric.buildActivity(AddedClassDetailActivity.class, intent).setup().get();
        // The toast is already shown by the end of setup.
        assertEquals("班级Id为空！", ShadowToast.getTextOfLatestToast());
        // waitFor gets a condition that is true from the start, so it only gives queued work a
        // chance to run; the zero count afterwards shows that no member request filled the list.
        waitFor(() -> true);
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.rv_class_student)).getAdapter().getItemCount());
    }

    /** The home tab's 私信 tile, then the class list's answer. */
    private static PrivateLettersActivity openPrivateLetters(MainActivity main) {
        // A condition that is already true lets pending work run before the menu is read.
        waitFor(() -> true);
        RecyclerView menu = main.findViewById(R.id.home_menu_rv);
        // The tile at position 2 has to be 私信 before it is clicked.
        assertEquals("私信", text(menu, 2, R.id.item_home_title));
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        PrivateLettersActivity letters = startNext(main, PrivateLettersActivity.class);
        RecyclerView classes = letters.findViewById(R.id.private_letters_rv);
        // The class list loads from the server after the screen starts; this account has two
        // classes.
        waitFor(() -> classes.getAdapter().getItemCount() == 2);
        return letters;
    }

    /**
     * Clicks the class row at position and waits until its member list has four entries, the size
     * of the class at position 0.
     */
    private static AddedClassDetailActivity openClass(PrivateLettersActivity letters, int position) {
        RecyclerView classes = letters.findViewById(R.id.private_letters_rv);
        classes.findViewHolderForAdapterPosition(position).itemView.performClick();
        AddedClassDetailActivity detail = startNext(letters, AddedClassDetailActivity.class);
        RecyclerView members = detail.findViewById(R.id.rv_class_student);
        waitFor(() -> members.getAdapter().getItemCount() == 4);
        return detail;
    }

    /**
     * Calls the filter's protected performFiltering directly through reflection, without
     * publishResults, so a test can see what filtering alone does to the shown list.
     */
    private static void performFiltering(RecyclerView list, String query) {
        ReflectionHelpers.callInstanceMethod(((Filterable) list.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, query));
    }

    /** A peer's message reaching the signed-in user through the chat client. */
    private static void receive(String from, String text) {
        // The message is addressed to the signed-in user and its sender is then overwritten with
        // the peer, so sending it puts it in the conversation with that peer.
        EMMessage message = EMMessage.createTxtSendMessage(text, EMClient.getInstance().getCurrentUser());
        message.setFrom(from);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private static String text(RecyclerView list, int position, int id) {
        // The holder at position must already be laid out; otherwise
        // findViewHolderForAdapterPosition returns null and this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
