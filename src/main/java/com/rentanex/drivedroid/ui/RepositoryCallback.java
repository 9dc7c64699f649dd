package com.rentanex.drivedroid.ui;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.models.data.Repository;

/**
 * Adds one repository's distributions to the list when its request finishes, then updates the
 * spinner.
 */
class RepositoryCallback implements FutureCallback<Object> {
	private DistributionListActivity activity;
	private Context context;
	private Object tag;

	RepositoryCallback(DistributionListActivity activity, Context context, Object tag) {
		this.activity = activity;
		this.context = context;
		this.tag = tag;
	}

	@Override
	public final void onCompleted(Exception e, Object distribution) {
		Repository repository = (Repository) distribution;
		// Errors are only logged, and the other repositories keep loading.
		if (e != null) {
			DLog.error("Error retrieving distributions", e);
		}

		// A null result adds nothing and leaves the spinner and the list view unchanged.
		if (repository != null) {
			activity.adapter.addDistributions(repository.distributions);

			boolean isParsing = Ion.a(context).a(tag) > 0;
			activity.setProgressBarIndeterminateVisibility(isParsing);

			activity.showListView();
		}
	}
}
