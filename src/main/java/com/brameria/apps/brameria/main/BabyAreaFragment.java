/*
 * Runs the baby area hub, with four rows that open the billboard, growth, dictionary and coupon
 * activities. The same activities can be opened by broadcasts with the go_page_baby_area_*
 * actions. The receiver for these is built in the constructor, registered in onResume and
 * unregistered in onPause, so such broadcasts are handled only while the fragment is resumed. A
 * shared touch listener greys a row on press. On release it launches the activity for that row's
 * id, then falls through to restore the white background.
 */
package com.brameria.apps.brameria.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

public class BabyAreaFragment extends Fragment {
    private final String TAG = "BabyAreaFragment";

    public static BabyAreaFragment newInstance() {
        BabyAreaFragment fragment = new BabyAreaFragment();
        return fragment;
    }
    public BabyAreaFragment() {
        // Created in the constructor so the receiver already exists when onResume registers it and
        // onPause unregisters it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "action=" + action);
                Intent i = new Intent();
                // Only the four actions added to the filter in onResume are registered, so each
                // delivered intent matches one of these cases. A new action must be added both
                // here and to the filter.
                switch (action){
                    case "go_page_baby_area_billboard":
                        i.setClassName(BabyAreaFragment.this.getContext(), "com.brameria.apps.brameria.main.area.BillboardActivity");
                        BabyAreaFragment.this.startActivity(i);
                        break;
                    case "go_page_baby_area_growth":
                        i.setClassName(BabyAreaFragment.this.getContext(), "com.brameria.apps.brameria.main.area.GrowthActivity");
                        BabyAreaFragment.this.startActivity(i);
                        break;
                    case "go_page_baby_area_dictionary":
                        i.setClassName(BabyAreaFragment.this.getContext(), "com.brameria.apps.brameria.main.area.DictionaryActivity");
                        BabyAreaFragment.this.startActivity(i);
                        break;
                    case "go_page_baby_area_coupon":
                        i.setClassName(BabyAreaFragment.this.getContext(), "com.brameria.apps.brameria.main.area.CouponActivity");
                        BabyAreaFragment.this.startActivity(i);
                        break;
                }
            }
        };
    }

    private LinearLayout layBillboard;
    private LinearLayout layGrowth;
    private LinearLayout layDictionary;
    private LinearLayout layCoupon;
    /**
     * Shared by all four rows and dispatched on view id, so adding a row needs both a
     * setOnTouchListener call and a case.
     */
    private View.OnTouchListener mTouchListener;

    private SharedPreferences pref;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baby_area, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch=" + event.getActionMasked());
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));
                        // Returning true claims the gesture so this view later gets the matching
                        // ACTION_UP or ACTION_CANCEL.
                        return true;
                    case MotionEvent.ACTION_UP:
                        Intent i = new Intent();
                        // Each break leaves only this inner switch. Control then falls into the
                        // ACTION_CANCEL case below, which restores white and returns false. A row
                        // with no case here gets only that reset.
                        switch (v.getId()){
                            case R.id.layBillboard:
                                i.setClassName(BabyAreaFragment.this.getContext(), "com.brameria.apps.brameria.main.area.BillboardActivity");
                                BabyAreaFragment.this.startActivity(i);
                                break;
                            case R.id.layGrowth:
                                i.setClassName(BabyAreaFragment.this.getContext(), "com.brameria.apps.brameria.main.area.GrowthActivity");
                                BabyAreaFragment.this.startActivity(i);
                                break;
                            case R.id.layDictionary:
                                i.setClassName(BabyAreaFragment.this.getContext(), "com.brameria.apps.brameria.main.area.DictionaryActivity");
                                BabyAreaFragment.this.startActivity(i);
                                break;
                            case R.id.layCoupon:
                                i.setClassName(BabyAreaFragment.this.getContext(), "com.brameria.apps.brameria.main.area.CouponActivity");
                                BabyAreaFragment.this.startActivity(i);
                                break;
                        }
                    // Reached both by a real cancel and by fall-through from ACTION_UP.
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
        layBillboard = (LinearLayout) getView().findViewById(R.id.layBillboard);
        layGrowth = (LinearLayout) getView().findViewById(R.id.layGrowth);
        layDictionary = (LinearLayout) getView().findViewById(R.id.layDictionary);
        layCoupon = (LinearLayout) getView().findViewById(R.id.layCoupon);

        layBillboard.setOnTouchListener(mTouchListener);
        layGrowth.setOnTouchListener(mTouchListener);
        layDictionary.setOnTouchListener(mTouchListener);
        layCoupon.setOnTouchListener(mTouchListener);

    }
    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            // Pairs with the registration in onResume, so the receiver is active only between
            // resume and pause.
            getActivity().unregisterReceiver(receiver);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // These action strings must match the cases in the receiver's onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("go_page_baby_area_billboard");
        filter.addAction("go_page_baby_area_growth");
        filter.addAction("go_page_baby_area_dictionary");
        filter.addAction("go_page_baby_area_coupon");
        try {
            // Any exception thrown during registration is swallowed, so in that case the
            // broadcasts are silently not handled.
            Constants.registerOwnReceiver(getActivity(), receiver, filter);
        } catch (Exception e) {}
    }
}
