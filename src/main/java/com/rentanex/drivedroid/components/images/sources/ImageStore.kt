/*
 * Keeps one sorted list of disk images built from two sources: the files found in each image
 * directory and the rows of the images table for that directory. Every time the directory list
 * changes, both sources are read again. Their entries are grouped by file name and directory id
 * and folded into one Image per key. The combined list is rebuilt whenever refresh() is called.
 * Adding, deleting, moving and marking a download completed write through io, rootIo or db and
 * then call refresh() so subscribers see the new state.
 */
package com.rentanex.drivedroid.components.images.sources

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.StatFs
import com.rentanex.common.events.RefreshEvent
import com.rentanex.common.rx.Failure
import com.rentanex.common.rx.IO
import com.rentanex.common.rx.Result
import com.rentanex.common.rx.RootIO
import com.rentanex.common.rx.RxDb
import com.rentanex.common.rx.SQL
import com.rentanex.common.rx.Success
import com.rentanex.common.rx.shareLatest
import com.rentanex.common.views.EmptyImageSource
import com.rentanex.common.views.ImageSource
import com.rentanex.common.views.UrlImageSource
import com.rentanex.drivedroid.DLog
import com.rentanex.drivedroid.InvalidFileFormatException
import com.rentanex.drivedroid.Utils
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectory
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore
import com.rentanex.drivedroid.components.images.data.DatabaseEntry
import com.rentanex.drivedroid.components.images.data.DownloadEntry
import com.rentanex.drivedroid.components.images.data.FileEntry
import com.rentanex.drivedroid.components.images.data.Image
import java.io.File
import java.io.IOException
import rx.Observable
import rx.subjects.PublishSubject

/**
 * io and rootIo carry out file operations under the normal and the root-accessible paths, db holds
 * the image rows, and imageDirectoryStore supplies the directories the list is built from.
 */
