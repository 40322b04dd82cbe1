package com.cc.chuchuang.webrtc

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory

/**
 * The app's one WebRTC setup, shared by calls and meetings: the EGL context every renderer and
 * capturer draws with, and the [PeerConnectionFactory] built once on first use.
 */
object RtcFactory {
    /** Created on first use, so renderers composed before any engine starts already have it. */
    val eglBase: EglBase by lazy { EglBase.create() }

    lateinit var factory: PeerConnectionFactory
        private set

    /** Initialises WebRTC and builds [factory] once; later calls do nothing. */
    @Synchronized
    fun ensureInit(context: Context) {
        if (::factory.isInitialized) return
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context.applicationContext).createInitializationOptions()
        )
        factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .createPeerConnectionFactory()
    }

    /** A public STUN server, so peers behind NAT can find their public address. */
    fun iceServers(): List<PeerConnection.IceServer> =
        listOf(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer())

    fun hasCameraPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
