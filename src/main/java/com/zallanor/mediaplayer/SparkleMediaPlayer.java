/*
 * Wraps media playback for one view, choosing per file between Android's MediaPlayer and a
 * WzPlayerManager. openView parses the path, then open tries MediaPlayer for a "?1" prefix or for
 * music, and otherwise or on failure uses WzPlayerManager. Listed extensions or missing files go
 * through an encoded URL or an encrypted open type. The manager field is static, so every instance
 * shares one manager and createView replaces it. Control calls are applied to each player that
 * exists, and status codes are posted to MediaPlayerActivity.
 */
package com.zallanor.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bramelia.wzplayer.WzPlayerBase;
import com.bramelia.wzplayer.WzPlayerManager;
import com.bramelia.wzplayer.WzPlayerSurface;
import com.bramelia.wzplayer.WzPlayerSystemPlayer;
import com.bramelia.wzplayer.WzPlayerV1;

import java.io.File;

// 统一封装系统多媒体播放操作 
public class SparkleMediaPlayer implements SurfaceHolder.Callback 
{	
   
	private static final String TAG = "SparkleMediaPlayer";
	private static final int PLAYER_INIT_VALUE = -1;
	private static final int PLAYER_ERR_SURFACE_EXCEPTION = -5;
    private static SurfaceView _surfaceView = null;
    /**
     * Static, so it is shared by every instance; createView, createWzPlayer and Destroy replace or
     * clear it for all of them.
     */
    private static WzPlayerManager wzPlayer = null;
    /**
     * Searched with indexOf; open uses "> 0" and createWzPlayer "> -1", so ".tea", at index 0,
     * matches only in createWzPlayer.
     */
    private static String enDecryptExtFormat = ".tea;.tev;.hzvd;.ggvd;.tmv;.hgv;.dlvd;.jgv";
    /**
     * Open type passed to openFile for listed extensions or encrypted files, and converted for
     * EncodeUrl.
     */
    private static final int	PLAYER_TRANSFORMER	=	WzPlayerBase.MEDIA_TYPE_TEE;	
    
    
	private float mLeftVolume = 0.5f, mRightVolume = 0.5f;
	private Context mContext = null;
	private MediaPlayer mPlayer = null;
	private String mCurPath = null;
	private SurfaceHolder mHolder = null;
	public boolean isMusic = false;
	private boolean isMediaPlayer = false;
	private boolean tryMediaPlayer=true;	
	private WzPlayerSurface _glSurfaceView=null;
	private int nScreenWidth = 0;
	private int nScreenHeight = 0;
	/**
	 * Window size and position from setWindowPos; they start at 1 and are reused by every open and
	 * retry.
	 */
	private int videoW=1;
	private int videoH=1;
	private int videoX=1;
	private int videoY=1;
	/**
	 * Set to PLAYER_ERR_SURFACE_EXCEPTION only when a video MediaPlayer fails in
	 * createMediaPlayer; openView resets it before each open.
	 */
	private int createPlayerRet=PLAYER_INIT_VALUE;
	private int FailCount=0;
	
	// 创建播放器 传入播放窗口宽高
	public SparkleMediaPlayer(Context context, int nWidth, int nHeight) {
		mContext = context;
		InitData();
		
		mHolder = null;
		nScreenWidth = nWidth;
		nScreenHeight = nHeight;
		
		mPlayer = null;
	}
	
