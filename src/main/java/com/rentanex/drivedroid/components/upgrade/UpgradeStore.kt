/*
 * Decides whether the stored image directories need migrating, and migrates them. Each directory
 * gets a recomputed physical root path from ImageDirectoryPathHelper and is saved back. After
 * every save has finished, the recorded image version is set to the package version.
 */
package com.rentanex.drivedroid.components.upgrade

import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryPathHelper
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore
import com.rentanex.drivedroid.components.images.sources.ImageStore
import com.rentanex.drivedroid.components.version.Version
import com.rentanex.drivedroid.components.version.VersionStore
import rx.Observable

class UpgradeStore(
		val imageDirectoryStore: ImageDirectoryStore,
		val imageDirectoryPathHelper: ImageDirectoryPathHelper,
		private val imageStore: ImageStore,
		val versionStore: VersionStore) {

	fun isUpgradeRequired(): Boolean {
		return versionStore.imageVersion < Version(0, 10, 4, 0)
	}

	/**
	 * The version is written only when the directory pass emits, so a failed pass leaves the old
	 * version in place.
	 */
	fun upgrade(): Observable<Unit> =
			updateImageDirectoryPhysicalRootPaths()
					.doOnNext { versionStore.imageVersion = versionStore.packageVersion }

	/**
	 * first() takes only the current directory list. toList waits for every save, so one Unit is
	 * emitted after all directories are done, even when the list is empty.
	 */
	private fun updateImageDirectoryPhysicalRootPaths(): Observable<Unit> =
			imageDirectoryStore
					.getAll()
					.first()
					.flatMapIterable { it }
					.flatMap { imageDirectory ->
						imageDirectoryPathHelper
								.getDirectoryInfo(imageDirectory.path)
								.map { directoryInfo ->
									imageDirectory.copy(physicalRootPath = directoryInfo.physicalRootPath) }
					}
					.flatMap { imageDirectory ->
						imageDirectoryStore.save(imageDirectory)
					}
					.toList()
					.map { }
}
