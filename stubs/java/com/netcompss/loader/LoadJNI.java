// Stand-in for the ffmpeg4android class com.netcompss.loader.LoadJNI: runs each command with the
// system's ffmpeg (/usr/bin/ffmpeg, else the first ffmpeg on the PATH) instead of the native
// library, writing ffmpeg's log to the progress file while it runs.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.StoragePaths;

public class LoadJNI {
    /**
     * Runs args, an ffmpeg command line whose args[0] is the program name, in workFolder and waits
     * for it. The progress file is emptied at the start and then receives ffmpeg's log as it is
     * written ("Duration: ..." and "time=hh:mm:ss.xx" lines). A non-zero exit throws with the
     * log's last lines.
     */
    public void run(String[] args, String workFolder, Context ctx) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg");
        command.addAll(Arrays.asList("-y", "-nostdin"));
        command.addAll(Arrays.asList(args).subList(1, args.length));
        File log = new File(StoragePaths.progressFilePath());
        log.getParentFile().mkdirs();
        new File(workFolder).mkdirs();
        Process process = new ProcessBuilder(command).directory(new File(workFolder))
                .redirectErrorStream(true).redirectOutput(log).start();
        int exit = process.waitFor();
        if (exit != 0) {
            String[] lines = new String(Files.readAllBytes(log.toPath()), "UTF-8").split("[\r\n]+");
            List<String> tail = Arrays.asList(lines).subList(Math.max(0, lines.length - 5), lines.length);
            throw new Exception("ffmpeg exited with " + exit + ": " + String.join("\n", tail));
        }
    }
}
