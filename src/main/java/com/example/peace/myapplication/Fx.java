package com.example.peace.myapplication;

// The word of the lesson list's rows, and page titles made from page keys.
public class Fx {
    // The word of the lesson list's rows: "Lesson 1" ... "Lesson 365".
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
