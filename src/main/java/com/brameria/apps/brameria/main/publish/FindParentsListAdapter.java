/*
 * Backs a list of published parents entries. The constructor starts an asynchronous query for
 * every non-deleted row of PublishParentsTable. When the query completes, each row is merged with
 * its Parents record from Constants.HASH_TEMP_PARENTS into a FindParentsListInfo, and the list
 * view is notified. getView renders those entries through a FindParentsListHolder kept in each
 * row's tag, and a tap opens FindParentsDetailActivity with the row's _id.
 */
package com.brameria.apps.brameria.main.publish;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Parents;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FindParentsListAdapter extends BaseAdapter {

	private final String TAG = "FindParentsListAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	private QueryHandler mQueryHandler;
	private SharedPreferences pref;
	
	/**
	 * Rebuilt on each query result; getCount, getItem and getView read only this list.
	 */
	private List<FindParentsListInfo> list = new ArrayList<FindParentsListInfo>();

	public FindParentsListAdapter(Context c) {

		mContext = c;
		pref = PreferenceManager.getDefaultSharedPreferences(c);
		try {
			mInflater = LayoutInflater.from(c);
		} catch (Exception e) {
			e.printStackTrace();
		}

		refresh();
	}

	/**
	 * Call again to reload; rows arrive sorted by city, town and start, and the list keeps that
	 * order.
	 */
	public void refresh() {
		
		// AsyncQueryHandler runs the query off the calling thread and reports back on the thread
		// that created it, so list is changed there.
		mQueryHandler = new QueryHandler(mContext.getContentResolver());
		// Query published parents
		mQueryHandler.cancelOperation(0);
		mQueryHandler.startQuery(0, null,
				DBInfo.PublishParentsTable.CONTENT_URI,
				DBInfo.PublishParentsTable.PROJECTION,
				"is_delete=0",
				null,
				"city_id ASC, town_id ASC, start ASC");
	}

	private class QueryHandler extends AsyncQueryHandler {
		
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			
			// Cleared first, so a null or empty cursor leaves an empty list.
			list.clear();
			
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					try {
						FindParentsListInfo fi = new FindParentsListInfo();
						fi._id = cursor.getLong(0);
						// Column 1 is the parents key; a row whose key has no record throws at
						// parents.photo and is skipped.
						Parents parents = Constants.HASH_TEMP_PARENTS.get(cursor.getString(1));
						fi.img = parents.photo; // 取得照片
						fi.name = parents.name;
						fi.city = parents.city_id;
						fi.town = parents.town_id;
						// Columns 4 and 5 hold the raw period flags and start value; the period
						// flags are decoded in getView.
						fi.period = cursor.getString(4);
						fi.start = cursor.getString(5);
						list.add(fi);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			if(cursor!=null) {
				cursor.close();
			}

			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the row id; the row id travels through holder._id instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FindParentsListInfo fi = list.get(position);
		FindParentsListHolder holder;

		// Rows are inflated once and then recycled; the holder stored in the tag avoids repeated
		// findViewById calls.
		if (convertView == null) {

			holder = new FindParentsListHolder();
			convertView = mInflater.inflate(
					R.layout.listview_publish_find_parents_item, null, false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.period = (TextView) convertView.findViewById(R.id.period);
			holder.start = (TextView) convertView.findViewById(R.id.start);

			convertView.setTag(holder);
		} else {
			holder = (FindParentsListHolder) convertView.getTag();
		}
		
		// Reset on every bind, so a recycled view opens the row it currently shows.
		holder._id = fi._id;
		
		// 取得照片
		try {
			if(!fi.img.equals("")) {
				ImageLoader imageLoader = new ImageLoader(mContext);
				imageLoader.DisplayImage(fi.img, holder.img, true);
			} else {
				// An empty photo value shows the guest placeholder instead of starting a load.
				holder.img.setImageResource(R.drawable.ic_photo_guest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 媽媽名字
		try {
			holder.name.setText(String.format(mContext.getString(R.string.lbl_publish_find_parents_name), URLDecoder.decode(fi.name, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 所在地
		try {
			holder.location.setText(String.format(mContext.getString(R.string.lbl_publish_find_parents_location), Constants.CITY_LIST[fi.city] + Constants.TOWN_LIST[fi.town]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 月嫂類型
		String aryPeriod = fi.period;
		String[] aryPeriodString = mContext.getResources().getStringArray(R.array.array_publish_period_value);
		String period = "";
		for(int i=0; i<aryPeriod.length(); i++) {
			if(aryPeriod.substring(i,i+1).equals("1")) {
				if(period.length()==0)	period = aryPeriodString[i];
				else					period = period +"/"+ aryPeriodString[i];
			}
		}
		holder.period.setText(String.format(mContext.getString(R.string.lbl_publish_find_parents_period_type), period));
		// 工作開始
		try {
			holder.start.setText(String.format(mContext.getString(R.string.lbl_publish_find_parents_start), fi.start));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Reads the holder from the clicked view rather than capturing fi, so the id is
		        // whatever was last bound to that view.
		        FindParentsListHolder holder = (FindParentsListHolder) v.getTag();
		        Log.i(TAG, "id="+holder._id);
		        Intent it = new Intent(mContext, FindParentsDetailActivity.class);
		        it.putExtra("_id", holder._id);
		        mContext.startActivity(it);
			}
		});

		return convertView;
	}
	
	/**
	 * Scales the bitmap to the mask's size, draws it, then draws the mask over it with DST_IN, so
	 * the image keeps its pixels only where the mask is opaque; a null input is replaced by a
	 * decode of the transparent color resource.
	 */
	private void maskUserEnterPhoto(Bitmap bitmap) {

		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					android.R.color.transparent);
		}

		Canvas canvas = new Canvas();
		Bitmap mask = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_mask_dato);
		Bitmap mainImage = Bitmap.createScaledBitmap(bitmap, mask.getWidth(),
				mask.getHeight(), false);

		Bitmap result = Bitmap.createBitmap(mainImage.getWidth(),
				mainImage.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(result);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		canvas.drawBitmap(mainImage, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);

	}
}
