/*
 * Shows one growth record for the current baby, picked by the "_id" long extra, and lets its
 * author edit or delete it and anyone download its image. onCreate reads the record from the
 * growth content provider, builds an author label from the relation table plus the parents or
 * nanny table, decodes the text and fills the views. It closes the screen if the record is missing
 * or any step throws. onResume registers the receiver and, when the shared
 * Constants.UPDATE_FLAG_GROWTH flag is set, starts a GrowthViewTask; onPause unregisters the
 * receiver. The receiver redraws the same views on a view-success broadcast and leaves the screen
 * after a successful delete update.
 */
package com.brameria.apps.brameria.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.DownloadImageTask;
import com.brameria.apps.brameria.task.GrowthUpdateTask;
import com.brameria.apps.brameria.task.GrowthViewTask;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.brameria.apps.brameria.utils.DateUtility;
import com.brameria.apps.brameria.utils.FullHeightListView;

import java.net.URLDecoder;
import java.util.HashMap;

public class BabyGrowthDiscussActivity extends AppCompatActivity {

	/**
	 * Log tag for the broadcast action and download URL debug lines.
	 */
	private final String TAG = "GrowthDiscussActivity";

	/**
	 * Default shared preferences; onResume reads this baby's last growth update time from them.
	 */
	private SharedPreferences pref;

	private ImageView img;
	private TextView txtName, txtContent, txtTimes, txtLikeCounter,
			txtMsgCounter;
	private TextView btEdit, btLike, btMessage, btDownload, btDel;
	private FullHeightListView mFullHeightListView;
	private EditText txtDiscuss;
	private TextView btSubmit;

