/*
 * Fetches a list of users with their country codes and shows it as a list headed by a count row.
 * sync checks connectivity and starts a thread that fetches one reply. The parsing is posted back
 * through the handler, which rebuilds the static rows array and a new Adapter3 every time. Each
 * entry in the reply has the form name//code; underscores in the name become spaces and the code
 * becomes an English country name. Tapping the count row opens the Map activity while a network is
 * available.
 */
package com.example.peace.myapplication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

public class Fragment3 extends Fragment {
    /**
     * Row 0 is the count header; rows 1 onward hold one "name#%%#(country)" string per entry.
     */
    public static String[] rows;
    Handler handler = new Handler();
    String[] entries, displayNames, countryCodes, countryNames;
    /**
     * Both values are copied from Workbook7's static fields when the fragment is constructed.
     */
    String id = Workbook7.id;
    String nickname, empty;
    String userName = Workbook7.userName;

    ViewGroup root;

    public static Adapter3 adapter;

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the list every time the fragment resumes, after onCreateView has set root.
        sync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup)inflater.inflate(R.layout.fragment3, container, false);
        // The saved nickname is used when present; otherwise userName is the default.
        nickname = getActivity().getSharedPreferences("e", Context.MODE_PRIVATE).getString("nick", userName);

        readEmpty();
        buttonset();
        return root;
    }

    public void buttonset() {
        ImageButton openButton = root.findViewById(R.id.imageButton6);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sync();
                Toast.makeText(getActivity(), "Refresh", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void readEmpty() {
        try {
            // The asset text is removed from the reply before parsing.
            InputStream is = getActivity().getAssets().open("empty");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            empty = new String(buffer);
        } catch (IOException e) { Log.e("AssetDemo", "read file from Asset", e); }
    }

    public void sync() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        // With no connected or connecting network no thread starts and the existing list stays as
        // it is.
        if (info != null && info.isConnectedOrConnecting()) {
            synchronize thread = new synchronize("http://app-server.example/e/map2.php");
            thread.start();
        }
    }

    class synchronize extends Thread {
        String urlStr;

        public synchronize(String url) {
            urlStr = url;
        }

        public void run() {
            try {
                // request yields an empty string on any failure.
                final String output = request(urlStr);

                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // For example, "Blue_Sky//US<br>Sea//KR\n" becomes "Blue_Sky//US
                            // Sea//KR", which then splits into two entries.
                            String map = output.replace(empty, "").replace("<br>", " ").trim();

                            // An empty reply leaves one empty entry; its split("//")[1] throws,
                            // and the catch below keeps the previous list.
                            entries = map.split(" ");
                            displayNames = new String[entries.length];
                            countryCodes = new String[entries.length];
                            countryNames = new String[entries.length];
                            rows = new String[entries.length + 1];

                            for (int i = 0; i <= entries.length - 1; i++) {
                                displayNames[i] = entries[i].split("//")[0];
                                displayNames[i] = displayNames[i].replace("_", " ");
                                // Each U+FFFD replacement character is replaced with the text
                                // URLDecoder produces from the escaped sequence.
                                displayNames[i] = displayNames[i].replace("\ufffd", URLDecoder.decode("%E2%9D%A4"));

                                countryCodes[i] = entries[i].split("//")[1];
                                // The code is used as the region of an English locale, so "US"
                                // displays as "United States".
                                final Locale loc = new Locale("en", countryCodes[i]);
                                countryNames[i] = loc.getDisplayCountry(Locale.US);

                                rows[i + 1] = displayNames[i] + "#%%#" + "(" + countryNames[i] + ")";
                            }

                            // The count excludes the header row; exactly one entry reads "1
                            // Person" and any other count reads "People".
                            int person = rows.length - 1;
                            if (person == 1) {
                                rows[0] = Integer.toString(person) + " Person";
                            } else {
                                rows[0] = Integer.toString(person) + " People";
                            }

                            // A new adapter is needed on every sync, because rows is replaced by a
                            // new array and Adapter3 captures the array it sees when it is
                            // created.
                            showList();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Performs a GET with a 10-second connect timeout and returns the body with "\n" after
         * each line, or an empty string on a non-200 status or any exception.
         */
        private String request(String urlStr) {
            StringBuilder output = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection)url.openConnection();
                if (conn != null) {
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    int resCode = conn.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String line = null;
                        while(true) {
                            line = reader.readLine();
                            if (line == null) {
                                break;
                            }

                            output.append(line + "\n");
                        }

                        reader.close();
                    }
                }
            } catch (Exception e) {
                Log.e("SampleHTTP", "Exception in processing response.", e);
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }

            return output.toString();
        }
    }

    public void showList() {
        ListView listview = root.findViewById(R.id.listView2);
        adapter = new Adapter3();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the header row responds, and only while a network is available.
                if (position == 0) {
                    ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();

                    if (info != null && info.isConnectedOrConnecting()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Map.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public class Adapter3 extends BaseAdapter {
        /**
         * Holds the rows array current at construction and is not updated later.
         */
        String[] items = rows;

        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final String item = items[position].trim();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call; convertView is not reused.
            convertView = inflater.inflate(R.layout.custom, parent, false);

            TextView name = convertView.findViewById(R.id.white);

            String[] parts = item.split("#%%#");
            // A name of exactly ten characters starting "User-" matches the default form built in
            // Fragment2 and is drawn black; other names are blue. For example, "User-a1b2c" is
            // black and "User-a1b2c3" is blue.
            if (parts[0].length() == 10) {
                String word = parts[0].substring(0, 5);
                if (word.equals("User-")) {
                    name.setTextColor(Color.parseColor("#000000"));
                } else {
                    name.setTextColor(Color.parseColor("#0000ff"));
                }
            } else {
                name.setTextColor(Color.parseColor("#0000ff"));
            }

            // The header overrides the earlier colour, is centred, and gets a translucent
            // background, since "#33" sets the alpha to 0x33.
            if (position == 0) {
                name.setGravity(Gravity.CENTER);
                name.setTextColor(Color.parseColor("#0099cc"));
                name.setBackgroundColor(Color.parseColor("#33" + "0099cc"));
            }

            // The separator becomes a space, so a row reads as "Blue Sky (United States)".
            String result = item.replace("#%%#", " ");
            name.setText(result);

            return convertView;
        }
    }
}
