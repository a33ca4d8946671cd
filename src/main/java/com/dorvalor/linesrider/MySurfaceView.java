/*
 * A GLSurfaceView that asks for an OpenGL ES 2.0 context and installs the game's Renderer to draw
 * on the GL thread. It records in a volatile flag whether its surface exists, so code on other
 * threads can check isCreated(). changeBackground() only raises a flag on the renderer.
 */
package com.dorvalor.linesrider;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * The OpenGL ES 2.0 view that the Renderer draws into.
 */
class MySurfaceView extends GLSurfaceView {

    public final MainActivity mainActivity;

    // Named in full: inside this class "Renderer" is GLSurfaceView.Renderer.
    public final com.dorvalor.linesrider.Renderer renderer;

    private volatile boolean created = false;

    public MySurfaceView(MainActivity activity, Game game) {
        super(activity);
        mainActivity = activity;
        // Must come before setRenderer(), as GLSurfaceView requires.
        setEGLContextClientVersion(2);
        renderer = new com.dorvalor.linesrider.Renderer(this, activity.getAssets(), game);
        setRenderer(renderer);
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        created = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the superclass tears the GL surface down, so isCreated() turns false
        // first.
        created = false;
        super.surfaceDestroyed(holder);
    }

    /**
     * The renderer shifts the background colour on its next game frame.
     */
    public void changeBackground() {
        synchronized (renderer.needToChangeBackground) {
            renderer.needToChangeBackground = true;
        }
    }
}
