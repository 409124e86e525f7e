/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer); not the vendor's code.
 * Playback runs on Android's own MediaPlayer (see widget.VideoView), so there is no native library
 * to load or profile.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    /** libLoader would load the native libraries; none are needed here. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * In ijkplayer this is native and starts profiling libName; here it does nothing.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
