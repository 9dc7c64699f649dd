package com.rentanex.drivedroid;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import java.util.Map;

/**
 * Runs image creation tasks in the background and stops itself once none remain.
 */
public class CreateImageService extends Service {

	public final static Map<String, CreateImageService$FileSystem> fileSystems =
		new CreateImageService$1();

	/**
	 * Tasks by id, used to route cancel requests.
	 */
	static SparseArray<CreateImageService$CreateImageTask> tasks = new SparseArray<CreateImageService$CreateImageTask>();
	/**
	 * Ids start at 100, so a cancel intent without a "task" extra (default 0) matches nothing.
	 */
	private static int nextTaskId = 100;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent; stay sticky only while tasks are still
		// registered.
		if (intent == null) return tasks.size() > 0 ? START_STICKY : START_NOT_STICKY;

		String action = intent.getAction();
		DLog.debug("CreateImageService got " + action);

		if (action.equals("create")) {
			final Bundle options = intent.getExtras();
			final CreateImageService$BlankImageParams params = new CreateImageService$BlankImageParams(this);
			params.path = options.getString("filename");
			params.fileSystem = options.getString("filesystem");
			params.partitionTable = options.getBoolean("partitiontable");
			params.size = options.getLong("size");

			CreateImageService$CreateImageTask task = new CreateImageService$CreateImageTask(this);
			// The task registers itself under this id when execute runs onPreExecute.
			task.taskId = nextTaskId++;
			task.execute(params);
		} else if (action.equals("cancel")) {
			int task = intent.getIntExtra("task", 0);
			CreateImageService$CreateImageTask myTask = tasks.get(task);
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
	 * Removes the finished task and stops the service when it was the last one.
	 */
	public final synchronized void onTaskFinished(CreateImageService$CreateImageTask task) {
		tasks.remove(task.taskId);
		if (tasks.size() == 0) {
			stopSelf();
		}
	}
}
