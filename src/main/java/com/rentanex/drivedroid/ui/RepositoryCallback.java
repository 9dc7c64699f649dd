/*
 * Final step of each repository request started by DistributionListActivity.refresh. It shows any
 * error as a toast and updates the spinner from the count of requests still pending under the
 * refresh's tag. It adds a successful repository's distributions to the activity's adapter and
 * shows the list.
 */
package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.models.data.Repository;

class RepositoryCallback implements FutureCallback<Repository> {
	private DistributionListActivity activity;
	private Context context;
	/**
	 * The tag shared by all requests of one refresh; the spinner hides only when none of them is
	 * pending.
	 */
	private Object tag;

	RepositoryCallback(DistributionListActivity activity, Context context, Object tag) {
		this.activity = activity;
		this.context = context;
		this.tag = tag;
	}

	@Override
	public final void onCompleted(Exception e, Repository repository) {
		// An error is shown, and the other repositories keep loading.
		if (e != null) {
			DLog.error("Error retrieving distributions", e);
			Toast.makeText(context, "Could not load a repository: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		boolean isParsing = Ion.getDefault(context).getPendingRequestCount(tag) > 0;
		activity.setProgressBarIndeterminateVisibility(isParsing);

		// A null result adds nothing and leaves the list view unchanged.
		if (repository != null) {
			activity.adapter.addDistributions(repository.distributions);

			// Shows the list once at least one repository has contributed distributions.
			activity.showListView();
		}
	}
}
