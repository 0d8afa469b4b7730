/*
 * Renders video through native code driven by the GL callbacks. A handle from init is passed to
 * every native call, which creates, draws and frees through it. setVideoMode and setVideoPos work
 * out a viewport rectangle, either filling the surface or letterboxed to a fixed or video aspect,
 * and raise _flag so that the next onDrawFrame applies it with glViewport. CleanScreen makes the
 * next frame clear to black instead of drawing. The synchronized methods keep the viewport fields
 * consistent between UI-thread callers and the GL thread.
 */
package com.bramelia.wzplayer;

import com.bramelia.wzplayer.gles2.WzPlayerGLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WzPlayerRender implements WzPlayerGLSurfaceView.Renderer {
	static {
		// The library loads with the class, so it is present before the constructor calls init.
		System.loadLibrary("wzplayer");
	}

private int _handle = 0;
	
	private int _left = 0;
	private int _top = 0;
	private int _width = 0;
	private int _height = 0;
	/**
	 * Starts at 1, so the first frame sets a viewport from the size given to the constructor.
	 */
	private int _flag = 1;
	private float _aspect = 0;
	private GL10  _gl = null;
	
	public static final int FULL_VIDEO_SCREEN	= 0;
	public static final int VIDEO_16_9_SCREEN	= 1;
	public static final int VIDEO_4_3_SCREEN	= 2;
	public static final int VIDEO_SCREEN_DEFAULT= 3;
	
	public int  m_video_mode = WzPlayerRender.FULL_VIDEO_SCREEN;
	private boolean _isclean = false;
	private boolean _clean = false;
	
	public WzPlayerRender(int width,int height)
	{
		_width = width;
		_height = height;
		_handle = init();
	}
	
	public void Release()
	{
		quit(_handle);
	}
	
	public void setState(int state)
	{
		state(_handle, state);
	}
	
	public void CleanScreen()
	{
		_clean = true;
		// When a GL object has been seen, the viewport is zeroed and the clear colour set at once.
		// _gl is then dropped until the next frame stores it again.
		if (_gl != null) {
			_isclean = true;
			_gl.glViewport(0, 0, 0, 0);
			_gl.glClearColor(0, 0, 0, 1);
			_gl = null;
		}
	}
	
	public synchronized void setVideoMode(int x,int y,int vWidth,int vHeight)
	{
		_flag = 1;
		_left = x;
		_top = y;
		_width = vWidth;
		_height = vHeight;
	}
	
	public synchronized void setVideoMode(int mode, int width,int height,int vWidth,int vHeight)
	{
		// A zero surface height becomes 1, so setVideoPos never divides by zero when it works out
		// the surface's aspect.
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
			// _aspect is kept so that onSurfaceChanged fits the new surface to the same aspect.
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
	
	/**
	 * Fits the largest rectangle of the given aspect and centres it. Example: a 2000x1000 surface
	 * at 16/9 has surface aspect 2.0, which is wider, so the width becomes (int)(1000*1.7778)=1777
	 * and the x offset becomes (2000-1777)/2=111. The viewport is then 111,0,1777,1000.
	 */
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
	
	public void quit_block()
	{
		// Makes the same native render call as onDrawFrame, without the viewport or clean
		// handling.
		render(_handle);
	}
	
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if (gl != null) {
			// Kept so that CleanScreen can reach the GL context outside a frame.
			_gl = gl;
		}
		
		if (_flag == 1)
		{
			gl.glViewport(_left, _top, _width, _height);
			_flag = 0;
		}
		
		// A pending clean replaces one native render with a black clear, then drawing resumes on
		// the next frame.
		if(_clean)
		{
			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			_clean = false;
		}
		else {
			render(_handle);	
		}
		
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		// Uses the aspect of the last mode, so a resized surface keeps the same letterbox. With
		// aspect 0, as in full-screen mode, the rectangle fills the surface.
		setVideoPos(_aspect, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		create(_handle);
	}

	@Override
	public void onSurfaceLost() {
		
	}
	
	private native int init();
	private native int done(int handle);
	private native int quit(int handle);
	private native int resize(int handle,int left,int top,int width,int height);
	private native int render(int handle);
	private native int create(int handle);
	private native int state(int handle,int state);
}
