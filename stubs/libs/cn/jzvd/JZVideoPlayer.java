// Stand-in for the JiaoZi video player's base view (cn.jzvd.JZVideoPlayer): plays a URL through
// android.media.MediaPlayer on a TextureView, one player at a time. It never goes full screen.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class JZVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int SCREEN_WINDOW_NORMAL = 0;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 3;

    /** The player that holds the MediaPlayer, if any. */
    private static JZVideoPlayer current;

    public int currentState = CURRENT_STATE_NORMAL;
    public String url;
    public FrameLayout textureViewContainer;
    protected MediaPlayer mediaPlayer;
    protected Surface surface;

    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Builds the views; subclasses add theirs above the video after calling super. */
    public void init(Context context) {
        textureViewContainer = new FrameLayout(context);
        textureViewContainer.setBackgroundColor(Color.BLACK);
        addView(textureViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** objects[0], when given, is the title. */
    public void setUp(String url, int screen, Object... objects) {
        if (current == this) {
            releaseAllVideos();
        }
        this.url = url;
        setState(CURRENT_STATE_NORMAL);
    }

    /** Stops any other player, then prepares this URL and plays it once ready. */
    public void startVideo() {
        releaseAllVideos();
        current = this;
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureViewContainer.addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mediaPlayer = new MediaPlayer();
        setState(CURRENT_STATE_PREPARING);
        try {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    setState(CURRENT_STATE_PLAYING);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    release();
                    return true;
                }
            });
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
        }
    }

    public void pause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            mediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void resume() {
        if (currentState == CURRENT_STATE_PAUSE) {
            mediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /** Frees the MediaPlayer and the video surface and goes back to the normal state. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        textureViewContainer.removeAllViews();
        if (current == this) {
            current = null;
        }
        setState(CURRENT_STATE_NORMAL);
    }

    protected void setState(int state) {
        currentState = state;
        onStateChanged();
    }

    /** Called after every state change so subclasses can show or hide their views. */
    protected void onStateChanged() {
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    /** Returns true only when the player handled the back press; it never leaves the normal screen, so false. */
    public static boolean backPress() {
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
