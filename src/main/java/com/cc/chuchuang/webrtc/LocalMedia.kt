/*
 * Builds the local media stream for a call and keeps its sources, tracks and capturer in fields.
 * The stream always has an audio track. It gets a video track only when video was requested,
 * camera permission is held and a camera is found. Callers call start, read the videoTrack and
 * audioTrack getters, and call stop to release what start created.
 */
package com.cc.chuchuang.webrtc

import android.content.Context
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * 管理本地音视频采集：麦克风 + 摄像头（视频通话场景）。
 */
class LocalMedia(
    private val context: Context,
    private val factory: PeerConnectionFactory,
    private val useVideo: Boolean
) {
    /**
     * Owns the capture thread and texture used by the camera. It is kept only so stop can dispose
     * it.
     */
    private var surfaceHelper: SurfaceTextureHelper? = null
    private var capturer: VideoCapturer? = null
    private var videoSource: VideoSource? = null
    private var audioSource: AudioSource? = null
    var videoTrack: VideoTrack? = null
        private set
    var audioTrack: AudioTrack? = null
        private set
    var stream: MediaStream? = null
        private set

    fun start(): MediaStream {
        // The stream and track ids are fixed strings.
        val ms = factory.createLocalMediaStream("local")
        audioSource = factory.createAudioSource(MediaConstraints())
        audioTrack = factory.createAudioTrack("audio0", audioSource)
        ms.addTrack(audioTrack)
        // Without camera permission, the call goes on audio-only and no error is raised.
        if (useVideo && RtcFactory.hasCameraPermission(context)) {
            val source = factory.createVideoSource(false)
            // Camera frames arrive on a thread named CaptureThread, using the EGL context shared
            // through RtcFactory.eglBase.
            surfaceHelper = SurfaceTextureHelper.create("CaptureThread", RtcFactory.eglBase.eglBaseContext)
            val cam = createCameraCapturer()?.apply {
                initialize(surfaceHelper, context, source.capturerObserver)
                // Asks for 1280x720 at 30 frames per second.
                startCapture(1280, 720, 30)
            }
            // 仅在拿到摄像头时才挂上视频轨道
            if (cam != null) {
                capturer = cam
                videoSource = source
                videoTrack = factory.createVideoTrack("video0", source)
                ms.addTrack(videoTrack)
            }
        }
        stream = ms
        return ms
    }

    private fun createCameraCapturer(): CameraVideoCapturer? {
        // Uses the Camera2 API when the device supports it; otherwise uses Camera1 with capture to
        // texture enabled.
        val enumerator = if (Camera2Enumerator.isSupported(context)) Camera2Enumerator(context) else Camera1Enumerator(true)
        return findCapturer(enumerator)
    }

    private fun findCapturer(enumerator: CameraEnumerator): CameraVideoCapturer? {
        // Picks the first front-facing camera, then falls back to any camera. Returns null when
        // there are none.
        val front = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
            ?: enumerator.deviceNames.firstOrNull()
        // No camera events handler is passed.
        return front?.let { enumerator.createCapturer(it, null) }
    }

    /**
     * Capture stops first, so no frames reach a source after it is disposed. Each field is set to
     * null after disposal, so a second call does nothing.
     */
    fun stop() {
        capturer?.stopCapture()
        capturer?.dispose(); capturer = null
        surfaceHelper?.dispose(); surfaceHelper = null
        videoSource?.dispose(); videoSource = null
        audioSource?.dispose(); audioSource = null
        stream?.dispose(); stream = null
    }
}
