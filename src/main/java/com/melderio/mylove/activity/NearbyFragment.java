/*
 * Shows a paged list of nearby users fetched from the server and filtered by the location, sex,
 * figure and age-range fields. onCreateView builds the list and requests page 0. Pulling down
 * resets to page 0, and pulling up derives a page offset from the rows shown. The filter screen
 * returns new values through onActivityResult, which also restarts at page 0. Each JSON response
 * either replaces or extends the list that backs the adapter, then stops the header and footer
 * spinners.
 */
package com.melderio.mylove.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.adapter.NearbyAdapter;
import com.melderio.mylove.bean.NearbyInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melderio.mylove.xlistview.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身边的人
 * 
 */
public class NearbyFragment extends Fragment implements View.OnClickListener {
	private Button mNearbyScreening;
	private XListView mNearyListView;
	private NearbyAdapter nearbyAdapter;
	private ArrayList<NearbyInfo> nearbyInfoList;
	/**
	 * Offset sent as pageIndex: 0 means a fresh load that replaces the list, and any other value
	 * appends to it.
	 */
	private int page = 0;
	/**
	 * Filter values start at these defaults and are overwritten from the filter screen's result;
	 * empty location strings fall back to the same defaults there.
	 */
	private String pro = "江苏省";
	private String city = "无锡市";
	private String county = "1";
	/**
	 * Sex code: 2, 1 or 0, set from the filter screen's label in onActivityResult.
	 */
	private String sex = "2";
	private String figure = "";
	private int minage = 0;
	private int maxage = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearby, container, false);
		initView(view);
		RequestNearByInfo(pro, city, county, sex, figure, minage, maxage, page);
		return view;
	}

	/*
	 * 初始化控件
	 */

	private void initView(View view) {
		mNearbyScreening = (Button) view.findViewById(R.id.bt_nearby_screening);
		mNearbyScreening.setOnClickListener(this);
		mNearyListView = (XListView) view.findViewById(R.id.listView_nearby);
		mNearyListView.showHeader(true);
		mNearyListView.showFooter(true);
		mNearyListView.setIsAutoLoadMore(false);
		mNearyListView.setCallback(new XListView.Callback() {

			@Override
			public void onHeaderTriggerd() {
				// 下拉刷新
				page = 0;
				RequestNearByInfo(pro, city, county, sex, figure, minage,
						maxage, page);
			}

			@Override
			public void onFooterTriggerd() {
				// 上滑加载更多

				page = mNearyListView.getCount()
						- mNearyListView.getHeaderViewsCount() - 1;
				// page becomes the row count the list reports minus its header views minus one;
				// for example, 12 rows with 1 header gives 10. Because that value is nonzero, the
				// response appends rather than clearing.
				RequestNearByInfo(pro, city, county, sex, figure, minage,
						maxage, page);
			}
		});

		// The adapter holds this same list, so the response callback edits it in place and only
		// needs notifyDataSetChanged.
		nearbyInfoList = new ArrayList<NearbyInfo>();
		nearbyAdapter = new NearbyAdapter(getActivity(), nearbyInfoList);
		mNearyListView.setAdapter(nearbyAdapter);
		mNearyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions include header rows, so the header count is subtracted before
				// indexing nearbyInfoList.
				position = position - mNearyListView.getHeaderViewsCount();

				NearbyInfo nearbyInfo = nearbyInfoList.get(position);
				Intent intent = new Intent(getActivity(),
						NearbyItemInfoActivity.class);
				intent.putExtra("username", nearbyInfo.username);
				intent.putExtra("userid", nearbyInfo.userid);
				intent.putExtra("usernumber", nearbyInfo.usernumber);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted result from the filter screen, started in onClick with SCREEN_DATA, is
		// applied; a null data intent is ignored.
		if (Activity.RESULT_OK == resultCode && SCREEN_DATA == requestCode) {
			if (data != null) {
				Bundle extra = data.getExtras();
				Bundle bundle = extra.getBundle("screen");
				pro = bundle.getString("pro");
				county = bundle.getString("county");
				city = bundle.getString("city");
				if (pro.isEmpty()) {
					pro = "江苏省";
				}
				if (city.isEmpty()) {
					city = "无锡市";
				}
				if (county.isEmpty()) {
					county = "1";
				}
				minage = bundle.getInt("minage");
				maxage = bundle.getInt("maxage");
				figure = bundle.getString("figure");
				// A label other than the three known ones leaves the previous sex code in place.
				String tempsex = bundle.getString("sex");
				if ("全部".equals(tempsex)) {
					sex = "2";
				} else if ("男".equals(tempsex)) {
					sex = "1";
				} else if ("女".equals(tempsex)) {
					sex = "0";
				}
				// A new filter restarts at page 0, so the response replaces the old results.
				page = 0;
				RequestNearByInfo(pro, city, county, sex, figure, minage,
						maxage, page);
			}
		}
	}

	/*
	 * 筛选按钮点击事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_nearby_screening:
			Intent screening = new Intent(getActivity(), ScreenActivity.class);
			startActivityForResult(screening, SCREEN_DATA);
			break;

		default:
			break;
		}

	}

	/**
	 * Request code that links startActivityForResult in onClick to the check in onActivityResult.
	 */
	public static final int SCREEN_DATA = 0x0011;

	/**
	 * 请求用户附近的人
	 * 
	 * @param pro
	 * @param city
	 * @param county
	 * @param sex
	 * @param figure
	 * @param agemin
	 * @param agemax
	 * @param pageIndex
	 */

	public void RequestNearByInfo(String pro, String city, String county,
			String sex, String figure, int agemin, int agemax, int pageIndex) {
		// 请求用户信息列表
		AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("pro", pro);
		params.put("city", city);
		params.put("county", county);
		params.put("sex", sex);
		params.put("figure", figure);
		params.put("agemin", agemin);
		params.put("agemax", agemax);
		params.put("pageIndex", pageIndex);
		// The current user's id from preferences is sent with the filters on every call.
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		client.post(getActivity(),"http://www.app.example/ajax/getuserlist.ashx",
				params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String res = response.getString("res");
							// A res of "1" marks success; any other value is reported by showing
							// the server's msg text.
							if ("1".equals(res)) {
								Gson gson = new Gson();
								JSONArray jsonArray = response
										.getJSONArray("userlist");
								// The handler reads the field page, not the pageIndex argument;
								// when it is 0, the footer is shown again and the old rows are
								// dropped before new ones are added.
								if (page == 0) {
									mNearyListView.showFooter(true);
									nearbyInfoList.clear();
								}
								mNearyListView.footerFinished(true);
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										NearbyInfo nearbyInfo = gson.fromJson(
												jsonArray.get(i).toString(),
												NearbyInfo.class);
										nearbyInfoList.add(nearbyInfo);
									}

								} else {
									// An empty page hides the footer, and the toast differs
									// between an empty first page and a later empty page.
									mNearyListView.showFooter(false);
									if (page == 0) {
										Toast.makeText(getActivity(),
												"很抱歉，没找到你想要的人！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getActivity(), "到底啦！",
												Toast.LENGTH_SHORT).show();
									}

								}
								nearbyAdapter.notifyDataSetChanged();
							} else {
								mNearyListView.footerFinished(true);
								Toast.makeText(getActivity(),
										response.getString("msg"), Toast.LENGTH_SHORT).show();

							}
							// The header spinner is stopped for both res outcomes, and the catch
							// below stops both spinners when the JSON is malformed.
							mNearyListView.headerFinished(true);
						} catch (JSONException e) {
							mNearyListView.headerFinished(true);
							mNearyListView.footerFinished(true);
							Toast.makeText(getActivity(), "服务端数据异常！", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// 请求失败
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On a network or HTTP failure the list is left unchanged and only the
						// spinners are stopped.
						mNearyListView.headerFinished(true);
						mNearyListView.footerFinished(true);
					}

				});
	}
}
