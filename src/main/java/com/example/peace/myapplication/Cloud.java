package com.example.peace.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// The screen that Fragment2's Friends row opens: the server's cloud page in a WebView.
public class Cloud extends Activity {
    String page = "http://app-server.example/e/cloud.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(page);
    }
}
