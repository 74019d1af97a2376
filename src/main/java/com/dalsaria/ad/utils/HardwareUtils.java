package com.dalsaria.ad.utils;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// 设备硬件信息
public class HardwareUtils {

    /**
     * Both stay empty strings until loadHardwareInfo runs.
     */
    public static String memory = "";
    private static String cpu = "";

    // 读取cpu和内存信息
    public static void loadHardwareInfo() {
        String model = readProcLine("/proc/cpuinfo", "Hardware");
        if (model.isEmpty()) {
            model = readProcLine("/proc/cpuinfo", "model name");
        }
        // e.g. a model "X" on 8 cores gives "X x8".
        cpu = (model.isEmpty() ? Build.HARDWARE : model) + " x"
                + Runtime.getRuntime().availableProcessors();
        // The value keeps its unit, e.g. "3891124 kB".
        memory = readProcLine("/proc/meminfo", "MemTotal");
    }

    public static String getCpuInfo() {
        return cpu;
    }

    // 内部存储总量(字节)
    public static String getStorageInfo(Context context) {
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        return String.valueOf(stat.getTotalBytes());
    }

    // 返回 "name : value" 行的value
    private static String readProcLine(String file, String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Returns the first match; "" when none matches or the file can't be read.
                if (line.startsWith(name) && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            AdLogger.debug("read " + file + ": " + e);
        }
        return "";
    }
}
