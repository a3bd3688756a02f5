// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager. Signs in as the account that the
// system property signin.id names (cancelled when it is not set): the result goes back, on the main thread,
// through the activity's onActivityResult with the SDK's request code 64206, as the SDK's sign-in screen does.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.setResultHandler(new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(data.getStringExtra("signin.id"));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /**
     * The permissions are ignored; the SDK asks the user for them on its sign-in screen.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        String id = System.getProperty("signin.id", "");
        final int resultCode = id.equals("") ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        final Intent data = id.equals("") ? null : new Intent().putExtra("signin.id", id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
                } catch (Exception e) {
                    throw new FacebookException(e.toString());
                }
            }
        });
    }

    /**
     * Only the token is cleared; the SDK also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
