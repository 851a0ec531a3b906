/*
 * Runs a foreground render pipeline that turns ffmpeg command lists, sent in start intents, into
 * one video. Each start request runs its commands on a named thread and then broadcasts doneAction
 * with its start id. doneReceiver drops that thread, and once none are left it concatenates the
 * segment files. TranscodeTask.onPostExecute then chains modes -4 to -8 through the effect, frame,
 * logo and audio stages, renaming the previous stage file whenever a stage is left out. A polling
 * thread turns the progress file into notifications and broadcasts until finishTranscode clears
 * the loading flag and stops the service.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.tool;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.netcompss.loader.LoadJNI;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBCreateProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppLog;
import unnamed.FfmpegCommands;
import unnamed.Constants;
import unnamed.FileUtil;
import unnamed.PrefsUtil;
import unnamed.ProgressMonitor;
import unnamed.StoragePaths;

public class VideoBBEngine extends Service {

    /**
     * These settings are static and public, so they are shared across the whole process instead of
     * being passed in intents.
     */
    public static String outputResolution = "480x480 (Intagram)";
    public static String outputExtension = ".mp4";
    /** Keep the sound of video clips in the render (the editor's keep/delete video music choice). */
    public static boolean keepVideoMusic = true;
    /**
     * Chooses the concat variant in doneReceiver, and in finalizeOutput it decides whether the
     * audio is merged as is or trimmed to totalDuration.
     */
    public static boolean useDefaultTrim = true;
    public static int outputWidth = 480;
    public static int outputHeight = 480;

    /**
     * Preference keys. The effect, frame and logo entries hold file paths that decide both the
     * step count in onCreate and whether each stage runs, and finishTranscode removes those three.
     */
    public static String effectPrefKey = "EFFECT_PREF";
    public static String framePrefKey = "FRAME_PREF";
    public static String filterPrefKey = "FILTER_PREF";
    public static String logoPrefKey = "LOGO_PREF";
    public static String themePrefKey = "THEME_PREF";
    public static String logoXPrefKey = "LOGO_X_PREF";
    public static String logoYPrefKey = "LOGO_Y_PREF";

    /* Extras */
    public static String subDoneExtra = "SUB_DONE";
    public static String serviceRunningExtra = "SERVICE_RUNNING";
    public static String currentCommandExtra = "CURRENT_COMMAND";
    public static String nextCommandExtra = "NEXT_COMMAND";
    public static String audioPathExtra = "AUDIO_PATH";
    public static String hasAudioExtra = "HAS_AUDIO";
    public static String totalDurationExtra = "TOTAL_DURATION";
    public static String progressExtra = "PROGRESS_EXTRA";
    public static String stepExtra = "STEP_EXTRA";
    public static String doneExtra = "DONE_EXTRA";

    /**
     * Both actions are sent with sendBroadcast. doneAction is picked up by doneReceiver in this
     * service, while progressAction carries progressExtra, stepExtra and, at the very end,
     * doneExtra.
     */
    public static String doneAction = "com.videoeditor.engineservice.DONE_TASK";

    public static String progressAction = "com.videoeditor.engineservice.PROGRESS";

    /**
     * Progress updates reuse one id, so each notify replaces the last one. The final message uses
     * the other id, and setupNotification cancels it when the next run starts.
     */
    public static int progressNotificationId = 1998;
    public static int doneNotificationId = 1999;

    /**
     * A receiver for process events occurred in the engine service.
     */
    public BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The start id comes back as the number in the name given to the thread in
                // onStartCommand; if the extra is missing, it reads as 0.
                int doneId = intent.getIntExtra(subDoneExtra, 0);
                for (Thread t : getThreads()) {
                    if (t.getName().equals(subDoneExtra + doneId)) {
                        // Removing during the for-each loop works only because break leaves the
                        // loop at once, so the iterator never moves on over the changed list.
                        getThreads().remove(t);
                        break;
                    }
                }

                // Current command is done.
                // If we have finished all tasks, we can now concatenate
                // things together using the correct settings
                if (getThreads().size() == 0) {
                    // Concatenation starts only after the last command thread is removed. Segments
                    // are every work directory file with the video suffix that FileUtil accepts
                    // as valid media.
                    ArrayList<String> outs = new ArrayList<>();
                    File[] allFiles = new File(StoragePaths.workDir).listFiles();
                    for (File f : allFiles) {
                        if (f.getName().endsWith(Constants.VIDEO_SUFFIX) &&
                                FileUtil.isValidMedia(f.getAbsolutePath())) {
                            outs.add(f.getPath());
                        }
                    }

                    // With no valid segment the run ends right away with the error message, and no
                    // concat task is started.
                    if (outs.isEmpty()) {
                        finishTranscode(getString(R.string.videobb_error));
                        return;
                    }

                    // Segment names differ only in their number, so shorter names sort first:
                    // "seg2" before "seg10".
                    Collections.sort(outs, new Comparator<String>() {
                        @Override
                        public int compare(String a, String b) {
                            // Lengths decide first, and equal lengths fall back to plain string
                            // order, so seg10 sorts before seg11.
                            return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                        }
                    });

                    String[] finalInputs = outs.toArray(new String[outs.size()]);
                    // concatenation step
                    TranscodeTask task = new TranscodeTask(-4,
                            null, 0);
                    // Mode -4 marks the concat task; it writes baseFileName in the work directory,
                    // and its onPostExecute starts the effect stage.
                    task.execute(new ArrayList[]{
                            FfmpegCommands.buildConcat(finalInputs, StoragePaths.workDir + baseFileName,
                                    useDefaultTrim)
                    });
                }
            }
        }
    };
    private Context appContext;
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Intent broadcastIntent;
    private String className = getClass().getName();
    /**
     * All stage names share the unique base name of one run. Concat writes base, the effect writes
     * stage two, the frame writes stage three and the logo writes stage one. finalizeOutput then
     * delivers stage one under the base name in the output directory.
     */
    private String baseFileName;
    private String stageOneFileName;
    private String stageTwoFileName;
    private String stageThreeFileName;
    /**
     * Holds one thread for each accepted start request, named subDoneExtra plus its start id; when
     * this list becomes empty, concatenation starts.
     */
    private List<Thread> threads;
    private ProgressMonitor progressMonitor;

    public IntentFilter doneFilter;

    public List<Thread> getThreads() {
        return threads;
    }

    /**
     * Written by onStartCommand only for requests with HAS_AUDIO set; finalizeOutput reads them
     * after the logo stage.
     */
    public String audioPath;
    public int totalDuration = 0;
    public boolean hasAudio = false;
    // We'll keep track of how many steps we'll need for the total process
    private int pendingStep = 3;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service; they cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info("VideoEngineService", " onStartCommand() ");

        FileUtil.cleanupTemp();
        if (intent != null && intent.getExtras() != null) {
            try {
                final Bundle extras = intent.getExtras();
                boolean hasAudioExtras = extras.getBoolean(hasAudioExtra);
                // Audio values are taken only when HAS_AUDIO is true, so a later request without
                // it leaves the earlier audio values in place.
                if (hasAudioExtras) {
                    hasAudio = hasAudioExtras;
                    audioPath = extras.getString(audioPathExtra);
                    totalDuration = extras.getInt(totalDurationExtra);
                    ArrayList<String> cur = extras.getStringArrayList(currentCommandExtra);
                    // An audio request with no current commands returns here before any thread is
                    // made. It adds no entry to threads, sends no done broadcast and does not
                    // count the audio step.
                    if (cur == null || cur.isEmpty()) {
                        return START_STICKY;
                    }
                    pendingStep++; // audio path
                }

                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Looper.prepare and Looper.loop give this thread a message queue.
                            // The looper is quit before loop, so loop returns once the queue is
                            // empty and the thread ends after its task is queued.
                            Looper.prepare();
                            ArrayList<String> cur = extras.getStringArrayList(currentCommandExtra);
                            ArrayList<String> next = extras.getStringArrayList(nextCommandExtra);
                            TranscodeTask task;
                            // Without next commands the task uses mode -1 and sends doneAction
                            // right after cur. With next commands it uses mode 1, so onPostExecute
                            // runs next as mode 0, and that second task sends doneAction.
                            if (next == null || next.isEmpty()) {
                                pendingStep++; // concat step
                                task = new TranscodeTask(-1, next, startId);
                            } else {
                                pendingStep++; // command step
                                pendingStep++; // command step
                                task = new TranscodeTask(1, next, startId);
                            }
                            task.execute(new ArrayList[]{cur});
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // doneReceiver looks for this exact name using the start id it gets back, so both
                // sides must use the same subDoneExtra prefix.
                t.setName(subDoneExtra + startId);
                t.start();
                // The entry is removed only by doneReceiver, when the last task of this request
                // broadcasts doneAction.
                threads.add(t);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed. A recreated
        // service can get a null intent, and the check above skips that case.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AppLog.info("VideoEngineService", " onCreate() ");

        // register receiver
        doneFilter = new IntentFilter(doneAction);
        // The loading flag is the loop condition of monitorProgress, so it must be true before
        // that thread starts; finishTranscode and onDestroy set it back to false.
        VideoBBApplication.setLoadingFlag(true);
        registerReceiver(doneReceiver, doneFilter);
        threads = new ArrayList<>();

        // uniqueId makes the base name different for each run, and the stage names are built from
        // it, so they must be set after it.
        baseFileName = Constants.BASE_PREFIX + FileUtil.uniqueId() + outputExtension;
        stageThreeFileName = Constants.STAGE_THREE_PREFIX + baseFileName;
        stageOneFileName = Constants.STAGE_ONE_PREFIX + baseFileName;
        stageTwoFileName = Constants.STAGE_TWO_PREFIX + baseFileName;

        setupNotification();
        // startForeground uses the builder made by setupNotification, so that method must run
        // first.
        startForeground(progressNotificationId, notificationBuilder.getNotification());

        // let's check preference before showing work progress
        String effectPath = PrefsUtil.getString(effectPrefKey, "");
        // Each preference path that names an existing file adds one step, using the same test that
        // TranscodeTask later uses to decide whether that stage runs.
        if (!TextUtils.isEmpty(effectPath) && new File(effectPath).exists()) {
            pendingStep++;
        }

        String framePath = PrefsUtil.getString(framePrefKey, "");
        if (!TextUtils.isEmpty(framePath) && new File(framePath).exists()) {
            pendingStep++;
        }

        String logoPath = PrefsUtil.getString(logoPrefKey, "");
        if (!TextUtils.isEmpty(logoPath) && new File(logoPath).exists()) {
            pendingStep++;
        }

        if (hasAudio && !TextUtils.isEmpty(audioPath)) {
            pendingStep++;
        }

        try {
            // Sends one progressAction with no extras and shows the notification before any
            // progress has been read.
            broadcastIntent = new Intent(progressAction);
            appContext.sendBroadcast(broadcastIntent);
            notificationManager.notify(progressNotificationId, notificationBuilder.build());
        } catch (Exception e) {
            //Android 2.3 or below
            AppLog.info(StoragePaths.LOG_TAG, "Android 2.3 or below? " + e.getMessage());
        }
        AppLog.info(StoragePaths.LOG_TAG, " pendingStep " + pendingStep);
        monitorProgress();
    }

    /**
     * Monitor progress based on the filter's progress - relies on progress file
     * presence.
     */
    public void monitorProgress() {
        // Polls every 300 ms on its own thread until the loading flag is cleared, so it must not
        // be started before setLoadingFlag(true).
        Thread running = new Thread() {
            @Override
            public void run() {
                try {
                    int curProgress = -1;
                    int step = 1;
                    String stepMessage = getResources().getString(R.string.transcode_step);
                    progressMonitor = new ProgressMonitor(StoragePaths.progressFilePath());
                    while (VideoBBApplication.getLoadingFlag()) {
                        sleep(300);
                        int last = progressMonitor.getProgress();
                        AppLog.info(StoragePaths.LOG_TAG, last + " progress " + curProgress);
                        if (curProgress != last) {
                            // A reading lower than the last one counts as a new step: readings 40,
                            // 95 and then 12 move step from 1 to 2, and the text becomes step 2
                            // over pendingStep.
                            if (last < curProgress) {
                                step++;
                                notificationBuilder.setContentText(stepMessage + step + Constants.SEPARATOR
                                        + pendingStep);
                            }
                            curProgress = last;
                            // 0 and 100 are never drawn as bar values. A reading of exactly 100
                            // counts as a finished step and resets the monitor.
                            if (curProgress != 0 && curProgress < 100) {
                                // scaled for notification progress
                                notificationBuilder.setProgress(100, last, false);
                                AppLog.info(StoragePaths.LOG_TAG, "setting progress notification: " + curProgress);
                            } else if (curProgress == 100) {
                                step++;
                                progressMonitor.reset();
                                notificationBuilder.setContentText(stepMessage + step + Constants.SEPARATOR + pendingStep)
                                        .setProgress(100, 0, false);
                            }
                        }
                        // The flag is checked again after the sleep and the reading, so once
                        // finishTranscode has cleared it this pass sends no further progress
                        // broadcast or notification.
                        if (VideoBBApplication.getLoadingFlag()) {
                            broadcastIntent = new Intent(progressAction);
                            broadcastIntent.putExtra(progressExtra, curProgress);
                            broadcastIntent.putExtra(stepExtra, stepMessage + step + Constants.SEPARATOR + pendingStep);
                            appContext.sendBroadcast(broadcastIntent);
                            try {
                                notificationManager.notify(progressNotificationId, notificationBuilder.build());
                            } catch (Exception e) {
                                //Android 2.3 or below
                                AppLog.info(StoragePaths.LOG_TAG, "Android 2.3 or below? " + e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, ends the monitoring loop and
                    // is only logged.
                    AppLog.error(StoragePaths.LOG_TAG, e.getMessage());
                }
            }
        };
        running.start();
    }

    private void setupNotification() {
        try {
            notificationManager = NotificationManagerCompat.from(appContext);
            // Clears the done notification of the previous run before a new progress notification
            // is shown.
            notificationManager.cancel(doneNotificationId);
            Intent notificationIntent = new Intent(getApplicationContext(),
                    VideoBBCreateProgress.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing VideoBBCreateProgress to the
            // front when the notification is tapped, instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_UPDATE_CURRENT, with the progress id as the request code, replaces the extras
            // of an earlier pending intent that has the same request code.
            PendingIntent intent = PendingIntent.getActivity(this, progressNotificationId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setContentTitle(getString(R.string.videobb_app_name))
                    .setContentText(getString(R.string.transcode_creating))
                    .setContentIntent(intent).setAutoCancel(true).setSmallIcon(R.drawable.videobb_btn_create_video);
            Notification noti = notificationBuilder.build();
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        AppLog.info("VideoEngineService", " onDestroy() ");

        // Reverses onCreate: it unregisters the receiver and clears the loading flag, which ends
        // the monitor thread on its next check.
        unregisterReceiver(doneReceiver);
        VideoBBApplication.setLoadingFlag(false);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        AppLog.debug(StoragePaths.LOG_TAG, className + "service onStart()");
    }

    /**
     * Runs one ffmpeg command list per execute and uses mode to choose what comes next. Positive
     * modes run next, modes 0 and -1 report a start id as done, and modes -4 to -8 are the stages
     * after concatenation.
     */
    public class TranscodeTask extends AsyncTask<ArrayList<String>, Void, Void> {
        int mode = 0;
        ArrayList<String> next;
        int startId;
        Intent broadcast;

        public TranscodeTask(int mode, ArrayList<String> next, int startId) {
            this.mode = mode;
            this.next = next;
            this.startId = startId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<String>... commands) {
            try {
                LoadJNI ffmpeg = new LoadJNI();
                // An execute with an empty array or a null list runs nothing, but onPostExecute
                // still moves the chain forward; the skip branches of modes -4, -5 and -6 rely on
                // this.
                if (commands != null && commands.length > 0 && commands[0] != null) {
                    ffmpeg.run(commands[0].toArray(new String[commands[0].size()]), StoragePaths.tempDir,
                            getApplicationContext());
                }
            } catch (Exception e) {
                // On an exception the run is finished with an error here, on the background
                // thread, and the task is cancelled so onPostExecute does not go on with the chain.
                e.printStackTrace();
                AppLog.error(StoragePaths.LOG_TAG, className
                        + "Transcode finished with errors.." + e);
                finishTranscode(getString(R.string.videobb_error));
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // --mode also lowers this task's own field. For mode 1 the new task has mode 0 and no
            // next commands, so it falls through to the done broadcast.
            if (mode > 0 && next != null && !next.isEmpty()) {
                TranscodeTask task = new TranscodeTask(--mode, null, startId);
                task.execute(new ArrayList[]{
                        next
                });
            } else if (mode == -4) {
                // Apply the effect to the entire concatenated file
                AppLog.debug(className, "Transcode finish 4");
                String aviPath = PrefsUtil.getString(effectPrefKey, "");
                // Without an effect file, renaming base to stage two lets mode -5 find its input
                // under the same name either way.
                if (!TextUtils.isEmpty(aviPath) && new File(aviPath).exists()) {
                    TranscodeTask task = new TranscodeTask(-5, null, 0);
                    task.execute(new ArrayList[]{
                            FfmpegCommands.buildEffect(StoragePaths.workDir + baseFileName, aviPath,
                                    StoragePaths.workDir + stageTwoFileName)
                    });
                } else {
                    renameInWorkDir(baseFileName, stageTwoFileName);
                    TranscodeTask task = new TranscodeTask(-5, null, 0);
                    task.execute(new ArrayList[]{});
                }
            } else if (mode == -5) {
                // Apply the frame to the entire concatenated file
                AppLog.debug(className, "Transcode finish 5");
                String framePath = PrefsUtil.getString(framePrefKey, "");
                // The base file is deleted in both cases; by now it has been rendered into stage
                // two by the effect run or renamed to stage two.
                FileUtil.deleteFile(StoragePaths.workDir + baseFileName);

                if (!TextUtils.isEmpty(framePath) && new File(framePath).exists()) {
                    TranscodeTask task = new TranscodeTask(-6, null, 0);
                    task.execute(new ArrayList[]{
                            FfmpegCommands.buildFrame(StoragePaths.workDir + stageTwoFileName, framePath,
                                    StoragePaths.workDir + stageThreeFileName)
                    });
                } else {
                    renameInWorkDir(stageTwoFileName, stageThreeFileName);
                    TranscodeTask task = new TranscodeTask(-6, null, 0);
                    task.execute(new ArrayList[]{});
                }
            } else if (mode == -6) {
                // Put the logo on the video
                AppLog.debug(className, "Transcode finish 6");
                String logoPath = PrefsUtil.getString(logoPrefKey, "");
                if (!TextUtils.isEmpty(logoPath) && new File(logoPath).exists()) {
                    // The logo position defaults to 0, 0 when no coordinates are stored.
                    int x = PrefsUtil.getInt(logoXPrefKey, 0);
                    int y = PrefsUtil.getInt(logoYPrefKey, 0);
                    TranscodeTask task = new TranscodeTask(-7, null, 0);
                    task.execute(new ArrayList[]{
                            FfmpegCommands.buildLogo(StoragePaths.workDir + stageThreeFileName, logoPath,
                                    StoragePaths.workDir + stageOneFileName, x, y)
                    });
                } else {
                    renameInWorkDir(stageThreeFileName, stageOneFileName);
                    TranscodeTask task = new TranscodeTask(-7, null, 0);
                    task.execute(new ArrayList[]{});
                }
            } else if (mode == -7) {
                // Logo complete, cleanup stage three file
                AppLog.debug(className, "Transcode finish 7");
                // Stage three is removed because the logo run wrote to stage one, or the rename
                // already moved the file there.
                FileUtil.deleteFile(StoragePaths.workDir + stageThreeFileName);
                finalizeOutput();
            } else if (mode == -8) {
                AppLog.debug(className, "Transcode finish 8");
                finishTranscode(getString(R.string.transcode_done));
            } else {
                // Modes 0 and -1 end here: doneAction carries the start id so that doneReceiver
                // can drop the matching thread.
                broadcast = new Intent(VideoBBEngine.doneAction);
                broadcast.putExtra(VideoBBEngine.subDoneExtra, startId);
                appContext.sendBroadcast(broadcast);
            }
        }
    }

    /**
     * Do any final cleanup after transcoding has finished.
     */
    private void finishTranscode(String message) {
        // Clearing the flag first stops the monitor loop, so listeners get this final broadcast
        // with progress 100, step pendingStep over pendingStep and doneExtra true.
        VideoBBApplication.setLoadingFlag(false);
        broadcastIntent = new Intent(VideoBBEngine.progressAction);
        broadcastIntent.putExtra(VideoBBEngine.progressExtra, 100);
        broadcastIntent.putExtra(VideoBBEngine.stepExtra, getString(R.string.transcode_step) + pendingStep + Constants.SEPARATOR + pendingStep);
        broadcastIntent.putExtra(VideoBBEngine.doneExtra, true);
        appContext.sendBroadcast(broadcastIntent);
        // setProgress(0, 0, false) removes the bar, and the message is posted under the done id.
        notificationBuilder.setContentText(message).setProgress(0, 0, false);
        try {
            notificationManager.notify(doneNotificationId, notificationBuilder.build());
        } catch (Exception e) {
            //Android 2.3 or below
            AppLog.info(StoragePaths.LOG_TAG, "Android 2.3 or below? " + e.getMessage());
        }
        // Removing these paths means a later run without new preferences skips the effect, frame
        // and logo stages.
        PrefsUtil.remove(effectPrefKey);
        PrefsUtil.remove(framePrefKey);
        PrefsUtil.remove(logoPrefKey);
        FileUtil.clearDirectory(new File(StoragePaths.tempDir));

        // Asks the media scanner to index the output file in the output directory.
        Uri uri = Uri.fromFile(new File(StoragePaths.outputDir + baseFileName));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        final Intent stopIntent = new Intent(appContext, VideoBBEngine.class);
        // stopService leads to onDestroy, which unregisters doneReceiver.
        stopService(stopIntent);
    }

    /**
     * Rename a file in the work directory.
     */
    public void renameInWorkDir(String oldName, String newName) {
        try {
            File file = new File(StoragePaths.workDir + oldName);
            // When oldName is absent nothing is renamed, and the next stage finds no file under
            // newName.
            if (file.exists()) {
                file.renameTo(new File(StoragePaths.workDir + newName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finalize the output.
     */
    public void finalizeOutput() {
        // Audio is left out only when hasAudio is false and audioPath is empty; in that case stage
        // one is moved to the output directory under the base name.
        if (!hasAudio && TextUtils.isEmpty(audioPath)) {
            try {
                File file = new File(StoragePaths.workDir + stageOneFileName);
                if (file.exists()) {
                    file.renameTo(new File(StoragePaths.outputDir + baseFileName));
                }
            } catch (Exception e) {
                AppLog.error(className, e.getMessage());
                e.printStackTrace();
            } finally {
                // Placed in finally so the run ends even if the move throws.
                finishTranscode(getString(R.string.transcode_done));
            }
        } else {
            // useDefaultTrim picks the plain audio merge. Otherwise the audio is cut from 0 to
            // totalDuration / 1000f, so a totalDuration of 45000 becomes 45.0.
            if (useDefaultTrim) {
                TranscodeTask task = new TranscodeTask(-8, null, 0);
                task.execute(new ArrayList[]{
                        FfmpegCommands.buildAddAudio(StoragePaths.workDir + stageOneFileName,
                                audioPath, StoragePaths.outputDir + baseFileName)
                });
            } else {
                TranscodeTask task = new TranscodeTask(-8, null, 0);
                task.execute(new ArrayList[]{
                        FfmpegCommands.buildAddAudioTrim(StoragePaths.workDir + stageOneFileName,
                                audioPath, StoragePaths.outputDir + baseFileName, 0, totalDuration / 1000f)
                });
            }
        }
    }
}
