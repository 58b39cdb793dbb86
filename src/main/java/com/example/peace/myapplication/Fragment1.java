/*
 * Shows one workbook page at a time in a WebView and lets the user move through a fixed sequence
 * of lessons and intro pages, jump to a lesson from a list dialog, and change the text zoom.
 * onCreateView restores the page key, lesson number and zoom from preferences "a", then lessons()
 * builds the list labels, loading() renders the page and buttonset() wires the buttons. Each
 * navigation path (prev, next, a list pick) sets pageKey, then calls loading(), which refreshes n
 * from lesson keys and calls sync(), then save(). Because of that order, the stored lesson number
 * matches the page just rendered. n is static, so every instance of this fragment shares it.
 */
package com.example.peace.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// 아래 java 파일은 웹뷰가 있는 /res/layout/fragment1.xml <- 레이아웃 문서에 연결됩니다
public class Fragment1 extends Fragment
{
    /**
     * Text zoom percent applied to the WebView; restored from preference "zoom" (default 100) and
     * kept between 50 and 150 by the minus and plus buttons.
     */
    int textZoom;
    //lesson number
    public static String n;
    /**
     * Parsed integer form of n, updated whenever a lesson key is parsed in loading(), prev() or
     * next().
     */
    int number;
    int once=1;

    /**
     * Copied from Workbook7's static fields when this fragment is constructed, so later changes
     * there are not seen here; id is sent by sync().
     */
    String userName=Workbook7.userName;
    String id=Workbook7.id;
    //프래그먼트 레이아웃 저장(버튼 레이아웃 접근할때 필요)
    ViewGroup root;

