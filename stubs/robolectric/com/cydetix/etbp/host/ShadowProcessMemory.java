package com.cydetix.etbp.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the device's memory accounting under Robolectric, whose ActivityManager answers
 * getProcessMemoryInfo with null: it reports this process's real PSS, read from /proc/self/smaps_rollup,
 * for each pid asked (the only pid localNotification asks for is its own).
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
        int pssKb = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/self/smaps_rollup"))) {
            if (line.startsWith("Pss:")) {
                pssKb = Integer.parseInt(line.replaceAll("\\D", ""));
            }
        }
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = pssKb;
        }
        return infos;
    }
}
