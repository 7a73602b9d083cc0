/*
 * Tests the message centre reached from the Me tab: the tab titles, each page's rows, expanding a
 * row, the unread dot, links in a system notice, an empty page and a reused row after a refresh.
 * openMessageCentre signs in, switches to the Me fragment found by the tag meFragment and clicks
 * its message entry. list finds a page's RecyclerView by scanning the activity's fragments for the
 * requested class. Every page uses the same list id, so the page class, not the view id, decides
 * which list is returned.
 */
package com.mibetia.qdt.social;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.MainActivity;
import com.mibetia.qdt.activity.MessageActivity;
import com.mibetia.qdt.fragment.MeFragment;
import com.mibetia.qdt.fragment.message.MsgAllFragment;
import com.mibetia.qdt.fragment.message.MsgClassFragment;
import com.mibetia.qdt.fragment.message.MsgPrivateFragment;
import com.mibetia.qdt.fragment.message.MsgSystemFragment;
import com.mibetia.qdt.web.WebChildActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre (Me tab → 消息中心): the four tabs, a row's contents, expanding and marking read, links. */
public class MessageCentreTest extends AppTestBase {

    @Test
    public void tabsListMessagesAndATapExpandsAndMarksRead() {
        MessageActivity msg = openMessageCentre("teacher1", "123456");
        ViewPager pager = msg.findViewById(R.id.msg_viewpager);
        ViewGroup tabs = msg.findViewById(R.id.msg_tab_indicator);
        String[] titles = {"全部消息", "私信", "班级", "系统公告"};
        for (int i = 0; i < titles.length; i++) {
            // The tabs are children of the indicator in the same order as the pager's pages, and
            // the setCurrentItem indices below rely on that order.
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }

        RecyclerView all = list(msg, MsgAllFragment.class);
        // The all-messages page holds five messages for this account; row 0 is a system notice and
        // row 1 a private message.
        waitFor(() -> all.getAdapter().getItemCount() == 5);
        View row = all.findViewHolderForAdapterPosition(1).itemView;
        TextView title = row.findViewById(R.id.msg_title);
        TextView time = row.findViewById(R.id.msg_time);
        TextView body = row.findViewById(R.id.msg_content);
        assertEquals("李老师的私信", title.getText().toString());
        // The time text starts with a type label followed by the date; only that prefix is
        // checked, so the exact day can vary.
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("私信：2025-03-1"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_sender_icon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_msg_dot).getVisibility());
        // An unread row shows its dot, and its body stays collapsed until the row is tapped.
        assertEquals(View.GONE, body.getVisibility());

        // Tapping expands the body at once, but the dot is hidden only after the read mark comes
        // back, hence the wait.
        row.performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals("王老师，明天的教研活动改到下午两点。", body.getText().toString());
        waitFor(() -> row.findViewById(R.id.item_msg_dot).getVisibility() == View.INVISIBLE);

        // 私信 fetches its own list (type 2): the server kept the read mark.
        pager.setCurrentItem(1);
        // The private page loads its own list after the tap, and its dot is already invisible, so
        // the read mark was stored on the server and not only in the earlier row.
        RecyclerView priv = list(msg, MsgPrivateFragment.class);
        waitFor(() -> priv.getAdapter().getItemCount() == 1);
        assertEquals(View.INVISIBLE, priv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_msg_dot).getVisibility());

        // 系统公告: no avatar; the body's bare URL is a link that opens inside the app.
        pager.setCurrentItem(3);
        RecyclerView sys = list(msg, MsgSystemFragment.class);
        waitFor(() -> sys.getAdapter().getItemCount() == 2);
        View notice = sys.findViewHolderForAdapterPosition(0).itemView;
        // System notices show no sender avatar.
        assertEquals(View.GONE, notice.findViewById(R.id.msg_sender_icon).getVisibility());
        notice.performClick();
        TextView noticeBody = notice.findViewById(R.id.msg_content);
        Spanned text = (Spanned) noticeBody.getText();
        // The notice is expanded first so the body holds the linked text; the span is looked up at
        // the index where the URL starts.
        int at = text.toString().indexOf("http://");
        ClickableSpan[] links = text.getSpans(at, at, ClickableSpan.class);
        // Clicking the span starts WebChildActivity with the URL in KEY_URL instead of leaving the
        // app.
        links[0].onClick(noticeBody);
        Intent web = shadowOf(msg).getNextStartedActivity();
        assertEquals(WebChildActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.school-portal.example/notice", web.getStringExtra(WebChildActivity.KEY_URL));
    }

    @Test
    public void anEmptyTabShowsItsEmptyView() {
        // The second account has no class messages, so page 2 comes back empty.
        MessageActivity msg = openMessageCentre("teacher2", "abc12345");
        ((ViewPager) msg.findViewById(R.id.msg_viewpager)).setCurrentItem(2);
        RecyclerView cls = list(msg, MsgClassFragment.class);
        waitFor(() -> true);
        // The empty view is a sibling of the list in the same parent; an empty result shows it and
        // hides the list.
        View empty = ((View) cls.getParent()).findViewById(R.id.rv_msg_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, cls.getVisibility());
    }

    /** A refresh that moves a private message to the row that showed a system notice shows its sender's avatar. */
    @Test
    public void aRefreshedRowShowsTheAvatarOfItsNewMessage() {
        MessageActivity msg = openMessageCentre("teacher1", "123456");
        ViewPager pager = msg.findViewById(R.id.msg_viewpager);
        RecyclerView all = list(msg, MsgAllFragment.class);
        waitFor(() -> all.getAdapter().getItemCount() == 5);
        // Row 0 starts out as the system notice, with no avatar.
        assertEquals(View.GONE, all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_sender_icon).getVisibility());

        // Removing the top message on the server and switching away and back makes the page
        // reload; its row 0 then holds the private message in a holder that showed the notice, so
        // the avatar has to be made visible again.
        server.collection("messages").remove(0); // the system notice on top
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // The test waits for both the new count and a laid-out row 0 before reading it.
        waitFor(() -> all.getAdapter().getItemCount() == 4 && all.findViewHolderForAdapterPosition(0) != null);
        View row = all.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("李老师的私信", ((TextView) row.findViewById(R.id.msg_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_sender_icon).getVisibility());
    }

    private MessageActivity openMessageCentre(String account, String password) {
        MainActivity main = signIn(account, password);
        main.findViewById(R.id.main_me_ll).performClick();
        waitFor(() -> true);
        // The Me fragment is looked up by its tag only after the tab click and a wait, once it has
        // been added.
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("meFragment");
        me.getView().findViewById(R.id.me_msg_ll).performClick();
        return startNext(main, MessageActivity.class);
    }

    private static RecyclerView list(MessageActivity msg, Class<? extends Fragment> page) {
        waitFor(() -> true);
        for (Fragment f : msg.getSupportFragmentManager().getFragments()) {
            // The first fragment of the requested class wins; its view must already exist.
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.rv_msg_system);
            }
        }
        // Fails the test when that page's fragment has not been created yet.
        throw new AssertionError("no page " + page.getSimpleName());
    }
}
