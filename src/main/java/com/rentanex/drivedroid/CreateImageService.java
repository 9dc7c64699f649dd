/*
 * Creates blank disk image files in the background and reports progress through notifications.
 * onStartCommand turns a "create" intent into a CreateImageTask. The task registers itself in the
 * static tasks map from onPreExecute, fills the file with zeros up to the requested size,
 * optionally writes an MBR with one partition, and formats either that partition or the whole
 * file. A "cancel" intent looks the task up by id and cancels it. Each task reports back through
 * onTaskFinished, which removes it from the map and stops the service once no task is left.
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

import com.rentanex.drivedroid.disk.CHSAddress;
import com.rentanex.drivedroid.disk.FileBlockDisk;
import com.rentanex.drivedroid.disk.MBR;
import com.rentanex.drivedroid.disk.PartitionEntry;
import com.rentanex.drivedroid.ui.CreateImageCancelActivity;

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

	// Available file systems by display name; "None" leaves the image unformatted
	public final static Map<String, FileSystem> fileSystems = new HashMap<String, FileSystem>() {{
		// A null FileSystem makes createImage skip formatting, and on the MBR path it leaves the
		// partition type unset.
		put("None", null);
		put("FAT", new FatFileSystem());
	}};

	/**
	 * Running tasks by task id, filled in onPreExecute and emptied in onTaskFinished; its size
	 * decides whether the service asks to be restarted.
	 */
	static SparseArray<CreateImageTask> tasks = new SparseArray<CreateImageTask>();
	/**
	 * Task ids start at 100, so a cancel intent without a task extra, which reads as 0, matches no
	 * task.
	 */
	private static int nextTaskId = 100;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting the service; the service stays sticky
		// only while tasks remain.
		if (intent == null) return tasks.size() > 0 ? START_STICKY : START_NOT_STICKY;

		String action = intent.getAction();
		DLog.debug("CreateImageService got " + action);

		if (action.equals("create")) {
			final Bundle options = intent.getExtras();
			final BlankImageParams params = new BlankImageParams();
			params.path = options.getString("filename");
			params.fileSystem = options.getString("filesystem");
			params.partitionTable = options.getBoolean("partitiontable");
			params.size = options.getLong("size");

			CreateImageTask task = new CreateImageTask(this);
			task.taskId = nextTaskId++;
			// execute runs onPreExecute on this thread before it returns, so the new task is
			// already in tasks when the return value below is chosen.
			task.execute(params);
		} else if (action.equals("cancel")) {
			int task = intent.getIntExtra("task", 0);
			CreateImageTask myTask = tasks.get(task);
			DLog.info("Cancelling task " + task + ": " + myTask);
			if (myTask != null) myTask.cancel(true);
		}

		return tasks.size() > 0 ? START_STICKY : START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Synchronized so that the removal and the emptiness check happen together; stopSelf runs only
	 * after the last task has finished or been cancelled.
	 */
	public final synchronized void onTaskFinished(CreateImageTask task) {
		tasks.remove(task.taskId);
		if (tasks.size() == 0) {
			stopSelf();
		}
	}

	public interface FileSystem {
		void format(BlockDevice blockDevice) throws IOException;
	}

	public static class FatFileSystem implements FileSystem {
		@Override
		public final void format(BlockDevice blockDevice)
				throws IOException {
			final SuperFloppyFormatter superFloppyFormatter = SuperFloppyFormatter.get(blockDevice);
			// Example: a 16 MiB image has 32768 sectors, which is above 8400 and not above 66600,
			// so FAT16 is chosen; 8400 sectors is about 4.1 MiB.
			final long sectorCount = blockDevice.getSize() / 512L;

			// pick the FAT variant from the number of 512 byte sectors
			if (sectorCount <= 8400) {
				superFloppyFormatter.setFatType(FatType.FAT12);
			} else if (sectorCount <= 66600) {
				superFloppyFormatter.setFatType(FatType.FAT16);
			} else {
				superFloppyFormatter.setFatType(FatType.FAT32);
			}

			DLog.debug("Using " + superFloppyFormatter.getFatType().toString() + " with " + sectorCount +
				" sectors to format FAT");

			// The root directory and then the file system are flushed, so the formatted structures
			// are written to the device before format returns.
			final de.waldheinz.fs.fat.FatFileSystem fs = superFloppyFormatter.format();
			fs.getRoot().flush();
			fs.flush();
		}
	}

	class BlankImageParams {
		public String path;
		public String fileSystem;
		public boolean partitionTable;
		public long size;
	}

	public static class CreateImageResult {
		public String message;
		public Exception exception;

		public CreateImageResult(String message, Exception exception) {
			this.message = message;
			this.exception = exception;
		}
	}

	/**
	 * Background job for one image; its notification builder and manager are created in
	 * onPreExecute, which therefore has to run before any progress or result callback.
	 */
	static class CreateImageTask extends AsyncTask<BlankImageParams, String, CreateImageResult> {
		public int taskId;
		private Context context;
		private Notification.Builder notificationBuilder;
		private NotificationManager notificationManager;
		private CreateImageService service;

		CreateImageTask(CreateImageService service) {
			super();

			this.context = service;
			this.service = service;
		}

		private CreateImageResult createImage(BlankImageParams... params) {
			final BlankImageParams myParams = params[0];
			// An unknown name or "None" yields null, and formatting is then skipped.
			final FileSystem fileSystem = CreateImageService.fileSystems.get(myParams.fileSystem);

			// ensure the parent directory exists
			final File imageFile = new File(myParams.path);
			final File imageDir = imageFile.getParentFile();
			imageDir.mkdirs();


			publishProgress("Allocating file...");

			// open the file
			final RandomAccessFile file;
			try {
				file = new RandomAccessFile(myParams.path, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return new CreateImageResult("Could not find location for file: " +
						myParams.path, e);
			}

			try {
				// allocate the file contents
				try {
					publishProgress("Allocating file...");

					// Only the bytes still missing up to size are written, after the existing ones.
					long toAllocate = myParams.size - file.length();
					// If the file is already size bytes or longer, toAllocate is zero or negative,
					// nothing is written and the file is not shortened.
					file.seek(file.length());
					// Writes happen in 1 MiB chunks with a smaller final chunk, and a cancellation
					// stops the loop between chunks.
					final int bufferSize = 1024 * 1024;
					final byte[] buffer = new byte[bufferSize];
					for (int i = 0; i < bufferSize; i++) {
						buffer[i] = 0;
					}

					long lastUpdateTime = System.currentTimeMillis();
					long countdown = toAllocate;
					while (countdown > 0 && !isCancelled()) {
						int writeSize;
						if (countdown > bufferSize) {
							writeSize = bufferSize;
						} else {
							writeSize = (int) countdown;
						}
						file.write(buffer, 0, writeSize);
						countdown -= writeSize;

						if (countdown < toAllocate) {
							// Progress is in thousandths of the full size and counts bytes that
							// already existed; for a new 10 MiB file, after the first chunk
							// countdown is 9 MiB and progress is 100.
							int progress = (int) (((myParams.size - countdown) * 1000l) /
									myParams.size);
							long now = System.currentTimeMillis();
							// Updates are sent at most about every 100 ms, and the null first
							// element keeps the current text.
							if (now - lastUpdateTime > 100) {
								publishProgress(null, Integer.toString(progress));
								lastUpdateTime = now;
							}
							toAllocate -= myParams.size / 1000;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					return new CreateImageResult("Could not allocate the given size for the file", e);
				}

				// A cancelled task returns null, and AsyncTask then calls onCancelled instead of
				// onPostExecute, so this null is not taken as success.
				if (isCancelled()) return null;

				long offset = 0;
				long size = myParams.size;


				if (myParams.partitionTable) {
					// the first sector holds the MBR
					size -= 512;

					// write a partition table
					publishProgress("Writing Master Boot Record (MBR)...");
					try {
						final FileBlockDisk device = new FileBlockDisk(file, 0, file.length());
						final MBR mbr = new MBR(device, 0);
						mbr.setBootCode(MBR.defaultBootCode());
						mbr.setSignature(0xaa55);

						PartitionEntry partitionEntry = mbr.partitions[0];
						// 0x80 marks the partition as bootable
						partitionEntry.setBootIndicator(0x80);

						// The partition fills everything after the MBR sector; for example, a 10
						// MiB image has 20480 sectors, so the partition covers sectors 1 through
						// 20479.
						long sectorCount = size / 512;

						partitionEntry.setStartSector(1);
						partitionEntry.setSectorCount(sectorCount);

						partitionEntry.setStartChs(CHSAddress.fromLba(1));
						// last sector: start + count - 1
						partitionEntry.setEndChs(CHSAddress.fromLba(sectorCount + 1 - 1));

						if (fileSystem != null) {
							partitionEntry.setPartitionType(0x0b);
						}

						if (isCancelled()) return null;

						// The MBR and the first entry are written separately, with a cancellation
						// check between the two steps.
						mbr.write();

						if (isCancelled()) return null;

						partitionEntry.write();
					} catch (Exception e) {
						e.printStackTrace();
						return new CreateImageResult("Error while writing MBR", e);
					}

					if (isCancelled()) return null;

					// Formatting then starts after the MBR sector and covers the reduced size.
					offset += 512;
				}


				if (fileSystem != null) {
					// format the partition or the whole file
					publishProgress("Formatting partition...");
					try {
						// Without a partition table, this device is the whole file from offset 0
						// with the full requested size.
						final FileBlockDisk filesystemDevice = new FileBlockDisk(file, offset, size);
						if (isCancelled()) return null;

						fileSystem.format(filesystemDevice);
					} catch (Exception e) {
						e.printStackTrace();
						return new CreateImageResult("Error while formatting partition with " +
								myParams.fileSystem, e);
					}
				}
			} finally {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
					// a failed close replaces any other outcome
					return new CreateImageResult("Could not close file", e);
				}
			}

			// Null signals success to onPostExecute.
			return null;
		}

		@Override
		protected CreateImageResult doInBackground(BlankImageParams... params) {
			return createImage(params);
		}

		@Override
		protected void onPostExecute(CreateImageResult result) {
			// The notification stops being ongoing and can be dismissed, whichever way the task
			// ended.
			notificationBuilder
					.setOngoing(false)
					.setAutoCancel(true)
					.setDeleteIntent(null);
			// Any non-null result is a failure; each one built in createImage carries the caught
			// exception, whose stack trace goes into the report intent.
			if (result != null) {
				DLog.info("Image creation failed");

				notificationBuilder
						.setContentTitle("Failed to create image")
						.setTicker("Failed to create image")
						.setProgress(0, 0, false);

				String errorReport = result.message + '\n';
				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				result.exception.printStackTrace(printWriter);
				String stackTrace = writer.toString();

				notificationBuilder
						.setContentText(result.message)
						.setContentIntent(PendingIntent.getActivity(context, taskId,
								new Intent(context, MainActivity.class)
										.setAction("report")
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
												Intent.FLAG_ACTIVITY_SINGLE_TOP)
										.putExtra("message", "I received the following error while " +
														"creating an image:\n" + errorReport + "\n" +
														stackTrace),
								PendingIntent.FLAG_UPDATE_CURRENT));
			} else {
				DLog.info("Image creation succeeded");

				notificationBuilder
						.setContentTitle("Blank image created")
						.setContentText("Image created successfully")
						.setTicker("Image created successfully")
						.setProgress(0, 0, false)
						.setContentIntent(PendingIntent.getActivity(context, taskId,
								new Intent(context, MainActivity.class)
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
												Intent.FLAG_ACTIVITY_SINGLE_TOP)
										.putExtra("refresh", true),
								0));
			}

			notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			notificationManager.notify(taskId,
					notificationBuilder.getNotification());

			service.onTaskFinished(this);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// publishProgress(text) sets the text and shows an indeterminate bar;
			// publishProgress(null, value) keeps the text and shows value out of 1000.
			boolean hasNewMessage = (progress.length > 0 && progress[0] != null);

			if (hasNewMessage) {
				notificationBuilder.setContentText(progress[0]);
			}

			if (progress.length > 1) {
				notificationBuilder.setProgress(1000, Integer.parseInt(progress[1]), false);
			} else {
				notificationBuilder.setProgress(0, 0, true);
			}

			notificationManager.notify(taskId,
					notificationBuilder.getNotification());
		}

		@Override
		protected void onPreExecute() {
			DLog.info("tasks.put(" + taskId + "," + this + ")");
			CreateImageService.tasks.put(taskId, this);

			notificationBuilder = new Notification.Builder(context)
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_notify_host)
					.setContentTitle("Creating blank image...")
					.setContentText("Preparing...")
					.setContentIntent(PendingIntent.getActivity(context, taskId,
							new Intent(context, CreateImageCancelActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("task", taskId)
									.putExtra("text", "Do you want to cancel image creation?"),
							0));

			notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

			// Ticker and sound are set only for the first notify and cleared afterwards, so later
			// progress updates arrive silently.
			notificationBuilder
					.setTicker("Creating blank image...")
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			notificationManager.notify(taskId, notificationBuilder.getNotification());

			notificationBuilder
					.setTicker(null)
					.setSound(null);

		}

		@Override
		protected void onCancelled() {
			DLog.info("Image creation cancelled");

			// The progress notification is removed rather than replaced by a result.
			notificationManager.cancel(taskId);

			service.onTaskFinished(this);
		}
	}
}
