// Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginApi: the login intent starts the stand-in
// LineAuthenticationActivity, whose result intent is read back here.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineAuthenticationActivity.class).putExtra("channel_id", channelId);
    }

    /** SUCCESS with the profile, CANCEL when nobody signed in, INTERNAL_ERROR for a null intent. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        if (data.getStringExtra("signin.id") == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        // An unset picture gives an empty Uri here, where the LINE SDK gives null.
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(data.getStringExtra("signin.id"),
                data.getStringExtra("signin.name"), Uri.parse(data.getStringExtra("signin.picture"))));
    }
}
