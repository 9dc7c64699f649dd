/*
 * Builds blank disk image files in the background and reports progress through notifications. A
 * "create" intent becomes a parameter set run by a CreateImageTask. The task registers in the
 * static tasks map, then truncates or zero-fills the file to the requested size. It can then write
 * an MBR with one partition and format a file system. A "cancel" intent looks a task up by id and
 * cancels it. Each task leaves the map through removeTask, and the service stops itself once the
 * map is empty.
 */
package com.rentanex.drivedroid.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import com.rentanex.drivedroid.disk.CHSAddress;
import com.rentanex.drivedroid.disk.FileBlockDisk;
import com.rentanex.drivedroid.disk.MBR;
import com.rentanex.drivedroid.disk.PartitionEntry;
import com.rentanex.drivedroid.core.ui.CancelImageCreationActivity;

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
	class BlankImageParams {
		public String filename;
		public String filesystem;
		public boolean partitiontable;
		public long size;
	}
	/**
	 * doInBackground returns null for success or cancellation, and one of these for a failure;
	 * every shown failure path includes its exception.
	 */
	public static class CreateImageResult {
		public String message;
		public Exception exception;
		
		public CreateImageResult(String message) { this.message = message; }
		public CreateImageResult(String message, Exception exception) {
			this.message = message;
			this.exception = exception;
		}
	}
	
	public static interface FileSystem {
		public int getPartitionType();
		
		public void format(BlockDevice device)
				throws IOException;
	}
	
	public static class FatFileSystem implements FileSystem {
		@Override
		public int getPartitionType() { return 0x0B; }

		@Override
		public void format(BlockDevice device) throws IOException {
			SuperFloppyFormatter formatter = SuperFloppyFormatter.get(device);
			// Picks the FAT width from the sector count. For example, at 512-byte sectors a 4 MiB
			// device (8192 sectors) gets FAT12, 20000 sectors gets FAT16 and 100000 gets FAT32.
			long sectors = device.getSize() / device.getSectorSize();
			if (sectors <= 8400) {
				formatter.setFatType(FatType.FAT12);
			} else if (sectors <= 66600) {
				formatter.setFatType(FatType.FAT16);
			} else {
				formatter.setFatType(FatType.FAT32);
			}
			Log.i("drivedroid", "Using " + formatter.getFatType().toString() + " with " + sectors + " sectors to format FAT");
			de.waldheinz.fs.fat.FatFileSystem fs = formatter.format();
			fs.getRoot().flush();
			fs.flush();
		}
	}

	/**
	 * Keys are the filesystem strings a create intent may carry. "None", or any key not listed,
	 * gives null, which doInBackground treats as no partition type and no formatting.
	 */
	public static final Map<String,FileSystem> filesystems =
		    new HashMap<String,FileSystem>() {{
		    	put("None", null);
		        put("FAT", new FatFileSystem());
		    }};
	/**
	 * Static so that a cancel intent in a later onStartCommand can find a running task by id.
	 * Entries are added in onPreExecute and removed in removeTask.
	 */
	static SparseArray<CreateImageTask> tasks = new SparseArray<CreateImageTask>();
	/**
	 * Each task takes the next id, which is also its notification id and PendingIntent request
	 * code, so concurrent tasks keep separate notifications.
	 */
	static int newTaskId = 100;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes when the system restarts a sticky service. The service stays sticky
		// only while tasks are still registered.
		if (intent == null) {
			if (tasks.size() > 0) {
				return START_STICKY;
			} else {
				return START_NOT_STICKY;
			}
		}
		String action = intent.getAction();
		Log.i("drivedroid", "CreateImageService got " + action);
        if (action.equals("create")) {
        	Bundle extras = intent.getExtras();
        	BlankImageParams params = new BlankImageParams();
        	params.filename = extras.getString("filename");
        	params.filesystem = extras.getString("filesystem");
        	params.partitiontable = extras.getBoolean("partitiontable");
        	params.size = extras.getLong("size");
        	
        	createBlankImage(params);
        	return START_STICKY;
        } else if (action.equals("cancel")) {
        	// The id is the task extra the progress notification put on
        	// CancelImageCreationActivity's intent. An unknown id gives null and nothing is
        	// cancelled.
        	int taskId = intent.getIntExtra("task", 0);
        	CreateImageTask task = tasks.get(taskId);
        	Log.d("drivedroid", "Cancelling task " + taskId + ": " + task);
        	if (task != null) { task.cancel(true); }
        }
        if (tasks.size() > 0) {
        	return START_STICKY;
        } else {
        	return START_NOT_STICKY;
        }
	}
	
	public void createBlankImage(BlankImageParams params) {
		CreateImageTask task = new CreateImageTask();
		task.id = newTaskId++;
		task.execute(params);
	}
	
	/**
	 * Removing the last task stops the service.
	 */
	public synchronized void removeTask(CreateImageTask task) {
		tasks.remove(task.id);
		if (tasks.size() == 0) {
			stopSelf();
		}
	}
	
	/**
	 * Progress values are strings: the first is the notification text and the optional second is
	 * the progress in tenths of a percent.
	 */
	class CreateImageTask extends AsyncTask<BlankImageParams,String,CreateImageResult> {
		Context context = CreateImageService.this;
		
		public int id;
		NotificationCompat.Builder notificationBuilder;
		NotificationManager notificationManager;
		
		@Override
		protected void onPreExecute() {
			Log.d("drivedroid", "tasks.put(" + id + "," + this + ")");
			// Registering before any background work lets a cancel intent reach the task at once.
			tasks.put(id, this);
			notificationBuilder =
			        new NotificationCompat.Builder(context)
			        .setOngoing(true)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle("Creating blank image...")
			        .setContentText("Preparing...")
			        .setContentIntent(PendingIntent.getActivity(context, id,
			        		new Intent(context, CancelImageCreationActivity.class)
			        			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			        			.putExtra("task", id)
			        			.putExtra("text", "Do you want to cancel image creation?"),
			        			0));
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Ticker and sound are set for this first notify only and cleared right after, so the
			// repeated notify calls from onProgressUpdate stay silent.
			notificationBuilder.setTicker("Creating blank image...")
				.setSound(RingtoneManager
				        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			notificationManager.notify(id, notificationBuilder.build());
			notificationBuilder.setTicker(null)
				.setSound(null);
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			// A null first value keeps the current text, so doInBackground can send only a number.
			if (progress.length > 0 && progress[0] != null) {
				notificationBuilder.setContentText(progress[0]);
			}
			// Two values give a determinate bar out of 1000. A single value gives an indeterminate
			// bar.
			if (progress.length > 1) {
				notificationBuilder.setProgress(1000, Integer.parseInt(progress[1]), false);
			} else {
				notificationBuilder.setProgress(0, 0, true);
			}
			notificationManager.notify(id, notificationBuilder.build());
		}
		
		@Override
		protected CreateImageResult doInBackground(BlankImageParams... paramsarray) {
			BlankImageParams p = paramsarray[0];
			FileSystem fs = filesystems.get(p.filesystem);
			(new File(p.filename)).getParentFile().mkdirs();
			publishProgress("Allocating file...");
			RandomAccessFile file;
			try {
				file = new RandomAccessFile(p.filename, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return new CreateImageResult("Could not find location for file: " + p.filename, e);
			}
			try {
				publishProgress("Allocating file...");
				
				// Allocate the file: an existing file is cut to the size or filled up from its end
				if (file.length() > p.size)
					file.setLength(p.size);
				// Example: an existing 3 MiB file for a 10 MiB image keeps its bytes and gets 7
				// MiB of zeros appended.
				long remaining = p.size - file.length();
				file.seek(file.length());
				byte[] buffer = new byte[1024*1024];
				for (int i = 0; i < buffer.length; i++) {
					buffer[i] = 0;
				}
				
				long nextProgress = remaining;
				
				long lastProgressTime = System.currentTimeMillis();
				
				// Cancellation is checked between 1 MiB chunks, so a cancel takes effect after at
				// most one more write.
				while(remaining > 0 && !isCancelled()) {
					int count = remaining > buffer.length ? buffer.length : (int)remaining;
					file.write(buffer, 0, count);
					remaining -= count;
					
					if (remaining < nextProgress) {
						// For a 10 MiB image with 9 MiB remaining, this is 1 MiB*1000/10 MiB =
						// 100, shown as 100 of 1000.
						int percentage = (int)((p.size-remaining)*1000/p.size);
						long time = System.currentTimeMillis();
						// Publishing is also limited to once per 100 ms, so the notification isn't
						// rebuilt for every chunk.
						if (time - lastProgressTime > 100) {
							publishProgress(null, Integer.toString(percentage));
							lastProgressTime = time;
						}
						
						// Update every 1/1000th of the progress
						nextProgress -= p.size/1000;
					}
				}
				// A cancelled task returns null, and AsyncTask then calls onCancelled instead of
				// onPostExecute.
				if (isCancelled()) { return null; }

				// Location of the file system inside the image
				long fsLength = p.size;
				long fsOffset = 0;
				
				// Write MBR if requested
				if (p.partitiontable) {
					fsOffset += 512;
					fsLength -= fsOffset;

					publishProgress("Writing Master Boot Record (MBR)...");
					try {
						BlockDevice device = new FileBlockDisk(file, 0, file.length());
						MBR mbr = new MBR(device, 0);
						mbr.setDiskSignature(MBR.generateSignature());
						mbr.initialize();
						PartitionEntry entry = mbr.partitions[0];
						// Mark the partition as active
						entry.setBootIndicator(128);
						// Example with 512-byte sectors and a 10 MiB image: start sector 1, sector
						// count (10485760-512)/512 = 20479, and the end CHS is computed from LBA
						// 20479.
						long firstSectorIndex = fsOffset / device.getSectorSize();
						long sectorCount = fsLength / device.getSectorSize();
						entry.setStartSector(firstSectorIndex);
						entry.setSectorCount(sectorCount);
						entry.setStartChs(CHSAddress.fromLba(firstSectorIndex));
						entry.setEndChs(CHSAddress.fromLba(firstSectorIndex + sectorCount - 1));
						if (fs != null) {
							int type = fs.getPartitionType();
							entry.setPartitionType(type);
						}
						if (isCancelled()) { return null; }
						mbr.write();
						if (isCancelled()) { return null; }
						entry.write();
						if (isCancelled()) { return null; }
					} catch (Exception e) {
						e.printStackTrace();
						return new CreateImageResult("Error while writing MBR", e);
					}
				}
				
				if (fs != null) {
					publishProgress("Formatting partition...");
					try {
						BlockDevice device = new FileBlockDisk(file, fsOffset, fsLength);
						if (isCancelled()) { return null;	}
						fs.format(device);
					} catch (Exception e) {
						e.printStackTrace();
						return new CreateImageResult("Error while formatting partition with " + p.filesystem, e);
					}
				}
				
				// null tells onPostExecute that creation succeeded.
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return new CreateImageResult("Could not allocate the given size for the file", e);
			} finally {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A return inside finally replaces any result from the try block, including a
					// success.
					return new CreateImageResult("Could not close file", e);
				}
			}
		}

		@Override
		protected void onCancelled() {
			Log.d("drivedroid", "Image creation cancelled");
			notificationManager.cancel(id);
			removeTask(this);
		}

		@Override
		protected void onPostExecute(CreateImageResult result) {
			notificationBuilder.setOngoing(false)
				.setAutoCancel(true)
				.setDeleteIntent(null);
			if (result != null) {
				Log.d("drivedroid", "Image creation failed");
				notificationBuilder.setContentTitle("Failed to create image")
					.setTicker("Failed to create image")
					.setProgress(0, 0, false);
				
				// The stack trace is turned into text so the report intent can carry it in its
				// message extra.
				String message = result.message + "\n";
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				result.exception.printStackTrace(printWriter);
				String exception = stringWriter.toString();
				
				// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the
				// same request code, so the report holds this task's error.
				notificationBuilder.setContentText(result.message)
					.setContentIntent(PendingIntent.getActivity(context, id,
					        new Intent(context, SharedHelper.instance().getMainActivityClass())
		        				.setAction("report")
					        	.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					        			Intent.FLAG_ACTIVITY_SINGLE_TOP)
					        	.putExtra("message", "I received the following error while creating an image:\n" + message + "\n" + exception),
					        PendingIntent.FLAG_UPDATE_CURRENT));
			
			} else {
				Log.d("drivedroid", "Image creation succeeded");
				notificationBuilder.setContentTitle("Blank image created")
					.setContentText("Image created successfully")
					.setTicker("Image created successfully")
					.setProgress(0, 0, false)
					.setContentIntent(PendingIntent.getActivity(context, 0,
					        new Intent(context, SharedHelper.instance().getMainActivityClass())
			        			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			        					Intent.FLAG_ACTIVITY_SINGLE_TOP)
			        			.putExtra("refresh", true), 0));
			}
			notificationBuilder.setSound(RingtoneManager
			        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			notificationManager.notify(id, notificationBuilder.getNotification());
			// Unregistering comes after the final notify, so the service stops only once the
			// result is shown.
			removeTask(this);
		}
	}
}
