package com.dalsaria.ad.utils;

import java.io.File;

public class FileUtils {

    // 确保目录存在
    public static void preparePath(String path) {
        File dir = new File(path);
        // mkdirs also makes missing parents; nothing happens when anything already exists at path.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
