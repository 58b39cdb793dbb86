/*
 * Robolectric tests of the profile tab of Workbook7, which lists four rows: locale, user name,
 * friend count and country count, each with its own icon. They check how Refresh updates the
 * counts and that a reattached fragment fills its new list. They also check what each row opens:
 * the system locale settings, the info dialog that leads to renaming, and the Cloud and Map
 * screens. Every test starts the activity through Phone.start, and the rule from Phone.server
 * wraps each test.
 */
package com.example.peace.myapplication;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WebEngine;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * JUnit runs this ExternalResource's setup before each test and its teardown after it.
     */
    @Rule
    public ExternalResource server = Phone.server();

    /** A profile row as "label: value". */
    static String profileRow(ListView list, int position) {
        // Passing null as the convert view makes the adapter build a fresh row, so the text
        // reflects the adapter's data now rather than whatever the ListView last laid out.
        View row = list.getAdapter().getView(position, null, list);
        // The label comes from R.id.white and the value from R.id.content, joined by ": ".
        return ((TextView) row.findViewById(R.id.white)).getText() + ": " + ((TextView) row.findViewById(R.id.content)).getText();
    }

    @Test
    public void rowsShowTheLocaleTheNameAndTheServersCountsAndRefresh() throws Exception {
        Workbook7 activity = Phone.start();
        ListView list = Phone.tab(activity, R.id.profile);
        assertEquals("Language: English (United States)", profileRow(list, 0));
        assertEquals("Name: User-3f2a9", profileRow(list, 1));
        assertEquals("Friends: 1 Users", profileRow(list, 2));
        assertEquals("World: 1 Country", profileRow(list, 3));
        // Icons are compared by the resource id their drawable was created from, which the
        // Robolectric drawable shadow records.
        int[] icons = {R.drawable.lang, R.drawable.user, R.drawable.cloud1, R.drawable.c1};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Two more requests reach WebEngine, under ids other than Phone.ID, before Refresh. After
        // the fetch, friends should read 3 Users and the world row should use the plural form, 2
        // Countries.
        WebEngine.send("http://lessons.example/e/update.php?id=9b8c7d6e5f4a&lesson=12", "ko-KR");
        WebEngine.send("http://app-server.example/e/naming3.php?id=1a2b3c4d5e6f&name=Ann&name2=Ann&named=1", "en-US,en;q=0.9");
        // The tap must show the Refresh toast, and Phone.fetched has to run before the rows are
        // read again so the new counts are in the adapter.
        Phone.click(activity, R.id.imageButton6);
        assertEquals("Refresh", ShadowToast.getTextOfLatestToast());
        Phone.fetched();
        assertEquals("Friends: 3 Users", profileRow(list, 2));
        assertEquals("World: 2 Countries", profileRow(list, 3));

        // The same fragment given a new view, as a pager does, fills the new list.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detach and attach with commitNow tear down and rebuild the fragment's view at once, and
        // idling the main looper runs the work posted for the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        Phone.fetched();
        // The list is looked up again because the earlier reference belongs to the view that was
        // destroyed.
        assertEquals("World: 2 Countries", profileRow(activity.findViewById(R.id.listView2), 3));
    }

    @Test
    public void languageRowOpensTheLocaleSettings() throws Exception {
        Workbook7 activity = Phone.start();
        // Position 0 is the language row.
        Phone.tab(activity, R.id.profile).performItemClick(null, 0, 0);
        assertEquals("android.settings.LOCALE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Opens the info dialog from the name row, checks its lines and opens the rename dialog from its name line. */
    static AlertDialog renameDialog(ListView list) {
        list.performItemClick(null, 1, 1);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        ListView lines = info.findViewById(R.id.listView2);
        assertEquals("ID : " + Phone.ID, Phone.row(lines, 0).getText().toString());
        assertEquals("Name : User-3f2a9 [Click]", Phone.row(lines, 1).getText().toString());
        assertEquals("Lesson : 1", Phone.row(lines, 2).getText().toString());
        lines.performItemClick(null, 1, 1);
        assertFalse(info.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void nameRowOpensTheInfoDialogWhoseNameLineRenames() throws Exception {
        Workbook7 activity = Phone.start();
        ListView list = Phone.tab(activity, R.id.profile);
        // Starting the activity sends this lesson report, which serves as the baseline for the
        // checks below.
        String report = "http://lessons.example/e/update.php?id=" + Phone.ID + "&lesson=1";
        assertEquals(report, Phone.lastReport());

        // OK with an empty field changes nothing.
        AlertDialog rename = renameDialog(list);
        // OK with an empty field must leave both the row and the last report unchanged.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Name: User-3f2a9", profileRow(list, 1));
        assertEquals(report, Phone.lastReport());

        rename = renameDialog(list);
        ((EditText) rename.findViewById(R.id.editText)).setText("a b");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Name: a b", profileRow(list, 1));
        assertEquals("a b", activity.getSharedPreferences("e", Context.MODE_PRIVATE).getString("nick", ""));
        assertEquals("http://app-server.example/e/naming3.php?id=" + Phone.ID + "&name=a_b&name2=a+b&named=1",
                Phone.lastReport());
        // The address reached the server, so the people tab shows the name.
        assertEquals("a b (United States)", Phone.row(Phone.tab(activity, R.id.people), 1).getText().toString());
    }

    @Test
    public void friendsRowOpensCloudAndWorldRowOpensMap() throws Exception {
        Workbook7 activity = Phone.start();
        ListView list = Phone.tab(activity, R.id.profile);
        String[] pages = {"cloud", "map"};
        Class<?>[] screens = {Cloud.class, Map.class};
        for (int i = 0; i < pages.length; i++) {
            // Positions 2 and 3 are the friends and world rows, so i + 2 pairs each row with its
            // page and screen class.
            list.performItemClick(null, i + 2, i + 2);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The screen is built from the started intent itself. asSubclass requires both classes
            // to be Cloud types, and the page's WebView is taken as the first child of the content
            // view.
            ViewGroup content = Robolectric.buildActivity(screens[i].asSubclass(Cloud.class), intent).setup().get().findViewById(android.R.id.content);
            assertEquals("http://app-server.example/e/" + pages[i] + ".php", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        }
    }
}
