package org.webrtc;

/**
 * Stand-in for the WebRTC library's SdpObserver (see WebRtcStandIn.kt). Written in Java, as the real
 * interface is, so that Kotlin implementers may take the description as nullable or non-null.
 */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);
    void onSetSuccess();
    void onCreateFailure(String error);
    void onSetFailure(String error);
}
