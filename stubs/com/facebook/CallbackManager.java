// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager: hands a sign-in result that reaches
// the activity's onActivityResult to the callback LoginManager registered.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    /** Set by LoginManager.registerCallback. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private ResultHandler handler;

    public void setResultHandler(ResultHandler handler) {
        this.handler = handler;
    }

    /**
     * Ignores requestCode, unlike the SDK, which passes a result on only for its registered
     * request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