@Suppress("RedundantVisibilityModifier", "PublicApiImplicitType")
class ImageStore(
        private val context: Context,
        private val db: RxDb,
        private val io: IO,
        private val rootIo: RootIO,
        private val imageDirectoryStore: ImageDirectoryStore
) {
    /**
     * Each RefreshEvent pushed here makes images drop its current combined subscription and
     * subscribe to allImages again, which re-lists the files and re-runs the queries.
     */
    private val refreshSubject = PublishSubject.create<RefreshEvent>()
    private val imageDirectories = imageDirectoryStore.imageDirectories

    //region list images

    private val imageFiles = imageDirectories.flatMap { imageDirectories ->
        Observable.from(imageDirectories)
                .flatMap(this::getImageFilesFromImageDirectory)
                .flatMapIterable { it }
                .map { imageFile -> toImage(imageFile) }
                .toList()
    }

    /**
     * switchMap drops the queries for an outdated directory list. zip waits until every
     * per-directory query has emitted, then joins their lists in directory order.
     */
    private val databaseImages = imageDirectories.switchMap { imageDirectories ->
        // zip of no sources would complete without a value, and the list would never show
        if (imageDirectories.isEmpty()) Observable.just(emptyList<Image>()) else
        Observable.zip(imageDirectories.map(this::getDatabaseImagesFromImageDirectory)) {
            // The zip combiner receives its arguments untyped, so each one is cast back to the
            // List<Image> that getDatabaseImagesFromImageDirectory emits.
            it.flatMap { it as List<Image> }
        }
    }

    /**
     * Emits only after both sources have emitted at least once, and then again on every new
     * emission from either one.
     */
    private val allImages = Observable.combineLatest(
            imageFiles,
            databaseImages
    ) { imageFiles, databaseImages ->
        val images = imageFiles + databaseImages
        // A file and a row with the same file name in the same directory describe the same image.
        // For example, disk file "a.iso" and a row for "a.iso" in directory 3 both map to
        // ImageKey("a.iso", 3) and end up as one merged entry.
        images.groupBy { ImageKey(it.fileName, it.imageDirectory.id) }
                .values
                .map { images ->
                    when (images.size) {
                        0 -> TODO()
                        // A group of one is used as is. Larger groups are reduced so that title,
                        // fileName and directory come from the later image, and each entry field
                        // takes the later non-null value. File images come before database images,
                        // so a database display name replaces the file-name title.
                        1 -> images.first()
                        else -> images.reduce { resultImage, image ->
                            Image(image.title,
                                    image.fileName,
                                    image.imageDirectory,
                                    image.fileEntry ?: resultImage.fileEntry,
                                    image.databaseEntry ?: resultImage.databaseEntry,
                                    image.downloadEntry ?: resultImage.downloadEntry
                            )
                        }
                    }
                }
                .sortedBy { it.title }
    }

    /**
     * The initial RefreshEvent makes the list load on the first subscription without anyone
     * calling refresh().
     */
    val images: Observable<List<Image>> = Observable.just(RefreshEvent())
            .concatWith(refreshSubject)
            .switchMap { allImages }
            .shareLatest()

    /**
     * Called by the mutating methods after they write, so the shared list is recomputed.
     */
    fun refresh() {
        refreshSubject.onNext(RefreshEvent())
    }

    //region read images

    private fun getImageFilesFromImageDirectory(imageDirectory: ImageDirectory): Observable<List<ImageFile>> {
        // Lists the entry names in the directory and pairs each name with its byte length.
        return io.listDir(imageDirectory.path)
                .flatMapIterable { it }
                .map { filename ->
                    val file = File(imageDirectory.path, filename)
                    // If the length cannot be read, size becomes null and the image is built
                    // without a fileEntry.
                    val size = try { file.length() } catch (e: Exception) { null }
                    ImageFile(filename, imageDirectory, size)
                }
                .toList()
    }

    private fun getDatabaseImagesFromImageDirectory(imageDirectory: ImageDirectory): Observable<List<Image>> {
        // The cursor reads by position, so indices 0 to 4 must follow the order of this column
        // array. A NULL download id stays null instead of becoming 0.
        return db.query(SQL.query(tableName(),
                arrayOf(idColumn(), displayNameColumn(), fileNameColumn(), imageUrlColumn(), downloadIdColumn()),
                "imageDirectoryId = ?",
                arrayOf(imageDirectory.id.toString())
        )) { c -> DatabaseImage(
                c.getLong(0),
                c.getString(1),
                c.getString(2),
                imageDirectory,
                c.getString(3),
                if (c.isNull(4)) null else c.getLong(4)
        ) }.map { toImage(it) }.toList()
    }

    /**
     * A bare file has no display name, so its file name is used as its title.
     */
    private fun toImage(imageFile: ImageFile): Image {
        return Image(imageFile.fileName, imageFile.fileName, imageFile.imageDirectory, fileEntry = imageFile.size?.let{FileEntry(it)})
    }

    private fun toImage(databaseImage: DatabaseImage): Image {
        // Rows without a URL get an EmptyImageSource instead of a URL source.
        val source: ImageSource = if (databaseImage.imageUrl == null) EmptyImageSource() else UrlImageSource(databaseImage.imageUrl)
        return Image(databaseImage.displayname, databaseImage.fileName, databaseImage.imageDirectory, databaseEntry = DatabaseEntry(databaseImage.id, source),
                downloadEntry = databaseImage.downloadId?.let { DownloadEntry(it) })
    }

    //endregion

    //region delete image

    private fun deleteFile(image: Image) = io.delete(image.physicalPath)

    /**
     * An image with no database entry gives false without touching the database. Otherwise the
     * result is true only when at least one row was deleted.
     */
    private fun deleteFromDatabase(image: Image): Observable<Boolean> {
        val entry = image.databaseEntry ?: return Observable.just(false)
        return db.delete(SQL.delete(tableName(), idColumn() + " = ?", arrayOf(entry.id.toString()))).map { it > 0 }
    }

    /**
     * The file is deleted first, then the row. The results are ORed, so the result is true if
     * either step removed something, and only then is the list refreshed.
     */
    fun deleteImage(image: Image): Observable<Boolean> {
        return Observable.concat(deleteFile(image), deleteFromDatabase(image))
                .reduce(false) { anyDeleted, deleted -> anyDeleted || deleted }.doOnNext { if (it) refresh() }
    }

    //endregion

    fun addImage(filename: String, title: String, imageUrl: String?, downloadId: Long?): Observable<Long> {
        // The name must be bare because it is stored as is and later joined to a directory path.
        // This check runs only when assertions are enabled.
        assert(!filename.contains(File.separatorChar)) { "filename contains path separator (" + File.separatorChar + "), which is not allowed for a filename" }

        // Uses the primary directory as it is at call time. Inside one transaction any row with
        // the same directory and file name is deleted before the new row is inserted, so re-adding
        // a file replaces its row.
        return imageDirectoryStore.primaryImageDirectory.first().flatMap<Long> { imageDirectory ->
            db.transaction {
                // delete existing entry for filename
                delete(
                        tableName(),
                        imageDirectoryIdColumn() + " = ? and " + fileNameColumn() + " = ?",
                        arrayOf(imageDirectory.id.toString(), filename)
                )

                // add or replace existing database entry for filename
                val initialValues = ContentValues()
                initialValues.put(imageDirectoryIdColumn(), imageDirectory.id)
                initialValues.put(fileNameColumn(), filename)
                initialValues.put(displayNameColumn(), title)
                // A null imageUrl or downloadId is stored as SQL NULL, which later reads back as
                // null.
                initialValues.put(imageUrlColumn(), imageUrl)
                initialValues.put(downloadIdColumn(), downloadId)
                insert(tableName(), null, initialValues)
            }
        }.doOnNext { refresh() }
    }

    /**
     * defer makes runIsohybrid run at subscription time rather than when this method is called.
     * The three caught exception types become a Failure value. Any other exception reaches the
     * subscriber as an error.
     */
    fun validateImage(path: String): Observable<Result> = Observable.defer {
        val result: Result = try {
            Utils.runIsohybrid(context, path)
            Success()
        } catch (e: InvalidFileFormatException) {
            Failure(e)
        } catch (e: InterruptedException) {
            Failure(e)
        } catch (e: IOException) {
            Failure(e)
        }

        Observable.just(result)
    }

    /**
     * Searches one snapshot of the current list. If no image has this download id, the stream
     * errors with DownloadIdForImageNotFoundException.
     */
    fun getImageByDownloadId(downloadId: Long): Observable<Image> {
        return images.first()
                .map { it.firstOrNull { it.downloadEntry?.id == downloadId } }
                .map { it ?: throw DownloadIdForImageNotFoundException(downloadId) }
    }

    /**
     * Matches on the database row id. Images with no row can never match this lookup.
     */
    fun getImageByImageId(imageId: Long): Observable<Image> {
        return images.first()
                .map { it.filter { it.databaseEntry?.id == imageId }.firstOrNull() ?: throw ImageIdForImageNotFoundException(imageId) }
    }

    //region move image

    //region change imagedirectory

    fun changeImageDirectory(image: Image, imageDirectory: ImageDirectory): Observable<Nothing> {
        // An image with no row has nothing to repoint, so a single null is emitted without
        // writing.
        val id = image.databaseEntry?.id ?: return Observable.just(null)

        val values = ContentValues()
        values.put(imageDirectoryIdColumn(), imageDirectory.id)

        // The updated row count is replaced with null. Nothing is refreshed here, so moveImage
        // triggers the refresh.
        return db.update(SQL.update(tableName(),
                values,
                idColumn() + " = ?",
                arrayOf(id.toString())))

                .map { null }
    }

    //endregion

    fun moveImage(image: Image, destinationImageDirectory: ImageDirectory): Observable<Unit> {
        // The destination path is built from the plain destination path, not the root path.
        val destinationPath = File(destinationImageDirectory.path, image.fileName).absolutePath

        // The file moves only when the destination name is free and the source file exists.
        // Otherwise only the database row is repointed. checkFreeSpace runs before moveFile, so
        // NoSpaceLeftException ends the stream before any file is touched. refresh() runs for each
        // item either part emits.
        return io.exists(destinationPath)
                .flatMap { destinationExists ->
                    //region move file if destination does not already exists and file exists in origin location
                    if (!destinationExists && image.fileEntry != null)
                        io.fromCallable { checkFreeSpace(image, destinationImageDirectory) }.flatMap { moveFile(image, destinationImageDirectory) }
                    else Observable.just(null)

                    //endregion
                }.concatWith(changeImageDirectory(image, destinationImageDirectory))
                .map { refresh() }
    }

    /**
     * Compares the source file length with the free bytes on the destination's file system. For
     * example, a 700 MB image and 500 MB free throws NoSpaceLeftException.
     */
    private fun checkFreeSpace(image: Image, destinationImageDirectory: ImageDirectory) {
        val absolutePath = image.physicalPath
        val imageFile = File(absolutePath)
        val imageSize = imageFile.length()

        val fileSystemStats = StatFs(destinationImageDirectory.path)

        val availableBytes: Long
        // availableBytes exists from API 18 onward. Older versions multiply blocks by block size
        // in Long, because 2,000,000 blocks of 4096 bytes is 8,192,000,000, which is beyond the
        // Int range.
        if (Build.VERSION.SDK_INT >= 18) {
            availableBytes = fileSystemStats.availableBytes
        } else {
            @Suppress("DEPRECATION")
            val availableBlocks = fileSystemStats.availableBlocks
            @Suppress("DEPRECATION")
            val blockSize = fileSystemStats.blockSize
            availableBytes = availableBlocks.toLong() * blockSize.toLong()
        }

        if (imageSize > availableBytes) {
            throw NoSpaceLeftException()
        }
    }

    /**
     * First tries a normal move. On any error it logs and retries through rootIo, using the
     * image's alternate path and the directory's rootPath. If the root move also fails, that error
     * reaches the subscriber.
     */
    private fun moveFile(image: Image, destinationImageDirectory: ImageDirectory): Observable<Nothing> {
        val userSourcePath = image.physicalPath
        val userDestinationPath = File(destinationImageDirectory.path, image.fileName).absolutePath

        DLog.info("Moving image file from '" + userSourcePath + "' to '" + userDestinationPath + "'.")

        return io.move(userSourcePath, userDestinationPath).onErrorResumeNext { e ->
            DLog.error("Error moving image as non-root, trying to move as root now.", e)

            val rootSourcePath = image.alternatePhysicalPath
            val rootDestinationPath = File(destinationImageDirectory.rootPath, image.fileName).absolutePath

            rootIo.move(rootSourcePath, rootDestinationPath)
        }
    }

    //endregion

    //region downloads

    fun markDownloadCompleted(imageId: Long): Observable<Nothing> {
        // Clearing the download id removes the image's downloadEntry once the list is rebuilt.
        val contentValues = ContentValues()
        contentValues.putNull(downloadIdColumn())

        return db.update(SQL.update(tableName(),
                contentValues,
                "_id = ?",
                arrayOf(imageId.toString())))
                .map<Nothing> {
                    val updatedRowCount = it
                    // Zero updated rows means no row has this id. This is raised as an error, so
                    // the refresh is skipped.
                    if (updatedRowCount == 0) throw RuntimeException("updatedRowCount == 0")
                    null
                }
                .doOnNext { refresh() }
    }

    // endregion

    private data class ImageKey(val fileName: String, val imageDirectoryId: Long)

    /**
     * size is null when the file length could not be read.
     */
    private class ImageFile(val fileName: String, val imageDirectory: ImageDirectory, val size: Long?)
    private class DatabaseImage(val id: Long, val displayname: String, val fileName: String, val imageDirectory: ImageDirectory, val imageUrl: String?, val downloadId: Long?)
    /**
     * Thrown by checkFreeSpace when the destination lacks room for the image file.
     */
    class NoSpaceLeftException : Exception()

    /**
     * A shared base type, so callers can catch every lookup failure in one place.
     */
    abstract class ImageNotFoundException(message: String?) : Exception(message)
    class DownloadIdForImageNotFoundException(downloadId: Long) : ImageNotFoundException("Image with downloadId '" + downloadId + "' could not be found.")
    class ImageIdForImageNotFoundException(imageId: Long) : ImageNotFoundException("Image ID '" + imageId + "' could not be found.")

    class UserPathForImageNotFoundException protected constructor() : ImageNotFoundException(null)
    class RootPathForImageNotFoundException protected constructor() : ImageNotFoundException(null)
}
