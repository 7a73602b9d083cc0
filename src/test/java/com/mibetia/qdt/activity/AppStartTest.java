/*
 * Runs a first start of the app under Robolectric with native graphics, so views really draw.
 * GuideActivity is built, its consent dialog is accepted, and the pager moves to the last of its
 * four pages. The test then presses the guide button and checks that LoginActivity is the next
 * screen and that the guide finishes. It builds LoginActivity from that same intent and hands it
 * to record. record paints the decor view into a PNG and writes a text list that collectTexts
 * gathers depth-first from the view tree.
 */
package com.mibetia.qdt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mibetia.qdt.AppTestBase;
import com.mibetia.qdt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on a first run: the privacy consent, the four guide pages, then the login screen. Also the README's
 * start command: it leaves a screenshot and the visible texts of the screen it reaches in target/app-start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void firstRunGoesFromConsentThroughGuideToLogin() throws Exception {
        // setup() drives create, start, resume and visible, so the consent dialog is already up
        // when the next line looks for it.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        // The most recently created dialog is taken to be the consent one; nothing else has opened
        // a dialog yet.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.agreement_ok).performClick();
        waitFor(() -> true);

        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, where guide_btn leads on.
        pager.setCurrentItem(3);
        guide.findViewById(R.id.guide_btn).performClick();

        // The started intent is only queued by Robolectric, not run, so the login screen has to be
        // built by hand below.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Building from the same intent keeps any extras the guide put on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.login_username));
        record(login);
    }

    /** Draws the screen into target/app-start/screen.png and lists its visible texts in screen.txt. */
    private static void record(Activity activity) throws Exception {
        File dir = new File("target/app-start");
        // mkdirs does nothing if the folder exists, and both writes below replace earlier files,
        // so reruns overwrite the output.
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs a decor view that setup() has
        // already laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first line names the screen, e.g. "LoginActivity", followed by one line per shown
        // text.
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        collectTexts(root, texts);
        Files.write(new File(dir, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE drops its whole subtree, so texts in hidden containers are
        // not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field reports its hint instead, so a blank login_username box still shows
            // up in the list.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
