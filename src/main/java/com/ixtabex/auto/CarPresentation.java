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
        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(-1, -1);
        webView = new WebView(getContext()); webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setJavaScriptEnabled(true); webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Render the page at its real width and let the viewport scale it to the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Allow insecure subresources on https pages.
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Remember the WebView's own UA; it is used for every host not switched to desktop view.
        String rawUa = webView.getSettings().getUserAgentString();
        mobileUserAgent = rawUa;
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
                v.evaluateJavascript("(function(){try{if(window.__auroBg)return;window.__auroBg=true;Object.defineProperty(document,'hidden',{get:function(){return false;},configurable:true});Object.defineProperty(document,'visibilityState',{get:function(){return 'visible';},configurable:true});var b=function(e){e.stopImmediatePropagation();};document.addEventListener('visibilitychange',b,true);window.addEventListener('pagehide',b,true);window.addEventListener('blur',b,true);}catch(e){}})();",
                        null); }
            // Un-mute every <video> on the finished page and set it to full volume.
            @Override public void onPageFinished(@NotNull WebView v, @Nullable String url) {
                v.evaluateJavascript("(function(){try{if(window.__auroBg)return;window.__auroBg=true;Object.defineProperty(document,'hidden',{get:function(){return false;},configurable:true});Object.defineProperty(document,'visibilityState',{get:function(){return 'visible';},configurable:true});var b=function(e){e.stopImmediatePropagation();};document.addEventListener('visibilitychange',b,true);window.addEventListener('pagehide',b,true);window.addEventListener('blur',b,true);}catch(e){}})();",
                        null);
                v.evaluateJavascript("(function(){try{var v=document.querySelectorAll('video');for(var i=0;i<v.length;i++){v[i].muted=false;v[i].volume=1;}}catch(e){}})();",
                        null); }
        });
        webView.setVisibility(View.GONE);
        this.webView = webView;
        videoView = new VideoView(getContext()); videoView.setVisibility(View.GONE);
        // Start playback as soon as the stream is prepared.
        videoView.setOnPreparedListener(new MediaPreparedListener());
        FrameLayout.LayoutParams centered = new FrameLayout.LayoutParams(-1, -1, android.view.Gravity.CENTER);
        placeholder = new TextView(getContext());
        placeholder.setText("AuroPlay\nPick a stream from Browse, or tap “Car” in the phone browser.");
        placeholder.setTextColor(Color.rgb(220, 220, 225));
        placeholder.setTextSize(22f);
        placeholder.setGravity(android.view.Gravity.CENTER);
        this.placeholder = placeholder;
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
        webView.evaluateJavascript("(function(){var l=document.querySelectorAll('video,audio');for(var i=0;i<l.length;i++){try{l[i].pause();}catch(e){}}})();",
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
                ? "(function(){var st=document.getElementById('auro-theater-style');if(st)st.remove();var l=document.querySelectorAll('video[data-auro-theater]');for(var i=0;i<l.length;i++)l[i].removeAttribute('data-auro-theater');})();"
                : "(function(){function __auroBig(){var b=null,a=0,l=document.querySelectorAll('video');for(var i=0;i<l.length;i++){var r=l[i].getBoundingClientRect(),s=r.width*r.height;if(s>=a){a=s;b=l[i];}}return b;} var b=__auroBig();if(!b)return;b.setAttribute('data-auro-theater','1');var st=document.getElementById('auro-theater-style');if(!st){st=document.createElement('style');st.id='auro-theater-style';document.head.appendChild(st);}st.textContent='video[data-auro-theater]{position:fixed!important;top:0!important;left:0!important;width:100vw!important;height:100vh!important;max-width:none!important;max-height:none!important;z-index:2147483647!important;background:#000!important;object-fit:contain!important;transform:none!important}html,body{overflow:hidden!important}';b.muted=false;b.play();})();",
                null);
    }

    public final void stopAll() {
        if (webView == null) return;
        videoView.stopPlayback(); webView.evaluateJavascript("(function(){var l=document.querySelectorAll('video,audio');for(var i=0;i<l.length;i++){try{l[i].pause();}catch(e){}}})();",
                null);
    }

    /** Toggle play/pause of the native video, or of the largest video on the page. */
    public final void togglePlayPause() {
        if (videoView.getVisibility() == View.VISIBLE) {
            if (videoView.isPlaying()) videoView.pause(); else videoView.start();
        } else webView.evaluateJavascript("(function(){function __auroBig(){var b=null,a=0,l=document.querySelectorAll('video');for(var i=0;i<l.length;i++){var r=l[i].getBoundingClientRect(),s=r.width*r.height;if(s>=a){a=s;b=l[i];}}return b;} var v=__auroBig();if(!v)return;if(v.paused){v.play();}else{v.pause();}})();",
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
