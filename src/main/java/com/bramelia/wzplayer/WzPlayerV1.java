/*
 * Wraps a native player from the wzplayer library, which the static block loads when the class is
 * initialised. The constructor gets an integer handle from init, and the instance methods forward
 * to private native overloads with that handle. Release frees the handle and sets it to 0, after
 * which both open methods return -1. Native status values use 0 for true, so the play, pause and
 * stop guards skip calls that would change nothing.
 */
package com.bramelia.wzplayer;

public class WzPlayerV1 extends WzPlayerBase {
    static {
        System.loadLibrary("wzplayer");
    }

    private int mPlayer = 0;
    public static final String PlayerTag = "WzPlayerV1";

    @Override
    public void Release() {        
        if ( mPlayer != 0 ) {
            // Zeroing the handle after quit makes a second Release do nothing instead of passing a
            // freed handle back.
            quit(mPlayer);
            mPlayer = 0;
        }
    }

    public WzPlayerV1(){
        super();
        mPlayer = init( WzPlayerV1.class.getName() );        
    }

    public int openFile(String szFileName, int width, int height, int media, boolean isMusic) {
        if ( mPlayer == 0 ) return -1;
        // Music uses the OPENGLES render, everything else OPENGLESASYNC; the audio render is
        // ANDROID_TRACK2 in both cases.
        return isMusic ? OpenPlayer(mPlayer, szFileName, width, height, media, WZVIDEO_RENDER_OPENGLES, WZAUDIO_RENDER_ANDROID_TRACK2) :
            OpenPlayer(mPlayer, szFileName, width, height, media, WZVIDEO_RENDER_OPENGLESASYNC, WZAUDIO_RENDER_ANDROID_TRACK2);
    }
    
    @Override
    public int openFile(String szFileName, int width, int height, int media, int srcw, int srch, int enable) {
        if ( mPlayer == 0 ) return -1;
        // Opens with the OPENGLES render. Only after a successful open does it apply srcw, srch
        // and enable through setVideoPercent and start playback. The result is open's code if the
        // open failed, and otherwise play's.
        int ret = OpenPlayer(mPlayer, szFileName, width, height, media, WZVIDEO_RENDER_OPENGLES, WZAUDIO_RENDER_ANDROID_TRACK2);
        if ( ret == 0 ) {
            setVideoPercent( mPlayer, srcw, srch, enable );
            ret = play( mPlayer, 0 );
        }
        return ret;
    }
    
    @Override
    public void playFile() {
        play( mPlayer, 0 );
    }
    
    @Override
    public void play() {
        // Resumes only when isPlaying returns nonzero, meaning not playing, so a file that is
        // already playing is not resumed again.
        if ( isPlaying( mPlayer ) == 0 ) return;        
        resume( mPlayer );
    }
    
    @Override
    public void pause() {              
        // Pauses only while isPlaying returns 0, that is, while playing.
        if ( isPlaying( mPlayer ) != 0 ) return;
        pause( mPlayer );        
    }
    
    @Override
    public void stop() {
        // isStopped returning 0 means the file is already stopped, so the native stop is skipped.
        if ( isStopped( mPlayer ) == 0 ) return;
        stop( mPlayer );
    }
    
    @Override
    public void close() {
        if ( mPlayer  != 0 )
            close( mPlayer );
    }
    
    public void resume() {
        if ( isPlaying( mPlayer ) == 0 ) return;
        resume( mPlayer );        
    }
    
    @Override
    public void seek(double fact) {
        seek( mPlayer, fact );
    }
    
    @Override
    public double curpos() {
        return curpos( mPlayer );
    }
    
    @Override
    public double duration() {
        return duration( mPlayer );
    }
    
    /**
     * val is a whole number of seconds. For example, 3725 gives 1 hour with 125 left, then 2
     * minutes and 5 seconds, so "01:02:05". Zero or negative input prints "00:00:00", and hours
     * past 99 widen the first field.
     */
    public static String doubleToTimeStr( int val ) {
        int hour = 0, min = 0, sec = 0;
        if ( val > 0 ) {
            hour = val / 3600;
            val -= hour * 3600; 
            min = val / 60;
            val -= min * 60;
            sec = val;
        }
        return String.format( "%02d:%02d:%02d", hour, min, sec);
    }
    
    public void resize(int width, int height) {
        resize( mPlayer, width, height);
    }
    
    @Override
    public int getVideoWidth() {
        return getVideoWidth( mPlayer );
    }
    
    @Override
    public int getVideoHeight() {
        return getVideoHeight( mPlayer );
    }
    
    @Override
    public int getState() {
        return getState( mPlayer );
    }
    
    @Override
    public int isPlaying() {
        return isPlaying( mPlayer );
    }
    
    @Override
    public int isStopped() {
        return isStopped( mPlayer );
    }
    
    public boolean isAudio() {
        // The native result uses 0 for true, so comparing it with 0 gives the boolean.
        return isAudio( mPlayer ) == 0;
    }

    public boolean isVideo() {
        return isVideo( mPlayer ) == 0;
    }
        
    public int initSurface() {
        return initSurface( mPlayer );
    }
    
    public void drawSurface( int notShow ) {
        drawSurface( mPlayer, notShow );
    }

    public int destorySurface() {
        return destorySurface( mPlayer );
    }
        
    // Lower-cases the URL scheme before handing the address to the native player.
    private int OpenPlayer(int player,String szFileName,int winWidth,int winHeight,int media_type,int render_type,int audio_type)
    {
        int nBegin = szFileName.indexOf("://");
        int nResult;
        if( nBegin < 0) {
            nResult = open(player, szFileName, winWidth, winHeight, media_type, render_type, audio_type);        
        } else {
            String szProtocol = szFileName.substring(0, nBegin);
            nResult = open(player, szProtocol.toLowerCase() + szFileName.substring(nBegin), winWidth, winHeight, media_type, render_type, audio_type);        
        }
        return nResult;
    }

    /**
     * Each instance native takes the handle from init as its first argument.
     */
    private native void quit(int player);
    private native int init(String className);

    private native int open(int player, String szFileName, int winWidth,int winHeight,int mediaType,int renderType,int audioType);			
    private native int play(int player, int flag);

	private native void setVideoPercent(int player, int videowidth, int textureviewwidth, int audiablewidth);
				
    private native int pause(int player);        
    private native int stop(int player);
    private native int close(int player);
    private native int resume(int player);
    private native int loadSubtitle(int player, String szFileName);
    private native void seek(int player, double fact);
    private native double curpos(int player);
    private native double duration(int player);
    private native void volume(int player, double volume);
    private native double getVolume(int player);
    /**
     * Static, so no handle is needed. WzPlayerSystemPlayer builds its data source URL from a file
     * name, its server port and a media type through this call.
     */
    public static native String  EncodeUrl(String szUrl,int nPort,int nMediaType);
    /**
     * WzPlayerSystemPlayer treats any nonzero result as failure and tries the next port.
     */
    public static native int     StartWzplayerServer(int port);
    public static native void    StopWzplayerServer();
    private native void resize(int player, int width, int height);
    private native int getVideoWidth(int player);
    private native int getVideoHeight(int player);
    private native int getState( int player );
    private native int isPlaying( int player );        
    private native int isStopped( int player );        
    private native int isAudio( int player );    
    private native int isVideo( int player );    
    private native double buffering( int player );
    private native int bufferSize(int player);
    private native int initSurface(int player);
    private native void drawSurface(int player, int notShow);
    private native int destorySurface(int player);
} // endof class WzPlayerV1
