/*
 * Runs as an Android service that builds blank disk image files in the background and reports
 * their progress through notifications. onStartCommand turns a "create" intent into
 * BlankImageParams and starts a CreateImageTask, or cancels a running task by id on "cancel". Each
 * task registers itself in the static tasks map and pads the file with zeros to the requested
 * size. It then optionally writes an MBR with one partition and formats that partition through a
 * FileSystem looked up by name. A finished or cancelled task removes itself, and the service stops
 * once no tasks remain.
 */
package com.rentanex.drivedroid.components.images.services;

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

import com.rentanex.drivedroid.MainActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.components.images.activities.CreateImageCancelActivity;
import com.rentanex.drivedroid.disk.CHSAddress;
import com.rentanex.drivedroid.disk.FileBlockDisk;
import com.rentanex.drivedroid.disk.MBR;
import com.rentanex.drivedroid.disk.PartitionEntry;

import de.waldheinz.fs.BlockDevice;
import de.waldheinz.fs.fat.FatType;
import de.waldheinz.fs.fat.SuperFloppyFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CreateImageService extends Service {
	/**
	 * Running tasks keyed by taskId. The same id serves as notification id and PendingIntent
	 * request code, and an empty map is what lets the service stop.
	 */
	static SparseArray<CreateImageTask> tasks = new SparseArray<CreateImageTask>();
	static int nextTaskId = 100;

	/**
	 * Keys are the names a create intent may pass as filesystem. "None" maps to null, as does any
	 * name not in the map, and a null entry makes writeImage skip formatting.
	 */
	public static final Map<String, FileSystem> fileSystems = new HashMap<String, FileSystem>() {{
		put("None", null);
		put("FAT", new FatFileSystem());
	}};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts the service after it returned
		// START_STICKY. With no task left there is nothing to resume.
		if (intent == null) {
			if (tasks.size() <= 0) {
				return START_NOT_STICKY;
			}
		}
		else {
			String action = intent.getAction();
			DLog.debug("CreateImageService got " + action);

			if (action.equals("create")) {
				Bundle extra = intent.getExtras();

				BlankImageParams params = new BlankImageParams();

				params.filename = extra.getString("filename");
				params.fileSystem = extra.getString("filesystem");
				params.partitionTable = extra.getBoolean("partitiontable");
				params.size = extra.getLong("size");

				createImage(params);
			}
			else if (action.equals("cancel")) {
				int taskId = intent.getIntExtra("task", 0);

				CreateImageTask task = tasks.get(taskId);
				DLog.info("Cancelling task " + taskId + ": " + task);

				if (task != null) {
					// cancel(true) interrupts the worker thread and makes AsyncTask call
					// onCancelled instead of onPostExecute. writeImage also polls isCancelled
					// between steps.
					task.cancel(true);
				}
			}

			if (tasks.size() <= 0) {
				return START_NOT_STICKY;
			}
		}
		// Stays sticky while tasks remain, so the system restarts the service if it is killed
		// mid-write.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void createImage (BlankImageParams params) {
		CreateImageTask task = new CreateImageTask();
		// Ids start at 100 and grow by one per task, so each task gets its own notification.
		task.taskId = nextTaskId++;

		task.execute(params);
	}

	/**
	 * Called from onCancelled or showResult, both on the main thread. Once the last task is gone,
	 * stopSelf ends the service.
	 */
	public synchronized void removeTask(CreateImageTask task) {
		tasks.remove(task.taskId);
		if (tasks.size() == 0) {
			stopSelf();
		}

	}

	class BlankImageParams {
		public String filename;
		public long size;
		public boolean partitionTable;
		public String fileSystem;
	}

	class CreateImageTask extends AsyncTask<BlankImageParams, String, CreateImageResult> {
		Context context = CreateImageService.this;
		public int taskId;
		NotificationManager notificationManager;
		Notification.Builder notificationBuilder;

		@Override
		protected void onPreExecute() {
			DLog.info("tasks.put(" + taskId + "," + this + ")");
			// Registered before any background work, so a cancel intent can find the task as soon
			// as its notification appears.
			tasks.put(taskId, this);

			// the request code keeps the cancel intents of concurrent tasks apart
			notificationBuilder = new Notification.Builder(context)
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_action_sd)
					.setContentTitle("Creating blank image...")
					.setContentText("Preparing...")
					.setContentIntent(PendingIntent.getActivity(context, taskId,
							new Intent(context, CreateImageCancelActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("task", taskId)
									.putExtra("text", "Do you want to cancel image creation?"), 0));
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			notificationBuilder.setTicker("Creating blank image...")
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// Ticker and sound are set only for this first notify and cleared right after, so
			// later progress updates through the same builder stay silent.
			notificationManager.notify(taskId, notificationBuilder.getNotification());
			notificationBuilder.setTicker(null)
					.setSound(null);
		}

		@Override
		protected CreateImageResult doInBackground(BlankImageParams... args) {
			return writeImage(args);
		}

		@Override
		protected void onCancelled() {
			DLog.info("Image creation cancelled");

			notificationManager.cancel(taskId);

			removeTask(this);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		@Override
		protected void onPostExecute(CreateImageResult results) {
			showResult(results);
		}

		protected void updateProgress(String... values) {
			// values[0] is status text, and null keeps the current text. values[1] is progress in
			// thousandths; with no second value the bar turns indeterminate.
			if (values.length > 0 && values[0] != null) {
				notificationBuilder.setContentText(values[0]);
			}

			if (values.length > 1) {
				notificationBuilder.setProgress(1000, Integer.parseInt(values[1]), false);
			}
			else {
				notificationBuilder.setProgress(0, 0, true);
			}
			notificationManager.notify(taskId, notificationBuilder.getNotification());
		}

		protected CreateImageResult writeImage(BlankImageParams... args) {
			BlankImageParams params = args[0];

			FileSystem fileSystem = fileSystems.get(params.fileSystem);

			new File(params.filename).getParentFile().mkdirs();
			publishProgress("Allocating file...");

			RandomAccessFile f;
			try {
				f = new RandomAccessFile(params.filename, "rw");
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				return new CreateImageResult("Could not find location for file: " + params.filename, e);
			}

			try {
				try {
					publishProgress("Allocating file...");
					// Only the bytes missing beyond the current length are written, so an existing
					// file keeps its content. A new 10 MiB file starts with remaining = 10485760.
					long remaining = params.size - f.length();
					// the missing bytes go after the existing ones
					f.seek(f.length());
					byte[] blank = new byte[1024 * 1024];
					for (int i = 0; i < blank.length; i++) {
						blank[i] = 0;
					}

					long nextProgress = remaining;
					long lastProgressUpdate = System.currentTimeMillis();

					// Zeros go out in 1 MiB chunks, with the last chunk cut to what remains.
					// Cancellation is checked before each chunk.
					while (remaining > 0 && !isCancelled()) {
						int writeOut = remaining > blank.length ? blank.length : (int) remaining;
						f.write(blank, 0, writeOut);
						remaining -= writeOut;

						if (remaining < nextProgress) {
							// Progress in thousandths of the target size: after the first chunk of
							// that 10 MiB file, (10485760 − 9437184) × 1000 / 10485760 = 100.
							int progress = (int) ((params.size - remaining) * 1000 / params.size);

							long currentTime = System.currentTimeMillis();
							// Throttled to one update per 100 ms so fast chunk writes do not flood
							// the notification.
							if (currentTime - lastProgressUpdate > 100) {
								publishProgress(null, Integer.toString(progress));
								lastProgressUpdate = currentTime;
							}

							nextProgress -= params.size / 1000;
						}
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					return new CreateImageResult("Could not allocate the given size for the file", e);
				}

				// A cancelled task returns null here, but onCancelled runs instead of showResult,
				// so the null is not reported as success.
				if (isCancelled()) return null;

				long partitionOffset = 0;
				long partitionSize = params.size;
				if (params.partitionTable) {
					// get offset after MBR
					partitionOffset += 512;
					// The partition starts one 512-byte block in and covers the rest; a 64 MiB
					// file gives partitionSize 67108352.
					partitionSize -= partitionOffset;

					publishProgress("Writing Master Boot Record (MBR)...");

					try {
						BlockDevice disk = new FileBlockDisk(f, 0, f.length());

						MBR masterBootRecord = new MBR(disk, 0);
						masterBootRecord.setBootCode(MBR.defaultBootCode());
						masterBootRecord.initialize();

						PartitionEntry partition0 = masterBootRecord.partitions[0];
						// active (bootable) partition
						partition0.setBootIndicator(128);

						// With a 512-byte sector size this gives start sector 1 and 131071 sectors
						// for that file, so the end CHS address comes from LBA 131071.
						long offsetSectors = partitionOffset / disk.getSectorSize();
						long sizeSectors = partitionSize / disk.getSectorSize();
						partition0.setStartSector(offsetSectors);
						partition0.setSectorCount(sizeSectors);

						partition0.setStartChs(CHSAddress.fromLba(offsetSectors));
						partition0.setEndChs(CHSAddress.fromLba(offsetSectors + sizeSectors - 1));

						if (fileSystem != null) {
							partition0.setPartitionType(fileSystem.getPartitionType());
						}

						if (isCancelled()) return null;

						// The MBR is written before its first partition entry, with a cancellation
						// check ahead of each write.
						masterBootRecord.write();

						if (isCancelled()) return null;
						partition0.write();
					}
					catch (Exception e) {
						e.printStackTrace();
						return new CreateImageResult("Error while writing MBR", e);
					}

					if (isCancelled()) return null;
				}

				// No file system means the job ends here as a success, leaving a zeroed or
				// MBR-only image.
				if (fileSystem == null) return null;

				publishProgress("Formatting partition...");
				try {
					// The formatter gets only the partition's byte range, which starts after the
					// MBR when one was written.
					BlockDevice disk = new FileBlockDisk(f, partitionOffset, partitionSize);

					if (isCancelled()) return null;

					fileSystem.format(disk);
				}
				catch (Exception e) {
					e.printStackTrace();
					return new CreateImageResult("Error while formatting partition with " + params.fileSystem, e);
				}
			}
			finally {
				try {
					// Runs on every path once the file is open, including cancellation and failure
					// returns.
					f.close();
				}
				catch (IOException e) {
					e.printStackTrace();
					return new CreateImageResult("Could not close file", e);
				}
			}

			// null is the success value, and showResult treats any CreateImageResult as a failure.
			return null;
		}

		protected void showResult(CreateImageResult results) {
			notificationBuilder.setOngoing(false)
					.setAutoCancel(true)
					.setDeleteIntent(null);

			if (results != null) {
				DLog.info("Image creation failed");

				notificationBuilder.setContentTitle("Failed to create image")
						.setTicker("Failed to create image")
						.setProgress(0, 0, false);

				// Tapping the failure notification opens MainActivity with action "report" and a
				// text holding the message and full stack trace.
				String message = results.message + "\n";

				StringWriter stringWriter = new StringWriter();
				PrintWriter writer = new PrintWriter(stringWriter);
				results.exception.printStackTrace(writer);
				String stackTrace = stringWriter.toString();

				notificationBuilder.setContentText(results.message)
						.setContentIntent(PendingIntent.getActivity(context, taskId,
								new Intent(context, MainActivity.class)
										.setAction("report")
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_CLEAR_TOP)
										.putExtra("message", "I received the following error while creating an image:\n"
														+ message + "\n" + stackTrace),
								0));
			}
			else {
				DLog.info("Image creation succeeded");

				notificationBuilder.setContentTitle("Blank image created")
						.setContentText("Image created successfully")
						.setTicker("Image created successfully")
						.setProgress(0, 0, false)
						.setContentIntent(PendingIntent.getActivity(context, taskId,
								new Intent(context, MainActivity.class)
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_CLEAR_TOP)
										.putExtra("refresh", true),
								0));
			}

			notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			notificationManager.notify(taskId, notificationBuilder.getNotification());

			removeTask(this);
		}
	}

	/**
	 * Returned only on failure: a user-facing message plus the exception behind it.
	 */
	public static class CreateImageResult {
		public String message;
		public Exception exception;

		public CreateImageResult(String message, Exception exception) {
			this.message = message;
			this.exception = exception;
		}
	}

	public interface FileSystem
	{
		void format(BlockDevice disk) throws IOException;

		int getPartitionType();
	}

	public static class FatFileSystem implements FileSystem {
		@Override
		public void format(BlockDevice disk) throws IOException {
			SuperFloppyFormatter formatter = SuperFloppyFormatter.get(disk);
			// The sector count picks the FAT variant. A 4 MiB partition with 512-byte sectors has
			// under 8400 sectors and gets FAT12, 32 MiB has 65536 and gets FAT16, and anything
			// above 66600 sectors gets FAT32.
			long sectors = disk.getSize() / disk.getSectorSize();

			if (sectors <= 8400) {
				formatter.setFatType(FatType.FAT12);
			}
			else if (sectors <= 66600) {
				formatter.setFatType(FatType.FAT16);
			}
			else {
				formatter.setFatType(FatType.FAT32);
			}

			DLog.debug("Using " + formatter.getFatType().toString() + " with " + sectors + " sectors to format FAT");

			de.waldheinz.fs.fat.FatFileSystem fileSystem = formatter.format();
			// The root directory and then the file system are flushed so the formatted structures
			// reach the block device before the file is closed.
			fileSystem.getRoot().flush();
			fileSystem.flush();
		}

		@Override
		public int getPartitionType() {
			return 0x0B;
		}
	}
}
