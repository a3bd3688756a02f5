/*
 * Fills a grid with milk entries read from the content provider and tracks which entry is
 * selected. The constructor keeps the name to preselect and calls refresh, which starts an
 * asynchronous query. The nested handler rebuilds list on completion, marks rows whose decoded
 * name equals that name, broadcasts a finish intent and redraws. getView binds rows and sends taps
 * through select, which redraws and broadcasts an item-checked intent. toString returns the
 * current choice.
 */
package com.brameria.apps.brameria.main;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class BabyDataMilkAdapter extends BaseAdapter {
	private final String TAG = "MilkAdapter";
	private Context mContext;
	private SharedPreferences pref;
	private LayoutInflater mInflater;
	private QueryHandler mQueryHandler;
	/**
	 * Rebuilt by the query handler on every completed query; it stays empty until the first one
	 * returns, so the grid starts blank.
	 */
	public List<BabyDataMilkListInfo> list = new ArrayList<BabyDataMilkListInfo>();
	/**
	 * When false, row taps do nothing, though select still works when called directly.
	 */
	private boolean canEdit = true;
	/**
	 * Name to preselect; after each query it decides which rows start selected and what is
	 * reported as the other text.
	 */
	private String value;
	
	public BabyDataMilkAdapter(Context context,String value){
		this.mContext = context;
		this.value = value;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		try{
			mInflater = LayoutInflater.from(mContext);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Rows arrive asynchronously, so list is still empty when the constructor returns.
		refresh();
	}
	
	/**
	 * 刷新列表数据。
	 */
	public void refresh(){
		mQueryHandler = new QueryHandler(this.mContext.getContentResolver());
		mQueryHandler.cancelOperation(0);
		// Loads only rows for the current system language that are not marked deleted, sorted
		// ascending by no; token 0 tags the query and no cookie is passed.
		mQueryHandler.startQuery(0, null,
			DBInfo.DataMilkTable.CONTENT_URI, DBInfo.DataMilkTable.PROJECTION, 
			"lang='"+Constants.SYSTEM_LANG+"' AND is_delete=0", null, "no ASC");
	}

	public void setEdit(boolean value){
		canEdit = value;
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
	public long getItemId(int index) {
		// Positions serve as ids, so an id follows the position, not the row, across refreshes.
		return index;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		BabyDataMilkListHolder holder = null;
		BabyDataMilkListInfo li = list.get(position);
		// Recycled rows keep their holder in the view tag, so each row view is inflated and
		// searched only once.
		if(v==null){
			holder = new BabyDataMilkListHolder();
			v = mInflater.inflate(R.layout.gridview_baby_data_item, null, false);
			holder.name = (TextView) v.findViewById(R.id.title);
			v.setTag(holder);
		}else{
			holder = (BabyDataMilkListHolder)v.getTag();
		}
		
		// All fields are rebound every time because a recycled view may have shown another row.
		holder.index = li.index;
		holder.is_select = li.is_select;
		holder.name.setText(li.name);
		// The TextView's tag holds the data object, apart from the holder stored on the row view.
		holder.name.setTag(li);
		v.setBackgroundResource(li.is_select?R.drawable.item_selected:R.drawable.item_noselect);
		
		// The holder is read from the tapped view when the click happens, so it reflects the row
		// bound at that moment.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!canEdit)
					return;
				
				BabyDataMilkListHolder holder = (BabyDataMilkListHolder)v.getTag();
				select(holder.index);
				// Broadcast after the selection changes so receivers can read the new choice, for
				// example through toString.
				mContext.sendBroadcast(new Intent("BroadcastBabyDataMilkItemChecked"));
			}
		});
		return v;
	}
	
	/**
	 * 选定指定项，-1 表示全部取消。
	 */
	public void select(int index){
		try{
			// Clearing all flags first leaves only the chosen row selected; index -1 leaves none
			// selected.
			for(BabyDataMilkListInfo info:list){
				info.is_select = false;
			}
			
			// An index outside the list throws here and is swallowed by the empty catch once all
			// flags are cleared.
			if(index!=-1)
				list.get(index).is_select = true;
			
			notifyDataSetChanged();
		}catch(Exception ex){}
	}
	
	@Override
	public String toString() {
		// Yields the first selected row's name or an empty string; with rows A and B and A
		// selected, it returns A.
		String value = "";
		for(BabyDataMilkListInfo info:list){
			if(info.is_select){
				value = info.name;
				break;
			}
		}
		return value;
	}
	
	private class QueryHandler extends AsyncQueryHandler{
		
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,Cursor cursor) {
			 // Old rows are discarded before reading, so a null or empty cursor leaves an empty
			 // list.
			 list.clear();
			 int index = 0;
			 boolean isExist = false;
			 if(cursor!=null&&cursor.getCount()>0){
				 BabyDataMilkListInfo li = null;
				 while (cursor.moveToNext()) {
					try{
					    li = new BabyDataMilkListInfo();
					    // index counts cursor rows from 0 and is what the click listener later
					    // hands to select.
					    li.index = index++;
					    // The third projected column is URL-decoded as UTF-8; a stored a+b or
					    // a%20b becomes a b.
					    li.name = URLDecoder.decode(cursor.getString(2),"utf-8");
					    // Each row whose decoded name equals value is marked, so same-named rows
					    // all start selected.
					    if(value.equals(li.name)){
					    	isExist = true;
					    	li.is_select = true;
					    }
					    list.add(li);
					    li = null;
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			
			if(cursor!=null)
				cursor.close();
			Intent intent = new Intent("BroadcastBabyDataMilkFinish");
			// The extra is empty when value matched a row, otherwise it is value itself; value X
			// with rows A and B sends X, with a row X it sends an empty string.
			intent.putExtra("IntentBabyDataMilkOther", isExist?"":value);
			mContext.sendBroadcast(intent);
			notifyDataSetChanged();
		 }
	 }
	
}
