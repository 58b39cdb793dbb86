package com.example.peace.myapplication;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

// The start screen: three tabs (reader, profile, people) show Fragment1, Fragment2 and Fragment3.
public class Workbook7 extends FragmentActivity {
    /**
     * Set before any fragment is created; Fragment1 and Fragment3 copy them when they are made.
     */
    public static String id;
    public static String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same rule as Fragment2.id(): ANDROID_ID, and "User-" plus its first five characters.
        id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        userName = "User-" + id.substring(0, 5);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workbook7);

        // Each tab puts a new fragment in the container, so the reader tab also brings back the
        // menu that a touch on the page hid.
        View.OnClickListener tabs = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.profile) {
                    show(new Fragment2());
                } else if (v.getId() == R.id.people) {
                    show(new Fragment3());
                } else {
                    show(new Fragment1());
                }
            }
        };
        findViewById(R.id.reader).setOnClickListener(tabs);
        findViewById(R.id.profile).setOnClickListener(tabs);
        findViewById(R.id.people).setOnClickListener(tabs);
        if (savedInstanceState == null) {
            show(new Fragment1());
        }
    }

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