	/**
	 * Row id of the shown growth record. -1 means the launching intent carried no "_id" extra, and
	 * onCreate then closes the screen at once.
	 */
	private long growth_id = -1;
	/**
	 * True when the record's author column equals Constants.CURRENT_USER_ID, which turns on the
	 * edit and delete buttons. It is only ever set to true, in onCreate and in the receiver.
	 */
	private boolean isSelf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_growth_discuss);

		// 开启动画
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// 为线程设置了一个未捕获异常处理器(try catch)
		Thread.currentThread().setDefaultUncaughtExceptionHandler(
				new CrashHandler(this));

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		img = (ImageView) findViewById(R.id.img);
		txtName = (TextView) findViewById(R.id.name);
		txtContent = (TextView) findViewById(R.id.content);
		txtTimes = (TextView) findViewById(R.id.times);
		txtLikeCounter = (TextView) findViewById(R.id.like);
		txtMsgCounter = (TextView) findViewById(R.id.msg);
		btEdit = (TextView) findViewById(R.id.btEdit);
		btLike = (TextView) findViewById(R.id.btLike);
		btMessage = (TextView) findViewById(R.id.btMessage);
		btDownload = (TextView) findViewById(R.id.btDownload);
		btDel = (TextView) findViewById(R.id.btDel);
		mFullHeightListView = new FullHeightListView(this);
		txtDiscuss = (EditText) findViewById(R.id.discuss);
		btSubmit = (TextView) findViewById(R.id.submit);

		// 传入ID
		growth_id = getIntent().getLongExtra("_id", -1);
		// A missing extra yields the -1 default, so no query runs; the toast explains why the
		// screen closes, and return skips the rest of onCreate.
		if (growth_id == -1) {
			Toast.makeText(BabyGrowthDiscussActivity.this,
					R.string.toast_baby_growth_discuss_fail,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {

			// The three cursors are declared outside the try so the finally block can close
			// whichever were opened, even when a later step throws.
			Cursor cursor = null, cursorRelation = null, cursorTemp = null;
			try {
				// The id is joined into the selection string. Only an organizer row that is not
				// soft-deleted matches, so a deleted record ends in the not-found branch below.
				cursor = getContentResolver().query(
						DBInfo.GrowthTable.CONTENT_URI,
						DBInfo.GrowthTable.PROJECTION,
						"_id=" + growth_id
								+ " AND is_organizer=1 AND is_delete=0",
						null, null);
				if (cursor != null) {

					// Only the first matching row is used. Columns read below: 2 user type (0
					// parents, anything else nanny), 3 author user id, 4 timestamp, 6 encoded
					// content, 7 image URL.
					if (cursor.moveToNext()) {

						try {
							// If CURRENT_USER_ID is null the comparison throws; the empty catch
							// swallows it, and isSelf keeps its earlier value.
							if (Constants.CURRENT_USER_ID.equals(cursor
									.getString(3))) {
								isSelf = true;
							}
						} catch (Exception e) {
						}

						// 图片
						ImageLoader imgLoader = new ImageLoader(this);
						// The column 7 URL goes to ImageLoader, which fills img itself.
						imgLoader.DisplayImage(
								cursor.getString(7),
								img, false);

						// The label takes the shape "<first part> / <name>："; the first part comes
						// from the relation row or a role fallback, and the name from the parents
						// or nanny row.
						String sParents = "";
						// 查询Relation
						try {
							// The relation is matched on the current baby plus the author's user
							// type and id; its column 4 holds the URL-encoded text used as the
							// label's first part.
							cursorRelation = getContentResolver().query(
									DBInfo.RelationTable.CONTENT_URI,
									DBInfo.RelationTable.PROJECTION,
									"baby=? AND user_type="
											+ cursor.getInt(2)
											+ " AND user_id=? AND is_delete=0",
									new String[] { Constants.CURRENT_BABY._id,
											cursor.getString(3) }, null);

							// 如果有结果
							if (cursorRelation != null
									&& cursorRelation.moveToNext()) {
								sParents += URLDecoder.decode(
										cursorRelation.getString(4),
										"utf-8");
							} else {
								// 没有结果，角色为“父母”
								if (cursor.getInt(2) == 0) {
									sParents += getString(R.string.parents);
								} else {
									// 角色为“阿姨”
									sParents += getString(R.string.nanny);
								}

							}
						} catch (Exception e) {
							// 异常也是，如果查不到
							e.printStackTrace();
							// Any failure in the relation query or its decoding falls back to the
							// same type-based default as an empty result, so the label always has
							// a first part.
							if (cursor.getInt(2) == 0) {
								sParents += getString(R.string.parents);
							} else {
								sParents += getString(R.string.nanny);
							}
						}

						// 查询Parents Or Nanny
						try {

							// User type 0 reads the author's name from the parents table, and any
							// other value reads it from the nanny table; both read a URL-encoded
							// name from column 2.
							if (cursor.getInt(2) == 0) {
								cursorTemp = getContentResolver().query(
										DBInfo.ParentsTable.CONTENT_URI,
										DBInfo.ParentsTable.PROJECTION,
										"_id=? AND is_delete=0",
										new String[] { cursor.getString(3) }, null);
								// 如果有结果
								if (cursorTemp != null
										&& cursorTemp.moveToNext()) {
									sParents += " / "
											+ URLDecoder.decode(
													cursorTemp.getString(2),
													"utf-8") + "：";
								} else {
									// 没有结果
									sParents += " / "
											+ getString(R.string.bt_baby_growth_discuss_noname)
											+ "：";
								}
							} else {
								cursorTemp = getContentResolver().query(
										DBInfo.NannyTable.CONTENT_URI,
										DBInfo.NannyTable.PROJECTION,
										"_id=? AND is_delete=0",
										new String[] { cursor.getString(3) }, null);
								// 如果有结果
								if (cursorTemp != null
										&& cursorTemp.moveToNext()) {
									sParents += " / "
											+ URLDecoder.decode(
													cursorTemp.getString(2),
													"utf-8") + "：";
								} else {
									// 没有结果
									sParents += " / "
											+ getString(R.string.bt_baby_growth_discuss_noname)
											+ "：";
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On any exception the name part becomes the no-name string, so the
							// label keeps its "<first part> / <name>：" shape.
							sParents += " / "
									+ getString(R.string.bt_baby_growth_discuss_noname)
									+ "：";
						}

						txtName.setText(sParents);

						// 内容
						String decoded = URLDecoder.decode(
								cursor.getString(6),
								"utf-8");
						txtContent.setText(new String(Base64.decode(decoded
								.getBytes(), Base64.NO_WRAP)));

						// 时间戳
						txtTimes.setText(DateUtility
								.formatBabyTime2(
										this,
										Constants.CURRENT_BABY.birthday,
										DateUtility
												.formatYearMonthDay(cursor
														.getLong(4)))
								+ " - "
								+ DateUtility
										.formatYearMonthDay(cursor
												.getLong(4)));

						// Only the author gets working edit and delete listeners. For anyone else
						// both buttons are hidden with INVISIBLE, which keeps their layout space.
						if (isSelf) {

							btDel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											BabyGrowthDiscussActivity.this);
									dialog.setTitle(R.string.dialog_baby_daily_sleep_delete_title);
									dialog.setCancelable(false);
									dialog.setMessage(R.string.dialog_baby_daily_sleep_delete_msg);
									// The positive button has no listener and only dismisses the
									// dialog; deleting is wired to the negative button.
									dialog.setPositiveButton(
											R.string.dialog_baby_daily_sleep_delete_cancel,
											null);
									dialog.setNegativeButton(
											R.string.dialog_baby_daily_sleep_delete_delete,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialogInterface,
														int which) {
													// 更新Service
													HashMap<String, String> data = new HashMap<String, String>();
													data.put(
															"_id",
															"" + growth_id);
													data.put(
															"baby",
															Constants.CURRENT_BABY._id);
													data.put(
															"is_delete",
															1 + "");
													GrowthUpdateTask updateTask = new GrowthUpdateTask(
															BabyGrowthDiscussActivity.this,
															data, true);
													updateTask
															.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												}
											});
									dialog.show();
								}
							});

							btEdit.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											BabyGrowthDiscussActivity.this,
											BabyGrowthDataActivity.class);
									// The edit screen receives the record id as a long under
									// "pref_baby_growth_data_id".
									intent.putExtra(
											"pref_baby_growth_data_id",
											growth_id);
									startActivity(intent);
								}
							});
						} else {
							btDel.setVisibility(View.INVISIBLE);
							btEdit.setVisibility(View.INVISIBLE);
						}

						// 下载图片
						btDownload.setTag(cursor
								.getString(7));
						btDownload.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								String sUrl = (String) v.getTag();
								Log.d(TAG, "sUrl=" + sUrl);
								DownloadImageTask task = new DownloadImageTask(
										BabyGrowthDiscussActivity.this,
										sUrl, true);
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

							}
						});

					} else {
						// No row means the id does not match a live organizer record, and the
						// screen closes the same way as for a missing id.
						Toast.makeText(BabyGrowthDiscussActivity.this,
								R.string.toast_baby_growth_discuss_fail,
								Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				} else {
					Toast.makeText(BabyGrowthDiscussActivity.this,
							R.string.toast_baby_growth_discuss_fail,
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while reading the row closes the screen, not only a missing row;
				// the finally block still closes the cursors.
				Toast.makeText(BabyGrowthDiscussActivity.this,
						R.string.toast_baby_growth_discuss_fail,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (cursorRelation != null) {
					cursorRelation.close();
				}
				if (cursorTemp != null) {
					cursorTemp.close();
				}
			}
		}

	}

	@Override
	public void onPause() {
		// This pairs with the registration in onResume, so broadcasts are handled only between
		// resume and pause.
		super.onPause();
		// 注销广播
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BroadcastBabyGrowthViewSuccess");
		intentFilter.addAction("BroadcastBabyGrowthViewFail");
		intentFilter.addAction("BroadcastBabyGrowthUpdateSuccess");
		intentFilter.addAction("BroadcastBabyGrowthUpdateFail");
		registerReceiver(receiver, intentFilter);

		// 是否需要获取Growth
		if (Constants.UPDATE_FLAG_GROWTH) {

			// 参数传递
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("baby", Constants.CURRENT_BABY._id);
			// The last update time is read from "pref_updated_growth_" plus the baby id. For
			// example, baby id "7" reads "pref_updated_growth_7", and 0 is sent when nothing was
			// saved.
			data.put("date", ""
					+ pref.getLong(
							"pref_updated_growth_"
									+ Constants.CURRENT_BABY._id, 0));

			// 开始请求
			GrowthViewTask task = new GrowthViewTask(this, data,
					Constants.CURRENT_BABY._id, false);
			// The flag is cleared right after the task starts, so later resumes start no new fetch
			// until other code sets it again.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// 关闭
			Constants.UPDATE_FLAG_GROWTH = false;
		}
	}

	/** 广播接收（成果广播） */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Actions are compared by string equality, and any action other than the four
			// registered ones falls through with no effect.
			final String action = intent.getAction();
			Log.d(TAG, "action=" + action);

			// 接口调用
			if (action.equals("BroadcastBabyGrowthViewFail")) {
				Toast.makeText(BabyGrowthDiscussActivity.this,
						R.string.toast_baby_growth_view_fail, Toast.LENGTH_SHORT)
						.show();
			} else if (action
					.equals("BroadcastBabyGrowthViewSuccess")) {

				// 重设View
				Cursor cursor = null, cursorRelation = null, cursorTemp = null;
				// On view success the onCreate rendering runs again, so the views show the
				// refreshed provider row. Unlike onCreate, a missing row or an exception keeps the
				// current views and leaves the screen open.
				try {
					cursor = getContentResolver().query(
							DBInfo.GrowthTable.CONTENT_URI,
							DBInfo.GrowthTable.PROJECTION,
							"_id=" + growth_id
									+ " AND is_organizer=1 AND is_delete=0",
							null, null);
					if (cursor != null) {

						if (cursor.moveToNext()) {

							try {
								if (Constants.CURRENT_USER_ID.equals(cursor
										.getString(3))) {
									// As in onCreate, a null current user id throws inside this
									// try and is swallowed.
									isSelf = true;
								}
							} catch (Exception e) {
							}

							// 图片
							ImageLoader imgLoader = new ImageLoader(
									BabyGrowthDiscussActivity.this);
							imgLoader.DisplayImage(
									cursor.getString(7),
									img, false);

							String sParents = "";

							// 查询Relation
							try {
								// Same relation query as in onCreate: current baby, author type
								// and author id, with deleted relations excluded.
								cursorRelation = getContentResolver().query(
										DBInfo.RelationTable.CONTENT_URI,
										DBInfo.RelationTable.PROJECTION,
										"baby=? AND user_type="
												+ cursor.getInt(2)
												+ " AND user_id=? AND is_delete=0",
										new String[] { Constants.CURRENT_BABY._id,
												cursor.getString(3) }, null);

								// 如果有结果
								if (cursorRelation != null
										&& cursorRelation.moveToNext()) {
									sParents += URLDecoder.decode(
											cursorRelation.getString(4),
											"utf-8");
								} else {
									// 没有结果，角色为“父母”
									if (cursor.getInt(2) == 0) {
										sParents += getString(R.string.parents);
									} else {
										// 角色为“阿姨”
										sParents += getString(R.string.nanny);
									}
								}
							} catch (Exception e) {
								// 异常也是，如果查不到
								e.printStackTrace();
								if (cursor.getInt(2) == 0) {
									sParents += getString(R.string.parents);
								} else {
									sParents += getString(R.string.nanny);
								}
							}

							// 查询Parents Or Nanny
							try {
								// Type 0 again selects the parents table and any other value the
								// nanny table, reading the name from column 2.
								if (cursor.getInt(2) == 0) {
									cursorTemp = getContentResolver().query(
											DBInfo.ParentsTable.CONTENT_URI,
											DBInfo.ParentsTable.PROJECTION,
											"_id=? AND is_delete=0",
											new String[] { cursor.getString(3) }, null);
									// 如果有结果
									if (cursorTemp != null
											&& cursorTemp.moveToNext()) {
										sParents += " / "
												+ URLDecoder.decode(
														cursorTemp.getString(2),
														"utf-8") + "：";
									} else {
										// 没有结果
										sParents += " / "
												+ getString(R.string.bt_baby_growth_discuss_noname)
												+ "：";
									}
								} else {
									cursorTemp = getContentResolver().query(
											DBInfo.NannyTable.CONTENT_URI,
											DBInfo.NannyTable.PROJECTION,
											"_id=? AND is_delete=0",
											new String[] { cursor.getString(3) }, null);
									// 如果有结果
									if (cursorTemp != null
											&& cursorTemp.moveToNext()) {
										sParents += " / "
												+ URLDecoder.decode(
														cursorTemp.getString(2),
														"utf-8") + "：";
									} else {
										// 没有结果
										sParents += " / "
												+ getString(R.string.bt_baby_growth_discuss_noname)
												+ "：";
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								sParents += " / "
										+ getString(R.string.bt_baby_growth_discuss_noname)
										+ "：";
							}

							txtName.setText(sParents);

							// 内容
							txtContent.setText(new String(Base64.decode(URLDecoder
									.decode(cursor.getString(6), "utf-8")
									.getBytes(), Base64.NO_WRAP)));

							// 时间戳
							txtTimes.setText(DateUtility.formatBabyTime2(
									BabyGrowthDiscussActivity.this,
									Constants.CURRENT_BABY.birthday,
									DateUtility.formatYearMonthDay(cursor
											.getLong(4)))
									+ " - "
									+ DateUtility
											.formatYearMonthDay(cursor.getLong(4)));

							// Each refresh installs new listeners that replace the earlier ones.
							// isSelf may still be true from onCreate even if this row's author
							// check fails.
							if (isSelf) {

								btDel.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										AlertDialog.Builder dialog = new AlertDialog.Builder(
												BabyGrowthDiscussActivity.this);
										dialog.setTitle(R.string.dialog_baby_daily_sleep_delete_title);
										dialog.setCancelable(false);
										dialog.setMessage(R.string.dialog_baby_daily_sleep_delete_msg);
										dialog.setPositiveButton(
												R.string.dialog_baby_daily_sleep_delete_cancel,
												null);
										dialog.setNegativeButton(
												R.string.dialog_baby_daily_sleep_delete_delete,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialogInterface,
															int which) {
														// 更新Service
														HashMap<String, String> data = new HashMap<String, String>();
														data.put("_id",
																"" + growth_id);
														data.put("baby",
																Constants.CURRENT_BABY._id);
														data.put("is_delete",
																1 + "");
														// The true argument matches the one onCreate passes
														// for the same delete request.
														GrowthUpdateTask updateTask = new GrowthUpdateTask(
																BabyGrowthDiscussActivity.this, data, true);
														updateTask
																.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
													}
												});
										dialog.show();
									}
								});

								btEdit.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent editIntent = new Intent(
												BabyGrowthDiscussActivity.this,
												BabyGrowthDataActivity.class);
										editIntent.putExtra("pref_baby_growth_data_id",
												growth_id);
										startActivity(editIntent);
									}
								});
							} else {
								btDel.setVisibility(View.INVISIBLE);
								btEdit.setVisibility(View.INVISIBLE);
							}

							// 下载图片
							btDownload.setTag(cursor.getString(7));
							btDownload
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											String sUrl = (String) v
													.getTag();
											Log.d(TAG, "sUrl=" + sUrl);
											DownloadImageTask task = new DownloadImageTask(
													BabyGrowthDiscussActivity.this,
													sUrl, true);
											task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

										}
									});

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cursors are closed here whatever happened above, as in onCreate.
					if (cursor != null) {
						cursor.close();
					}
					if (cursorRelation != null) {
						cursorRelation.close();
					}
					if (cursorTemp != null) {
						cursorTemp.close();
					}
				}
			} else if (action
					.equals("BroadcastBabyGrowthUpdateFail")) {
				// “成果”删除
				Toast.makeText(BabyGrowthDiscussActivity.this,
						R.string.toast_baby_growth_del_fail, Toast.LENGTH_SHORT)
						.show();
			} else if (action
					.equals("BroadcastBabyGrowthUpdateSuccess")) {
				// “成果”删除
				Toast.makeText(BabyGrowthDiscussActivity.this,
						R.string.toast_baby_growth_del_success,
						Toast.LENGTH_SHORT).show();
				// After a successful delete update the screen leaves through onBackPressed, the
				// same path as the back key.
				onBackPressed();
			}
		}
	};
}
