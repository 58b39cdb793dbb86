/*
 * Shows a four-row profile list: language, nickname, a user count and a country count. It keeps
 * the last two rows current from two server replies. Each sync checks connectivity and starts a
 * background thread that fetches both replies and strips the text read from the "empty" asset. The
 * thread then posts the parsing back through the shared handler, which fills in the values and
 * times arrays that Adapter3 reads. labels, values and times are parallel arrays indexed by list
 * position. Tapping the name row opens a dialog built from infoLines; from there a second dialog
 * edits the nickname, saves it in preferences and sends it to the server through a WebView
 * request.
 */
package com.example.peace.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

public class Fragment2 extends Fragment {
    /**
     * Bound to the looper of the thread that creates the fragment; the sync thread posts all array
     * and list updates through it so they run on that thread.
     */
    Handler handler = new Handler();
    /**
     * empty holds the asset text removed from every reply; named holds the "0"/"1" flag sent with
     * a nickname change.
     */
    String id, nickname, empty, named;
    String userName;
    String language, country;

    /**
     * labels, values and times each have four entries, and index i feeds row i of the list; values
     * is also the array Adapter3 displays.
     */
    String[] labels;
    String[] values;
    String[] times;
    String[] app;
    /**
     * Three HTML rows for the info dialog, filled just before info() builds the Adapter that
     * copies this reference.
     */
    String[] infoLines;

