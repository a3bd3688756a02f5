/*
 * Shows the publish and find entries for parents or nannies, chosen by
 * Constants.CURRENT_USER_TYPE, and marks whether the user already has a publication. Each onResume
 * registers a receiver and starts PublishParentsViewTask when the type is 0, or
 * PublishNannyViewTask for any other type, with the user id. The Success, Fail and Empty
 * broadcasts update the parents or nanny tag and set idSelf. A single touch listener highlights
 * each entry while it is pressed and opens the matching activity on release; the publish
 * activities get idSelf as "_id". onPause unregisters the receiver again.
 */
package com.brameria.apps.brameria.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.task.PublishNannyViewTask;
import com.brameria.apps.brameria.task.PublishParentsViewTask;

import java.util.HashMap;

public class PublishFragment extends Fragment {
    private final String TAG = "PublishFragment";

    private SharedPreferences pref;

    private View.OnTouchListener mTouchListener;
    private TextView tagParents, tagNanny;
    private LinearLayout layParentsPublish, layParentsFindNanny;
    private LinearLayout layNannyPublish, layNannyFindParents;

    /**
     * -1 means no own publication is known. The Success broadcasts set it from their "_id" extra,
     * and Fail and Empty set it back to -1.
     */
    private long idSelf = -1;

    public static PublishFragment newInstance() {
        PublishFragment fragment = new PublishFragment();
        return fragment;
    }

    public PublishFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_publish, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Shared by all four entries and told apart by view id, so a new entry needs both a case
        // here and its own setOnTouchListener call.
        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch=" + event.getActionMasked());
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on ACTION_DOWN makes the view receive the later UP or
                        // CANCEL events of the same gesture.
                        v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));
                        return true;
                    case MotionEvent.ACTION_UP:
                        Intent i = new Intent();
                        switch (v.getId()) {
                            case R.id.layParentsPublish:
                                // Activities are named by full class-name string, so renaming them
                                // requires changing these strings.
                                i.setClassName(getContext(), "com.brameria.apps.brameria.main.publish.ParentsDataActivity");
                                // Passes the id from the last broadcast; if no Success has arrived
                                // yet it is -1.
                                i.putExtra("_id", idSelf);
                                startActivity(i);
                                break;
                            case R.id.layParentsFindNanny:
                                i.setClassName(getContext(), "com.brameria.apps.brameria.main.publish.FindNannyActivity");
                                startActivity(i);
                                break;
                            case R.id.layNannyPublish:
                                i.setClassName(getContext(), "com.brameria.apps.brameria.main.publish.NannyDataActivity");
                                i.putExtra("_id", idSelf);
                                startActivity(i);
                                break;
                            case R.id.layNannyFindParents:
                                i.setClassName(getContext(), "com.brameria.apps.brameria.main.publish.FindParentsActivity");
                                startActivity(i);
                                break;
                        }
                        // falls through to restore the background
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        break;
                }
                // Only ACTION_DOWN returns true; UP, CANCEL and all other actions return false.
                return false;
            }
        };

        layParentsPublish = (LinearLayout) getView().findViewById(R.id.layParentsPublish);
        layParentsFindNanny = (LinearLayout) getView().findViewById(R.id.layParentsFindNanny);
        layNannyPublish = (LinearLayout) getView().findViewById(R.id.layNannyPublish);
        layNannyFindParents = (LinearLayout) getView().findViewById(R.id.layNannyFindParents);

        layParentsPublish.setOnTouchListener(mTouchListener);
        layParentsFindNanny.setOnTouchListener(mTouchListener);
        layNannyPublish.setOnTouchListener(mTouchListener);
        layNannyFindParents.setOnTouchListener(mTouchListener);

        tagParents = (TextView) getView().findViewById(R.id.tagParents);
        tagNanny = (TextView) getView().findViewById(R.id.tagNanny);

        // Only the publish entries are switched; both find entries keep their layout visibility. A
        // user type other than 0 or 1 leaves the layout defaults.
        if (Constants.CURRENT_USER_TYPE == 0) {
            layParentsPublish.setVisibility(View.VISIBLE);
            layNannyPublish.setVisibility(View.GONE);
        } else if (Constants.CURRENT_USER_TYPE == 1) {
            layParentsPublish.setVisibility(View.GONE);
            layNannyPublish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();

        filter.addAction("BroadcastPublishParentsViewSuccess");
        filter.addAction("BroadcastPublishParentsViewFail");
        filter.addAction("BroadcastPublishParentsViewEmpty");
        filter.addAction("BroadcastPublishNannyViewSuccess");
        filter.addAction("BroadcastPublishNannyViewFail");
        filter.addAction("BroadcastPublishNannyViewEmpty");

        // A failed registration is ignored, and the lookup task below still starts.
        try {
            getActivity().registerReceiver(receiver, filter);
        } catch (Exception ex) {
        }

        // Unlike the visibility check in onActivityCreated, any type other than 0 takes the nanny
        // branch here.
        if (Constants.CURRENT_USER_TYPE == 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_id", Constants.CURRENT_USER_ID);

            PublishParentsViewTask ppvt = new PublishParentsViewTask(getActivity(), map, true, false);
            // Runs on the thread-pool executor instead of the default serial one, so the lookup is
            // not queued behind other AsyncTasks.
            ppvt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_id", Constants.CURRENT_USER_ID);

            PublishNannyViewTask pnvt = new PublishNannyViewTask(getActivity(), map, true, false);
            pnvt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Set when the field is declared, so it already exists before the first onResume registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            // Fail broadcasts only show a toast and reset idSelf; the tag keeps its previous text
            // and background.
            if (action.equals("BroadcastPublishParentsViewFail")) {
                Toast.makeText(getActivity(), R.string.toast_publish_parents_view_fail, Toast.LENGTH_SHORT).show();
                idSelf = -1;
            } else if (action.equals("BroadcastPublishParentsViewSuccess")) {
                tagParents.setText(getString(R.string.lbl_publish_used));
                tagParents.setBackgroundResource(R.drawable.bt_publish_used);
                // If the broadcast has no "_id" extra, idSelf becomes -1, the same as Empty.
                idSelf = intent.getLongExtra("_id", -1);
            } else if (action.equals("BroadcastPublishParentsViewEmpty")) {
                tagParents.setText(getString(R.string.lbl_publish_none));
                tagParents.setBackgroundResource(R.drawable.bt_publish_none);
                idSelf = -1;
            } else if (action.equals("BroadcastPublishNannyViewFail")) {
                Toast.makeText(getActivity(), R.string.toast_publish_nanny_view_fail, Toast.LENGTH_SHORT).show();
                idSelf = -1;
            } else if (action.equals("BroadcastPublishNannyViewSuccess")) {
                tagNanny.setText(getString(R.string.lbl_publish_used));
                tagNanny.setBackgroundResource(R.drawable.bt_publish_used);
                idSelf = intent.getLongExtra("_id", -1);
            } else if (action.equals("BroadcastPublishNannyViewEmpty")) {
                tagNanny.setText(getString(R.string.lbl_publish_none));
                tagNanny.setBackgroundResource(R.drawable.bt_publish_none);
                idSelf = -1;
            }
        }
    };

}
