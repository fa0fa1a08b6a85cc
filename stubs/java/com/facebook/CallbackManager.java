// Stand-in for the Facebook SDK's CallbackManager (not served here): the activity hands it its
// results, and it passes each to the login that asked for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the request code belongs to a registered callback (the login's 64206). */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
