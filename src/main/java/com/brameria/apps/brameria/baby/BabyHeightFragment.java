/*
 * Height page: sets type 0, so the base class shows height charts and records.
 */
package com.brameria.apps.brameria.baby;

import android.support.v4.app.Fragment;

/**
 * The height page of BabyHWeightActivity.
 */
public class BabyHeightFragment extends BabyHWeightFragment {

	public static Fragment newInstance() {
		return new BabyHeightFragment();
	}

	public BabyHeightFragment() {
		type = 0;
	}
}
