/*
 * Runs the account screen: it shows the signed-in user's photo and name, four tappable rows and a
 * logout button. One touch listener is shared by all rows. It greys a row on press and, on
 * release, opens the screen tied to that row's id and restores white. Logout asks for
 * confirmation, then clears the stored user, revokes Facebook permissions if a token exists,
 * starts the login activity and finishes the host activity. The profile is reloaded on every
 * onResume from Constants, choosing the parent or nanny record by Constants.CURRENT_USER_TYPE.
 */
package com.brameria.apps.brameria.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.LoginMainActivity;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.utils.WebViewDialogFragment;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.net.URLDecoder;

public class AccountFragment extends Fragment {
    private final String TAG = "AccountFragment";

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }
    public AccountFragment() {}

    private ImageView imgPhoto;
    private TextView txtName;
    private TextView btLogout;
    private LinearLayout layData;
    private LinearLayout layReview;
    private LinearLayout layPrivacy;
    private LinearLayout layFeedback;
    /**
     * Shared by layData, layReview, layPrivacy and layFeedback; onTouch tells them apart by view
     * id, so a new row needs both a listener and a case.
     */
    private View.OnTouchListener mTouchListener;

    private SharedPreferences pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigned before the logout dialog can exist, because its negative button writes through
        // this field.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch=" + event.getActionMasked());
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on ACTION_DOWN claims the gesture, so the same view later
                        // receives ACTION_UP or ACTION_CANCEL. Returning false here would leave
                        // the row grey and never open anything.
                        v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));
                        return true;
                    case MotionEvent.ACTION_UP:
                        Intent i = new Intent();
                        // A row with no case here only gets its white background back.
                        switch (v.getId()){
                            case R.id.layData:
                                i.setClassName(AccountFragment.this.getContext(), "com.brameria.apps.brameria.LoginDataActivity");
                                // Passes 99 as the login data type extra that LoginDataActivity
                                // reads.
                                i.putExtra("IntentLoginDataType", 99);
                                AccountFragment.this.startActivity(i);
                                v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                                return false;
                            case R.id.layReview:
                                launchMarket();
                                v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                                return false;
                            case R.id.layFeedback:
                                i.setClassName(AccountFragment.this.getContext(), "com.brameria.apps.brameria.main.account.FeedbackActivity");
                                AccountFragment.this.startActivity(i);
                                v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                                return false;
                            case R.id.layPrivacy:
                                // Shows the consent page from Constants.URL_USER_CONSENT in a
                                // dialog titled with the privacy string, tagged "webview" in the
                                // fragment manager.
                                new WebViewDialogFragment(getActivity(), getString(R.string.lay_account_privacy), Constants.URL_USER_CONSENT).show(getFragmentManager(), "webview");
                                v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                                return false;
                        }
                        v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        return false;
                    // A cancelled gesture, such as one taken over by a scrolling parent, only
                    // restores the background and opens nothing.
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        return false;
                    default:
                        return false;
                }
            }
        };

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        layData = (LinearLayout) getView().findViewById(R.id.layData);
        layReview = (LinearLayout) getView().findViewById(R.id.layReview);
        layPrivacy = (LinearLayout) getView().findViewById(R.id.layPrivacy);
        layFeedback = (LinearLayout) getView().findViewById(R.id.layFeedback);

        layData.setOnTouchListener(mTouchListener);
        layReview.setOnTouchListener(mTouchListener);
        layPrivacy.setOnTouchListener(mTouchListener);
        layFeedback.setOnTouchListener(mTouchListener);

        btLogout = (TextView) getView().findViewById(R.id.logout);
        btLogout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_account_logout_title);
                // The dialog can't be dismissed by back or an outside tap; the user must press one
                // of its two buttons.
                builder.setCancelable(false);
                builder.setMessage(R.string.dialog_account_logout_msg);
                // The positive button carries the cancel label and has no listener, so it only
                // closes the dialog. The logout itself runs from the negative button.
                builder.setPositiveButton(R.string.dialog_account_logout_cancel, null);
                builder.setNegativeButton(R.string.dialog_account_logout_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // clear the stored user
                        pref.edit().putInt("pref_user_type", -1).putString("pref_user_id", "").apply();

                        // disconnect facebook
                        disconnectFromFacebook();

                        // The activity is finished after the login screen starts, so back cannot
                        // return to this signed-out account screen. The transition override right
                        // after startActivity makes the slide animations apply to this switch.
                        startActivity(new Intent(getActivity(), LoginMainActivity.class));
                        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        getActivity().finish();
                    }
                }).show();
            }

        });
    }
    /**
     * Does nothing when there is no current access token (e.g. a LINE user).
     */
    public void disconnectFromFacebook() {

        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }

        // Sends an asynchronous Graph API DELETE on the user's permissions, which revokes what the
        // app was granted for the current token.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        // Runs when the request completes, whatever the response, so the local
                        // logout happens even if the DELETE fails.
                        LoginManager.getInstance().logOut();
                    }
                }).executeAsync();
    }
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (Exception e) {}
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up again on each resume, so the header always shows the current
        // Constants profile, for example after returning from LoginDataActivity.
        imgPhoto = (ImageView) getView().findViewById(R.id.photo);
        txtName = (TextView) getView().findViewById(R.id.name);
        // Type 0 shows the parent record; any other value shows the nanny record. Names are stored
        // URL-encoded and decoded as UTF-8 here. If decoding throws, the previous text stays.
        if (Constants.CURRENT_USER_TYPE == 0) {
            ImageLoader imgLoader = new ImageLoader(getActivity());
            imgLoader.DisplayImage(Constants.CURRENT_PARENTS.photo, imgPhoto, true);
            try {
                txtName.setText(URLDecoder.decode(Constants.CURRENT_PARENTS.name, "utf-8"));
            } catch (Exception e) {}
        } else {
            ImageLoader imgLoader = new ImageLoader(getActivity());
            imgLoader.DisplayImage(Constants.CURRENT_NANNY.photo, imgPhoto, true);
            try {
                txtName.setText(URLDecoder.decode(Constants.CURRENT_NANNY.name, "utf-8"));
            } catch (Exception e) {}
        }
    }
}
