/*
 * Sits between Ion's JSON parse and RepositoryCallback. For each distribution it fills in a
 * missing logo and page URL from the distribution id. It resolves those two URLs and every release
 * URL against the repository URL, then completes with a Repository carrying the repository's id,
 * name and URL along with the adjusted list.
 */
package com.rentanex.drivedroid.ui;

import com.koushikdutta.async.future.TransformFuture;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.models.data.Distribution;
import com.rentanex.drivedroid.models.data.Release;
import com.rentanex.drivedroid.models.data.Repository;

import java.net.MalformedURLException;
import java.util.Collection;

class RepositoryDistributionsFuture extends TransformFuture<Repository, Collection<Distribution>> {
	private DistributionListActivity.RepositoryInfo repositoryInfo;

	RepositoryDistributionsFuture(DistributionListActivity.RepositoryInfo repositoryInfo) {
		this.repositoryInfo = repositoryInfo;
	}

	// Resolves relative URLs against the repository URL and wraps the result in a Repository
	@Override
	protected final void transform(Collection<Distribution> result) {
		for (Distribution distro : result) {
			if (distro.imageUrl == null) {
				// Example: a distribution with id "debian" and no imageUrl gets
				// "logos/debian.png", which the next step resolves against the repository URL.
				distro.imageUrl = "logos/" + distro.id + ".png";
			}
			try {
				distro.imageUrl = Utils.resolveUrl(repositoryInfo.url, distro.imageUrl);
			} catch (MalformedURLException e) {
				DLog.error("Failed to resolve imageUrl: " + distro.imageUrl, e);
			}

			if (distro.url == null) {
				// The default page URL is the id plus ".img", resolved the same way.
				distro.url = distro.id + ".img";
			}
			try {
				distro.url = Utils.resolveUrl(repositoryInfo.url, distro.url);
			} catch (MalformedURLException e) {
				DLog.error("Failed to resolve distribution url: " + distro.url, e);
			}

			// Release URLs get no default; each is resolved as given.
			for (Release file : distro.releases) {
				try {
					file.url = Utils.resolveUrl(repositoryInfo.url, file.url);
				} catch (MalformedURLException e) {
					DLog.error("Failed to resolve release url: " + file.url, e);
				}
			}
		}

		Repository repo = new Repository();
		repo.id = repositoryInfo.id;
		repo.name = repositoryInfo.name;
		repo.url = repositoryInfo.url;
		repo.distributions = result;
		// Completing with a null exception hands the Repository to RepositoryCallback.
		setComplete(null, repo);
	}
}
