/*
 * Passes AreaActivity the dictionary area URL constant and the dictionary title string resource.
 */
package com.brameria.apps.brameria.main.area;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

public class DictionaryActivity extends AreaActivity {
	public DictionaryActivity() {
		super(Constants.URL_BABY_AREA_DICTIONARY, R.string.lay_area_dictionary);
	}
}
