package com.example.myerrortopic;

// 图片下载器：ctsltlist 只持有它的引用，不调用任何方法
public class ImageDownloader {
}
