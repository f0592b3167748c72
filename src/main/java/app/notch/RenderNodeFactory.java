/*
 * Static helpers that each return a new RenderNode with a fixed name, a name the platform uses
 * only to identify the node when debugging. The class can also make a node fully opaque and turn
 * on TLS session tickets for a socket. RenderNode and SSLSockets both need API 29.
 */
package app.notch;

import android.graphics.RenderNode;
import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public abstract class RenderNodeFactory {
    public static RenderNode createBgLensNode() {
        return new RenderNode("CookKyantBgLensDirect");
    }

    public static RenderNode createRefractedRimNode() {
        return new RenderNode("CookKyantRefractedRim");
    }

    public static RenderNode createStableContentNode() {
        return new RenderNode("CookStableIconContent");
    }

    public static RenderNode createOpticsNode() {
        return new RenderNode("CookOriginalIconOptics");
    }

    public static RenderNode createBlurHostNode() {
        return new RenderNode("BlurViewHost node");
    }

    public static void showNode(RenderNode node) {
        node.setAlpha(1.0f);
    }

    /**
     * SSLSockets.setUseSessionTickets throws IllegalArgumentException for a socket that does not
     * come from the platform's own TLS provider.
     */
    public static void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }

    public static RenderNode createBgBarNode() {
        return new RenderNode("CookKyantBgBarDirect");
    }

    public static RenderNode createPageCaptureNode() {
        return new RenderNode("CookKyantPageCapture");
    }

    public static RenderNode createClearBodyNode() {
        return new RenderNode("CookKyantClearBodyWithVeil");
    }

    public static RenderNode createDirectionalRimNode() {
        return new RenderNode("CookKyantDirectionalOpticalRim");
    }

    public static RenderNode createFixedGlassNode() {
        return new RenderNode("CookKyantFixedGlassComposite");
    }
}
