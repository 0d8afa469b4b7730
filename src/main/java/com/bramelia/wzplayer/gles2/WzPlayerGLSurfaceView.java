package com.bramelia.wzplayer.gles2;

import android.opengl.GLSurfaceView;

public class WzPlayerGLSurfaceView {
	/**
	 * The renderers that WzPlayerSurface hands to GLSurfaceView.setRenderer; onSurfaceLost
	 * tears down what the player drew with.
	 */
	public interface Renderer extends GLSurfaceView.Renderer {
		void onSurfaceLost();
	}
}
