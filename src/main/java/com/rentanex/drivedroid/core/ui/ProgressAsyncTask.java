/*
 * Runs an AsyncTask behind an indeterminate, cancelable progress dialog. The dialog opens in
 * onPreExecute and closes in onPostExecute or, once cancelled, in onCancelled. Backing out of the
 * dialog cancels the task through onCancel.
 */
package com.rentanex.drivedroid.core.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * An AsyncTask with an included progress dialog
 *
 * @param <Params>   Input parameters
 * @param <Progress> Progress values
 * @param <Result>   Result value
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements DialogInterface.OnCancelListener {

	protected Context context;
	ProgressDialog progressDialog;

	public ProgressAsyncTask(Context context) {
		super();
		this.context = context;
		this.progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setOnCancelListener(this);
		progressDialog.setCancelable(true);
		// Called from the constructor, before any subclass field initializers run, so overrides
		// should only configure the dialog.
		initializeDialog(progressDialog);
	}

	public void initializeDialog(ProgressDialog dialog) {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		progressDialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// false does not interrupt doInBackground. Once it finishes, AsyncTask calls onCancelled
		// instead of onPostExecute, so the result is dropped.
		cancel(false);
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
    }
}
