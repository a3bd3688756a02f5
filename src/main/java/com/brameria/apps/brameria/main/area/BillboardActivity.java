/*
 * Passes AreaActivity the billboard area URL constant and the billboard title string resource.
 */
package com.brameria.apps.brameria.main.area;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

public class BillboardActivity extends AreaActivity {
	public BillboardActivity() {
		super(Constants.URL_BABY_AREA_BILLBOARD, R.string.lay_area_billboard);
	}
}
