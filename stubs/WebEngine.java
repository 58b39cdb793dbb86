// Stand-in for the phone's WebView engine, which Robolectric lacks (its WebView loads nothing).
// It records every address a WebView loads and sends each http one to the network as a GET with the
// phone's Accept-Language, as a phone's WebView would; the reply is not shown.
// robolectric.properties registers it for the tests and the start.
package stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(WebView.class)
public class WebEngine extends ShadowWebView {
    public static final List<String> loaded = new ArrayList<>();

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        loaded.add(url);
        if (url.startsWith("http:")) {
            try {
                send(url, Locale.getDefault().toLanguageTag());
            } catch (IOException e) {
                // Like a WebView with no server to reach: the page just does not load.
            }
        }
    }

    /**
     * A WebView's GET of an address with the given Accept-Language, or none; the tests also send
     * other phones' reports with it.
     */
    public static void send(String url, String language) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (language != null) {
            conn.setRequestProperty("Accept-Language", language);
        }
        conn.getResponseCode();
        conn.disconnect();
    }
}