    ViewGroup root;
    /**
     * While this is 1, the current view's list has no adapter yet; every new view sets it. The first
     * successful sync then builds the list and clears it, and later syncs only notify the adapter.
     */
    int once = 1;
    /**
     * Static, so every instance shares it; it is set only by showList and is notified by later
     * syncs and by changename.
     */
    public static Adapter3 adapter;

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on each resume, so the counts are fetched again whenever the
        // fragment returns to the screen.
        sync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup)inflater.inflate(R.layout.fragment2, container, false);
        // A freshly inflated root has a ListView without an adapter, so the next successful sync
        // must build the list again.
        once = 1;

        // Must run before setting(), which copies nickname into values[1].
        id();

        // Both names are shown in the locale's own language; for example, a French locale gives
        // "français" and "France".
        final Locale loc = getResources().getConfiguration().locale;
        language = loc.getDisplayLanguage(loc);
        country = loc.getDisplayCountry(loc);
        readEmpty();
        // setting() depends on language, country and nickname, which are all assigned above.
        setting();
        buttonset();
        return root;
    }

    public void id() {
        id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Default name is "User-" plus the first five characters of the Android ID, so it is
        // always ten characters long; for example, "a1b2c3d4e5f60718" gives "User-a1b2c".
        userName = "User-" + id.substring(0, 5);
        // A nickname saved under "nick" in the "e" preferences wins over the default.
        nickname = getActivity().getSharedPreferences("e", Context.MODE_PRIVATE).getString("nick", userName);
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
            // Reads the whole asset with one read sized by available(); the text is later removed
            // from each server reply.
            InputStream is = getActivity().getAssets().open("empty");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            empty = new String(buffer);
        } catch (IOException e) { Log.e("AssetDemo", "read file from Asset", e); }
    }

    public void setting() {
        labels = new String[4];
        labels[0] = "Language";
        labels[1] = "Name";
        labels[2] = "Friends";
        labels[3] = "World";

        values = new String[4];
        // Displays as, for example, "English (United States)".
        values[0] = language + " (" + country + ")";
        values[1] = nickname;
        // The two count rows and all times stay blank until the first sync fills rows 2 and 3.
        values[2] = "";
        values[3] = "";
        times = new String[4];
        times[0] = "";
        times[1] = "";
        times[2] = "";
        times[3] = "";
    }

    public void sync() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        // Without a connected or connecting network no thread starts, so on a first open the list
        // is never built and once stays 1.
        if (info != null && info.isConnectedOrConnecting()) {
            // The first reply supplies the user count; the second supplies a "<br>"-separated list
            // that is reduced to a country count.
            synchronize thread = new synchronize("http://app-server.example/e/cloud.php", "http://app-server.example/e/map.php");
            thread.start();
        }
    }

    class synchronize extends Thread {
        String cloud, map, today;

        public synchronize(String c, String m) {
            cloud = c;
            map = m;
        }

        public void run() {
            try {
                // request returns an empty string on any failure, and replace removes every
                // occurrence of the asset text.
                final String cloudReply = request(cloud).replace(empty, "");
                final String mapReply = request(map).replace(empty, "");

                // The parsing runs through the handler because views and the adapter are touched
                // in it.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // request ends each line with "\n", so a reply of "42" becomes "42\n
                            // Users".
                            values[2] = cloudReply + " Users";
                            times[2] = "2 weeks";

                            String[] pieces = mapReply.split("<br>");
                            String map = "";
                            TreeSet<String> sort = new TreeSet<String>();

                            // The first and last pieces are skipped. For example,
                            // "head<br>KR<br>US<br>KR<br>tail" adds KR, US, KR, and the TreeSet
                            // keeps the sorted, duplicate-free {KR, US}.
                            for (int i = 1; i < pieces.length - 1; i++) {
                                sort.add(pieces[i]);
                            }
                            Iterator it = sort.iterator();
                            while (it.hasNext()) {
                                map += " " + it.next();
                            }

                            String countries = map.trim();
                            // The isEmpty check is needed because "".split(" ") returns one empty
                            // element and would count 1; "KR US" splits into 2.
                            int num = countries.isEmpty() ? 0 : countries.split(" ").length;

                            // Only exactly one takes the singular, so zero reads "0 Countries".
                            if (num == 1)
                                values[3] = Integer.toString(num) + " Country";
                            else
                                values[3] = Integer.toString(num) + " Countries";

                            times[3] = "Now";

                            if (once == 1) {
                                showList();
                                once = 0;
                            }
                            else {
                                // Enough here because Adapter3.items is the same array as values,
                                // which this block changed in place.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends a GET with a 10-second connect timeout and returns the body with "\n" after each
         * line. It returns an empty string when the status is not 200 or any exception occurs, and
         * the finally block disconnects whenever a connection was opened.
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

    /**
     * Binds a new Adapter3 to values and handles row taps only while a network is connected or
     * connecting. Row 0 opens the system locale settings, row 1 opens the info dialog, and rows 2
     * and 3 start the Cloud and Map activities.
     */
    public void showList() {
        ListView listview = root.findViewById(R.id.listView2);
        adapter = new Adapter3();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();

                if (info != null && info.isConnectedOrConnecting()) {
                    if (position == 0) {
                        Intent intent = new Intent("android.settings.LOCALE_SETTINGS");
                        startActivity(intent);
                    } else if (position == 1) {
                        infoLines = new String[3];
                        // Fragment2.this is needed because the callback's long parameter named id
                        // hides the field.
                        infoLines[0] = "<b>ID : </b>" + "<font color=#888888>" + Fragment2.this.id;
                        infoLines[1] = "<b>Name : </b>" + "<font color=#04aeda>" + nickname + "</font>" + "<font color=#ff0000> [Click]</font>";
                        infoLines[2] = "<b>Lesson : </b>" + "<font color=#888888>" + Fragment1.n;

                        info();
                    } else if (position == 2) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Cloud.class);
                        startActivity(intent);
                    } else if (position == 3) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), Map.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public class Adapter3 extends BaseAdapter {
        /**
         * Shares the values array rather than copying it, so changes made by sync and changename
         * show after notifyDataSetChanged.
         */
        String[] items = values;

        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, picks the icon by
         * position, and renders the value as HTML beside the matching label and time.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            try {
                final String item = items[position].trim();

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.custom3s, parent, false);

                TextView name = convertView.findViewById(R.id.white);
                TextView information = convertView.findViewById(R.id.content);
                TextView time = convertView.findViewById(R.id.time);
                ImageView image = convertView.findViewById(R.id.icon);

                switch (position) {
                    case 0:
                        image.setImageResource(R.drawable.lang);
                        break;
                    case 1:
                        image.setImageResource(R.drawable.user);
                        break;
                    case 2:
                        image.setImageResource(R.drawable.cloud1);
                        break;
                    case 3:
                        image.setImageResource(R.drawable.c1);
                        break;
                }

                name.setText(labels[position]);
                information.setText(Html.fromHtml(item));
                time.setText(times[position]);
            } catch (Exception e) {
            }

            return convertView;
        }
    }

    /**
     * Lists the infoLines rows as HTML in the info dialog.
     */
    class Adapter extends BaseAdapter {

        String[] items;

        {
            // The instance initializer takes infoLines as it is at construction, so info() must be
            // called after the three lines are set.
            items = infoLines;
        }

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

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom4, parent, false);

            TextView name = convertView.findViewById(R.id.white);

            name.setText(Html.fromHtml(item));

            return convertView;
        }
    }

    /**
     * Shows infoLines in a dialog whose Close button relies on the default dismissal. Tapping row
     * 1, the name row, opens the nickname dialog and closes this one.
     */
    public void info() {
        LayoutInflater li = LayoutInflater.from(getContext());
        final View layout = li.inflate(R.layout.expand, null);

        ListView listview = layout.findViewById(R.id.listView2);
        listview.setAdapter(new Adapter());

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle("\u2605").setView(layout).setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        // show() returns the dialog, which is kept so the row click can dismiss it.
        final DialogInterface popup = alert.show();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    changename();
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Edits the nickname with the current one as the hint. On OK, a blank entry changes nothing.
     * Otherwise the name is saved, row 1 is updated, and when online the name is sent in two
     * encodings along with the named flag.
     */
    public void changename() {
        LayoutInflater li = LayoutInflater.from(getContext());
        final View nick = li.inflate(R.layout.nickname, null);

        EditText editText = nick.findViewById(R.id.editText);
        editText.setHint(nickname);

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                .setTitle("Username").setView(nick).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EditText input = nick.findViewById(R.id.editText);
                                String username = input.getText().toString();

                                String name1 = "";
                                String name2 = "";
                                if (!username.equals("")) {
                                    nickname = input.getText().toString();

                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("e", Context.MODE_PRIVATE).edit();
                                    editor.putString("nick", nickname);
                                    // commit writes synchronously, so the next id() call reads the
                                    // new name.
                                    editor.commit();

                                    values[1] = nickname;
                                    adapter.notifyDataSetChanged();

                                    String noname = "";
                                    // Names shorter than five characters keep noname empty and are
                                    // therefore flagged "1".
                                    if (nickname.length() >= 5) {
                                        noname = nickname.substring(0, 5);
                                    }

                                    // "0" marks a name that still starts like the default form;
                                    // for example, "User-abcde" gives "0" and "Sky" gives "1".
                                    if (noname.equals("User-")) {
                                        named = "0";
                                    } else {
                                        named = "1";
                                    }

                                    try {
                                        // name1 turns spaces into underscores before encoding
                                        // ("Blue Sky" becomes "Blue_Sky"). name2 encodes the raw
                                        // name, where a space becomes "+", and then replaces every
                                        // "%"; for example, "%C3%A9" becomes "@!!@C3@!!@A9".
                                        name1 = URLEncoder.encode(nickname.replace(" ", "_"), "UTF-8");
                                        name2 = URLEncoder.encode(nickname, "UTF-8");
                                        name2 = name2.replace("%", "@!!@");
                                    } catch (Exception e) {
                                    }

                                    ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo info = manager.getActiveNetworkInfo();

                                    if (info != null && info.isConnectedOrConnecting()) {
                                        // The request is made by loading the URL in an off-screen
                                        // WebView created for this call, and nothing reads its
                                        // response.
                                        String url = "http://app-server.example/e/naming3.php?id=" + id + "&name=" + name1 + "&name2=" + name2 + "&named=" + named;
                                        WebView web = new WebView(getActivity());
                                        web.loadUrl(url);
                                    }
                                }
                            }
                        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }
}
