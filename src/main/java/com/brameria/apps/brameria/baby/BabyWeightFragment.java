/*
 * Weight page: sets type 1, so the base class shows weight charts and records.
 */
package com.brameria.apps.brameria.baby;

import android.support.v4.app.Fragment;

/**
 * The weight page of BabyHWeightActivity.
 */
public class BabyWeightFragment extends BabyHWeightFragment {

	public static Fragment newInstance() {
		return new BabyWeightFragment();
	}

	public BabyWeightFragment() {
		type = 1;
	}
}
