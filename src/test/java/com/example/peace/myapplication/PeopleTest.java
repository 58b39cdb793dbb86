/*
 * Checks the people tab against what the server has been told. Other phones' reports are sent
 * first, and the started app then reports its own lesson. The tab's list then shows a header with
 * the count and one row per user, with name and country. The first test traces a full list and
 * where the header leads. The second feeds a name that the list can't split and expects the list
 * unchanged.
 */
package com.example.peace.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.WebEngine;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * A new server for each test, so the user list starts empty and only the reports made in that
     * test are counted.
     */
    @Rule
    public ExternalResource server = Phone.server();

    @Test
    public void listCountsThePeopleColoursTheirRowsAndItsHeaderOpensMap() throws Exception {
        // The server takes the country from this header's region, so Kim_Min is KR. The update
        // sent with no language gets ZZ, and the app's own report, under the default locale, gets
        // US.
        WebEngine.send("http://app-server.example/e/naming3.php?id=1a2b3c4d5e6f&name=Kim_Min&name2=Kim+Min&named=1", "ko-KR");
        WebEngine.send("http://lessons.example/e/update.php?id=9b8c7d6e5f4a&lesson=3", null);
        Workbook7 activity = Phone.start();
        ListView list = Phone.tab(activity, R.id.people);

        // Rows keep the server's order of first reports, so the app's own user, reported last by
        // Phone.start, comes third; the underscore in Kim_Min shows as a space.
        String[] rows = {"3 People", "Kim Min (South Korea)", "User-9b8c7 (Unknown Region)", "User-3f2a9 (United States)"};
        String[] colours = {"#0099cc", "#0000ff", "#000000", "#000000"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            TextView row = Phone.row(list, i);
            assertEquals(rows[i], row.getText().toString());
            assertEquals(Color.parseColor(colours[i]), row.getCurrentTextColor());
        }

        list.performItemClick(null, 0, 0);
        assertEquals(Map.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEntryWithoutItsCountryLeavesTheListAsItWas() throws Exception {
        Workbook7 activity = Phone.start();
        ListView list = Phone.tab(activity, R.id.people);
        assertEquals("1 Person", Phone.row(list, 0).getText().toString());

        // A name with a space splits into a piece without "//".
        WebEngine.send("http://app-server.example/e/naming3.php?id=1a2b3c4d5e6f&name=Kim%20Min&name2=Kim+Min&named=1", "ko-KR");
        Phone.click(activity, R.id.imageButton6);
        Phone.fetched();
        // Two rows: the header and the app's own user from the start report.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1 Person", Phone.row(list, 0).getText().toString());
    }
}
