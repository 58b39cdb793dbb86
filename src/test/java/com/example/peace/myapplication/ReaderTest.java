package com.example.peace.myapplication;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.WebEngine;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    static Fragment1 reader(Workbook7 activity) {
        return (Fragment1) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsTheFirstPageOnTheReaderTab() throws Exception {
        Workbook7 activity = Phone.start();
        assertEquals(Phone.ID, Workbook7.id);
        assertEquals("User-3f2a9", Workbook7.userName);
        Fragment1 reader = reader(activity);
        assertEquals("User-3f2a9", reader.userName);

        Path page = activity.getFilesDir().toPath().resolve("acim.htm");
        assertEquals("<h2>Wb intro</h2><a href=http://lessons.example/wb-intro>http://lessons.example/wb-intro",
                Files.readString(page));
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("file://" + page, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(100, web.getSettings().getTextZoom());
        assertEquals("http://lessons.example/e/update.php?id=" + Phone.ID + "&lesson=1",
                WebEngine.loaded.get(WebEngine.loaded.size() - 1));
    }
}
