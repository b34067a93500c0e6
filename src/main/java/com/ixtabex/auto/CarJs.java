package com.ixtabex.auto;

/**
 * JavaScript snippets for controlling the media in the page shown on the car screen.
 *
 *  - [THEATER_ON]/[THEATER_OFF] - stretch the largest video over the whole page,
 *    and undo it again.
 *  - [KEEP_PLAYING] - make the page report itself as always visible and swallow
 *    the visibility, pagehide and blur events.
 *  - [PAUSE_ALL] / [AUTOPLAY] / [TOGGLE_PLAY] / [seek] - transport control.
 */
final class CarJs {
    public static final CarJs INSTANCE = new CarJs();

    private CarJs() {}

    /**
     * Helper defining `__auroBig()` - the largest rendered `<video>` on the page.
     */
    private static final String BIG = "function __auroBig(){var b=null,a=0,l=document.querySelectorAll('video');"
            + "for(var i=0;i<l.length;i++){var r=l[i].getBoundingClientRect(),s=r.width*r.height;"
            + "if(s>=a){a=s;b=l[i];}}return b;}";

    /**
     * The style element is looked up by id and reused, so repeated calls rewrite one rule instead
     * of stacking styles. 2147483647 is the largest 32-bit z-index.
     */
    public static final String THEATER_ON = "(function(){" + BIG + " var b=__auroBig();if(!b)return;"
            + "b.setAttribute('data-auro-theater','1');var st=document.getElementById('auro-theater-style');"
            + "if(!st){st=document.createElement('style');st.id='auro-theater-style';document.head.appendChild(st);}"
            + "st.textContent='video[data-auro-theater]{position:fixed!important;top:0!important;left:0!important;"
            + "width:100vw!important;height:100vh!important;max-width:none!important;max-height:none!important;"
            + "z-index:2147483647!important;background:#000!important;object-fit:contain!important;transform:none!important}"
            + "html,body{overflow:hidden!important}';"
            + "b.muted=false;b.play();})();";

    /**
     * Removes the marker from every tagged video, not just the current largest one.
     */
    public static final String THEATER_OFF = "(function(){var st=document.getElementById('auro-theater-style');if(st)st.remove();"
            + "var l=document.querySelectorAll('video[data-auro-theater]');"
            + "for(var i=0;i<l.length;i++)l[i].removeAttribute('data-auro-theater');})();";

    /**
     * Play/pause the largest video only.
     */
    public static final String TOGGLE_PLAY = "(function(){" + BIG + " var v=__auroBig();if(!v)return;if(v.paused){v.play();}else{v.pause();}})();";

    /**
     * Unlike TOGGLE_PLAY, this seeks every video. The delta is parenthesised so negatives read
     * correctly. For example, seek(-10) at 5s gives 5+(-10), which is clamped to 0.
     */
    public final String seek(int deltaSeconds) {
        // Each assignment is wrapped in try so one failing video does not stop the others.
        return "(function(){var l=document.querySelectorAll('video');for(var i=0;i<l.length;i++){"
                + "try{l[i].currentTime=Math.max(0,l[i].currentTime+(" + deltaSeconds + "));}catch(e){}}})();";
    }

    public static final String PAUSE_ALL = "(function(){var l=document.querySelectorAll('video,audio');"
            + "for(var i=0;i<l.length;i++){try{l[i].pause();}catch(e){}}})();";

    /**
     * Un-mute every video and set its volume to full.
     * Just a volume bump - no play/pause.
     */
    public static final String AUTOPLAY =
        "(function(){try{var v=document.querySelectorAll('video');for(var i=0;i<v.length;i++){v[i].muted=false;v[i].volume=1;}}catch(e){}})();";

    /**
     * Make the page report itself as always visible and swallow visibilitychange,
     * pagehide and blur events so site code does not react to being hidden.
     * Runs only once per page.
     */
    public static final String KEEP_PLAYING =
        "(function(){try{" +
        "if(window.__auroBg)return;window.__auroBg=true;" +
        "Object.defineProperty(document,'hidden',{get:function(){return false;},configurable:true});" +
        "Object.defineProperty(document,'visibilityState',{get:function(){return 'visible';},configurable:true});" +
        "var b=function(e){e.stopImmediatePropagation();};" +
        "document.addEventListener('visibilitychange',b,true);" +
        "window.addEventListener('pagehide',b,true);" +
        "window.addEventListener('blur',b,true);" +
        "}catch(e){}})();";
}
