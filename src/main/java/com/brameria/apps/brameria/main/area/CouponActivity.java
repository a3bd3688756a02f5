/*
 * Passes AreaActivity the coupon area URL constant and the coupon title string resource.
 */
package com.brameria.apps.brameria.main.area;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

public class CouponActivity extends AreaActivity {
	public CouponActivity() {
		super(Constants.URL_BABY_AREA_COUPON, R.string.lay_area_coupon);
	}
}
