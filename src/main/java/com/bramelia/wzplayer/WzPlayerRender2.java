/*
 * Uses the same viewport and clean logic as WzPlayerRender, but it draws by calling back into a
 * WzPlayerV1 instead of a native handle of its own. Creating a surface tears down and rebuilds the
 * player's surface, and losing the surface destroys it. A change of surface size always fills the
 * new surface. Release and setState do nothing.
 */
package com.bramelia.wzplayer;

import com.bramelia.wzplayer.gles2.WzPlayerGLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WzPlayerRender2 implements WzPlayerGLSurfaceView.Renderer {
	
	private int _handle = 0;
	
	private int _left = 0;
	private int _top = 0;
	private int _width = 0;
	private int _height = 0;
	/**
	 * Starts at 0, so onDrawFrame leaves the viewport alone until setVideoMode or onSurfaceChanged
	 * raises it.
	 */
	private int _flag = 0;
	private float _aspect = 0;
	
	public static final int FULL_VIDEO_SCREEN	= 0;
	public static final int VIDEO_16_9_SCREEN	= 1;
	public static final int VIDEO_4_3_SCREEN	= 2;
	public static final int VIDEO_SCREEN_DEFAULT= 3;
	
	public int  m_video_mode = WzPlayerRender2.FULL_VIDEO_SCREEN;
	private boolean _clean = false;
	private WzPlayerV1 _player;

	public WzPlayerRender2(WzPlayerV1 player, int width, int height) {
		_width = width;
		_height = height;
		_player = player;
	}
	
	public void Release()
	{
		// do nothing
	}
	
	public void setState(int state)
	{
		
	}
	
	public synchronized void setVideoMode(int x,int y,int vWidth,int vHeight)
	{
		_flag = 1;
		_left = x;
		_top = y;
		_width = vWidth;
		_height = vHeight;
	}
	
	public void CleanScreen()
	{
		// Unlike WzPlayerRender, this only sets the flag; the clear happens on the GL thread at
		// the next frame.
		_clean = true;
	}
	
	/**
	 * Example: mode VIDEO_SCREEN_DEFAULT with a 1280x720 video stores an aspect of about 1.778 and
	 * letterboxes the surface to it.
	 */
	public synchronized void setVideoMode(int mode, int width,int height,int vWidth,int vHeight)
	{
		if (height == 0)
			height = 1;
		
		m_video_mode = mode;
		switch(mode)
		{
		case VIDEO_16_9_SCREEN:
			_aspect = 16/9f;
			setVideoPos(_aspect, width, height);
			break;
		case VIDEO_4_3_SCREEN:
			_aspect = 4/3f;
			setVideoPos(_aspect, width, height);
			break;
		case VIDEO_SCREEN_DEFAULT:
			_aspect = vWidth/(float)vHeight;
			setVideoPos(_aspect, width, height);
			break;
		case FULL_VIDEO_SCREEN:
		default:
			setVideoPos(0, width, height);
			break;
		}
	}
	
	public int getVideoMode()
	{
		return m_video_mode;
	}
	
	private void setVideoPos(float aspect, int width, int height)
	{
		_flag = 1;
		if (aspect <= 0 || m_video_mode == FULL_VIDEO_SCREEN)
		{
			_left = 0;
			_top = 0;
			_height = height;
			_width = width;
		}
		else {
			int nXOffset = 0;
			int nYOffset = 0;
			int winWidth = width;
			int winHeight = height;
			
			float winAspect = width/(float)height;
			if (winAspect > aspect)
			{
				width = (int)(height*aspect);
				nXOffset = (winWidth - width)/2;
			}
			else {
				height = (int)(width/aspect);
				nYOffset = (winHeight - height)/2;
			}
			
			_left = nXOffset;
			_top = nYOffset;
			_height = height;
			_width = width;
		}
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if (_flag == 1)
		{
			gl.glViewport(_left, _top, _width, _height);
			_flag = 0;
		}
		
		if(_clean)
		{
			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			_clean = false;
		}
		else {
			// With no player the frame draws nothing after the optional viewport change.
			if(_player != null)
				_player.drawSurface(0);
		}
		
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		// A surface change always fills the whole surface, but m_video_mode and _aspect keep their
		// earlier values.
		setVideoPos(0f, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The player's surface is destroyed before it is set up again, so each new GL surface gets
		// a fresh init.
		if (_player != null) {
			_player.destorySurface();
			_player.initSurface();
		}
	}

	@Override
	public void onSurfaceLost() {
		if (_player != null)
			_player.destorySurface();
	}

}