    /**
     * Key of the page being shown, such as "wb-intro", "lesson-42" or "review-1-intro"; it drives
     * the HTML built in loading() and every transition in prev() and next().
     */
    String pageKey;
    /**
     * The 365 list labels built by lessons(); index i holds the label for lesson i+1.
     */
    String[] lesson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in root because the listeners, loading() and buttonset() all
        // look up views through it later.
        root = (ViewGroup) inflater.inflate(R.layout.fragment1, container, false);
        //저장된 페이지 키, 레슨 번호, 글자 크기 불러오기
        SharedPreferences pref = getActivity().getSharedPreferences("a", Context.MODE_PRIVATE);
        // With no saved state, the first page is "wb-intro" and the lesson number is "1".
        pageKey = pref.getString("nn", "wb-intro");
        n = pref.getString("n", "1");
        textZoom = pref.getInt("zoom", 100);
//리소스 값에 따라 닉네임 결정
        nickname = getActivity().getSharedPreferences("e", Context.MODE_PRIVATE).getString("nick", userName);
        // A WebViewClient is set so that tapped links load inside this WebView rather than being
        // handed to another app.
        WebView web = root.findViewById(R.id.webView);
//자바스크립트 설정(false<-javascript사용 불가능)
        web.getSettings().setJavaScriptEnabled(false);
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setTextZoom(textZoom);
        //웹뷰를 터치하면 메뉴 숨기기
        web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                root.findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                return false;
            }
        });
        // lessons() must run before the list dialog is opened, because Adapter takes the lesson
        // array when it is constructed.
        lessons();
        loading();
        buttonset();
        return root;
    }

    //버튼 레이아웃 설정함수
    public void buttonset() {

        // The click listeners below connect imageButton2 to next(), imageButton3 to prev(),
        // imageButton4 to the list dialog, and imageButton5 and imageButton6 to zoom out and zoom
        // in.
        final ImageButton back = root.findViewById(R.id.imageButton2);
        final ImageButton forward = root.findViewById(R.id.imageButton3);
        final ImageButton find = root.findViewById(R.id.imageButton4);
        final ImageButton minus = root.findViewById(R.id.imageButton5);
        final ImageButton plus = root.findViewById(R.id.imageButton6);

        //버튼과 할동 연결
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                next();
            }
        });


        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prev();
            }
        });

        find.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finding();
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebView web = root.findViewById(R.id.webView);
                // The zoom moves in steps of 5 and stops at 50. For example, 55 goes to 50, and a
                // further press changes nothing but still shows "50%".
                if(textZoom > 50) {
                    textZoom = textZoom - 5;
                    web.getSettings().setTextZoom(textZoom);
                    //리소스 만들기 및 저장
                    SharedPreferences pref = getActivity().getSharedPreferences("a", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putInt("zoom", textZoom);
                    edit.commit();
                    //리소스 만들기 및 저장 끝
                }

                // The toast reads the zoom back from the WebView settings, so it reports the value
                // actually applied.
                Toast.makeText(getActivity(), Integer.toString(web.getSettings().getTextZoom()) +"%", Toast.LENGTH_SHORT).show();
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebView web = root.findViewById(R.id.webView);
                // Mirror of the minus button with an upper bound: 145 goes to 150, and at 150 the
                // press only shows "150%". From the default of 100, ten presses reach 150.
                if(textZoom < 150) {
                    textZoom = textZoom + 5;
                    web.getSettings().setTextZoom(textZoom);
                    //리소스 만들기 및 저장
                    SharedPreferences pref = getActivity().getSharedPreferences("a", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putInt("zoom", textZoom);
                    edit.commit();
                    //리소스 만들기 및 저장 끝
                }

                Toast.makeText(getActivity(), Integer.toString(web.getSettings().getTextZoom()) +"%", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Loading 함수
    String text;
    String nickname;

    /**
     * Renders the current pageKey by writing a small HTML page (a heading plus a link built from
     * the url string resource followed by pageKey) to acim.htm in the app files directory, then
     * loading that file into the WebView.
     */
    public void loading(){
        //현재 페이지 제목과 링크로 html 파일 만들기
        text ="<h2>"+ Fx.realize(pageKey)+ "</h2><a href="+String.format(getString(R.string.url))+ pageKey+">"+String.format(getString(R.string.url))+ pageKey;
        // The same file path is rewritten on every call, so only the current page is ever stored
        // on disk.
        String path = getActivity().getApplication().getFilesDir().getAbsoluteFile().getAbsolutePath()+"/acim.htm";
        try{
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(text.getBytes());
            fos.close();

            // After writing, a media-scanner broadcast is sent for the file URI.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" +  path);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);

        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }

        WebView webView = root.findViewById(R.id.webView);
        webView.loadUrl("");
        webView.loadUrl("file://"+path);

        //레슨 페이지라면 레슨 번호 갱신
        try {
            // Only keys starting with "lesson-" update n. For "lesson-42", n becomes "42" and
            // number becomes 42. For intro pages, n keeps the last lesson number: after
            // "lesson-50" moves to "review-1-intro", n stays "50". Keys shorter than 7 characters,
            // or a non-numeric tail, throw and are ignored by the empty catch.
            if (pageKey.substring(0, 7).equals("lesson-")) {
                n = pageKey.replace("lesson-", "");
                number = Integer.parseInt(n);
            }
        } catch (Exception e) {
        }
        // Runs after n is refreshed so the number sent matches the page just loaded.
        sync();
    }
//save 함수 리소스 값 기록용
    public void save(){
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("a", Context.MODE_PRIVATE).edit();
        edit.putString("nn",pageKey);
        edit.putString("n",n);
        edit.commit();
    }

//save 함수 리소스 값 기록용 끝
    //prev 함수
    public void prev() {
        // Each branch maps a page to the one before it in the reading order, crossing intro pages
        // between sections. "wb-intro" maps to itself, so it is the first page.
        if (pageKey.equals("wb-intro")) {
            pageKey = "wb-intro";
        } else if (pageKey.equals("lesson-1")) {
            pageKey = "wb-intro";
        } else if (pageKey.equals("lesson-51")) {
            pageKey = "review-1-intro";
        } else if (pageKey.equals("review-1-intro")) {
            pageKey = "lesson-50";
        } else if (pageKey.equals("lesson-81")) {
            pageKey = "review-2-intro";
        } else if (pageKey.equals("review-2-intro")) {
            pageKey = "lesson-80";
        } else if (pageKey.equals("lesson-111")) {
            pageKey = "review-3-intro";
        } else if (pageKey.equals("review-3-intro")) {
            pageKey = "lesson-110";
        } else if (pageKey.equals("lesson-141")) {
            pageKey = "review-4-intro";
        } else if (pageKey.equals("review-4-intro")) {
            pageKey = "lesson-140";
        } else if (pageKey.equals("lesson-171")) {
            pageKey = "review-5-intro";
        } else if (pageKey.equals("review-5-intro")) {
            pageKey = "lesson-170";
        } else if (pageKey.equals("lesson-181")) {
            pageKey = "l-181-to-200-intro";
        } else if (pageKey.equals("l-181-to-200-intro")) {
            pageKey = "lesson-180";
        } else if (pageKey.equals("lesson-201")) {
            pageKey = "review-6-intro";
        } else if (pageKey.equals("review-6-intro")) {
            pageKey = "lesson-200";
        } else if (pageKey.equals("lesson-221")) {
            pageKey = "what-is-1";
        } else if (pageKey.equals("what-is-1")) {
            pageKey = "part-ii-intro";
        } else if (pageKey.equals("part-ii-intro")) {
            pageKey = "lesson-220";
        } else if (pageKey.equals("lesson-231")) {
            pageKey = "what-is-2";
        } else if (pageKey.equals("what-is-2")) {
            pageKey = "lesson-230";
        } else if (pageKey.equals("lesson-241")) {
            pageKey = "what-is-3";
        } else if (pageKey.equals("what-is-3")) {
            pageKey = "lesson-240";
        } else if (pageKey.equals("lesson-251")) {
            pageKey = "what-is-4";
        } else if (pageKey.equals("what-is-4")) {
            pageKey = "lesson-250";
        } else if (pageKey.equals("lesson-261")) {
            pageKey = "what-is-5";
        } else if (pageKey.equals("what-is-5")) {
            pageKey = "lesson-260";
        } else if (pageKey.equals("lesson-271")) {
            pageKey = "what-is-6";
        } else if (pageKey.equals("what-is-6")) {
            pageKey = "lesson-270";
        } else if (pageKey.equals("lesson-281")) {
            pageKey = "what-is-7";
        } else if (pageKey.equals("what-is-7")) {
            pageKey = "lesson-280";
        } else if (pageKey.equals("lesson-291")) {
            pageKey = "what-is-8";
        } else if (pageKey.equals("what-is-8")) {
            pageKey = "lesson-290";
        } else if (pageKey.equals("lesson-301")) {
            pageKey = "what-is-9";
        } else if (pageKey.equals("what-is-9")) {
            pageKey = "lesson-300";
        } else if (pageKey.equals("lesson-311")) {
            pageKey = "what-is-10";
        } else if (pageKey.equals("what-is-10")) {
            pageKey = "lesson-310";
        } else if (pageKey.equals("lesson-321")) {
            pageKey = "what-is-11";
        } else if (pageKey.equals("what-is-11")) {
            pageKey = "lesson-320";
        } else if (pageKey.equals("lesson-331")) {
            pageKey = "what-is-12";
        } else if (pageKey.equals("what-is-12")) {
            pageKey = "lesson-330";
        } else if (pageKey.equals("lesson-341")) {
            pageKey = "what-is-13";
        } else if (pageKey.equals("what-is-13")) {
            pageKey = "lesson-340";
        } else if (pageKey.equals("lesson-351")) {
            pageKey = "what-is-14";
        } else if (pageKey.equals("what-is-14")) {
            pageKey = "lesson-350";
        } else if (pageKey.equals("lesson-361")) {
            pageKey = "last-lessons-intro";
        } else if (pageKey.equals("last-lessons-intro")) {
            pageKey = "lesson-360";
        } else if (pageKey.equals("epilogue")) {
            pageKey = "lesson-365";
        } else {
            // Fallback for plain lesson keys: "lesson-42" splits into "lesson" and "42", giving 41
            // and then "lesson-41". It expects a "lesson-<number>" key, since other keys reach
            // here only if not listed above.
            n = pageKey.split("-")[1];
            number = Integer.parseInt(n);
            number--;
            n = Integer.toString(number);
            pageKey = "lesson-" + n;
        }
        loading();
        save();

    }

    //next 함수
    public void next() {
        // Forward counterpart of prev(): each branch mirrors one in prev(). "epilogue" maps to
        // itself, so it is the last page, and "lesson-365" leads into it.
        if (pageKey.equals("wb-intro")) {
            pageKey = "lesson-1";
        } else if (pageKey.equals("lesson-50")) {
            pageKey = "review-1-intro";
        } else if (pageKey.equals("review-1-intro")) {
            pageKey = "lesson-51";
        } else if (pageKey.equals("lesson-80")) {
            pageKey = "review-2-intro";
        } else if (pageKey.equals("review-2-intro")) {
            pageKey = "lesson-81";
        } else if (pageKey.equals("lesson-110")) {
            pageKey = "review-3-intro";
        } else if (pageKey.equals("review-3-intro")) {
            pageKey = "lesson-111";
        } else if (pageKey.equals("lesson-140")) {
            pageKey = "review-4-intro";
        } else if (pageKey.equals("review-4-intro")) {
            pageKey = "lesson-141";
        } else if (pageKey.equals("lesson-170")) {
            pageKey = "review-5-intro";
        } else if (pageKey.equals("review-5-intro")) {
            pageKey = "lesson-171";
        } else if (pageKey.equals("lesson-180")) {
            pageKey = "l-181-to-200-intro";
        } else if (pageKey.equals("l-181-to-200-intro")) {
            pageKey = "lesson-181";
        } else if (pageKey.equals("lesson-200")) {
            pageKey = "review-6-intro";
        } else if (pageKey.equals("review-6-intro")) {
            pageKey = "lesson-201";
        } else if (pageKey.equals("lesson-220")) {
            pageKey = "part-ii-intro";
        } else if (pageKey.equals("part-ii-intro")) {
            pageKey = "what-is-1";
        } else if (pageKey.equals("what-is-1")) {
            pageKey = "lesson-221";
        } else if (pageKey.equals("lesson-230")) {
            pageKey = "what-is-2";
        } else if (pageKey.equals("what-is-2")) {
            pageKey = "lesson-231";
        } else if (pageKey.equals("lesson-240")) {
            pageKey = "what-is-3";
        } else if (pageKey.equals("what-is-3")) {
            pageKey = "lesson-241";
        } else if (pageKey.equals("lesson-250")) {
            pageKey = "what-is-4";
        } else if (pageKey.equals("what-is-4")) {
            pageKey = "lesson-251";
        } else if (pageKey.equals("lesson-260")) {
            pageKey = "what-is-5";
        } else if (pageKey.equals("what-is-5")) {
            pageKey = "lesson-261";
        } else if (pageKey.equals("lesson-270")) {
            pageKey = "what-is-6";
        } else if (pageKey.equals("what-is-6")) {
            pageKey = "lesson-271";
        } else if (pageKey.equals("lesson-280")) {
            pageKey = "what-is-7";
        } else if (pageKey.equals("what-is-7")) {
            pageKey = "lesson-281";
        } else if (pageKey.equals("lesson-290")) {
            pageKey = "what-is-8";
        } else if (pageKey.equals("what-is-8")) {
            pageKey = "lesson-291";
        } else if (pageKey.equals("lesson-300")) {
            pageKey = "what-is-9";
        } else if (pageKey.equals("what-is-9")) {
            pageKey = "lesson-301";
        } else if (pageKey.equals("lesson-310")) {
            pageKey = "what-is-10";
        } else if (pageKey.equals("what-is-10")) {
            pageKey = "lesson-311";
        } else if (pageKey.equals("lesson-320")) {
            pageKey = "what-is-11";
        } else if (pageKey.equals("what-is-11")) {
            pageKey = "lesson-321";
        } else if (pageKey.equals("lesson-330")) {
            pageKey = "what-is-12";
        } else if (pageKey.equals("what-is-12")) {
            pageKey = "lesson-331";
        } else if (pageKey.equals("lesson-340")) {
            pageKey = "what-is-13";
        } else if (pageKey.equals("what-is-13")) {
            pageKey = "lesson-341";
        } else if (pageKey.equals("lesson-350")) {
            pageKey = "what-is-14";
        } else if (pageKey.equals("what-is-14")) {
            pageKey = "lesson-351";
        } else if (pageKey.equals("lesson-360")) {
            pageKey = "last-lessons-intro";
        } else if (pageKey.equals("last-lessons-intro")) {
            pageKey = "lesson-361";
        } else if (pageKey.equals("lesson-365")) {
            pageKey = "epilogue";
        } else if (pageKey.equals("epilogue")) {
            pageKey = "epilogue";
        } else {
            // "lesson-42" becomes "lesson-43" by parsing the part after the dash and adding one.
            n = pageKey.split("-")[1];
            number = Integer.parseInt(n);
            number++;
            n = Integer.toString(number);
            pageKey = "lesson-" + n;
        }
        //save
        loading();
        save();

    }

    /**
     * Reports the current lesson number and the user id to the server, but only when the device
     * has an active connected or connecting network. The request is made by loading the update
     * address in a new WebView that is never attached to the layout.
     */
    public void sync(){
        //네트워크 확인
        ConnectivityManager manager= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can be null when there is no network, which is why the null check
        // comes before isConnectedOrConnecting().
        NetworkInfo networkInfo=manager.getActiveNetworkInfo();
        //연결되어 있으면 현재 레슨 번호 전송
        if(networkInfo!=null&&networkInfo.isConnectedOrConnecting()){
            String url ="http://lessons.example/e/update.php?id="+id+"&lesson="+n;
            WebView webView=new WebView(this.getContext());
            webView.loadUrl(url);
        }
    }

    //기본 lesson index List 만들기
    public void lessons() {
        // Builds 365 labels: Fx.lesson followed by a space and the lesson number 1 to 365.
        lesson=new String[365];
        for(int i=0;i<=364;i++){
            lesson[i]=Fx.lesson+" " + Integer.toString(i+1);
        }
    }

    //dialog list 뜨는 부분
    public void finding() {
        // Opens a dialog listing all 365 lessons. The list is scrolled to the current lesson, and
        // a pick jumps to that lesson, or to the intro page that comes before it.
        View expand = LayoutInflater.from(getContext()).inflate(R.layout.expand, null);
        final ListView list = expand.findViewById(R.id.listView2);
        Adapter adt=new Adapter();
        list.setAdapter(adt);
        // n holds a 1-based lesson number and list positions are 0-based, so lesson 42 selects row
        // 41. With the default "1" it selects row 0.
        int index=Integer.parseInt(n);
        //페이지 열때에, 그페이지 lesson으로(index-1)로
        list.setSelection(index-1);

        //dialog창 생성 코드
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle("★").setView(expand)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).create();
        final DialogInterface popup=alert.show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int val, long id) {
                // The row position is 0-based; adding 1 turns row 50 into lesson 51.
                val=val+1;
                n=Integer.toString(val);
                pageKey="lesson-"+n;
                loading();
                save();

                //단원의 첫 레슨이면 앞의 소개 페이지로 이동
                if (val == 1 || val == 51 || val == 81 || val == 111 || val == 141 || val == 171 || val == 181 || val == 201 || val == 231 || val == 241 || val == 251 || val == 261 || val == 271 || val == 281 || val == 291 || val == 301 || val == 311 || val == 321 || val == 331 || val == 341 || val == 351 || val == 361) {
                    prev();
                }
                // Lesson 221 is preceded by two intro pages: the first prev() gives "what-is-1",
                // and the second gives "part-ii-intro".
                if (val == 221) {
                    prev();
                    prev();
                }
                // Saves the final page after any prev() steps and then closes the dialog.
                save();
                popup.dismiss();

            }
        });

    }
    //custom Adapter
    class Adapter extends BaseAdapter {
        /**
         * Takes the lesson array that exists at construction, so lessons() must already have run.
         */
        String[] items=lesson;
        @Override
        public int getCount() { return items.length; }
        @Override
        public Object getItem(int position) { return items[position]; }
        @Override
        public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            String label = items[position].trim();
            int p = position+1;
            // A new row view is inflated on every call instead of reusing convertView, so no color
            // or "*" suffix carries over from a recycled row.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom, parent, false);
            TextView row = convertView.findViewById(R.id.white);
            // These are the same lesson numbers that finding() redirects to an intro page, plus
            // 365, which leads into the epilogue. They are shown in blue with one "*".
            if (p == 1 || p == 51 || p == 81 || p == 111 || p == 141 || p == 171 || p == 181 || p == 201 || p == 231 || p == 241 || p == 251 || p == 261 || p == 271 || p == 281 || p == 291 || p == 301 || p == 311 || p == 321 || p == 331 || p == 341 || p == 351 || p == 361 || p == 365) {
                row.setTextColor(Color.parseColor("#0000dd"));
                label += "*";
            }
            // Lesson 221 gets "**", matching the two intro pages that finding() steps back through
            // for it.
            if (p == 221) {
                row.setTextColor(Color.parseColor("#0000dd"));
                label += "**";
            }
            row.setText(label);
            return convertView;
        }
        //custom Adapter End
    }

}
