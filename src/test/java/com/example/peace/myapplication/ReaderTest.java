/*
 * Robolectric tests of the reader tab, whose Fragment1 sits in R.id.container. They cover the
 * first page written to acim.htm and loaded, next and previous through the workbook order, the
 * find dialog, block intros, text zoom, menu hiding and lesson reports to the server. Several
 * checks read shared static fields (Workbook7.id, Workbook7.userName, Fragment1.n). A second
 * Phone.start confirms that the page and zoom survive a restart.
 */
package com.example.peace.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /** The pages that stand after a lesson, in the workbook's order. */
    static final String[][] INTROS = {{"50", "review-1-intro"}, {"80", "review-2-intro"}, {"110", "review-3-intro"},
            {"140", "review-4-intro"}, {"170", "review-5-intro"}, {"180", "l-181-to-200-intro"}, {"200", "review-6-intro"},
            {"220", "part-ii-intro"}, {"220", "what-is-1"}, {"360", "last-lessons-intro"}, {"365", "epilogue"}};

    /**
     * The cast holds only while the reader tab's fragment occupies the container.
     */
    static Fragment1 reader(Workbook7 activity) {
        return (Fragment1) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsTheFirstPageOnTheReaderTab() throws Exception {
        Workbook7 activity = Phone.start();
        assertEquals(Phone.ID, Workbook7.id);
        assertEquals("User-3f2a9", Workbook7.userName);
        assertEquals("User-3f2a9", reader(activity).userName);

        // The page is written as a small HTML file in the files directory and loaded by its file
        // URL at the default zoom of 100.
        Path page = activity.getFilesDir().toPath().resolve("acim.htm");
        assertEquals("<h2>Wb intro</h2><a href=http://lessons.example/wb-intro>http://lessons.example/wb-intro",
                Files.readString(page));
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
        assertEquals(100, web.getSettings().getTextZoom());
    }

    @Test
    public void nextAndPreviousWalkTheWorkbookOrderStopAtBothEndsAndAreSaved() {
        // The expected order starts at wb-intro and follows each lesson with its extra pages.
        // Every tenth lesson from 230 to 350 adds what-is-N with N = (i - 210) / 10, so 230 gives
        // what-is-2 and 350 gives what-is-14. INTROS entries follow in array order, so lesson 220
        // gets part-ii-intro before what-is-1.
        List<String> order = new ArrayList<>();
        order.add("wb-intro");
        for (int i = 1; i <= 365; i++) {
            order.add("lesson-" + i);
            if (i > 220 && i < 360 && i % 10 == 0) {
                order.add("what-is-" + (i - 210) / 10);
            }
            for (String[] intro : INTROS) {
                if (intro[0].equals(Integer.toString(i))) {
                    order.add(intro[1]);
                }
            }
        }

        Workbook7 activity = Phone.start();
        List<String> walked = new ArrayList<>();
        walked.add(reader(activity).pageKey);
        // This makes one click more than there are pages after the first, so the last click lands
        // on epilogue and must stay there. That is why epilogue is appended a second time.
        for (int i = 0; i < order.size(); i++) {
            activity.findViewById(R.id.imageButton2).performClick();
            walked.add(reader(activity).pageKey);
        }
        order.add("epilogue");
        assertEquals(order, walked);

        // The next start reopens the saved page.
        activity = Phone.start();
        // After a restart, the saved page is epilogue and Fragment1.n holds "365", the lesson it
        // follows.
        assertEquals("epilogue", reader(activity).pageKey);
        assertEquals("365", Fragment1.n);

        walked.clear();
        walked.add(reader(activity).pageKey);
        // Going back, the duplicate epilogue is dropped and the order reversed. The extra click at
        // the start must leave wb-intro in place, so wb-intro is appended to the expected list.
        for (int i = 1; i < order.size(); i++) {
            activity.findViewById(R.id.imageButton3).performClick();
            walked.add(reader(activity).pageKey);
        }
        order.remove(order.size() - 1);
        Collections.reverse(order);
        order.add("wb-intro");
        assertEquals(order, walked);
    }

    @Test
    public void findListsTheLessonsAndOpensThePick() {
        Workbook7 activity = Phone.start();
        Phone.click(activity, R.id.imageButton4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listView2);
        // The list has one row per lesson. Lessons 1 and 365 carry one star and 221 carries two.
        // Of the four checked rows, only Lesson 42 is drawn in a colour other than #0000dd.
        assertEquals(365, list.getAdapter().getCount());
        String[] rows = {"Lesson 1*", "Lesson 42", "Lesson 221**", "Lesson 365*"};
        int[] positions = {0, 41, 220, 364};
        for (int i = 0; i < rows.length; i++) {
            TextView row = Phone.row(list, positions[i]);
            assertEquals(rows[i], row.getText().toString());
            assertEquals(i == 1, row.getCurrentTextColor() != Color.parseColor("#0000dd"));
        }

        // Picking position 41 opens lesson-42 and closes the dialog. The next open scrolls to that
        // position.
        list.performItemClick(null, 41, 41);
        assertEquals("lesson-42", reader(activity).pageKey);
        assertFalse(dialog.isShowing());

        // The dialog opens scrolled to the current lesson.
        Phone.click(activity, R.id.imageButton4);
        list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView2);
        assertEquals(41, list.getFirstVisiblePosition());
    }

    @Test
    public void picksOfBlockStartsOpenTheIntroInFront() {
        Workbook7 activity = Phone.start();
        // A lesson that starts a block opens the intro before it: lesson 51 gives review-1-intro,
        // 221 gives part-ii-intro, 1 gives wb-intro and 361 gives last-lessons-intro. Fragment1.n
        // keeps the lesson number, while key "nn" in preferences file "a" keeps the page key.
        String[][] picks = {{"51", "review-1-intro"}, {"221", "part-ii-intro"}, {"1", "wb-intro"}, {"361", "last-lessons-intro"}};
        for (String[] pick : picks) {
            Phone.click(activity, R.id.imageButton4);
            ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView2);
            // List positions are zero-based, so lesson L sits at L - 1.
            int position = Integer.parseInt(pick[0]) - 1;
            list.performItemClick(null, position, position);
            assertEquals(pick[1], reader(activity).pageKey);
            assertEquals(pick[0], Fragment1.n);
            assertEquals(pick[1], activity.getSharedPreferences("a", Context.MODE_PRIVATE).getString("nn", ""));
        }
    }

    @Test
    public void textSizeStepsByFiveBetween50And150AndIsSaved() {
        Workbook7 activity = Phone.start();
        WebView web = activity.findViewById(R.id.webView);
        // imageButton5 lowers the zoom by 5. The 20 extra clicks would pass 50 after 9, so the
        // zoom is clamped there.
        Phone.click(activity, R.id.imageButton5);
        assertEquals(95, web.getSettings().getTextZoom());
        assertEquals("95%", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 20; i++) {
            Phone.click(activity, R.id.imageButton5);
        }
        assertEquals(50, web.getSettings().getTextZoom());
        assertEquals("50%", ShadowToast.getTextOfLatestToast());

        // From 50, twenty clicks reach 150, so the last five show that the upper bound holds.
        for (int i = 0; i < 25; i++) {
            Phone.click(activity, R.id.imageButton6);
        }
        assertEquals(150, web.getSettings().getTextZoom());
        assertEquals("150%", ShadowToast.getTextOfLatestToast());

        // A fresh start keeps the saved zoom.
        web = Phone.start().findViewById(R.id.webView);
        assertEquals(150, web.getSettings().getTextZoom());
    }

    @Test
    public void aTouchHidesTheMenuAndTheReaderTabBringsItBack() {
        Workbook7 activity = Phone.start();
        // An ACTION_DOWN at (10, 10) on the web view is enough to hide the menu. INVISIBLE keeps
        // its space in the layout.
        activity.findViewById(R.id.webView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu).getVisibility());

        Phone.click(activity, R.id.reader);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void eachPageLoadReportsTheLessonWhileANetworkIsUp() {
        Workbook7 activity = Phone.start();
        // The start page wb-intro reports lesson 1. The first next click moves to lesson-1 and the
        // second to lesson-2, which gives lesson=2.
        assertEquals("http://lessons.example/e/update.php?id=" + Phone.ID + "&lesson=1", Phone.lastReport());
        Phone.click(activity, R.id.imageButton2);
        Phone.click(activity, R.id.imageButton2);
        assertEquals("http://lessons.example/e/update.php?id=" + Phone.ID + "&lesson=2", Phone.lastReport());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the page still advances to lesson-3, but no report is sent, so
        // the last one stays at lesson=2.
        shadowOf(manager).setActiveNetworkInfo(null);
        Phone.click(activity, R.id.imageButton2);
        assertEquals("lesson-3", reader(activity).pageKey);
        assertEquals("http://lessons.example/e/update.php?id=" + Phone.ID + "&lesson=2", Phone.lastReport());
    }
}
