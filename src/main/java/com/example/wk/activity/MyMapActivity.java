/*
 * Shows a map that follows the device's location and, after a server lookup, marks a position
 * returned for the logged-in user. onCreate builds the map, location client and search object,
 * then request posts the stored user id on a worker thread. The reply returns through handler on
 * the UI thread, which parses the coordinates and calls setToLocation. setToLocation centres the
 * map, places a marker and starts a reverse geocode, whose callback fills addr and opens a popup
 * with that address. Location fixes still add an overlay each time, but they stop recentring the
 * map once isLocation is set.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.wk.application.AppApplication;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMapActivity extends BaseActivity {
	private MapView mapView;
	private GeoPoint currentPoint;
	private MKSearch mKSearch;
	private PopupOverlay pop;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Set true only by setToLocation; from then on, fixes from the location client no longer move
	 * the map, so the server position stays in view.
	 */
	private Boolean isLocation = false;

	/**
	 * lat and lon hold only the server position; they stay 0 until setToLocation runs, and
	 * onGetAddrResult treats 0 as not yet set.
	 */
	private double lon;
	private double lat;
	/**
	 * This is the last reverse-geocoded address and the popup text; it is null until the first
	 * address result arrives.
	 */
	private String addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView);
		initBaiDuMap();

		request();
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}

	private void initBaiDuMap() {
		mapView.getController().enableClick(true);
		mapView.getController().setZoom(14);
		mapView.setBuiltInZoomControls(true);
		mapView.setDoubleClickZooming(true);

		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();

		// start was just called in initLocation, so this asks for a fix right away when the client
		// reports it has started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
		mKSearch = new MKSearch();
		MKSearch.setPoiPageCapacity(50);
		// Only the address callback does anything; the other callbacks are empty because
		// reverseGeocode is the only search this screen issues.
		mKSearch.init(AppApplication.getIns().getmBMapManager(),
				new MKSearchListener() {

					@Override
					public void onGetWalkingRouteResult(
							MKWalkingRouteResult result, int iError) {

					}

					@Override
					public void onGetTransitRouteResult(
							MKTransitRouteResult result, int iError) {

					}

					@Override
					public void onGetSuggestionResult(
							MKSuggestionResult result, int iError) {

					}

					@Override
					public void onGetShareUrlResult(MKShareUrlResult result,
							int type, int error) {

					}

					@Override
					public void onGetPoiResult(MKPoiResult result, int type,
							int iError) {

					}

					@Override
					public void onGetPoiDetailSearchResult(int type, int iError) {

					}

					@Override
					public void onGetDrivingRouteResult(
							MKDrivingRouteResult result, int iError) {

					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {

					}

					@Override
					public void onGetAddrResult(MKAddrInfo result, int iError) {
						// Only results whose type is 1 are used, and the popup opens only once
						// setToLocation has stored non-zero coordinates. The popup point is built
						// from lat and lon, not from the result. For example, lat 31.5 becomes the
						// integer 31500000 after scaling by 1E6 and truncating.
						if (result != null && result.type == 1) {
							addr = result.strAddr;
							if (lon != 0 && lat != 0) {
								GeoPoint gp = new GeoPoint((int) (lat * 1E6),
										(int) (lon * 1E6));
								showPop(gp);
							}
						}
					}
				});
	}

	private void initLocation() {

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(500);

		option.disableCache(true); // 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 实现定位监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored; each non-null fix goes to setMyLocation.
			if (location != null) {
				setMyLocation(location.getLatitude(), location.getLongitude());
				mapView.refresh();
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Adds a new location overlay on every fix. The map recentres only while isLocation is false,
	 * that is, before the server position has been shown.
	 */
	private void setMyLocation(double curLa, double curLon) {
		// 创建定位图层
		final MyLocationOverlay myLocationOverlay = new MyLocationOverlay(
				mapView);
		LocationData locData = new LocationData();
		// 设置定位数据
		locData.latitude = curLa;
		locData.longitude = curLon;
		locData.direction = 2.0f;
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mapView.getOverlays().add(myLocationOverlay);
		// 移动地图到定位点
		if (isLocation == false) {
			GeoPoint gp = new GeoPoint((int) (locData.latitude * 1E6),
					(int) (locData.longitude * 1E6));
			mapView.getController().animateTo(gp);
		}
		// 执行刷新后生效
		mapView.refresh();
	}

	private void setToLocation(double lat, double lon) {
		// The fields are set before the reverse geocode starts because onGetAddrResult reads lat
		// and lon to place the popup.
		isLocation = true;
		this.lat = lat;
		this.lon = lon;
		final MyLocationOverlay myLocationOverlay = new MyLocationOverlay(
				mapView);
		LocationData locData = new LocationData();
		// 设置定位数据
		locData.latitude = lat;
		locData.longitude = lon;
		locData.direction = 2.0f;
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mapView.getOverlays().add(myLocationOverlay);
		// 移动地图到定位点
		GeoPoint gp = new GeoPoint((int) (locData.latitude * 1E6),
				(int) (locData.longitude * 1E6));
		mapView.getController().animateTo(gp);

		// addToOverLay clears every overlay, including the location overlay added just above. Only
		// the marker remains until the next fix adds a location overlay again.
		addToOverLay(gp);
		mKSearch.reverseGeocode(gp);
		// 执行刷新后生效
		mapView.refresh();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the map is destroyed so that no listener call refreshes a
		// destroyed map view; the search object is released after that.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mapView.destroy();
		if (mKSearch != null) {
			mKSearch.destory();
		}
		super.onDestroy();
	}

	private void addToOverLay(final GeoPoint gp) {
		Drawable mark = getResources().getDrawable(R.drawable.nav_turn_dest); // 得到需要标在地图上的资源

		// A local class lets onTap capture gp, so tapping the marker reopens the popup at that
		// point. The map-level onTap defers to the superclass and returns false, leaving plain map
		// taps unhandled.
		class OverlayTest extends ItemizedOverlay<OverlayItem> {
			public OverlayTest(Drawable mark, MapView mapView) {
				super(mark, mapView);
			}

			@Override
			protected boolean onTap(int index) {
				System.out.println("item onTap: " + index);
				showPop(gp);
				return true;
			}

			@Override
			public boolean onTap(GeoPoint pt, MapView mapView) {
				super.onTap(pt, mapView);
				return false;
			}
		}

		OverlayTest itemOverlay = new OverlayTest(mark, mapView); // 用OverlayTest来创建Overlay
		mapView.getOverlays().clear();
		mapView.getOverlays().add(itemOverlay);

		OverlayItem item1 = new OverlayItem(gp, "item0", "item0"); // 用给定的经纬度，标题和内容来创建OverlayItem

		itemOverlay.addItem(item1); // 在OverlayTest中添加item
		mapView.refresh();

	}

	public void showPop(GeoPoint gp) {
		// 创建PopupOverlay
		pop = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		});

		View infoWindow = LayoutInflater.from(this).inflate(R.layout.pop_item,
				null);
		TextView text = (TextView) infoWindow.findViewById(R.id.text);
		// The text may be null if the marker is tapped before any address result has arrived.
		text.setText(addr);
		pop.showPopup(convertViewToBitmap(infoWindow), // 要显示的图片
				gp, // 所在地理位置
				32);
	}

	private Bitmap convertViewToBitmap(View view) {

		// UNSPECIFIED lets the inflated view take its natural size. The layout call must follow,
		// because a view never laid out has zero width and height and gives nothing to draw into
		// the cache.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();

		Bitmap bitmap = view.getDrawingCache();

		return bitmap;

	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open popup; only a press with no popup leaves the
		// activity.
		if (pop != null) {
			pop.hidePop();
			pop = null;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Written by the worker thread in request and read by handler when code 4644 arrives.
	 */
	private String strResult;

	public void request() {
		// Without a connection no thread starts and only the dialog is shown.
		boolean isHave = DeviceUtil.isNetworkConnected(MyMapActivity.this);
		if (isHave) {
			// The progress display shown here is dismissed by handler for both result codes, 4644
			// and 17.
			disProgress();
			showProgress();
			new Thread() {
				@Override
				public void run() {

					Message msg = new Message();

					String uri = Constant.Root_Url;
					HttpPost httpRequest = new HttpPost(uri);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// Sends the stored user id, or 0 when none is saved, plus the action flag as a
					// UTF-8 form-encoded POST.
					param.add(new BasicNameValuePair("userInformationId",
							String.valueOf(ConfigApp.getConfig().getInt(
									"userid", 0))));
					param.add(new BasicNameValuePair("action_flag",
							"getLocation"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);

						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());

						// Only status 200 reads the body into strResult and sends 4644; any other
						// status, or any exception thrown while sending or reading, sends 17.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						// Runs on every path, so each request's client connections are released
						// whatever the outcome.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may update the map.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {

				try {
					// The reply must carry succ and message at the top level. On success, data
					// holds JSON with string longitude and latitude fields, which are parsed and
					// passed to setToLocation with latitude first.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");

					System.out.println(succ);
					if (!succ) {// 失败，提示服务器消息
						Toast.makeText(MyMapActivity.this, message,
								Toast.LENGTH_SHORT).show();
					} else {// 成功，定位到返回的坐标
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String longitude = joo.getString("longitude");
						String latitude = joo.getString("latitude");
						setToLocation(Double.parseDouble(latitude),
								Double.parseDouble(longitude));

					}
				} catch (JSONException e) {
					// A malformed reply is only logged; disProgress below still runs.
					e.printStackTrace();
				}
				disProgress();
			} else if (msg.what == 17) {

				disProgress();
				showDialog("请求超时！");
			}
		}
	};

}
