package com.example.peace.myapplication;

// 레슨 목록의 단어와 페이지 제목 만들기
public class Fx {
    //lesson 목록 행의 단어: "Lesson 1" ... "Lesson 365"
    public static String lesson = "Lesson";

    /**
     * The page title for a page key: hyphens become spaces and the first letter is upper case, so
     * "lesson-5" gives "Lesson 5" and "review-1-intro" gives "Review 1 intro".
     */
    public static String realize(String key) {
        String title = key.replace("-", " ");
        return title.substring(0, 1).toUpperCase() + title.substring(1);
    }
}
