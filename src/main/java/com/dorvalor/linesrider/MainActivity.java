/*
 * Builds the game and wires it together: a Game, a MySurfaceView whose Renderer receives the
 * localized labels, a Controller that takes the view's touches, the three sound players, the games
 * and billing clients, and a background thread that calls controller.update() about every 16 ms.
 * The lifecycle callbacks pass pause, resume and destroy on to the controller and the view and
 * keep the music in step. The public methods give other code sound, network, leaderboard and
 * purchase actions.
 */
package com.dorvalor.linesrider;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.GamesClient;

/**
 * Creates the game, its view, renderer and controller, the sounds, and the game loop.
 */
public class MainActivity extends Activity {

    /**
     * Request code for the leaderboard screen started by openLeaderboard().
     */
    private static final int REQUEST_LEADERBOARD = 1;

    /**
     * Set from the "se" preference in onCreate and changed only by enableSound() and
     * disableSound(); it gates the click and impact sounds and the music start on resume.
     */
    public boolean soundEnabled;

    public MediaPlayer mediaPlayer;

    /**
     * True unless billing reports the remove-ads SKU owned; removeAds() sets it again from the
     * purchase result.
     */
    public boolean adsEnabled;

    MediaPlayer clickPlayer, impactPlayer;

    Game game;

    MySurfaceView mySurfaceView;

    Controller controller;

    GamesClient gamesClient;

    BillingClient billingClient;

    private Thread gameLoop;

    /**
     * Written by the UI thread in onDestroy and read by the loop thread; volatile so the loop sees
     * the change.
     */
    private volatile boolean running = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        game = new Game();
        mySurfaceView = new MySurfaceView(this, game);

        // Renderer reads these when its surface is created.
        Renderer renderer = mySurfaceView.renderer;
        renderer.scoreStringContent = getString(R.string.score);
        renderer.highScoreStringContent = getString(R.string.high_score);
        renderer.shareStringContent = getString(R.string.share);
        renderer.tryAgainStringContent = getString(R.string.try_again);
        renderer.leaderboardStringContent = getString(R.string.leaderboard);
        renderer.soundStringContent = getString(R.string.sound);
        renderer.removeAdsStringContent = getString(R.string.remove_ads);
        renderer.helpTextContent = getString(R.string.help_text);
        renderer.gameOverTextContent = getString(R.string.game_over);

        // Built after the view because it takes the view, and installed as the touch listener
        // before the view becomes the content.
        controller = new Controller(this, game, mySurfaceView);
        mySurfaceView.setOnTouchListener(controller);
        setContentView(mySurfaceView);

        // getPreferences() uses a file named after the activity's class, "MainActivity", which the
        // tests open by that name. A missing key gives 1, so the first launch has sound on; any
        // stored value other than 1 means off.
        soundEnabled = getPreferences(Context.MODE_PRIVATE).getInt("se", 1) == 1;
        mediaPlayer = MediaPlayer.create(this, R.raw.music);
        mediaPlayer.setLooping(true);
        clickPlayer = MediaPlayer.create(this, R.raw.click);
        impactPlayer = MediaPlayer.create(this, R.raw.impact);
        // Only the music starts here; the click and impact players start when playClick() or
        // playImpact() is called.
        if (soundEnabled) {
            mediaPlayer.start();
        }

        gamesClient = new GamesClient(this);
        billingClient = new BillingClient(this);
        // With the SKU not owned, isPurchased gives false and ads start enabled.
        adsEnabled = !billingClient.isPurchased(getString(R.string.remove_ads_sku));

        // Controller.update() sleeps at game over, so it runs on a thread of its own.
        gameLoop = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    controller.update();
                    try {
                        // At most about 62 updates a second (1000 / 16), fewer because update()
                        // itself takes time.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        // onDestroy interrupts the thread, so a sleep in progress ends the loop at
                        // once instead of waiting for the next check of running.
                        return;
                    }
                }
            }
        });
        gameLoop.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onPause();
        mySurfaceView.onPause();
        // MediaPlayer.pause() is valid only in the started, paused or completed states, so the
        // check skips it when the music never started, as with sound off.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
        mySurfaceView.onResume();
        // The music stays off on the game-over menu and while sound is disabled.
        if (soundEnabled && !game.isGameOver) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The loop is stopped and joined before the players are released, so no update() can reach
        // a released player.
        controller.onDestroy();
        running = false;
        gameLoop.interrupt();
        try {
            gameLoop.join();
        } catch (InterruptedException e) {
            Log.e("MainActivity", e.getMessage());
        }
        mediaPlayer.release();
        clickPlayer.release();
        impactPlayer.release();
        super.onDestroy();
    }

    public void playClick() {
        if (soundEnabled) {
            // start() on a player that is already playing has no effect, and after playback
            // completes it plays from the beginning, so repeated clicks never overlap.
            clickPlayer.start();
        }
    }

    public void playImpact() {
        if (soundEnabled) {
            impactPlayer.start();
        }
    }

    /**
     * Starts the music even on the game-over menu; neither this method nor disableSound() writes
     * the "se" preference.
     */
    public void enableSound() {
        soundEnabled = true;
        mediaPlayer.start();
    }

    public void disableSound() {
        soundEnabled = false;
        mediaPlayer.pause();
    }

    public boolean hasConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as no connection.
        return network != null && network.isConnected();
    }

    public void sendScoreToGoogle(int score) {
        gamesClient.submitScore(getString(R.string.leaderboard_id), score);
    }

    public void unlockAchievement(String achievementId) {
        gamesClient.unlockAchievement(achievementId);
    }

    public void openLeaderboard() {
        startActivityForResult(gamesClient.getLeaderboardIntent(getString(R.string.leaderboard_id)), REQUEST_LEADERBOARD);
    }

    public void removeAds() {
        // A purchase that does not end owned leaves ads enabled.
        adsEnabled = !billingClient.launchPurchase(this, getString(R.string.remove_ads_sku));
    }
}
