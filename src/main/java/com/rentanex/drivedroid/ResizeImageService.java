/*
 * Runs background jobs that set a file to a requested byte size, either truncating it or appending
 * zero bytes, and shows each job's progress and outcome in a notification. A "resize" start intent
 * creates a task with a fresh id and executes it. onPreExecute registers the task in the shared
 * static tasks map, and onPostExecute or onCancelled removes it through removeTask, which stops
 * the service once the map is empty. A "cancel" intent looks the task up by its id and cancels it.
 * The same id also serves as the notification id and as the request code of the task's
 * PendingIntents.
 */
package com.rentanex.drivedroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import com.rentanex.drivedroid.components.resize.activities.ResizeImageCancelActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ResizeImageService extends Service {

    /**
     * Ids start at 100 and grow by one per resize request. Because each id keys the task, its
     * notification and its PendingIntents, concurrent jobs don't overwrite each other's
     * notifications.
     */
    private static int nextTaskId = 100;

    /**
     * Holds running tasks by id, filled in onPreExecute and emptied by removeTask. onStartCommand
     * reads its size to decide whether the system should restart the service.
     */
    static SparseArray<ResizeImageTask> tasks = new SparseArray<ResizeImageTask>();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts a sticky service, and the service stays
        // sticky only while tasks are still registered.
        if(intent == null) {
            if(tasks.size() > 0) {
                return START_STICKY;
            } else {
                return START_NOT_STICKY;
            }
        }

        String action = intent.getAction();

        DLog.info("ResizeImageService got " + action);

        if(action.equals("resize")) {
            // The "filename" extra is the file to change and "size" is its target length in bytes.
            Bundle extras = intent.getExtras();

            BlankImageParams params = new BlankImageParams();
            params.path = extras.getString("filename");
            params.size = extras.getLong("size");

            ResizeImageTask task = new ResizeImageTask();
            task.id = nextTaskId++;
            task.execute(params);

            return START_STICKY;
        } else if(action.equals("cancel")) {
            // An id with no running task, including the default 0, finds nothing and is ignored.
            int taskId = intent.getIntExtra("task", 0);
            ResizeImageTask task = tasks.get(taskId);
            DLog.debug("Cancelling task " + taskId + ": " + task);
            if(task != null) {
                // Cancelling with interruption makes doInBackground stop at its next isCancelled
                // check, after which onCancelled clears the notification and unregisters the task.
                task.cancel(true);
            }
        }

        // Unknown actions also end here, keeping the service sticky only while some task still
        // runs.
        if(tasks.size() > 0) {
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Don't allow binding to this service
        return null;
    }

    /**
     * Stops the service once the last task unregisters; removing an id that is not in the map
     * leaves it unchanged.
     */
    public final synchronized void removeTask(ResizeImageTask task) {
        tasks.remove(task.id);
        if(tasks.size() == 0) {
            stopSelf();
        }
    }

    /**
     * Describes a failure only: doInBackground returns null on success, and each place that builds
     * this passes both a message and the exception behind it.
     */
    public static class ResizeImageResult {
        public Exception exception;
        public String message;

        public ResizeImageResult(String message, Exception e) {
            this.message = message;
            exception = e;
        }
    }

    /**
     * One resize job: setup and notifications run on the main thread and the file work runs in
     * doInBackground. Progress is passed either as [text] or as [text-or-null, promille].
     */
    class ResizeImageTask extends AsyncTask<ResizeImageService.BlankImageParams, String, ResizeImageService.ResizeImageResult> {
        private Context context = ResizeImageService.this;
        private NotificationManager notificationManager;
        private Notification.Builder notificationBuilder;

        public int id;

        @Override
        protected void onPreExecute() {
            DLog.debug("tasks.put("+id+","+this+")");
            // Registering before the background work starts lets a cancel intent find the task
            // right away.
            tasks.put(id, this);

            // The content intent opens a confirmation activity carrying this task id, and using id
            // as the request code keeps each task's PendingIntent separate.
            notificationBuilder = new Notification.Builder(context)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notify_host)
                    .setContentTitle("Resizing image...")
                    .setContentText("Preparing...")
                    .setContentIntent(PendingIntent.getActivity(context, id, (new Intent(context, ResizeImageCancelActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("task", id).putExtra("text", "Do you want to stop resizing image?"), 0));

            notificationManager = (NotificationManager) ResizeImageService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Ticker and sound are set only for this first post and cleared right after, so later
            // progress updates arrive silently.
            notificationBuilder.setTicker("Resizing image...")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationManager.notify(id, notificationBuilder.getNotification());
            notificationBuilder.setTicker(null)
                    .setSound(null);
        }

        @Override
        protected ResizeImageService.ResizeImageResult doInBackground(ResizeImageService.BlankImageParams... params) {
            // Only the first parameter set is used.
            ResizeImageService.BlankImageParams firstParam = params[0];

            publishProgress("Resizing image...");

            RandomAccessFile raf;
            try {
                raf = new RandomAccessFile(firstParam.path, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return new ResizeImageService.ResizeImageResult("Could not find location for file: " + firstParam.path, e);
            }

            ResizeImageService.ResizeImageResult result = null;
            try {
                publishProgress("Allocating file...");

                // A negative difference means the file is longer than requested and is cut. Zero
                // or a positive difference takes the grow path, where zero writes nothing.
                long sizeDifference = firstParam.size - raf.length();
                if (sizeDifference < 0) {
                    DLog.debug("Shrinking image using setLength");
                    raf.setLength(firstParam.size);
                } else {
                    DLog.debug("Growing image by writing 0-bytes");
                    // Writing starts at the current end of the file, so the existing content is
                    // kept.
                    raf.seek(raf.length());
                    long passByTime = 100;
                    long passOnSize = firstParam.size / 1000;

                    long lastTime = System.currentTimeMillis();
                    // Zeroes are written in 1 MiB chunks and the last chunk is cut to what
                    // remains; for example, 2.5 MiB to add gives chunks of 1 MiB, 1 MiB and 0.5
                    // MiB.
                    final int bufferSize = 1048576;
                    byte[] dat = new byte[bufferSize];
                    for (int i = 0; i < bufferSize; i++) {
                        dat[i] = 0;
                    }

                    long toWrite = sizeDifference;
                    while (toWrite > 0 && !isCancelled()) {
                        int ownSize = bufferSize;
                        if (toWrite <= bufferSize) {
                            ownSize = (int) toWrite;
                        }

                        DLog.debug("Writing " + ownSize);
                        raf.write(dat, 0, ownSize);
                        toWrite -= ownSize;

                        if (toWrite < sizeDifference) {
                            // Promille counts against the whole target size, including what the
                            // file already held. Growing from 500 MB to 2000 MB, after 1 MB is
                            // written toWrite is 1499 MB, giving (2000 - 1499) * 1000 / 2000 =
                            // 250.
                            int donePromille = (int) ((firstParam.size - toWrite) * 1000 / firstParam.size);
                            long time = System.currentTimeMillis();
                            // Report progress at most once per passByTime milliseconds
                            if (time - lastTime > passByTime) {
                                publishProgress(null, Integer.toString(donePromille));
                                lastTime = time;
                            }
                            sizeDifference -= passOnSize;
                        }
                    }
                }

                // A cancelled run returns null, and AsyncTask then calls onCancelled instead of
                // onPostExecute, so this null is not read as success.
                if (isCancelled()) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new ResizeImageService.ResizeImageResult("Could not allocate the given size for the file", e);
            } finally {
                // A return inside finally replaces the try's outcome, so a close failure is
                // reported even after a write that succeeded or was cancelled.
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return new ResizeImageService.ResizeImageResult("Could not close file", e);
                }
            }

            // The result is still null here, which onPostExecute reads as success.
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progressList) {
            // A null first element keeps the current text, as the chunk progress calls do.
            if(progressList.length > 0 && progressList[0] != null) {
                notificationBuilder.setContentText(progressList[0]);
            }
            // A promille string sets a determinate bar out of 1000, while a text-only update shows
            // an indeterminate bar.
            if(progressList.length > 1) {
                notificationBuilder.setProgress(1000, Integer.parseInt(progressList[1]), false);
            } else {
                notificationBuilder.setProgress(0, 0, true);
            }

            notificationManager.notify(id, notificationBuilder.getNotification());
        }

        @Override
        protected void onPostExecute(ResizeImageService.ResizeImageResult result) {
            Notification notification;

            // The final notice can be dismissed and clears itself when tapped.
            notificationBuilder.setOngoing(false)
                    .setAutoCancel(true)
                    .setDeleteIntent(null);

            if(result != null) {
                DLog.debug("Resizing image failed");
                notificationBuilder.setContentTitle("Failed to resize image")
                        .setTicker("Failed to resize image")
                        .setProgress(0, 0, false);

                // The report joins the message and the full stack trace, and tapping the notice
                // sends it to the main activity under the "report" action.
                String additionalInformation = result.message + "\n";
                java.io.StringWriter sWriter = new java.io.StringWriter();
                java.io.PrintWriter pWriter = new java.io.PrintWriter(sWriter);
                result.exception.printStackTrace(pWriter);
                additionalInformation += "\n" + sWriter.toString();

                notificationBuilder.setContentText(result.message)
                        .setContentIntent(PendingIntent.getActivity(context, id, (new Intent(context, MainActivity.class))
                                .setAction("report")
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra("message", "I received the following error while resizing an image:\n" + additionalInformation), 0));
            } else {
                // On success, tapping the notice opens the main activity with a refresh flag.
                DLog.debug("Resizing image succeeded");
                notificationBuilder.setContentTitle("Resized image")
                        .setContentText("Resized image successfully")
                        .setTicker("Resized image successfully")
                        .setProgress(0, 0, false)
                        .setContentIntent(PendingIntent.getActivity(context, id, (new Intent(context, MainActivity.class))
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra("refresh", true), 0));
            }

            // Sound is turned back on for the final notice because it was cleared after the first
            // post.
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notification = notificationBuilder.getNotification();
            notificationManager.notify(id, notification);

            // Unregistering comes last and may stop the whole service.
            removeTask(this);
        }

        @Override
        protected void onCancelled() {
            DLog.debug("Resizing image cancelled");
            // The notification is removed entirely instead of being turned into a final notice.
            notificationManager.cancel(id);
            removeTask(this);
        }
    }

    /**
     * Input for one job: the file path and the target length in bytes.
     */
    class BlankImageParams {
        public String path;
        public long size;
    }

}
