package com.cc.chuchuang.ui.social

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.ApiResult
import com.cc.chuchuang.data.apiCall
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

internal suspend fun uploadComposedVideo(
    uploading: MutableState<Boolean>,
    context: Context,
    uri: Uri,
    videoUrl: MutableState<String>,
    error: MutableState<String?>
) {
    // Set before the IO work so progress shows during both copy and upload.
    uploading.value = true
    try {
        withContext(Dispatchers.IO) {
            // Copy the picked video into the cache so it can be sent as a file body
            val file = File(context.cacheDir, "post_${System.currentTimeMillis()}.mp4")
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
            val request = file.asRequestBody("video/mp4".toMediaType())
            val part = ApiClient.videoPart(file.name, request)
            // Only a success publishes the URL; a failure writes its message to error.
            when (val r = apiCall { ApiClient.service.uploadVideo(part) }) {
                is ApiResult.Success -> {
                    videoUrl.value = r.data.url
                }
                is ApiResult.Error -> error.value = r.message
            }
            // The cached copy is deleted once the upload has ended, whatever its result.
            file.delete()
        }
    } finally {
        // Runs back on the caller's context once withContext returns or throws.
        uploading.value = false
    }
}
