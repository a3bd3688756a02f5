// Stand-in for the LINE SDK's sign-in screen: signs in as the account that the system properties signin.id,
// signin.name and signin.picture name, or reports a cancelled sign-in when signin.id is not set.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LineAuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel_id extra is never read.
        String id = System.getProperty("signin.id", "");
        if (id.equals("")) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra("signin.id", id)
                    .putExtra("signin.name", System.getProperty("signin.name", ""))
                    .putExtra("signin.picture", System.getProperty("signin.picture", "")));
        }
        finish();
    }
}
