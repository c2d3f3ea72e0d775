/*
 * Runs on the GL thread, and GameView does the engine work, so only two callbacks are forwarded.
 */
package com.telrobex.app;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's surface changes and frames to the GameView.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

	private GameView view;

	public GameRenderer(GameView view) {
		this.view = view;
	}

	/**
	 * Left empty because engine setup waits for onSurfaceChanged, which brings the surface size.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		view.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		view.onDrawFrame(gl);
	}
}
