/*
 * Connects touch input and the per-frame update to the Game model and to the surface view's
 * renderer, whose renderMode decides which half of each method runs. update() holds the
 * controller's lock and does nothing while paused. It only works in game mode once the surface
 * exists and the help text has been dismissed. It advances the game, and on game over it stores
 * the best score, unlocks achievements, refreshes the high-score text, may load or show an
 * interstitial, and switches the renderer to GUI mode. onTouch maps screen pixels into game space
 * and either steers the ball or hit-tests menu buttons.
 */
package com.dorvalor.linesrider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class Controller implements View.OnTouchListener {

    /**
     * Help text is switched on before the level starts, so update() keeps the game frozen until
     * the first press in the steering band clears it.
     */
    public Controller(MainActivity activity, Game game, MySurfaceView mySurfaceView) {
        ad = new InterstitialAd(activity);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.activity = activity;
        this.game = game;
        this.mySurfaceView = mySurfaceView;

        mySurfaceView.renderer.drawHelpText = true;

        game.startNewLevel();
    }

    /**
     * paused is guarded by the same monitor that update() holds, so a pause or resume takes effect
     * between updates, never partway through one.
     */
    public void onPause() {
        synchronized (this) {
            paused = true;
        }
    }

    public void onResume() {
        synchronized (this) {
            paused = false;
        }
    }

    public void onDestroy() {

    }

    private MainActivity activity;

    private Game game;

    private MySurfaceView mySurfaceView;

    private boolean paused = false;

    final InterstitialAd ad;

    /**
     * Counts game overs. On the fourth an ad is requested; on the fifth a loaded ad is shown, and
     * the counter goes back to 0, but only when a connection exists and ads are enabled.
     */
    private int adsRunCounter = 0;
    /**
     * GUI mode stops update() from advancing the game and makes onTouch handle menu buttons
     * instead of steering.
     */
    private void runMenu() {
        mySurfaceView.renderer.renderMode = Renderer.RenderMode.RENDERMODE_GUI;
    }
    public void update() {
        synchronized (this) {
            if (!paused) {
                if (mySurfaceView.renderer.renderMode == Renderer.RenderMode.RENDERMODE_GAME) {
                    if(mySurfaceView.isCreated()) {
                        // The background changes on every game-mode update, even while the help
                        // text still holds the game frozen.
                        mySurfaceView.changeBackground();

                        // While the help text is drawn the model does not move, so the ball cannot
                        // collide before the player first touches the steering band.
                        if (!mySurfaceView.renderer.drawHelpText) {
                            game.update();

                            if (game.isGameOver) {
                                //смерть
                                //переброс на меню
                                if (activity.soundEnabled) {
                                    activity.mediaPlayer.pause();
                                }

                                activity.playImpact();

                                try {
                                    // The sleep runs while the controller's monitor is held, so
                                    // onPause and onResume block for these 1500 ms.
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    Log.e("Controller", e.getMessage());
                                }

                                synchronized (game.highScores) {
                                    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                                    // The stored best under "hs" (default 0) is reloaded first,
                                    // and this run's score, truncated to int, replaces it only if
                                    // larger. For example, scores 312.75 gives 312, which beats a
                                    // stored 300.
                                    game.highScores = prefs.getInt("hs", 0);
                                    Log.v("Controller", Float.toString(prefs.getFloat("mr", 0f)));

                                    if ((int) game.scores > game.highScores) {
                                        game.highScores = (int) game.scores;
                                    }

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("hs", game.highScores);
                                    // "mr" is overwritten with this run's distance every time,
                                    // whether or not the run set a new best.
                                    editor.putFloat("mr", game.metersReached);
                                    editor.commit();

                                    // The best score is submitted, not necessarily the score of
                                    // this run.
                                    activity.sendScoreToGoogle(game.highScores);
                                }
                                // The thresholds are separate ifs, so one run can unlock several
                                // achievements. A score of 300 unlocks the 30, 70 and 250 ones.
                                if (game.scores > 30) {
                                    activity.unlockAchievement(activity.getString(R.string.achievement_first_30_meters));
                                }
                                if (game.scores > 70) {
                                    activity.unlockAchievement(activity.getString(R.string.achievement_drove_70_meters));
                                }
                                if (game.scores > 250) {
                                    activity.unlockAchievement(activity.getString(R.string.achievement_superman_250_meters));
                                }
                                if (game.scores > 1250) {
                                    activity.unlockAchievement(activity.getString(R.string.achievement_chuck_norris_1250_meters));
                                }
                                if (game.scores > 10000) {
                                    activity.unlockAchievement(activity.getString(R.string.achievement_god__10000_meters));
                                }

                                synchronized (game.highScores) {
                                    mySurfaceView.renderer.highScoreText.update(new StringBuilder(Integer
                                            .toString(game.highScores)));
                                }

                                adsRunCounter++;
                                // At a count of 4 runMenu is never called, so renderMode stays in
                                // game mode. Because isGameOver is still true, the next update
                                // runs this whole game-over block again: it replays the impact,
                                // saves the scores and raises the count to 5.
                                if (adsRunCounter == 4) {
                                    if (activity.hasConnection() && activity.adsEnabled) {
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        // With an ad requested, the menu opens on the next update,
                                        // behind the ad if it is shown, and again when it is closed.
                                        ad.setAdListener(new AdListener(){
                                            @Override
                                            public void onAdClosed() {
                                                runMenu();
                                            }
                                        });
                                        ad.loadAd(adRequest);
                                    }
                                } else if (adsRunCounter == 5 || adsRunCounter == 0) {
                                    if (activity.hasConnection() && activity.adsEnabled) {
                                        if (ad.isLoaded()) {
                                            ad.show();
                                        }
                                        // Without a connection or with ads disabled the counter is
                                        // not reset here.
                                        adsRunCounter = 0;
                                    }
                                    runMenu();
                                } else {
                                    runMenu();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set when a touch goes down inside the steering band. ACTION_MOVE then keeps steering even
     * after the finger leaves the band. The click sound plays only when this is false, so repeated
     * presses inside the band click once.
     */
    private boolean pressedInGreenLine = false;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // Maps the pixel x onto [-1, 1]. For example, x = 810 on a 1080-pixel-wide view gives 0.5.
        float x = Helpers.Transform(event.getX(), 0f,
                mySurfaceView.getWidth(), -1f, 1f);

        // Maps y so the top edge is clippingLine (1.6) and the bottom edge is -1.6. The band from
        // -1 to -0.4 therefore covers 62.5% to 81.25% of the height, measured from the top.
        float y = Helpers.Transform(event.getY(), 0f,
                mySurfaceView.getHeight(), game.clippingLine, -game.clippingLine);

        if (mySurfaceView.renderer.renderMode == Renderer.RenderMode.RENDERMODE_GAME) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (y > -1 && y < -0.4) {
                        if (!pressedInGreenLine) {
                            activity.playClick();
                            pressedInGreenLine = true;

                        }

                        // The ball jumps straight to the finger's x with no smoothing. Input is
                        // ignored once the game is over.
                        if (!game.isGameOver) game.ballX = x;
                        // The first press in the band clears the help text, which lets update()
                        // start advancing the game.
                        if (mySurfaceView.renderer.drawHelpText) mySurfaceView.renderer.drawHelpText = false;
                    } else {
                        // A press outside the band ends steering, and the next press inside the
                        // band clicks again.
                        pressedInGreenLine = false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (pressedInGreenLine) {
                        if (!game.isGameOver) game.ballX = x;
                    }
                    break;
            }
        } else {
            // In GUI mode only presses count. The remove-ads and sound checks are independent ifs,
            // each measured from the left edge at -1, while the button tests return early.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // A press in the bottom 0.15 strip that lies within the remove-ads label's width.
                if (x < -1f + mySurfaceView.renderer.removeAdsString.getTextWidth() && y < -game.clippingLine + 0.15f) {
                    activity.removeAds();
                }

                if (x < -1f + mySurfaceView.renderer.soundString.getTextWidth() && y > 0.9f) {
                    // Sound is toggled, and the new state is stored under "se" as 1 or 0.
                    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    if (activity.soundEnabled) {
                        editor.putInt("se", 0);

                        activity.disableSound();
                    } else {
                        editor.putInt("se", 1);

                        activity.enableSound();
                    }

                    editor.commit();
                }

                // Three buttons share the x range ±0.75 and are told apart by y: share from -0.56
                // to -0.24, play from -0.93 to -0.67, leaderboard from -1.36 to -1.04.
                if (x > -0.75f && x < 0.75f) {
                    if (y > -0.56f && y < -0.24f) {
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_message_subject));
                        synchronized (game.highScores) {
                            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_message_text_prefix) + Integer
                                    .toString(game.highScores) + "!\n#game #LineRider");
                        }

                        activity.playClick();

                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                        return true;
                    }
                    else if (y > -0.93f && y < -0.67f) {
                        activity.playClick();

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Log.e("Controller", e.getMessage());
                        }

                        // The level state is reset before renderMode goes back to game mode, so
                        // update() sees a fresh level that stays frozen until the steering band is
                        // pressed.
                        mySurfaceView.renderer.drawHelpText = true;
                        pressedInGreenLine = false;

                        game.startNewLevel();

                        // Resumes the music that was paused at game over.
                        if (activity.soundEnabled) activity.mediaPlayer.start();

                        mySurfaceView.renderer.renderMode = Renderer.RenderMode.RENDERMODE_GAME;
                        return true;
                    }
                    else if (y < -1.04f && y > -1.36f) {
                        //активити с лидербордом
                        activity.playClick();

                        activity.openLeaderboard();
                        return true;
                    }
                }
            }
        }
        // Every touch is reported as consumed.
        return true;
    }
}
