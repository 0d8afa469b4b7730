/*
 * A GL ES 2 view that owns a WzPlayerRender and draws only when asked. It forwards pause, resume,
 * release, screen clearing and viewport settings to the renderer. refreshVideo is static, so code
 * that holds no view reference can still request a frame from the view registered through
 * SetCallRefresh.
 */
package com.bramelia.wzplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class WzPlayerSurface extends GLSurfaceView {
	
	private WzPlayerRender m_renderer = null;
	
	/**
	 * One target is shared by all instances: the last SetCallRefresh wins, and with none set
	 * refreshVideo does nothing.
	 */
	private static WzPlayerSurface _callRefresh = null;
	public void SetCallRefresh(WzPlayerSurface sur)
	{
		_callRefresh = sur;
	}
	
	public static int refreshVideo()
	{
		if (_callRefresh != null) {
			_callRefresh.requestRender();
		}
		return 0;
	}
	
	public void cleanScreen()
	{
		m_renderer.CleanScreen();
	}
	

	public WzPlayerSurface(Context context, WzPlayerV1 player) {
		super(context);
		setEGLContextClientVersion(2);
		
		// Before layout, getWidth and getHeight return 0, so the real size reaches the renderer
		// through onSurfaceChanged.
		m_renderer = new WzPlayerRender(getWidth(), getHeight());
		setRenderer(m_renderer);
		// In this mode frames come only from requestRender, for example through refreshVideo.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void onRelease()
	{
		m_renderer.Release();
	}
	@Override
	public void onPause() {		
		super.onPause();
		// The renderer gets state 1 on pause and 0 on resume, and passes it on to the native side.
		m_renderer.setState(1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		m_renderer.setState(0);
	}
	
	public void setVideo(int x,int y,int vWidth,int vHeight)
	{
		m_renderer.setVideoMode(x, y, vWidth, vHeight);
	}
	
	public void setVideo(int mode, int width,int height,int vWidth,int vHeight)
	{
		m_renderer.setVideoMode(mode, width, height, vWidth, vHeight);
	}
	
}
