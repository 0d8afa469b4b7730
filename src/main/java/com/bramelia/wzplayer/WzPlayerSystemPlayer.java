/*
 * Plays media through Android's MediaPlayer. CreatePlayer picks a server port, and openFile
 * encodes each file name, that port and a media type into the URL the player opens. The player's
 * callbacks write the same nState and nPercent fields that the query methods read, so reported
 * state changes both on calls here and on player events.
 */
package com.bramelia.wzplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * State codes used here: INIT while preparing, PLAYING after a start or a finished seek, PAUSE
 * after pause, STOP after stop or close, SEEK while a seek runs, and UNINIT before any open, after
 * a failed open and after playback completes.
 */
public class WzPlayerSystemPlayer extends WzPlayerBase{	
    
	/**
	 * First port tried. CreatePlayer raises it until the server starts, and openFile encodes
	 * whatever value it ends on, so CreatePlayer should run before any openFile.
	 */
	private static int m_port = 10010;
	// Starts the local server, moving to the next port until one succeeds.
	public static void CreatePlayer(){
		// A nonzero return counts as failure. The server is stopped before the next port is tried,
		// so a failure on 10010 leads to 10011.
		while ( WzPlayerV1.StartWzplayerServer(m_port) != 0 ){
			WzPlayerV1.StopWzplayerServer();
			m_port++;
		}
	}
	
    public static int getport(){
    	return m_port;
    }
    
	private MediaPlayer mPlayer = null;
	private SurfaceHolder mHolder = null;
	private int nState = WZPLAYER_STATE_UNINIT;	
	private int nPercent = 0;	
	public void setHolder(SurfaceHolder holder)
	{
		mHolder = holder;	
		// This attaches the surface to a player that is already open, and createMediaPlayer
		// attaches it to each later one, so setHolder may be called before or after openFile.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		if ( mPlayer != null && mHolder != null ) mPlayer.setDisplay(mHolder);
	}
	
    public int getPercent(){
    	// Turns the buffered percentage into seconds of buffered media, truncated toward zero: 50
    	// percent of a 200.0 second file gives 100.
    	return (int)((nPercent * duration() ) / 100.0);
    }
        
	@Override
	public void Release() {
	}

	@Override
	public int getState() {
		return nState;
	}

	@Override
	public int openFile(String szFileName, int width, int height,
			int media, int srcw, int srch, int enable) {
		// Only the first four arguments are passed on, so the source size and the enable flag have
		// no effect with this player.
		return openFile(szFileName, width, height, media);
	}

	@Override
	public int openFile(String szFileName, int width, int height,
			int media) {						
		int nResult = 0;
        if(mPlayer!=null){
            mPlayer.release();
        }
		mPlayer = createMediaPlayer(WzPlayerV1.EncodeUrl(szFileName,m_port,WzplayerTypeChanger(media)));	
		// A null player means building or preparing it threw. The caller then gets 1, and a
		// successful open returns 0.
		if ( mPlayer == null ) 
		{
			nState = WZPLAYER_STATE_UNINIT;
			nResult = 1;
		}
		return nResult;
	}

	@Override
	public void playFile() {
		if ( mPlayer != null )
		{				
			mPlayer.start();	
			nState = WZPLAYER_STATE_PLAYING;
		}		
	}

	@Override
	public void play() {
		if ( mPlayer != null ) 
		{
			mPlayer.start();	
			nState = WZPLAYER_STATE_PLAYING;
		}
	}

	@Override
	public void pause() {
		if ( mPlayer != null ) 
		{
			mPlayer.pause();
			nState = WZPLAYER_STATE_PAUSE;
		}
	}

	@Override
	public void stop() {
		if ( mPlayer != null ) 
		{
			mPlayer.stop();
			nState = WZPLAYER_STATE_STOP;	
		}
		nPercent = 0;
	}

	@Override
	public void close() {
		if ( mPlayer != null ) 
		{
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			nState = WZPLAYER_STATE_STOP;
		}
		nPercent = 0;
	}

	@Override
	public void seek(double fact) {
		if ( mPlayer != null ) 
		{
			nState = WZPLAYER_STATE_SEEK;
			// fact is in seconds and seekTo takes milliseconds, so 12.5 becomes 12500. The state
			// stays SEEK until SeekCompleteListener runs.
			mPlayer.seekTo((int)(fact*1000));
		}
	}

	@Override
	public double curpos() {
		// The player reports milliseconds, which are returned as seconds, so 90500 gives 90.5.
		// Without a player this returns 0.
		return  (mPlayer == null)?0:mPlayer.getCurrentPosition()/1000.0;
	}

	@Override
	public double duration() {
		return (mPlayer == null)?0:mPlayer.getDuration()/1000.0;
	}

	@Override
	public int isPlaying() {
		// Uses 0 for true and 1 for false, the same convention that WzPlayerV1's play, pause and
		// stop guards rely on.
		return (nState == WZPLAYER_STATE_PLAYING)?0:1;
	}

	@Override
	public int isStopped() {
		// Here too 0 means stopped. Only PLAYING and PAUSE return 1, and every other state, SEEK
		// and INIT included, returns 0.
		return ( (nState == WZPLAYER_STATE_PLAYING) || (nState == WZPLAYER_STATE_PAUSE) )?1:0;
	}

	@Override
	public int getVideoWidth() {
		return (mPlayer == null)?0:mPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return (mPlayer == null)?0:mPlayer.getVideoHeight();
	}
	
	private MediaPlayer createMediaPlayer(String szFileName) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new PreparedListener());
            mediaPlayer.setOnCompletionListener(new CompletionListener());
            mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener());    
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener());    
            if ( mHolder != null )  mediaPlayer.setDisplay( mHolder);            
            mediaPlayer.setDataSource(szFileName);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Reset before prepare so a throw leaves openFile to set UNINIT.
            nState = WZPLAYER_STATE_INIT;                                 
            mediaPlayer.prepare();         
            return mediaPlayer;            
        } catch (Exception e) {            
            e.printStackTrace();
            // Any failure releases the partly built player, and the null return tells openFile to
            // report failure.
            if ( mediaPlayer != null ) mediaPlayer.release();
        }       
        return null;
	}

    
    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
    	@Override
    	public void onBufferingUpdate(MediaPlayer mp, int percent) {   	
    		nPercent = percent;
    	}
    }    
    
    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
        	mp.start();
        	nState = WZPLAYER_STATE_PLAYING;
        }
    }
    
    private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener{
        @Override
        public void onSeekComplete(MediaPlayer mp) {
        	nState = WZPLAYER_STATE_PLAYING;   
        }
    }
    
    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
        	// stop() halts playback and clears nPercent but keeps the player object, unlike close.
        	stop();
        	// Overrides the STOP that stop() sets, so a finished file reports the same state as one
        	// never opened.
        	nState = WZPLAYER_STATE_UNINIT;
        }
    }

	public static int WzplayerTypeChanger(int MediaType){
		switch (MediaType){
			case WZMEDIA_TYPE_ENCRYPT:
				return WZMEDIA_TYPE_ENCRYPT;
				
			case MEDIA_TYPE_TEE:
				return MEDIA_TYPE_TEE;			
		}
		// Only ENCRYPT and TEE pass through; any other type becomes FILE.
		return WZMEDIA_TYPE_FILE;
	}    
}