	// 设置视频播放窗口 传入surfaceview对象
	@SuppressWarnings("deprecation")
	public void setSurfaceHolder(SurfaceHolder holder) {
		mHolder = holder;
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	// 设置视频播放窗口 传入surfaceview对象
	public void setMediaPlayer(SurfaceHolder holder) 
	{
		// Requires a created MediaPlayer; before open succeeds mPlayer is null and this throws
		// NullPointerException.
		mPlayer.setDisplay(holder);
	}
	
	//创建一个SurfacyView对像
 public SurfaceView createView()
 {
	 // The manager is static, so one created by another instance is released here before a new one
	 // replaces it.
	 if (wzPlayer != null)
	 {
		 wzPlayer.Release();
	 }
	 wzPlayer=new WzPlayerManager(false);
	 _glSurfaceView=new WzPlayerSurface(mContext,wzPlayer.GetWzPlayer());
	 _glSurfaceView.SetCallRefresh(_glSurfaceView);
	 _glSurfaceView.getHolder().addCallback(this);
	 // The surface stays paused until createWzPlayer opens a video through the manager's own
	 // player.
	 _glSurfaceView.onPause();		 

	 return _glSurfaceView;
 }
 public void createPlay(){
 }
 public void removeView(){
	 // Destroy releases the surface and all players, so a later open builds a fresh audio-only
	 // manager.
	 Destroy();
 }
 public SurfaceView getSurfaceView()
 {	 
	 return _glSurfaceView;
 }	
	
	private void InitData() {		
		mPlayer = null;
		mCurPath = null;
		isMusic = false;
	}

	// 获取播放窗口高度
	public int getScreenHeight() {
		return nScreenHeight;
	}

	// 获取播放窗口宽度
	public int getScreenWidth() {
		return nScreenWidth;
	}

	// 适配并设置播放窗口大小 非全屏
	public void setWindowPos(int x, int y, int w, int h) {
		videoW=w;
		videoH=h;
		videoX=x;
		videoY=y;
		// Clears before resizing; x and y are kept for the MediaPlayerActivity retry but not
		// passed to the surface.
		if(_glSurfaceView!=null){
			_glSurfaceView.cleanScreen();
		}
		if(!isMusic&&_glSurfaceView!=null){
			_glSurfaceView.setVideo(0, w, h,w, h);
		}
	
	 
	}

	// 播放器停止
	public void stop() 
	{
		MediaPlayerActivity.closePlayer();
		
		if(mPlayer != null||wzPlayer!=null)
		{
			if(mPlayer != null){
				mPlayer.stop();
			}
			if(wzPlayer!=null){
				wzPlayer.stop();
				if(!isMusic&&_glSurfaceView!=null){
					_glSurfaceView.onPause();
				}
			}
			
		}
	}
	
	// 播放器暂停
	public void pause() 
	{
		if(mPlayer != null||wzPlayer!=null)
		{
			try
			{ 
				if(mPlayer != null){
					mPlayer.pause();
				}
				if(wzPlayer!=null){
					wzPlayer.pause();
					if(!isMusic&&_glSurfaceView!=null){
						_glSurfaceView.onPause();
					}
				}
			}
			catch(Exception xe)
			{
				
			}
		}
	}
	
	// 播放器继续播放
	public void play() {
		
		if(mPlayer != null||wzPlayer!=null) 
		{
			if(mPlayer != null){
				mPlayer.start();
			}
			if(wzPlayer!=null){
				wzPlayer.resume();
				// The GL surface resumes only when no MediaPlayer exists, since a MediaPlayer
				// draws to mHolder instead.
				if(!isMusic&&_glSurfaceView!=null&&mPlayer==null){
					_glSurfaceView.onResume();
				}
				
			}
		}
	}
	public int openView(String szFileName, boolean mMusic) 
	{
		// InitData inside close clears mCurPath, so the path is set again below.
		close();
		
		// Throws StringIndexOutOfBoundsException for a name shorter than two characters. Example:
		// "?1/sdcard/a.mp4" becomes "/sdcard/a.mp4" with tryMediaPlayer true; "/sdcard/a.mp4" with
		// mMusic false goes straight to WzPlayerManager.
		String sub=szFileName.substring(0,2);
		mCurPath = szFileName;
				
		tryMediaPlayer=false;
		if("?1".equals(sub)){
			tryMediaPlayer=true;	
			mCurPath=szFileName.substring(2);
		}else{			
			if(mMusic){
				tryMediaPlayer=true;
			} 
		}
		
		// The paths differ only when the "?1" prefix was stripped, so only such calls restart the
		// failure count.
		if(mCurPath!=null&&!mCurPath.equals(szFileName)){
			FailCount =0 ;
		}

		isMusic = mMusic;
		// Clearing the previous result keeps an old surface failure from triggering the retry
		// branch in open.
		createPlayerRet=PLAYER_INIT_VALUE;
		return open(mMusic);
	}
	public int open(boolean mMusic) 
	{
		int nResult = 0;

		if(mPlayer != null) 
		{
			mPlayer.release();
			mPlayer = null;
		}
 
		if (mCurPath != null) 
		{			
			String extFormat=getExtFormat(mCurPath.toLowerCase());							
			isMediaPlayer = false;
			File file = new File(mCurPath);
			
			if(tryMediaPlayer){
				// 创建MediaPlayer对象并设置数据源和显示位置		
				if(!extFormat.equals(".tea")){
					isMediaPlayer = true;
					String tszFileName;
					// Listed extensions other than the first, or a path with no existing file, go
					// through WzPlayerV1.EncodeUrl with the port from WzPlayerSystemPlayer; other
					// files reach MediaPlayer as they are.
					if(enDecryptExtFormat.indexOf(extFormat)>0 || !file.exists())
					{
						// A missing ".mp3" is treated as music, so createMediaPlayer skips the
						// display.
						if(!file.exists() && extFormat.equals(".mp3")){
							mMusic =true ;
							isMusic = mMusic;
						}
						
						tszFileName=WzPlayerV1.EncodeUrl(mCurPath, WzPlayerSystemPlayer.getport(), WzPlayerSystemPlayer.WzplayerTypeChanger(PLAYER_TRANSFORMER));
					}
					else {
						tszFileName=mCurPath;	
					}	
					mPlayer = createMediaPlayer(tszFileName, mMusic);
				}
				if(mPlayer == null)
				{
					// A video surface failure reopens through MediaPlayerActivity up to three
					// times in a row. On the fourth, the counter resets and this call creates no
					// player and reports the failure.
					if(createPlayerRet == PLAYER_ERR_SURFACE_EXCEPTION)
					{
						FailCount++;
						if(FailCount <  4)
						{
							MediaPlayerActivity.openPlayer(mCurPath, isMusic, videoX, videoY, videoW, videoH);
							return PLAYER_INIT_VALUE;
						}
						else {
							FailCount = 0 ;
							nResult = PLAYER_ERR_SURFACE_EXCEPTION;
						}
					}
					else {
						// Any other failure, such as a music prepare failure or a ".tea" file,
						// falls back to WzPlayerManager.
						isMediaPlayer = false;
						wzPlayer=createWzPlayer(mCurPath,mMusic,false);
					}
				}
				else 
				{
					FailCount = 0 ;
				}
					
			}			
			else {
				isMediaPlayer = false;
				// A path with no existing file is opened with the encrypted type.
				wzPlayer=createWzPlayer(mCurPath,mMusic,!file.exists());
			}		
		}

		// With neither player present the result is PLAYER_INIT_VALUE; 203 is posted only for a
		// result of 0, any other result posts 204.
		if(mPlayer != null||wzPlayer!=null) 
			isMusic = mMusic;
		else
			nResult = PLAYER_INIT_VALUE;
		
		MediaPlayerActivity.postPlayerMsg((nResult == 0) ? 203 : 204);

		return nResult;
	}
	public static String getExtFormat(String filename)
	{
		// The result keeps the dot, for example "/a/b.MP4" lowercased gives ".mp4". A name without
		// a dot gives "".
		int nDot = filename.lastIndexOf(".");
		// The dot is searched in the whole path, so "/a.b/c" gives ".b/c".
		return (nDot < 0) ? "" : filename.substring(nDot,filename.length());
	}	
	
	// 关闭播放器
	public void close() 
	{
		if(mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		if (wzPlayer != null)
		{
			wzPlayer.stop();
			// The manager is closed but kept, so createWzPlayer reuses it instead of building an
			// audio-only one.
			wzPlayer.close();						
		}		
			
		InitData();
	}
	
	// 播放定位播放
	public void seek(float pos) 
	{
		if(mPlayer != null||wzPlayer!=null)
		{
			if(mPlayer != null){
				// MediaPlayer takes milliseconds and the manager seconds: pos 5000 seeks
				// MediaPlayer to 5000 and the manager, after resuming it, to 5.0.
				mPlayer.seekTo((int)pos);
			}
			if(wzPlayer != null){
					wzPlayer.resume();
				 	wzPlayer.seek(pos/1000);	
			}
			
			MediaPlayerActivity.postPlayerMsg(205);			
		}
		
	}

	// 获取文件播放总时间
	public float getTotalTime() 
	{	
		
		float tm=0;
		if(mPlayer != null){
			try{
				tm = mPlayer.getDuration(); 
			}catch(Exception ex){		
			}
		}
		// When the manager is in use its duration in seconds overrides the MediaPlayer value; 12.5
		// returns 12500.
		if(!isMediaPlayer){
			if(wzPlayer!=null){
				tm=(float)wzPlayer.duration()*1000;
				
			}
		}	
		
		return tm;
	}

	// 获取文件播放当前时间
	public float getCurTime() {
		float tm=0;
		if(mPlayer != null){
			try{
				tm = mPlayer.getCurrentPosition();
			}catch(Exception ex){		
			}
		}	
		
		// Same override as getTotalTime; isMediaPlayer turns false once completion fires, even if
		// the MediaPlayer remains.
		if(!isMediaPlayer){
			if(wzPlayer!=null){
				tm=(float)wzPlayer.curpos()*1000;    //s to ms
				// BUFFERING posts 204, the same message the completion listener sends.
				if(wzPlayer.getState() == WzPlayerBase.WZPLAYER_STATE_BUFFERING)
				{
					isMediaPlayer = false;
					MediaPlayerActivity.postPlayerMsg(204);
				}
				
			}
		}			

		return tm;
	}

	// 获取播放音量
	public float getVolume() {

		float vol = 0.0f;
		// Returns the cached level only with a MediaPlayer; otherwise 0.
		if(mPlayer != null) 
			vol = (mLeftVolume + mRightVolume) / 2.0f;

		return vol;
	}

	// 设置播放音量
	public void setVolume(float volume) {
		// Ignored without a MediaPlayer, so the manager's volume is not changed here.
		if(mPlayer != null){
			mRightVolume = volume;
			mLeftVolume = volume;
			mPlayer.setVolume(mLeftVolume, mRightVolume);
		} 
	}

	private MediaPlayer createMediaPlayer(String szFileName, boolean mMusic) 
	{
		MediaPlayer mediaPlayer = null;
		try
		{	
			try{
				// Paused so the GL surface does not render while MediaPlayer takes over.
				if(_glSurfaceView!=null){
							_glSurfaceView.onPause();
				}
			}catch(Exception e) {
				
				e.printStackTrace();
			}			

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new PreparedListener());        
			mediaPlayer.setOnCompletionListener(new CompletionListener());
			mediaPlayer.setOnErrorListener(new OnErrorListener());
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if(!mMusic) {
				try {
				// prepare is synchronous, so the player is ready on return and PreparedListener
				// has nothing to do. Any failure here is recorded as PLAYER_ERR_SURFACE_EXCEPTION,
				// which makes open retry through MediaPlayerActivity.
				mediaPlayer.setDisplay(mHolder);
				mediaPlayer.setDataSource(szFileName);
				mediaPlayer.prepare();
				}catch(Exception xe){
					mediaPlayer.release();
					mediaPlayer = null;		
					
					createPlayerRet = PLAYER_ERR_SURFACE_EXCEPTION;
					xe.printStackTrace();
				} 
			} 
			else {
				// A music failure lands in the outer catch without setting createPlayerRet, so
				// open falls back to WzPlayerManager.
				mediaPlayer.setDataSource(szFileName);
				mediaPlayer.prepare();
			}

		}
		catch(Exception e) 
		{
			e.printStackTrace();
			if(mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = null;
		}
		
		return mediaPlayer;
	}
	
	
	
	private WzPlayerManager createWzPlayer(String szFileName, boolean mMusic,boolean isEncrypted) 
	{
		
		try
		{	
			String extFormat=getExtFormat(mCurPath.toLowerCase());
			
			int encryptType=WzPlayerBase.WZMEDIA_TYPE_FILE;
			// With no manager from createView an audio-only manager is built and mMusic is forced
			// true, so no video is opened.
			if(wzPlayer==null)
			{
				mMusic=true;
				wzPlayer=new WzPlayerManager(true);
			}
			// An empty extension is excluded first, since indexOf of "" would be 0.
			if(isEncrypted || (!extFormat.isEmpty() && enDecryptExtFormat.indexOf(extFormat)>-1)){
				encryptType=PLAYER_TRANSFORMER;
			}
            
			int ret ;
			if(!mMusic){			
				ret = wzPlayer.openFile(szFileName,videoW,videoH,encryptType); 
				// The GL surface renders only when the manager picked its own player; otherwise it
				// stays paused.
				if(wzPlayer.GetCurrentPlayer()==WzPlayerManager.MANAGER_WZPLAYER)
				{
					_glSurfaceView.onResume();
					_glSurfaceView.setVideo(0, videoW, videoH, videoW, videoH);
				}else{
					if(_glSurfaceView!=null){
						_glSurfaceView.onPause();
					}
					
				}
				
			}
			else{
				ret=wzPlayer.openFile(szFileName,encryptType);
			}
			// Playback starts only when openFile returns 0; any other value still returns the
			// manager.
			if(ret==0){
				wzPlayer.playFile();
			}
		}
		catch(Exception e) 
		{
			// Any exception releases the manager and makes the caller see null.
			if(wzPlayer != null)
				wzPlayer.Release();
			wzPlayer = null;
			e.printStackTrace();
		}
		
		return wzPlayer;
	}
    public void Destroy()
    {
    	// Surface first, then the static manager and the MediaPlayer; each is nulled so a repeated
    	// call does nothing.
    	if(_glSurfaceView!=null){
			_glSurfaceView.onRelease();
			_glSurfaceView=null;
		}
    	
    	if(wzPlayer!=null)
    	{
    		wzPlayer.Release();
    		wzPlayer=null;
    	}
    	
    	if(mPlayer != null)
    	{
    		mPlayer.release();
    		mPlayer = null;
    	}
		
    }
    
	
	/**
	 * Registered in createView; surface changes need no handling here.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		
	}

	private class PreparedListener implements MediaPlayer.OnPreparedListener 
	{	
		public void onPrepared(MediaPlayer mp) {
			
		}
	}

	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mp) {
			
			// Clearing this makes getTotalTime and getCurTime read the manager, if one exists.
			isMediaPlayer = false;
			
			MediaPlayerActivity.postPlayerMsg(204);
		}
	}

	private 
	class OnErrorListener implements android.media.MediaPlayer.OnErrorListener  {

		public boolean onError(MediaPlayer mp, int what, int extra) {
			
			System.out.println("OnErrorListener " +what+ " extra " + extra);			
			// Returning false makes MediaPlayer call the completion listener, which posts 204.
			return false;
		}
	}	
	
}
