/*
 * Plays content through Android's MediaPlayer behind the Ncg2Player interface. init() puts a
 * SurfaceView into the player layout, turns off multiple-connect detection on the local web
 * server, and registers this object as all six MediaPlayer listeners. Each data-source method
 * records the path and works out a content type, either with ContentTypeDetector or with
 * isNcgContent. For NCG and HLS content, and for some non-DRM local files, it registers the path
 * with the local web server and gives MediaPlayer the URL the server returns. MediaPlayer events
 * update shared flags and sizes and are passed on to mNcgPlayerListener. The expected order is
 * init, a setDataSource variant, prepareAsync, then start; reset() allows a new source and
 * release() removes the views.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Android MediaPlayer를 이용하여 재생하는 Ncg2Player 구현.
 */
@SuppressWarnings("deprecation")
class NativeMediaPlayer extends Ncg2Player implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    private final static String TAG = "Ncg2PlayerNative";

    /**
     * Only log() checks this flag; the direct Log.d calls in this class run either way.
     */
    private final static boolean DEBUG = true;

    /**
     * Created once for each instance. reset() puts it back to idle so it can take a new source,
     * while release() frees it and nothing here creates a new one.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Kept open while MediaPlayer reads non-NCG local files through its descriptor; reset() and
     * release() close it and set it to null.
     */
    private FileInputStream fileInputStream;

    // 비동기 방식의 준비에 대한 여부.
    protected boolean asyncPrepare = false;

    /**
     * Video 표시를 위한 SurfaceView Object
     */
    protected SurfaceView surfaceView = null;

    /**
     * SurfaceView의 Surface에 대해 Drawing을 관리하기 위한 클래스
     */
    protected SurfaceHolder surfaceHolder = null;

    /**
     * Surface에 대해 준비가 되었는지를 나타냄
     */
    protected boolean surfaceReady = false;

    /**
     * 로컬 webSerivce url
     */
    private String localUrlToPlay = "";

    /**
     * 콘텐츠 종류를 나타냄
     */
    private ContentPlayType contentPlayType;

    /**
     * prepare된 상태를 나타냄
     */
    private boolean prepared;

    /**
     * 화면의 크기를 재기 위함
     */
    private int screenWidth, screenHeight;

    /**
     * When true, prepareAsync() calls MediaPlayer.prepareAsync instead of the blocking prepare;
     * setHlsUrl and the URL-resolving data-source methods set it to false.
     */
    private boolean needsSynchronousPrepare;

    /**
     * init()에서 전달받은 Surface 콜백
     */
    SurfaceHolder.Callback surfaceCallback;

    /**
     * 생성자
     * 
     * @param activity
     *            화면을 출력하기 위한 Activity
     * @param playerArea
     *            화면을 출력하기 위한 Root FrameLayout
     * @param userID
     *            상위 클래스에 전달되는 문자열
     */
    public NativeMediaPlayer(Activity activity, FrameLayout playerArea, String userID) throws Ncg2Exception {
        super(activity, playerArea, userID);
    }

    private void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void init() {
        // Passes no outer surface callback and an unknown format to the full init overload.
        init(null, ContentFormatType.TYPE_UNKNOWN);
    }

    @Override
    public void init(SurfaceHolder.Callback surfaceCallback) {
        init(surfaceCallback, ContentFormatType.TYPE_UNKNOWN);
    }

    @SuppressLint("NewApi")
    @Override
    public void init(SurfaceHolder.Callback surfaceCallback, ContentFormatType contentFormatType) {
        log("init()");
        // Kept so internalSurfaceCallback can pass surface events on after its own handling;
        // release() sets it back to null.
        this.surfaceCallback = surfaceCallback;
        
        // Multiple-connect detection is switched off on the local web server that serves the
        // loopback URLs MediaPlayer will fetch.
        mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false); // MultipleConnectDetection 기능 off
        
        surfaceView = new SurfaceView(mActivity);
        // SurfaceView.setSecure exists only from API 17, so older devices skip it.
        // mIsSecureSurfaceView is read only here, so setSecure() must be called before init() to
        // take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            surfaceView.setSecure(mIsSecureSurfaceView);
        }
        // The surface sits inside mPlayerRelativeLayout; setVideoLayout and setDisplayMode later
        // resize it and center it there.
        mPlayerRelativeLayout.addView(surfaceView);

        surfaceHolder = surfaceView.getHolder();
        // Surface events reach internalSurfaceCallback first, which attaches the display to
        // MediaPlayer before passing the event to the caller's callback.
        surfaceHolder.addCallback(internalSurfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);

        // This class handles every MediaPlayer event itself, updates its own state, and then
        // passes the event to the matching listener in mNcgPlayerListener.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // The audio stream type is set here, before any data source or prepare, because
        // MediaPlayer only accepts it at that stage.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Set last: the surface callbacks and reset() return early until this flag is true.
        mIsInitialized = true;
    }

    /**
     * HLS Playback을 위한 함수
     * 
     * @param sPath
     *            플레이할 HLS URL
     * @param iHLSReBufferingLimitTime
     *            사용되지 않음
     */
    @Override
    public void setDataSourceHLS(String sPath, int iHLSReBufferingLimitTime) throws IllegalArgumentException,
            IllegalStateException, IOException, Ncg2Exception {

        // The HLS path sets both content type and play type directly, without ContentTypeDetector,
        // so resolvePlaybackUrl is not used.
        mContentType = ContentType.HLS;
        contentPlayType = ContentPlayType.HLS;
        mSetDataSourcePath = sPath;
        asyncPrepare = false;
        
        setHlsUrl(sPath);
    }

    @Override
    public void setDataSource(String sPath) throws IllegalArgumentException, IllegalStateException, IOException,
            Ncg2Exception {
        // An empty remote URL and a size of 0 mean a non-http NCG path is resolved as Local, and a
        // non-http non-DRM path is handed to MediaPlayer unchanged.
        setDataSource(sPath, "", 0);
    }

    @Override
    public void setDataSource(String sPath, boolean islocalUrl) throws IllegalArgumentException, IllegalStateException,
            IOException, Ncg2Exception {
        // A null or empty path throws InvalidParameterException before any state changes.
        if (null == sPath || "".equals(sPath))
            throw new InvalidParameterException();

        mSetDataSourcePath = sPath;

        // NCG content re-enters the one-argument overload, which detects the type again and
        // resolves the path through the local web server; islocalUrl is not read on this branch.
        if (mNcgAgent.isNcgContent(sPath)) {
            mContentType = ContentType.NCG;
            setDataSource(sPath);
        } else {
            mContentType = ContentType.NONE_NCG_DRM;
            // A local non-NCG file is opened here and passed as a file descriptor. The stream
            // stays in the field so MediaPlayer can keep reading it until reset() or release().
            if(islocalUrl) {
                File urlFile = new File(sPath);
                fileInputStream = new FileInputStream(urlFile);
                mediaPlayer.setDataSource(fileInputStream.getFD());
            }else {
                mediaPlayer.setDataSource(sPath);
            }
        }
    }

    private void setHlsUrl(String sPath) throws Ncg2Exception, IllegalArgumentException, IllegalStateException,
            IOException {
        needsSynchronousPrepare = false;

        if (!sPath.startsWith("http://127.0.0.1")) {
            String httpLiveStreamingUrl = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(
                    sPath);

            // A null or empty result from the server throws Ncg2Exception, and the message
            // includes the returned value.
            if (null == httpLiveStreamingUrl || httpLiveStreamingUrl.length() == 0) {
                throw new Ncg2Exception("addHttpLiveStreamUrlForPlaybackWithoutChecking() Failed! URL : ["
                        + httpLiveStreamingUrl + "]");
            }

            mediaPlayer.setDataSource(httpLiveStreamingUrl);
        } else {
            mediaPlayer.setDataSource(sPath);
        }
    }

    @Override
    public void setDataSource(String sPath, String remoteUrlForDnp, long fileSize) throws IllegalArgumentException,
            IllegalStateException, IOException, Ncg2Exception {
        log("setDataSource()");

        if (null == sPath || "".equals(sPath))
            throw new InvalidParameterException();

        mSetDataSourcePath = sPath;

        asyncPrepare = false;
        needsSynchronousPrepare = false;

        // The type must be known before resolveUrl, because the switch in resolvePlaybackUrl
        // branches on mContentType.
        ContentTypeDetector contentTypeDetector = new ContentTypeDetector(mNcgAgent, mSetDataSourcePath);
        mContentType = contentTypeDetector.detectContentType();

        // Gets the URL MediaPlayer will open: a loopback URL for registered content, otherwise the
        // original path.
        localUrlToPlay = resolveUrl(sPath, remoteUrlForDnp, fileSize);

        log("mLocalUrlToPlay : " + localUrlToPlay);

        mediaPlayer.setDataSource(localUrlToPlay);
    }

    @Override
    public void setDataSource(String sPath, String remoteUrlForDnp, long fileSize, String customCookie)
            throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
        // The cookie goes to the local web server before the path is registered through the
        // delegated call.
        mNcgAgent.getLocalWebServer().setCustomCookie(customCookie);
        setDataSource(sPath, remoteUrlForDnp, fileSize);
    }

    @Override
    public void setDataSourceByCID(String sPath, String cid, String sid) throws IllegalArgumentException,
            IllegalStateException, IOException, Ncg2Exception {
        // Uses the same defaults as setDataSource(String), an empty remote URL and a size of 0,
        // but passes the cid and sid along.
        setDataSourceByCID(sPath, cid, sid, "", 0);
    }

    @Override
    public void setDataSourceByCID(String sPath, String cid, String sid, boolean islocalUrl) throws IllegalArgumentException, IllegalStateException,
            IOException, Ncg2Exception {
        if (null == sPath || "".equals(sPath))
            throw new InvalidParameterException();

        mSetDataSourcePath = sPath;

        if (mNcgAgent.isNcgContent(sPath)) {
            mContentType = ContentType.NCG;
            // NCG content re-enters the three-argument CID overload, which then resolves the path
            // with cid and sid through resolvePlaybackUrl.
            setDataSourceByCID(sPath, cid, sid);
        } else {
            mContentType = ContentType.NONE_NCG_DRM;
            // Non-NCG files are handled the same way as in setDataSource(String, boolean), with
            // the stream kept open in fileInputStream.
            if(islocalUrl) {
                File urlFile = new File(sPath);
                fileInputStream = new FileInputStream(urlFile);
                mediaPlayer.setDataSource(fileInputStream.getFD());
            }else {
                mediaPlayer.setDataSource(sPath);
            }
        }
    }

    @Override
    public void setDataSourceByCID(String sPath, String cid, String sid, String remoteUrlForDnp, long fileSize) throws IllegalArgumentException,
            IllegalStateException, IOException, Ncg2Exception {
        
        if (null == sPath || "".equals(sPath))
            throw new InvalidParameterException();

        mSetDataSourcePath = sPath;

        asyncPrepare = false;
        needsSynchronousPrepare = false;

        ContentTypeDetector contentTypeDetector = new ContentTypeDetector(mNcgAgent, mSetDataSourcePath);
        mContentType = contentTypeDetector.detectContentType();

        // Unlike resolveUrl, this call passes cid and sid on to the local web server's ByCID
        // registration methods.
        localUrlToPlay = resolvePlaybackUrl(sPath, cid, sid, remoteUrlForDnp, fileSize);

        log("mLocalUrlToPlay : " + localUrlToPlay);

        mediaPlayer.setDataSource(localUrlToPlay);
    }

    @Override
    public void setDataSourceByCID(String sPath, String cid, String sid, String remoteUrlForDnp, long fileSize, String customCookie)
            throws IllegalArgumentException, IllegalStateException, IOException, Ncg2Exception {
        // The cookie is set before the delegated call registers the path, just as in the cookie
        // overload of setDataSource.
        mNcgAgent.getLocalWebServer().setCustomCookie(customCookie);
        setDataSourceByCID(sPath, cid, sid, remoteUrlForDnp, fileSize);
    }

    /**
     * Passes null cid and sid, so the same ByCID registration methods are used without
     * identifiers.
     */
    private String resolveUrl(String url, String remoteUrlForDnp, long fileSize) throws Ncg2Exception, IOException {
        return resolvePlaybackUrl(url, null, null, remoteUrlForDnp, fileSize);
    }
    
    private String resolvePlaybackUrl(String url, String cid, String sid, String remoteUrlForDnp, long fileSize) throws Ncg2Exception, IOException {
        
        Log.d(TAG, "setReadyForNcgPlayback() url : " + url);

        String playbackUrl = url;

        if (null == url || url.length() == 0) {
            throw new InvalidParameterException();
        }

        // The check ignores case and only looks at the prefix, so "https" URLs count as http as
        // well.
        boolean bUrlContentUrl = url.toLowerCase().startsWith("http");

        switch (mContentType) {
            case HLS: {
                contentPlayType = ContentPlayType.HLS;

                // A loopback URL is taken to be registered already and skips
                // addHttpLiveStreamUrlForPlayback.
                if (!url.startsWith("http://127.0.0.1")) {
                    playbackUrl = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback(url);
                }

                // An HLS URL the server cannot register comes back null or empty and ends in
                // Ncg2Exception instead of a bad data source.
                if (playbackUrl == null || playbackUrl.equals("")) {
                    throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + url + "]");
                }

            }
                break;

            case NCG: {
                if (bUrlContentUrl) {
                    contentPlayType = ContentPlayType.ProgressiveDownload;
                    
                    playbackUrl = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlaybackByCID(url, cid, sid);
                } else {
                    // Both branches register the file in the same way; only the zero-size branch
                    // sets the play type to Local.
                    if (fileSize != 0) {
                        playbackUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlaybackByCID(url, cid, sid, remoteUrlForDnp, fileSize);
                    } else {
                        contentPlayType = ContentPlayType.Local;
                        
                        playbackUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlaybackByCID(url, cid, sid, remoteUrlForDnp, fileSize);
                    }
                }
            }
                break;

            case NONE_NCG_DRM: {
                if (bUrlContentUrl) {
                    contentPlayType = ContentPlayType.HttpNoneDRM;
                } else {
                    // A non-DRM local file with a non-zero size is still served through the local
                    // web server and marked HttpNoneDRM. With a size of 0, the raw path goes to
                    // MediaPlayer.
                    if (fileSize != 0) {
                        playbackUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlaybackByCID(url, cid, sid, remoteUrlForDnp, fileSize);
                        contentPlayType = ContentPlayType.HttpNoneDRM;
                    } else {
                        contentPlayType = ContentPlayType.LocalNoneDRM;
                    }
                }
            }
                break;
            // Any other content type leaves contentPlayType as it was and returns the path
            // unchanged.
            default:
                break;
        }

        return playbackUrl;
    }

    /**
     * Copies surface state into the fields the player uses and only then calls the caller's
     * callback. Events that arrive before init() finishes, or after release(), are dropped.
     */
    SurfaceHolder.Callback internalSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (!mIsInitialized)
                return;

            log("surfaceChanged()");

            mSurfaceWidth = width;
            mSurfaceHeight = height;

            if (surfaceCallback != null)
                surfaceCallback.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!mIsInitialized)
                return;

            log("surfaceCreated()");

            // The surface frame gives the first surface size. The screen fields are seeded from it
            // here, and setDisplayMode later overwrites them with the display size.
            Rect rect = holder.getSurfaceFrame();
            mSurfaceWidth = rect.width();
            mSurfaceHeight = rect.height();

            screenWidth = mSurfaceWidth; // 화면의 크기
            screenHeight = mSurfaceHeight;

            surfaceHolder = holder; // 홀더를 할당한다.


            // Audio-only players never attach a display, so MediaPlayer plays sound without a
            // surface.
            if (!mIsAudioPlayer) {
                mediaPlayer.setDisplay(surfaceHolder); // mediaPlayer에 surfaceHolder를 지정한다
            }

            // Set only after setDisplay, so a true value means MediaPlayer already has this
            // holder.
            surfaceReady = true;

            if (surfaceCallback != null)
                surfaceCallback.surfaceCreated(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!mIsInitialized)
                return;

            log("surfaceDestroyed()");

            // The flag drops as soon as the surface is gone; the caller's callback still runs
            // afterwards.
            surfaceReady = false;

            surfaceHolder = holder;

            if (surfaceCallback != null)
                surfaceCallback.surfaceDestroyed(holder);
        }
    };

    /**
     * Searches in steps of 0.01 for a scale at which the video fits inside areaW by areaH, then
     * centers the surface at that size. For example, a 640x360 video in a 1280x720 area grows
     * until scale is about 2.0 and ends near 1280x720. onPrepared passes the video's own size as
     * the area, so the scale stays near 1.0 there.
     */
    private void setVideoLayout(int areaW, int areaH) {
        log("setVideoLayout()");

        float scale = 1.0f;

        int videoW = mediaPlayer.getVideoWidth();
        int videoH = mediaPlayer.getVideoHeight();

        // A zero size, as with audio-only or not-yet-known video, leaves the layout alone; without
        // this check the growth loop would never end.
        if (videoW == 0 || videoH == 0)
            return;

        Log.d(TAG, String.format("setVideoLayout videoW=%d videoH=%d", videoW, videoH));

        // 폭에 맞춘다.
        while ((int) (videoW * scale) < areaW) {
            scale += 0.01f;
        }
        // The growth loops make the video cover both dimensions. The shrink loops then step back
        // until neither dimension exceeds the area, so the final size fits inside it.
        while ((int) (videoH * scale) < areaH) {
            scale += 0.01f;
        }
        while ((int) (videoW * scale) > areaW) {
            scale -= 0.01f;
        }
        while ((int) (videoH * scale) > areaH) {
            scale -= 0.01f;
        }

        Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", areaW, areaH));

        int w = (int) (videoW * scale);
        int h = (int) (videoH * scale);

        Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", w, h));

        // The cast depends on the surface's parent layout having given it RelativeLayout params.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);

        rl.width = w;
        rl.height = h;

        surfaceView.setLayoutParams(rl);
        surfaceView.setVisibility(View.VISIBLE);
        // Sets the surface buffer to the same size as the layout, so frames are not scaled a
        // second time.
        surfaceHolder.setFixedSize(w, h);
    }

    @Override
    public void onPrepared(MediaPlayer mp) { // 초기화가 이루어지고, 제대로된 동영상 Resource를 찾았을때

        log("onPrepared()");

        // Both ready flags are set before the listener runs, so getDuration() already returns the
        // real value inside onPrepared.
        mIsReadyToPlay = true;

        // Passes the video size as the area, so the surface takes the native video size.
        setVideoLayout(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight()); // 실제 동영상 크기를 구해서 설정한다.
        mediaPlayer.setScreenOnWhilePlaying(true);
        prepared = true;

        if (mNcgPlayerListener.mPreparedListener != null)
            mNcgPlayerListener.mPreparedListener.onPrepared(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        log("onError()");
        // Cleared by reset(), which takes the player out of its error state.
        mIsErrorStatus = true;
        // The result goes back to MediaPlayer; a false result makes MediaPlayer call onCompletion
        // next, as Android defines.
        return callOnError(this, what, extra);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaplayer) {
        log("onSeekComplete()");

        if (mNcgPlayerListener.mSeekCompleteListener != null)
            mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        log("onCompletion()");

        if (mNcgPlayerListener.mCompletionListener != null)
            mNcgPlayerListener.mCompletionListener.onCompletion(this);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        log("onVideoSizeChanged()");
        
        // The listener is notified first. After that, the cached size is updated and the last
        // chosen display mode is applied again, so the surface follows the new size; if no mode
        // was chosen yet, the layout is left alone.
        if (mNcgPlayerListener.mVideoSizeChangedListener != null)
            mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        
        mVideoWidth = width;
        mVideoHeight = height;

        Log.d(TAG, String.format("[onVideoSizeChanged] video size changed, mVideoWidth =%d mVideoHeight=%d",
                mVideoWidth, mVideoHeight));

        if (mLastDisplayMode != null) {
            setDisplayMode(mLastDisplayMode);
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException, Ncg2Exception, IOException {
        log("prepareAsync()");

        // Asynchronous prepare is used when asyncPrepare or needsSynchronousPrepare is set, or
        // when the original path starts with "http" in any case. Otherwise prepare() blocks. The
        // check reads mSetDataSourcePath and not the resolved URL, so "/sdcard/a.mp4" served over
        // loopback still goes through prepare().
        if (asyncPrepare)
            mediaPlayer.prepareAsync();
        else if (needsSynchronousPrepare || mSetDataSourcePath.toLowerCase().startsWith("http"))
            mediaPlayer.prepareAsync();
        else
            mediaPlayer.prepare();
    }

    @Override
    public void setMediaStartTime(int time) throws Ncg2Exception {
        //do nothing.
    }

    @Override
    public void seek(int msec) {
        log("seek()");
        // seekTo returns at once; the end of the seek arrives later through onSeekComplete.
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void pause() throws IllegalStateException {
        log("pause()");
        mediaPlayer.pause();
    }

    @Override
    public void suspend() throws Ncg2Exception {
        log("pause()");
        // Suspending is only a pause; the MediaPlayer and its source stay in place.
        mediaPlayer.pause();
    }

    @Override
    public void start() throws IllegalStateException {
        log("start()");
        mediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        log("stop()");
        mediaPlayer.stop();
    }

    @Override
    public void resume() {
        log("resume()");
        // Resuming simply restarts MediaPlayer from its paused position.
        start();
    }

    @Override
    public void reset() {
        log("reset()");

        // Skipped before init().
        if (!mIsInitialized)
            return;

        // These flags are cleared so getDuration() returns 0 and the player reads as not ready
        // until the next onPrepared.
        mIsErrorStatus = false;
        mIsReadyToPlay = false;
        prepared = false;

        Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
        // Registered playback URLs are cleared only when the content type is not NONE_NCG_DRM.
        if (mContentType != ContentType.NONE_NCG_DRM && localWebServer != null) {
            localWebServer.clearPlaybackUrls();
        }

        // MediaPlayer goes back to the idle state, where it accepts setDataSource again.
        mediaPlayer.reset();

        // The stream is closed only after MediaPlayer has been reset and no longer reads from the
        // descriptor.
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileInputStream = null;
        }
    }

    @Override
    public void release() {
        log("release()");

        mIsReadyToPlay = false;

        try {
            try {
                // Stop and reset run only while playing. Their exceptions are printed and
                // swallowed so that release() below still runs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            mediaPlayer.release();
        } finally {
          // The finally block runs this cleanup even when mediaPlayer.release() throws.
          Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
          if (mContentType != ContentType.NONE_NCG_DRM && localWebServer != null) {
              localWebServer.clearPlaybackUrls();
          }

            // With the flag cleared, any surface callback arriving from now on is ignored.
            mIsInitialized = false;
            surfaceCallback = null;
            
            // The views are removed only if init() created them. The relative layout is also taken
            // out of mPlayerArea.
            if(surfaceView != null && surfaceHolder != null) {
                mPlayerRelativeLayout.removeView(surfaceView);
                mPlayerArea.removeView(mPlayerRelativeLayout);
                surfaceHolder.removeCallback(internalSurfaceCallback);
                surfaceView = null;
                surfaceHolder = null;
            }

            if(fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileInputStream = null;
            }
        }
    }

    @Override
    public int getVideoWidth() {
        log("getVideoWidth()");
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        log("getVideoHeight()");
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getCurrentPosition() {
        log("getCurrentPosition()");
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        log("isPlaying()");
        return mediaPlayer.isPlaying();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        log("onBufferingUpdate()");
        
        if (mNcgPlayerListener.mBufferingUpdateListener != null)
            mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(this, percent);
    }

    @Override
    public int getDuration() {
        log("getDuration()");

        // Returns 0 until onPrepared has run, and again after reset(), because MediaPlayer has no
        // valid duration before it is prepared.
        if (!prepared)
            return 0;

        return mediaPlayer.getDuration();
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        log("setFullScreen()");

        mIsFullscreen = isFullScreen;

        // Full screen keeps the aspect ratio; leaving full screen shows the video at its original
        // size.
        if (isFullScreen)
            setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
        else
            setDisplayMode(DisplayMode.OriginalContentSize);
    }

    @Override
    public void setReBufferingTimeForHLS(int iReBufferingTime) {
        //do nothing.
    }

    @Override
    public int setPlaybackSpeed(int playbackSpeed) {
        // The speed is set through Ncg2PlayerSpeedReflection, and the method returns -1 whatever
        // happens there.
        Ncg2PlayerSpeedReflection.getInstance().setPlaybackSpeed(mediaPlayer, playbackSpeed);

        return -1;
    }

    @Override
    @Deprecated
    public int playSpeedControl(int iPlaySpeedType) {
        // Older name for setPlaybackSpeed, kept as a direct alias.
        return setPlaybackSpeed(iPlaySpeedType);
    }

    @Override
    public void setEarComfortSoundEffect(boolean on) {
        //do nothing.
    }

    @Override
    @Deprecated
    public void earComfort(boolean bComfort) {
        // Older name for setEarComfortSoundEffect, which does nothing in this class.
        setEarComfortSoundEffect(bComfort);
    }

    @Override
    public void setDisplayMode(DisplayMode displayMode) {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);

        // The screen size comes from the default display on every call, replacing the values
        // seeded in surfaceCreated.
        Display dsp = wm.getDefaultDisplay();
        screenWidth = dsp.getWidth();
        screenHeight = dsp.getHeight();

        Log.d(TAG,
                String.format("[setDisplayMode] getDefaultDisplay screenWidth=%d screenHeight=%d", screenWidth,
                        screenHeight));

        Log.d(TAG, String.format("[setDisplayMode] displayMode=%s", displayMode));

        mLastDisplayMode = displayMode;

        int w = 0, h = 0;
        float scale = 1.0f;

        // Sizes are tried in order: the cached size from onVideoSizeChanged, then MediaPlayer's
        // size, then the screen size. If the screen size is used, the scale comes out as 1.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            mVideoWidth = getVideoWidth();
            mVideoHeight = getVideoHeight();
            
            if (mVideoWidth == 0 || mVideoHeight == 0) {
                mVideoWidth = screenWidth;
                mVideoHeight = screenHeight;
            }
        }

        Log.d(TAG,
                String.format("[setDisplayMode] getVideoSize videoWidth=%d videoWidth=%d", mVideoWidth,
                        mVideoHeight));

        // The smaller of the two ratios is the largest scale at which the video fits the screen.
        // For a 1920x1080 screen and a 1280x720 video, scale is 1.5; for a 3840x2160 video it is
        // 0.5.
        scale = Math.min((float) screenWidth / mVideoWidth, (float) screenHeight / mVideoHeight);

        Log.d(TAG, String.format("[setDisplayMode] scale =%f", scale));

        switch (displayMode) {
            case OriginalContentSize: // 원본 크기로 보기
                mIsFullscreen = false;
                w = mVideoWidth;
                h = mVideoHeight;
                break;
            case OriginalContentSizeButNotExceed:
                mIsFullscreen = false;
                // With scale 0.5, a 3840x2160 video shrinks to 1920x1080. With scale 1.5, a
                // 1280x720 video stays at 1280x720.
                if (scale < 1) { // 화면을 넘어가면 줄인다.
                    w = (int) (mVideoWidth * scale);
                    h = (int) (mVideoHeight * scale);
                } else { // 화면을 넘어가지 않으면 원본 크기로 본다.
                    w = mVideoWidth;
                    h = mVideoHeight;
                }
                break;
            case FullScreenWithKeepRatio:
                mIsFullscreen = true;
                // On a 1920x1080 screen, a 1280x720 video at scale 1.5 fills it exactly at
                // 1920x1080.
                w = (int) (mVideoWidth * scale);
                h = (int) (mVideoHeight * scale);
                break;
            case FitToScreen:
                mIsFullscreen = true;
                // FitToScreen stretches the video to the full screen and does not keep its aspect
                // ratio.
                w = screenWidth;
                h = screenHeight;
                break;
            default:
                new RuntimeException("Unrecognized DisplayMode : " + displayMode);
        }

        RelativeLayout.LayoutParams rl;
        rl = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.width = w;
        rl.height = h;
        Log.d(TAG, String.format("[setDisplayMode] rl.width=%d rl.height=%d", rl.width, rl.height));

        surfaceView.setLayoutParams(rl);
        surfaceView.setVisibility(View.VISIBLE);
        // Sets the surface buffer to the computed size, as setVideoLayout does.
        surfaceHolder.setFixedSize(w, h);

        Log.d(TAG, String.format("[setDisplayMode] display width=%d height=%d", w, h));
    }

    @Override
    public boolean isHWCodec() {
        // The MediaPlayer path always reports that it uses a hardware codec.
        return true;
    }

    @Override
    public void setSwCodecMode(boolean swCodecMode) {
        //do nothing.
    }

    @Override
    public void setSecure(boolean isSecure) {
        // Takes effect at the next init(), which is the only place this value is read.
        this.mIsSecureSurfaceView = isSecure;
    }

    @Override
    public void setForceAntiMirror(boolean forceAntiMirror) {
        this.mIsForceAntiMirror = forceAntiMirror;
    }
}
