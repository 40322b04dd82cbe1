/*
 * Uploads one multipart video part through the shared API service and returns the upload reply.
 */
package com.cc.chuchuang.ui.seeker

import com.cc.chuchuang.data.ApiClient
import com.cc.chuchuang.data.UploadResponse

import okhttp3.MultipartBody

suspend fun uploadVideoRequest(part: MultipartBody.Part): UploadResponse {
    return ApiClient.service.uploadVideo(part)
}
