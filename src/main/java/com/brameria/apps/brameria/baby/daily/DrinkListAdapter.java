/*
 * Lists the current baby's drink records for the day window held in Constants, and handles taps
 * and long-presses on each row. refresh() starts an asynchronous content-provider query, and the
 * handler's onQueryComplete rebuilds the backing list and tells the ListView to redraw. getView
 * binds each record to a recycled row through a DrinkListHolder kept as the view's tag, and the
 * row listeners read the record id and owner flag back from that tag. A tap on one of the user's
 * own records opens DrinkDataActivity. A long-press offers a delete that runs DrinkUpdateTask with
 * is_delete set to 1.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.DrinkUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrinkListAdapter extends BaseAdapter {

	// Debugging
	private final String TAG = "DrinkListAdapter";

	/**
	 * Rows in the order the query returned them (newest first); cleared and refilled on every
	 * query completion, and indexed by position in getItem and getView.
	 */
	private List<DrinkListInfo> list = new ArrayList<DrinkListInfo>();

	private Context mContext;
	private SharedPreferences pref;
	private LayoutInflater mInflater;
	/**
	 * Replaced by a new instance on every refresh().
	 */
	private QueryHandler mQueryHandler;
	/**
	 * One shared listener for all rows; it gives the pressed-row highlight.
	 */
	private View.OnTouchListener mTouchListener;

	public DrinkListAdapter(Context c){

		this.mContext = c;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		try {
			mInflater = LayoutInflater.from(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Setup onTouchListener
		mTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.darker_gray));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
					break;
				}
				// Returning false leaves the event unconsumed, so the row's click and long-click
				// listeners still fire after the highlight changes.
				return false;
			}
		};
		
		// The query starts at construction, so getCount() is 0 until onQueryComplete has run.
		refresh();
	}

	public void refresh(){

		mQueryHandler=new QueryHandler(mContext.getContentResolver());
		mQueryHandler.cancelOperation(0);
		
		// Matches the current baby's id as a quoted string, times inclusive at both ends (a record
		// stamped exactly CURRENT_NOW_END is listed), and only rows whose is_delete is 0.
		String selection = "baby='"+Constants.CURRENT_BABY._id+"' AND " +
				"times>="+ Constants.CURRENT_NOW_START +" AND times<="+ Constants.CURRENT_NOW_END +" AND is_delete=0";
		// Token 0 with no cookie; rows come back sorted by times descending through
		// QueryHandler.onQueryComplete.
		mQueryHandler.startQuery(0, null, DBInfo.DrinkTable.CONTENT_URI,
				DBInfo.DrinkTable.PROJECTION, selection, null, "times DESC");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The list position stands in as the id; the record's database id lives in
		// DrinkListHolder._id instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DrinkListInfo li = list.get(position);
		
		DrinkListHolder holder = null;
		
		// A new row is inflated only when there is no recycled view; otherwise the cached holder
		// is reused, so every field below must be rebound for this position.
		if (convertView == null) {
			holder = new DrinkListHolder();
			convertView = mInflater.inflate(R.layout.listview_baby_daily_drink_item, null, false);
			holder.times = ((TextView) convertView.findViewById(R.id.times));
			holder.value = ((TextView) convertView.findViewById(R.id.value));
			holder.feel = ((TextView) convertView.findViewById(R.id.feel));
			holder.remark = ((TextView) convertView.findViewById(R.id.remark));
			holder.arrow = ((ImageView) convertView.findViewById(R.id.arrow));
			convertView.setTag(holder);
		} else {
			holder = (DrinkListHolder) convertView.getTag();
		}
		
		
		// Rebound on each call because a recycled view still holds the previous row's id, and the
		// click listeners read the id from the tag.
		holder._id = li._id;

		try {
			holder.times.setText(String.format(mContext.getString(R.string.lbl_baby_daily_drink_listview_times), DateUtility.formatHMTime(li.times)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// The amount is wrapped in bold-underline markup before it goes into the label format;
			// for example a value of 120 becomes <b><u>120</u></b>.
			final String color = "<b><u>" + li.value + "</u></b>";
			// From API 24 (N) Html.fromHtml takes a mode flag; older releases use the one-argument
			// overload.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.value.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_drink_listview_value), color), Html.FROM_HTML_MODE_LEGACY));
			} else {
				holder.value.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_drink_listview_value), color)));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			final String color;
			// Feel 0 and 1 show their label as plain text, and feel 2 shows it in bold red. Any
			// other value matches no case and leaves the text unchanged. Feel 2 reads index 2, so
			// the label array must hold at least three entries.
			switch (li.feel) {
				case 0:
				case 1:
					holder.feel.setText(String.format(mContext.getString(R.string.lbl_baby_daily_drink_listview_feel), Constants.CURRENT_BABY_DAILY_DRINK_FEEL[li.feel]));
					break;
				case 2:
					color = "<b><font color='red'>" + Constants.CURRENT_BABY_DAILY_DRINK_FEEL[li.feel] + "</font></b>";
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_drink_listview_feel), color), Html.FROM_HTML_MODE_LEGACY));
					} else {
						holder.feel.setText(Html.fromHtml(String.format(mContext.getString(R.string.lbl_baby_daily_drink_listview_feel), color)));
					}
					break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// The remark is stored URL-encoded Base64, so it is URL-decoded first and then
			// Base64-decoded. A null or malformed remark is caught and shows an empty remark.
			String decodeRemark = new String(Base64.decode(URLDecoder.decode(li.remark, "utf-8").getBytes(), Base64.NO_WRAP));
			holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_drink_listview_remark), decodeRemark));
		} catch (Exception e1) {
			holder.remark.setText(String.format(mContext.getString(R.string.lbl_baby_daily_drink_listview_remark), ""));
			e1.printStackTrace();
		}

		holder.is_self = li.is_self;
		// INVISIBLE rather than GONE keeps the arrow's space, so rows for other users' records
		// line up with the user's own.
		holder.arrow.setVisibility((li.is_self) ? View.VISIBLE : View.INVISIBLE);
		
		// Listeners are set again on every bind but capture no position; each one looks up the
		// holder through v.getTag() when it fires.
		convertView.setOnTouchListener(mTouchListener);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DrinkListHolder holder = (DrinkListHolder) v.getTag();
				Log.i(TAG, "onClick.id=" + holder._id);
				Log.i(TAG, "onClick is_self=" + holder.is_self);
				
				// Only the user's own records open the editor, which gets the record's long id
				// under the "_id" extra.
				if (holder.is_self) {
					Intent intent = new Intent(mContext, DrinkDataActivity.class);
			        intent.putExtra("_id", holder._id);
					mContext.startActivity(intent);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				final DrinkListHolder holder = (DrinkListHolder) v.getTag();
				Log.i(TAG, "onLongClick.id=" + holder._id);

				if (holder.is_self) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.dialog_baby_daily_drink_delete_title);
					// The dialog cannot be dismissed with back or an outside tap; one of its two
					// buttons must be chosen.
					builder.setCancelable(false);
					builder.setMessage(R.string.dialog_baby_daily_drink_delete_msg);
					// The positive button carries the cancel label and has no listener, so it only
					// closes the dialog. The delete action sits on the negative button.
					builder.setPositiveButton(R.string.dialog_baby_daily_drink_delete_cancel, null);
					builder.setNegativeButton(R.string.dialog_baby_daily_drink_delete_delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The record is not removed but flagged with is_delete "1"; refresh()
							// filters on is_delete=0, so the record drops out of the list once the
							// stored row is updated and the list is queried again.
							HashMap<String, String> args = new HashMap<String, String>();
							args.put("baby", Constants.CURRENT_BABY._id);
							args.put("_id", holder._id + "");
							args.put("is_delete", "1");

							DrinkUpdateTask mDrinkUpdateTask = new DrinkUpdateTask(mContext, args, true);
							// The thread-pool executor lets the update run alongside other
							// AsyncTasks instead of queuing behind them on the default serial
							// executor.
							mDrinkUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
					builder.show();
				} else {
					Toast.makeText(mContext, R.string.toast_baby_daily_drink_no_self, Toast.LENGTH_SHORT).show();
				}
				
				// Returning true consumes the long-press, so the tap handler does not also run.
				return true;
			}
		});
		
		return convertView;
	}
	
	/**
	 * Receives the result of refresh()'s query on the thread that created the handler, which is
	 * the thread that called refresh().
	 */
	private class QueryHandler extends AsyncQueryHandler{

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			
			// The list is cleared first, so a null or empty cursor leaves the adapter empty.
			list.clear();
			if (cursor != null && cursor.getCount() > 0 ) {
				Log.d(TAG, "cursor.size="+cursor.getCount());
				
				while(cursor.moveToNext()){
					// Each row is parsed inside its own try. A row that throws, such as one with a
					// null user_id reaching equals, is skipped and the rest still load.
					try {
						DrinkListInfo li = new DrinkListInfo();
						
						// Columns are read by index, so the order must match
						// DBInfo.DrinkTable.PROJECTION. Index 8 is not read.
						li._id = cursor.getLong(0);
						li.baby_id = cursor.getString(1);
						li.user_type = cursor.getInt(2);
						li.user_id = cursor.getString(3);
						li.times = cursor.getLong(4);
						li.value = cursor.getInt(5);
						li.feel = cursor.getInt(6);
						li.remark = cursor.getString(7);
						li.updated = cursor.getLong(9);
						
						// for check user
						li.is_self = li.user_id.equals(Constants.CURRENT_USER_ID);
						
						list.add(li);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// The cursor is closed here once its rows are copied into DrinkListInfo objects.
			if (cursor != null)
				cursor.close();
			Log.d(TAG, "list.size="+list.size());
			// Makes the ListView call getCount and getView again with the new rows.
			notifyDataSetChanged();
		}
		
	}

}
