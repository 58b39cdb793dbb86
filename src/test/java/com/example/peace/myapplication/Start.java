package com.example.peace.myapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app as a phone would, under Robolectric, and writes a picture of
 * each tab to target/ (reader.png, profile.png, people.png). start.sh runs it through main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        JUnitCore.main(Start.class.getName());
    }

    @Test
    public void start() throws Exception {
        Workbook7 activity = Phone.start();
        String[] tabs = {"reader", "profile", "people"};
        int[] ids = {R.id.reader, R.id.profile, R.id.people};
        for (int i = 0; i < tabs.length; i++) {
            Phone.click(activity, ids[i]);
            if (i > 0) {
                Phone.fetched();
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/" + tabs[i] + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
