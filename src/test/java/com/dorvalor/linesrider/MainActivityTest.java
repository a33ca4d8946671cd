/*
 * Robolectric tests that play the game through MainActivity. launch() registers the sounds and
 * starts the activity, createSurface() does the GL thread's part, and touch() sends pixel events
 * placed at world points. The activity's own loop thread advances the runs, so tests wait on
 * conditions with await() instead of stepping. Results are read from the shared preferences "hs",
 * "mr" and "se", from the players, from the renderer's mode and labels, and from the fields the
 * billing and games clients and the ad expose.
 */
package com.dorvalor.linesrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.gms.games.GamesClient;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The game played through MainActivity; its game loop plays the runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Registers the raw sounds with the host and starts MainActivity.
     */
    static ActivityController<MainActivity> launch() {
        // Robolectric's ShadowMediaPlayer rejects a data source it has no MediaInfo for. Each raw
        // resource is registered under its resource URI with a 1000 ms duration and no preparation
        // delay.
        for (int sound : new int[]{R.raw.music, R.raw.click, R.raw.impact}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorvalor.linesrider/" + sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // setup() runs create, start and resume, so the game loop thread is already running.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Plays the GL thread's part: the surface exists, and the renderer draws its first frame.
     */
    static void createSurface(MainActivity activity) {
        MySurfaceView view = activity.mySurfaceView;
        // MySurfaceView, being a GLSurfaceView, registered itself on this holder, so
        // surfaceCreated() here sets its created flag.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The renderer callbacks run on the test thread with null GL objects, and the surface
        // takes the view's size.
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        view.renderer.onDrawFrame(null);
    }

    private ActivityController<MainActivity> activityController;
    private MainActivity activity;
    private Game game;
    private Renderer renderer;

    private void open() {
        activityController = launch();
        activity = activityController.get();
        game = activity.game;
        renderer = activity.mySurfaceView.renderer;
        createSurface(activity);
    }

    @After
    public void close() {
        // Destroying joins the game loop thread, so no update runs into the next test.
        activityController.pause().stop().destroy();
    }

    private static SharedPreferences prefs() {
        // The same file that getPreferences() writes in MainActivity.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /**
     * Touches the view where Controller maps the pixel to world point (x, y).
     */
    private void touch(int action, float x, float y) {
        MySurfaceView view = activity.mySurfaceView;
        float clip = game.clippingLine;
        // x from -1 to 1 spans the width, and y runs from clippingLine at the top pixel row to
        // -clippingLine at the bottom. For example, x 0.1 lands at 0.55 of the width, and y 0 at
        // half the height.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                (x + 1) / 2 * view.getWidth(), (clip - y) / (2 * clip) * view.getHeight(), 0));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop thread plays the runs at about 16 ms a step, so conditions are polled for up to
        // 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private boolean inMenu() {
        return renderer.renderMode == Renderer.RenderMode.RENDERMODE_GUI;
    }

    /**
     * Steers into the first shaft's left wall and waits for the game over.
     */
    private void crash() throws InterruptedException {
        // y -0.7 lies inside the steering band that onlyAPressInTheGreenBandSteers probes.
        touch(MotionEvent.ACTION_DOWN, -0.9f, -0.7f);
        await(this::inMenu);
    }

    private void tryAgain() {
        touch(MotionEvent.ACTION_DOWN, 0f, -0.8f);
    }

    private void tapLeftLabel(Text label, float y) {
        // Aims 0.35 of the text width in from x -0.95, where the label is taken to start.
        touch(MotionEvent.ACTION_DOWN, -0.95f + 0.35f * label.getTextWidth(), y);
    }

    /**
     * Draws a frame and tells whether it rendered the remove-ads label.
     */
    private boolean drawsRemoveAdsLabel() {
        // An array, so the anonymous class can set its element.
        final boolean[] drawn = {false};
        // Swaps the label for a Text that only records that render() was called, then draws one
        // frame on the test thread.
        renderer.removeAdsString = new Text(renderer.arial48, 10) {
            @Override
            public void render(float r, float g, float b, float a) {
                drawn[0] = true;
            }
        };
        renderer.onDrawFrame(null);
        return drawn[0];
    }

    private void connect() {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // Gives ConnectivityManager an active, connected Wi-Fi network, so hasConnection() returns
        // true.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void startsWaitingBehindTheHelpTextWithMusicUnlessTurnedOff() throws InterruptedException {
        open();
        assertFalse(inMenu());
        assertTrue(renderer.drawHelpText);
        assertTrue(activity.mediaPlayer.isPlaying());
        // The run waits for the first touch, so the loop thread leaves metersReached at 0.
        Thread.sleep(100);
        assertEquals(0f, game.metersReached, 0f);

        // The first activity must be destroyed before reopening, so that its loop thread stops.
        activityController.pause().stop().destroy();
        // Stores sound as off, the same value the sound toggle stores.
        prefs().edit().putInt("se", 0).commit();
        open();
        assertFalse(activity.soundEnabled);
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void onlyAPressInTheGreenBandSteers() {
        open();
        // Presses just above and just below the band, and a drag without a press in the band,
        // leave the ball and the help text alone and make no click.
        touch(MotionEvent.ACTION_DOWN, -0.5f, -0.38f);
        touch(MotionEvent.ACTION_DOWN, -0.5f, -1.02f);
        touch(MotionEvent.ACTION_MOVE, -0.5f, -0.7f);
        assertEquals(0f, game.ballX, 0f);
        assertTrue(renderer.drawHelpText);
        assertFalse(activity.clickPlayer.isPlaying());

        // A press in the band moves the ball straight to the touched x, hides the help text and
        // clicks.
        touch(MotionEvent.ACTION_DOWN, 0.1f, -0.42f);
        assertEquals(0.1f, game.ballX, 1e-4f);
        assertFalse(renderer.drawHelpText);
        assertTrue(activity.clickPlayer.isPlaying());

        // A drag that started in the band keeps steering outside it.
        touch(MotionEvent.ACTION_MOVE, -0.1f, 0.5f);
        assertEquals(-0.1f, game.ballX, 1e-4f);
    }

    @Test
    public void gameOverKeepsTheBestScoreAndUnlocksPassedAchievements() throws InterruptedException {
        // A stored best above anything this run reaches.
        prefs().edit().putInt("hs", 1000).commit();
        open();
        // Straight up, the ball meets the wall at the second horizontal.
        touch(MotionEvent.ACTION_DOWN, 0f, -0.7f);
        await(this::inMenu);

        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(activity.impactPlayer.isPlaying());
        // The best stays 1000, and the leaderboard receives 1000 rather than this run's score;
        // "mr" keeps the run's distance.
        assertEquals(1000, prefs().getInt("hs", 0));
        assertEquals(game.metersReached, prefs().getFloat("mr", 0f), 0f);
        assertEquals(1000L, (long) activity.gamesClient.leaderboards.get(activity.getString(R.string.leaderboard_id)));

        Text expected = new Text(renderer.arial48, 20);
        expected.update(new StringBuilder("1000"));
        // The shown best is compared by laid out width, because Text keeps no string.
        assertEquals(expected.getTextWidth(), renderer.highScoreText.getTextWidth(), 0f);

        // Each achievement is expected exactly when scores is strictly above its threshold, and no
        // other.
        assertTrue(game.scores > 30);
        Set<String> passed = new HashSet<>();
        int[] thresholds = {30, 70, 250, 1250, 10000};
        int[] ids = {R.string.achievement_first_30_meters, R.string.achievement_drove_70_meters,
                R.string.achievement_superman_250_meters, R.string.achievement_chuck_norris_1250_meters,
                R.string.achievement_god__10000_meters};
        for (int i = 0; i < thresholds.length; i++) {
            if (game.scores > thresholds[i]) {
                passed.add(activity.getString(ids[i]));
            }
        }
        assertEquals(passed, activity.gamesClient.achievements);
    }

    @Test
    public void tryAgainStartsANewLevelWithMusic() throws InterruptedException {
        open();
        crash();
        tryAgain();
        // Try again leaves the menu, shows the help text again, resets the distance and restarts
        // the music.
        assertFalse(inMenu());
        assertTrue(renderer.drawHelpText);
        assertFalse(game.isGameOver);
        assertEquals(0f, game.metersReached, 0f);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void shareSendsTheBestScoreAndMissesBesideTheButtonsDoNothing() throws InterruptedException {
        open();
        crash();
        int best = prefs().getInt("hs", -1);
        // With no best stored, the run's score, truncated to int, becomes the best.
        assertEquals((int) game.scores, best);

        // Taps at y -0.6, between the buttons, and at x 0.8, beside the share button, start
        // nothing and keep the menu.
        touch(MotionEvent.ACTION_DOWN, 0f, -0.6f);
        touch(MotionEvent.ACTION_DOWN, 0.8f, -0.4f);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(inMenu());

        // The share button opens a chooser around an ACTION_SEND whose text begins with the
        // prefix, the best score and "!".
        touch(MotionEvent.ACTION_DOWN, 0f, -0.4f);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(activity.getString(R.string.share_message_text_prefix) + best + "!"));
    }

    @Test
    public void leaderboardTapOpensTheLeaderboard() throws InterruptedException {
        open();
        crash();
        // y -1.2, the leaderboard button, starts the leaderboard screen for a result.
        touch(MotionEvent.ACTION_DOWN, 0f, -1.2f);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.leaderboard_id), intent.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void soundToggleTurnsMusicOffAndOnAndIsRemembered() throws InterruptedException {
        open();
        crash();
        // The sound label sits near the top edge, 0.1 below clippingLine.
        float y = game.clippingLine - 0.1f;
        tapLeftLabel(renderer.soundString, y);
        assertEquals(0, prefs().getInt("se", -1));
        assertFalse(activity.soundEnabled);

        // Turned on again, the music plays even on the game-over menu.
        tapLeftLabel(renderer.soundString, y);
        assertEquals(1, prefs().getInt("se", -1));
        assertTrue(activity.mediaPlayer.isPlaying());

        tapLeftLabel(renderer.soundString, y);
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void pauseStopsTheGameAndMusicUntilResume() throws InterruptedException {
        open();
        // The press starts the run; pausing then freezes both the distance and the music.
        touch(MotionEvent.ACTION_DOWN, 0f, -0.7f);
        activityController.pause();
        float meters = game.metersReached;
        Thread.sleep(100);
        assertEquals(meters, game.metersReached, 0f);
        assertFalse(activity.mediaPlayer.isPlaying());

        // Resuming lets the loop advance the distance again and restarts the music.
        activityController.resume();
        await(() -> game.metersReached > meters);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void drawsTheGameAndTheMenuWithTheShippedAssets() throws InterruptedException {
        open();
        Font font = renderer.arial48;
        // The shipped Arial48.xml has 95 characters, a line height of 44 px and a single page
        // texture.
        assertEquals(95, font.chars.size());
        assertEquals(44, font.font_height);
        assertEquals(1, font.pagesIds.length);

        crash();
        assertTrue(drawsRemoveAdsLabel());
        // ShadowLog keeps what the app logged; nothing may appear under these tags.
        assertTrue(ShadowLog.getLogsForTag("Renderer").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MySurfaceView").isEmpty());
    }

    @Test
    public void everyFourthGameOverShowsAnAdBeforeTheMenu() throws InterruptedException {
        open();
        connect();
        // The first three game overs load no ad.
        for (int i = 0; i < 3; i++) {
            crash();
            assertFalse(activity.controller.ad.isLoaded());
            tryAgain();
        }
        // The fourth game over loads an ad before the menu opens.
        touch(MotionEvent.ACTION_DOWN, -0.9f, -0.7f);
        await(() -> activity.controller.ad.isLoaded());
        assertFalse(inMenu());
        // Shown on the next update; the menu opens when it closes.
        await(this::inMenu);
        // The stub's show() unloaded it.
        assertFalse(activity.controller.ad.isLoaded());
    }

    @Test
    public void removeAdsStaysUnpaidUntilPaidThenNoAdAndNoLabel() throws InterruptedException {
        open();
        connect();
        crash();
        // The remove-ads label sits near the bottom edge, 0.1 above -clippingLine.
        float y = -game.clippingLine + 0.1f;
        tapLeftLabel(renderer.removeAdsString, y);
        // The stub's purchase ends unpaid, so ads stay enabled.
        assertTrue(activity.adsEnabled);

        // Once the item is marked owned, the next tap's purchase reports it owned and turns ads
        // off.
        activity.billingClient.setPurchased(activity.getString(R.string.remove_ads_sku));
        tapLeftLabel(renderer.removeAdsString, y);
        assertFalse(activity.adsEnabled);

        // The label is no longer drawn.
        assertFalse(drawsRemoveAdsLabel());

        // Four game overs in all, and still no ad is loaded.
        for (int i = 0; i < 3; i++) {
            tryAgain();
            crash();
        }
        assertFalse(activity.controller.ad.isLoaded());
    }
}
