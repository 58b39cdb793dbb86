package com.example.peace.myapplication;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import stubs.AppServer;
import stubs.WebEngine;

/** Test helpers: the app started as a phone starts it, its taps, lists and reports, and the server. */
class Phone {
    static final String ID = "3f2a9c71b04d86e5";

    /** Sets the device's ANDROID_ID, starts Workbook7 and runs its looper. */
    static Workbook7 start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ID);
        Workbook7 activity = Robolectric.buildActivity(Workbook7.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Clicks a view and runs what it posts. */
    static void click(Workbook7 activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for a fragment's fetch thread to post its reply, then runs it. */
    static void fetched() throws InterruptedException {
        ShadowLooper looper = shadowOf(getMainLooper());
        for (int i = 0; i < 100 && looper.isIdle(); i++) {
            Thread.sleep(50);
        }
        looper.idle();
    }

    /** Opens a tab and waits for its fetch; the profile's and the people's lists are both listView2. */
    static ListView tab(Workbook7 activity, int tab) throws InterruptedException {
        click(activity, tab);
        fetched();
        return activity.findViewById(R.id.listView2);
    }

    static TextView row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.white);
    }

    /** The last http address that a WebView loaded. */
    static String lastReport() {
        String last = null;
        for (String url : WebEngine.loaded) {
            last = url.startsWith("http:") ? url : last;
        }
        return last;
    }

    /** The server stand-in, new for each test, on the port that the run's http.proxyPort names. */
    static ExternalResource server() {
        return new ExternalResource() {
            HttpServer server;

            @Override
            protected void before() throws IOException {
                server = AppServer.start(Integer.getInteger("http.proxyPort"));
            }

            @Override
            protected void after() {
                server.stop(0);
            }
        };
    }
}
