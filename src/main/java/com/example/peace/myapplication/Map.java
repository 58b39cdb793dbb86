package com.example.peace.myapplication;

// World 행과 Fragment3의 헤더가 여는 화면: Cloud와 같이 서버의 map 페이지를 보여줍니다
public class Map extends Cloud {
    {
        page = "http://app-server.example/e/map.php";
    }
}
