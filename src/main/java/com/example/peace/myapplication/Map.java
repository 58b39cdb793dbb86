package com.example.peace.myapplication;

// The screen that the World row and Fragment3's header open: the server's map page, as Cloud shows its page.
public class Map extends Cloud {
    {
        page = "http://app-server.example/e/map.php";
    }
}
