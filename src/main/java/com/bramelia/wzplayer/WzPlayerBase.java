/*
 * Holds the shared integer codes for media sources, player states and video and audio render back
 * ends. It also gives a player base whose methods are defaults: both opens return -1, actions do
 * nothing, queries return 0, and getState reports WZPLAYER_STATE_UNINIT. doubleToTimeStr is the
 * one method that computes anything; it turns a count of seconds into HH:MM:SS text.
 */
package com.bramelia.wzplayer;

public class WzPlayerBase {
	
	public static final int WZMEDIA_TYPE_AUDIO = 0;
	public static final int WZMEDIA_TYPE_VIDEO = 1;
	public static final int WZMEDIA_TYPE_HTTP  = 2;
	public static final int WZMEDIA_TYPE_RTSP  = 3;
	public static final int WZMEDIA_TYPE_BT    = 4;
	/**
	 * FILE shares its value with AUDIO and ENCRYPT shares its value with VIDEO, so a code alone
	 * cannot tell these pairs apart.
	 */
	public static final int WZMEDIA_TYPE_FILE  = 0;
	public static final int WZMEDIA_TYPE_STREAM= 5;
	public static final int WZMEDIA_TYPE_ENCRYPT= 1;
	public static final int MEDIA_TYPE_TEE	   = 0x400;
	
	public static final int WZPLAYER_STATE_INIT     = 0x00;
	public static final int WZPLAYER_STATE_STOP     = 0x01;
	public static final int WZPLAYER_STATE_PLAYING  = 0x02;
	public static final int WZPLAYER_STATE_PAUSE    = 0x03;
	public static final int WZPLAYER_STATE_UNINIT   = 0x04;
	public static final int WZPLAYER_STATE_BUFFERING= 0x05;
	public static final int WZPLAYER_STATE_SEEK     = 0x06;
	
	public static final int WZVIDEO_RENDER_NOVIDEO  = 0;
	public static final int WZVIDEO_RENDER_GDI      = 1;
	public static final int WZVIDEO_RENDER_DDRAW    = 2;
	public static final int WZVIDEO_RENDER_D3D      = 3;
	public static final int WZVIDEO_RENDER_OGL      = 4;
	public static final int WZVIDEO_RENDER_ANDROID_SUF  = 5;
	public static final int WZVIDEO_RENDER_IOS_SUF = 6;
	public static final int WZVIDEO_RENDER_OPENCV  = 7;
	public static final int WZVIDEO_RENDER_OPENGLES = 8;
	public static final int WZVIDEO_RENDER_GDIPLUS  = 9;
	public static final int WZVIDEO_RENDER_OPENGLESASYNC = 10;
	
	public static final int WZAUDIO_RENDER_WAVE         = 0;
	public static final int WZAUDIO_RENDER_DSOUND		= 1;
	public static final int WZAUDIO_RENDER_XAUDIO2		= 2;
	public static final int WZAUDIO_RENDER_ANDROID_TRACK= 3;
	public static final int WZAUDIO_RENDER_ANDROID_OPENSL=4;
	public static final int WZAUDIO_RENDER_OPENAL		= 5;
	public static final int WZAUDIO_RENDER_IOS_AUDIOQUEUE=6;
	public static final int WZAUDIO_RENDER_ANDROID_TRACK2= 7;
	
	/**
	 * Returns -1 for any input. WzPlayerManager treats any nonzero open result as a failure and
	 * moves on.
	 */
	public int openFile(String szFileName, int width, int height, int media)
	{
		return -1;
	}
	
	public int openFile(String szFileName, int width, int height, int media,
						int srcw, int srch, int enable)
	{
		return -1;
	}
	
	public void playFile()
	{
		
	}
	
	public void play()
	{
		
	}
	
	public void pause()
	{
		
	}
	
	public void stop()
	{
		
	}
	
	public void close()
	{
		
	}
	
	public void seek(double fact)
	{
		
	}
	
	public double curpos()
	{
		return 0;
	}
	
	public double duration()
	{
		return 0;
	}
	
	/**
	 * Despite the name, the method takes whole seconds as an int. Example: 3725 gives hour 1 and
	 * remainder 125, then minute 2 and sec 5, so "01:02:05". Zero or a negative value gives
	 * "00:00:00", and hours above 99 print with more digits, such as "100:00:00" for 360000.
	 */
	public static String doubleToTimeStr(int val)
	{
		int hour = 0;
		int minute = 0;
		int sec = 0;
		if (val > 0) {
			hour = val / 3600;
			int minel = val - hour * 3600;
			minute = minel / 60;
			sec =  minel - minute * 60;
		}
		
		return String.format("%02d:%02d:%02d", hour, minute, sec);
	}
	
	public int getVideoWidth()
	{
		return 0;
	}
	
	public int getVideoHeight()
	{
		return 0;
	}
	
	public void Release()
	{
		
	}
	
	/**
	 * WzPlayerManager also reports this value when no player is current.
	 */
	public int getState()
	{
		return WZPLAYER_STATE_UNINIT;
	}
	
	public int isPlaying()
	{
		return 0;
	}
	
	public int isStopped()
	{
		return 0;
	}
}
