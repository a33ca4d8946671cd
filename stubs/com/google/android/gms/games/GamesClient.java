// Stand-in for Google Play Games: no registry here serves it, and no sign-in service is reached.
// It is signed in from the start and keeps the leaderboards' best scores and the unlocked
// achievements in memory.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * submitScore keeps a score only when no score is stored for that id or it is higher than the
 * stored one, so a later equal or lower score changes nothing; getLeaderboardIntent only builds an
 * intent carrying the id.
 */
public class GamesClient {
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    /**
     * The best score submitted to each leaderboard, by its id.
     */
    public final Map<String, Long> leaderboards = new HashMap<>();

    public final Set<String> achievements = new HashSet<>();

    public GamesClient(Context context) {
    }

    public void submitScore(String leaderboardId, long score) {
        Long best = leaderboards.get(leaderboardId);
        if (best == null || score > best) {
            leaderboards.put(leaderboardId, score);
        }
    }

    public void unlockAchievement(String achievementId) {
        achievements.add(achievementId);
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
