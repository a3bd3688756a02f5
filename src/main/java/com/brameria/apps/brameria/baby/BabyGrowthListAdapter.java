/*
 * Backs the growth list with rows read from the local growth table for the current baby. refresh
 * starts an asynchronous query with token 0 that leaves out deleted rows and puts the newest times
 * first. When it completes, QueryHandler reloads the baby's relations into a map keyed by user id,
 * then rebuilds the entry list and notifies the view. getView uses that map to add a relation
 * title to each entry's decoded text, fills in the date and picture, and sets up the share and
 * row-click actions. AsyncQueryHandler delivers onQueryComplete on the thread that created the
 * handler.
 */
package com.brameria.apps.brameria.baby;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Relation;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BabyGrowthListAdapter extends BaseAdapter {
	private final String TAG = "BabyGrowthListAdapter";
	private Context mContext;
	private SharedPreferences pref;
	private LayoutInflater mInflater;
	/**
	 * Entries in query order, newest first; replaced only in onQueryComplete.
	 */
	private List<BabyGrowthListInfo> list = new ArrayList<>();
	private QueryHandler mQueryHandler;
	private View.OnTouchListener mTouchListener;
    /**
     * Maps a user_id to its Relation; when two rows share a user_id, the later row in title order
     * wins.
     */
    private HashMap<String, Relation> hashRelation = new HashMap<>();

	public BabyGrowthListAdapter(Context context) {
		this.mContext = context;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		try {
			this.mInflater = LayoutInflater.from(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// Filled asynchronously: getCount stays 0 until the first query completes.
		refresh();
	}

	public void refresh() {
		// A new handler is made on each call; token 0 is the only token this adapter uses.
		mQueryHandler = new QueryHandler(mContext.getContentResolver());
		mQueryHandler.cancelOperation(0);
		
		// Only rows for the current baby with is_delete=0 are selected, and "times DESC" sorts
		// them newest first.
		mQueryHandler.startQuery(0, null, DBInfo.GrowthTable.CONTENT_URI, DBInfo.GrowthTable.PROJECTION,
				"baby='" + Constants.CURRENT_BABY._id + "' AND "
				+"is_delete=0", null,
				"times" + " DESC");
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
		// The id is the list position, not the row's _id; the holder carries _id for the click.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BabyGrowthListInfo li = list.get(position);
		BabyGrowthListHolder mHolder;
		
		// A holder is created only when a row is inflated and is then kept as its tag, so every
		// field below is set again on each call to overwrite a recycled row.
		if (convertView == null) {
			mHolder = new BabyGrowthListHolder();
			convertView = mInflater.inflate(R.layout.listview_baby_growth_item, null, false);
			mHolder.content = (TextView) convertView.findViewById(R.id.content);
			mHolder.share = (ImageView) convertView.findViewById(R.id.share);
			mHolder.date = (TextView) convertView.findViewById(R.id.date);
			mHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
			convertView.setTag(mHolder);
		} else {
			mHolder = (BabyGrowthListHolder) convertView.getTag();
		}

		// The row click listener reads this id back from the holder in the view's tag.
		mHolder._id = li._id;

		try {
			// When a relation exists for the author, the URL-decoded relation title follows the
			// text after " - ", giving "text - title".
			if (hashRelation.get(li.user_id) != null) {
				// Content is stored URL-encoded Base64 text: URL-decode, then Base64-decode; a
				// failure shows no text.
				mHolder.content.setText(new String(Base64.decode(URLDecoder.decode(li.content, "utf-8").getBytes(), Base64.NO_WRAP))
						+ " - " + URLDecoder.decode(hashRelation.get(li.user_id).title, "utf-8"));
			} else {
				mHolder.content.setText(new String(Base64.decode(URLDecoder.decode(li.content, "utf-8").getBytes(), Base64.NO_WRAP)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHolder.content.setText("");
		}

		// The share listener takes the entry from this tag instead of from the enclosing variable.
		mHolder.share.setTag(li);
		mHolder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BabyGrowthListInfo li = (BabyGrowthListInfo) v.getTag();
				
				try {
					// The text is decoded the same way as for display; if decoding fails, nothing
					// is shared.
					doShareLink(new String(Base64.decode(URLDecoder.decode(li.content, "utf-8").getBytes(), Base64.NO_WRAP)), li.picture);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		try {
			// Shows the baby's age at the entry date, worked out from the birthday, then " - " and
			// the date; on failure the field keeps whatever text it had.
			mHolder.date.setText(new StringBuilder()
					.append(DateUtility.formatBabyTime2(mContext, 
							Constants.CURRENT_BABY.birthday, 
							DateUtility.formatYearMonthDay(li.times)))
					.append(" - ")
					.append(DateUtility.formatYearMonthDay(li.times)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A null or empty picture hides the image, and an exception while loading hides it as
			// well.
			if ((li.picture == null)
					|| (li.picture).equals("")) {
				mHolder.picture.setVisibility(View.GONE);
			} else {
				ImageLoader imageLoader = new ImageLoader(mContext);
				imageLoader.DisplayImage(li.picture, mHolder.picture, false);
				mHolder.picture.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHolder.picture.setVisibility(View.GONE);
		}
		
		mHolder.is_self = li.is_self;

		// A row click opens BabyGrowthDiscussActivity with the entry's _id as the "_id" extra,
		// taken from the holder.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BabyGrowthListHolder holder = (BabyGrowthListHolder) v.getTag();
				
				Log.i(TAG, "onClick.id=" + holder._id);
				Log.i(TAG, "onClick is_self=" + holder.is_self);

				Intent intent = new Intent(mContext, BabyGrowthDiscussActivity.class);
				intent.putExtra("_id", holder._id);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private void doShareLink(String content, String pictureUrl) {
		// Plain text whose body is the content, a newline, then the picture URL; the content is
		// also used as the subject and the title.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, content + "\n" + pictureUrl);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, content);
		shareIntent.putExtra(Intent.EXTRA_TITLE, content);
		mContext.startActivity(shareIntent);
	}

	private class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Relations are loaded before the entries, so the titles are in the map when
		 * notifyDataSetChanged makes getView run.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			/** 
			 * 从关系数据库中，读取当前宝宝的全部关系信息
			 * 为以后匹配动态中 user_id 与 关系title的对应做准备 
			 */
			Cursor cursorRelation = null;
			hashRelation.clear();
			try {
				// Queried directly instead of through the handler, so the map is complete before
				// the entry list is built.
				cursorRelation = mContext.getContentResolver().query(DBInfo.RelationTable.CONTENT_URI,
						DBInfo.RelationTable.PROJECTION,
						"baby='" + Constants.CURRENT_BABY._id + "'",
						null,
						"user_type ASC, title ASC");
				if (cursorRelation != null && cursorRelation.getCount() > 0) {
					while(cursorRelation.moveToNext()) {
						// Each row has its own try, so one bad row is skipped and the rest still
						// load.
						try {
				            Relation mRelation = new  Relation();
				            mRelation._id = cursorRelation.getLong(0);
				            mRelation.baby = cursorRelation.getString(1);
				            mRelation.user_type = cursorRelation.getInt(2);
				            mRelation.user_id = cursorRelation.getString(3);
				            mRelation.title = cursorRelation.getString(4);
				            mRelation.is_delete = cursorRelation.getInt(5);
				            mRelation.updated = cursorRelation.getLong(6);

				            hashRelation.put(mRelation.user_id, mRelation);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The relation cursor is closed in finally whether or not reading it failed.
				if (cursorRelation != null) {
					cursorRelation.close();
				}
			}
			
			// Cleared even when the cursor is null, so a failed query leaves an empty list.
			list.clear();
			
			if ( cursor != null && cursor.getCount() >0 ) {

				Log.d(TAG, "cursor.size="+cursor.getCount());

				while (cursor.moveToNext()) {
					try {
						BabyGrowthListInfo li = new BabyGrowthListInfo();
						li._id = cursor.getLong(0);
						li.baby_id = cursor.getString(1);
						li.user_type = cursor.getInt(2);
						li.user_id = cursor.getString(3);
						li.times = cursor.getLong(4);
						// True only when column 5 holds exactly 1.
						li.is_organizer = (cursor.getInt(5) == 1) ? true : false;
						li.content = cursor.getString(6);
	                    li.picture = cursor.getString(7);
						// Column 8 is not read; updated comes from column 9 of the growth
						// projection.
						li.updated = cursor.getLong(9);

						// A null user_id throws here, and the catch skips that row.
						li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID) ? true : false;

						list.add(li);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The cursor is closed after copying, so the adapter holds only the copied list and no
			// open cursor.
			if (cursor != null) {
				cursor.close();
			}

			Log.d(TAG, "list.size=" + list.size());

			notifyDataSetChanged();
		}
	}
}
