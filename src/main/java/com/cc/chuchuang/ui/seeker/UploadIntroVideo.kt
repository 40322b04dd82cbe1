/*
 * Copies a video from a content Uri into a cache file, uploads it as an mp4 multipart part, and
 * reports the outcome through three Compose states owned by the caller. The uploading flag
 * brackets the whole call. The file work and the request run on the IO dispatcher.
 */
package com.cc.chuchuang.ui.seeker

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.apiCall
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

suspend fun uploadIntroVideo(
    context: Context,
    uri: Uri,
    uploading: MutableState<Boolean>,
    videoUrl: MutableState<String?>,
    error: MutableState<String?>
) {

    // This is set before any IO so the UI shows progress at once, and the finally block resets it.
    uploading.value = true

    try {
        withContext(Dispatchers.IO) {

            // The millisecond timestamp keeps names apart between uploads, and the same name is
            // sent as the part's file name.
            val temp = File(
                context.cacheDir,
                "intro_${System.currentTimeMillis()}.mp4"
            )

            /* --------- copy uri → file --------- */

            context.contentResolver
                .openInputStream(uri)
                ?.use { input ->

                    FileOutputStream(temp).use { out ->
                        input.copyTo(out)
                    }
                }

            /* --------- build multipart --------- */

            val body =
                temp.asRequestBody(
                    "video/mp4".toMediaType()
                )

            val part =
                ApiClient.videoPart(
                    temp.name,
                    body
                )

            val res = apiCall {
                uploadVideoRequest(part)
            }

            // Only Success writes videoUrl and only Error writes error, so a value left in the
            // other state from an earlier upload stays as it was.
            when (res) {

                is ApiResult.Success -> {
                    videoUrl.value = res.data.url
                }

                is ApiResult.Error -> {
                    error.value = res.message
                }
            }
            // The cache copy is deleted once the upload has ended, whatever its result.
            temp.delete()
        }
    } finally {
        // Reached after either a Success or an Error result, and also when the copy throws.
        uploading.value = false
    }
}
