package com.ixtabex.auto;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Objects;

import kotlin.collections.ArraysKt;

import unnamed.StringUtil;

/**
 * Presentation shown on the car display: a WebView for shared pages, a VideoView for direct
 * media URLs and a placeholder text until something is picked. Pages are made to report
 * themselves as visible so their playback keeps running.
 */
final class CarPresentation extends Presentation {
    private String mobileUserAgent = ""; private boolean theaterOn; private boolean forceDesktop; private FrameLayout root; private WebView webView; private VideoView videoView; private TextView placeholder;
    public CarPresentation(@NotNull Context context, @NotNull Display display) { super(context, display); }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(getContext()); root.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(getContext()); webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setJavaScriptEnabled(true); webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Render the page at its real width and let the viewport scale it to the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Allow insecure subresources on https pages.
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Remember the WebView's own UA; it is used for every host not switched to desktop view.
        mobileUserAgent = webView.getSettings().getUserAgentString();
        // Grant protected-media (EME) requests so DRM players can start; deny everything else.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onPermissionRequest(@NotNull PermissionRequest req) {
                String[] rs = req.getResources();
                if (ArraysKt.contains(rs, PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) req.grant(new String[] { PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID });
                else req.deny(); } });
        // Keep playback running when the page would be reported as not visible: spoof
        // document.hidden/visibilityState and swallow the events that signal it.
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(@NotNull WebView v,
                    @NotNull String url, @Nullable Bitmap favicon) {
                v.evaluateJavascript(CarJs.KEEP_PLAYING,
                        null); }
            // Un-mute every <video> on the finished page and set it to full volume.
            @Override public void onPageFinished(@NotNull WebView v, @Nullable String url) {
                v.evaluateJavascript(CarJs.KEEP_PLAYING,
                        null);
                v.evaluateJavascript(CarJs.AUTOPLAY,
                        null); }
        });
        webView.setVisibility(View.GONE);
        videoView = new VideoView(getContext()); videoView.setVisibility(View.GONE);
        // Start playback as soon as the stream is prepared.
        videoView.setOnPreparedListener(new MediaPreparedListener());
        FrameLayout.LayoutParams centered = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
        placeholder = new TextView(getContext());
        placeholder.setText("AuroPlay\nPick a stream from Browse, or tap “Car” in the phone browser.");
        placeholder.setTextColor(Color.rgb(220, 220, 225));
        placeholder.setTextSize(22f);
        placeholder.setGravity(android.view.Gravity.CENTER);
        root.addView(this.webView, fill);
        root.addView(videoView, centered);
        root.addView(placeholder, fill);
        setContentView(root);
    }

    /** Use the desktop Chrome UA for listed desktop hosts or when desktop view is forced, else the WebView's own UA. */
    private void applyUserAgent(@NotNull String pageUrl) {
        String host = Uri.parse(pageUrl).getHost();
        String lowerHost = (host == null ? "" : host).toLowerCase(Locale.ROOT);
        boolean desktopHost = false;
        for (String desktopEntry : CarScreenRendererKt.DESKTOP_HOSTS) {
            if (StringUtil.matches(desktopEntry, lowerHost)) { desktopHost = true; break; }
        }
        boolean desktop = forceDesktop || desktopHost;
        String ua = desktop
                ? "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0.0.0 Safari/537.36" : mobileUserAgent;
        if (!Objects.equals(webView.getSettings().getUserAgentString(), ua)) webView.getSettings().setUserAgentString(ua);
    }

    /** Start playback once the stream is prepared. */
    static void startPlayback(@NotNull MediaPlayer player) { player.start(); }

    /** Flip desktop/mobile view and reload. */
    public final void toggleDesktopMode() {
        forceDesktop = !forceDesktop;
        String url = webView.getUrl();
        if (url == null) return; // nothing loaded yet; the new state applies to the next page
        applyUserAgent(url); webView.reload();
    }
    /** Load a shared page into the WebView. */
    public final void loadPage(@NotNull String url) {
        videoView.stopPlayback(); videoView.setVisibility(View.GONE); placeholder.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE); theaterOn = false; applyUserAgent(url); webView.loadUrl(url);
    }
    /** Play a direct media URL in the dedicated video layer. */
    public final void playDirect(@NotNull String url) {
        webView.evaluateJavascript(CarJs.PAUSE_ALL,
                null);
        webView.setVisibility(View.GONE);
        placeholder.setVisibility(View.GONE); videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(url));
    }

    /** Toggle the largest video on the page into a fixed fullscreen overlay, or restore it.
     *  Only while the WebView is showing. */
    public final void toggleTheater() {
        if (webView.getVisibility() != View.VISIBLE) return;
        boolean onTheater = theaterOn; theaterOn = !onTheater;
        webView.evaluateJavascript(onTheater
                ? CarJs.THEATER_OFF
                : CarJs.THEATER_ON,
                null);
    }

    public final void stopAll() {
        if (webView == null) return;
        videoView.stopPlayback(); webView.evaluateJavascript(CarJs.PAUSE_ALL,
                null);
    }

    /** Toggle play/pause of the native video, or of the largest video on the page. */
    public final void togglePlayPause() {
        if (videoView.getVisibility() == View.VISIBLE) {
            if (videoView.isPlaying()) videoView.pause(); else videoView.start();
        } else webView.evaluateJavascript(CarJs.TOGGLE_PLAY,
                null);
    }

    /** Seek the active player by `seconds` (negative = back). Native video or the web player. */
    public final void seek(int seconds) {
        if (videoView.getVisibility() == View.VISIBLE) {
            int t = videoView.getCurrentPosition() + seconds * 1000; if (t < 0) t = 0; videoView.seekTo(t);
        } else webView.evaluateJavascript(CarJs.INSTANCE.seek(seconds), null);
    }

    /** Scroll the page while the WebView is showing. */
    public final void scrollBy(float dx, float dy) {
        if (webView.getVisibility() == View.VISIBLE) webView.scrollBy((int) dx, (int) dy);
    }

    /** Fling the page with the inverted velocity while the WebView is showing. */
    public final void fling(float vx, float vy) {
        if (webView.getVisibility() == View.VISIBLE) webView.flingScroll(-(int) vx, -(int) vy);
    }

    /**
     * Synthesize a tap at pixel (x, y) of the car display by dispatching a down and an up event
     * 50 ms apart through the root view.
     */
    public final void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down); root.dispatchTouchEvent(up);
        down.recycle(); up.recycle();
    }

    /** Reload the current page. */
    public final void reload() { webView.reload(); }
    /** Go back in the WebView history if possible. */
    public final void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }

    }
}
