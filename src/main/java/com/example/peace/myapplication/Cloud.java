package com.example.peace.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// Fragment2의 Friends 행이 여는 화면: 서버의 cloud 페이지를 웹뷰로 보여줍니다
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
