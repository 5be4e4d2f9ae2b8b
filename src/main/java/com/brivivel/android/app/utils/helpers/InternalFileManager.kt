package com.brivivel.android.app.utils.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.brivivel.android.app.utils.PhotoUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.launch
import java.io.File
import java.io.InputStream

/**
 * Keeps the images the app works on in its own storage, as file Uris. Writing to an internal Uri
 * replaces that file; any other Uri gets a new file.
 */
class InternalFileManager private constructor(context: Context) {
    private val directory = File(context.filesDir, DIRECTORY)

    fun isInternal(uri: Uri): Boolean =
            uri.scheme == "file" && uri.path?.let { File(it).parentFile } == directory

    /** The internal Uri the bitmap was stored under as a JPEG, or null when it can't be encoded. */
    fun putAsync(scope: CoroutineScope, uri: Uri, bitmap: Bitmap): Deferred<Uri?> = scope.io {
        val file = fileFor(uri)
        if (file.outputStream().use { PhotoUtils.compressImage(bitmap, it) }) Uri.fromFile(file) else null
    }

    /** The internal Uri the stream's bytes were stored under. */
    fun putAsync(scope: CoroutineScope, uri: Uri, stream: InputStream): Deferred<Uri> = scope.io {
        val file = fileFor(uri)
        file.outputStream().use { stream.copyTo(it) }
        Uri.fromFile(file)
    }

    /** Deletes an internal file; true when one was deleted. */
    fun removeAsync(scope: CoroutineScope, uri: Uri): Deferred<Boolean> = scope.io {
        isInternal(uri) && File(uri.path!!).delete()
    }

    private fun fileFor(uri: Uri): File =
            if (isInternal(uri)) File(uri.path!!)
            else directory.apply { mkdirs() }.let { File.createTempFile("image", ".jpg", it) }

    /**
     * Runs work on the IO pool as a child of the scope. A failure is kept in the result for its
     * awaiting caller, not passed on to the scope's job.
     */
    private fun <T> CoroutineScope.io(work: () -> T): Deferred<T> = CompletableDeferred<T>().also {
        launch(Dispatchers.IO) { it.completeWith(runCatching(work)) }
    }

    companion object {
        private const val DIRECTORY = "images"

        @Volatile private var instance: InternalFileManager? = null

        /** Called by the application at its start. */
        @JvmStatic fun initialize(context: Context) {
            instance = InternalFileManager(context.applicationContext)
        }

        @JvmStatic fun get(): InternalFileManager =
                instance ?: throw IllegalStateException("InternalFileManager is not initialized")
    }
}
