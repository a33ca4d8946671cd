package com.dorvalor.linesrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Registers the raw sounds with the host and starts MainActivity.
     */
    static ActivityController<MainActivity> launch() {
        for (int sound : new int[]{R.raw.music, R.raw.click, R.raw.impact}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorvalor.linesrider/" + sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Plays the GL thread's part: the surface exists, and the renderer draws its first frame.
     */
    static void createSurface(MainActivity activity) {
        MySurfaceView view = activity.mySurfaceView;
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        view.renderer.onDrawFrame(null);
        System.out.println("size " + view.getWidth() + "x" + view.getHeight());
    }

    @Test
    public void startsInGameModeWithHelpText() {
        MainActivity activity = launch().get();
        createSurface(activity);
        assertTrue(activity.mySurfaceView.renderer.drawHelpText);
    }
}
