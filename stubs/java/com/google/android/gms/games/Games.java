// Stand-in for Google Play services' Games (not served here): the games API and scope, sign-out,
// and achievements kept in the GoogleApiClient.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class Games {
    private static final String TAG = "Games";

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "signOut " + client.getSignedInAccountName());
    }

    public static final class Achievements {

        public static void unlock(GoogleApiClient client, String id) {
            client.getUnlockedAchievements().add(id);
            Log.i(TAG, "unlock " + id + " for " + client.getSignedInAccountName());
        }

        /** The achievements screen: action VIEW_ACHIEVEMENTS, the unlocked ids as String[] extra "unlocked". */
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            Set<String> unlocked = client.getUnlockedAchievements();
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putExtra("unlocked", unlocked.toArray(new String[unlocked.size()]));
        }
    }
}
