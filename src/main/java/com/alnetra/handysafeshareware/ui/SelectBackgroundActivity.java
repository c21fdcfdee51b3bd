package com.alnetra.handysafeshareware.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnetra.handysafeshareware.R;

/**
 * Lists "none" and the backgrounds. A choice ends it with the background's drawable id as the
 * result code, 0 for none; leaving with Back gives RESULT_OK, which the caller reads as no change.
 */
public class SelectBackgroundActivity extends BaseActivity {

	/**
	 * In the order of R.array.backgrounds.
	 */
	private static final int[] BACKGROUNDS = {0, R.drawable.background_blue, R.drawable.background_sand};

	private final AdapterView.OnItemClickListener mOnItemClickObserver =
		new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			setResult(BACKGROUNDS[position]);
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.backgrounds)));
		list.setOnItemClickListener(mOnItemClickObserver);
		setContentView(list);
	}

}
