/*
 * Passes AreaActivity the growth area URL constant and the growth title string resource.
 */
package com.brameria.apps.brameria.main.area;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

public class GrowthActivity extends AreaActivity {
	public GrowthActivity() {
		super(Constants.URL_BABY_AREA_GROWTH, R.string.lay_area_growth);
	}
}
