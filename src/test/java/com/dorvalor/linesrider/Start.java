/*
 * Uses MainActivityTest's launch() and createSurface(), then prints four values read from the
 * renderer, the game and the activity.
 */
package com.dorvalor.linesrider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): runs MainActivity in Robolectric, its host here, and prints the
 * first screen. Robolectric plays only the host's part: the sounds, the surface and the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Sends the app's Log output to standard out alongside the printed lines.
        ShadowLog.stream = System.out;
        MainActivity activity = MainActivityTest.launch().get();
        MainActivityTest.createSurface(activity);
        Renderer renderer = activity.mySurfaceView.renderer;
        System.out.println("render mode: " + renderer.renderMode);
        System.out.println("help text shown: " + renderer.drawHelpText);
        // scores is truncated to int for printing.
        System.out.println("score: " + (int) activity.game.scores);
        System.out.println("sound on: " + activity.soundEnabled);
    }
}
