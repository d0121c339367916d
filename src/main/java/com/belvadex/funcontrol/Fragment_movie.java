/*
 * Shows a grid of recommended videos, first from JSON cached in SharedPreferences and then from a
 * network request. onCreate builds the Volley request and queue. onCreateView parses the cache
 * into the adapter and asks mHandler to send the request two seconds later. A good response always
 * overwrites the cache, but it is parsed into the grid only while vodRecommend is still null;
 * otherwise the new data appears the next time the view is created. On failure the request is
 * retried every five seconds until it succeeds or onDestroy cancels it.
 */
package com.belvadex.funcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.branotro.tv.biz.MGVodRecommendBiz;
import com.branotro.tv.model.VodRecommendBean;
import com.belvadex.funcontrol.adapter.MoiveAdapter;
import com.belvadex.funcontrol.image.Utils;
import com.selretro.library.views.StaggeredGridView;

import org.json.JSONObject;

/**
 * 芒果TV推荐页面
 * 
 */
public class Fragment_movie extends Fragment {

	public static final String MGTV_API_RECOMMEND = "http://recommend.example/MTvCenter/mgtv/FactoryIndex?Func=GetRecommendHome&PageSize=25&Version=3.2.100.47.2.HL.17.1_Release&mobile=dev";
	private static final int MSG_CMD_GETREMMOND = 1;
	private static final int MSG_CMD_UPDATEVIEW = 2;
	private static final int MSG_CMD_CHECKNETSTATUS = 3;
	private static final String TAG = "Fragment_movie";
	private static final int MSG_CMD_REMOVENOUSERFILE = 4;
	private JsonObjectRequest request;
	private RequestQueue mRequestQueue;
	private VodRecommendBean vodRecommend;
	private StaggeredGridView gv_movie;
	private MoiveAdapter moiveAdapter;
	private SharedPreferences sp;
	private View main_bootom_view;

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}
			if (e1.getY() > e2.getY()) {
				// 上滑时隐藏底部菜单
				Animation mhideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
				mhideAnimation.setDuration(300);
				main_bootom_view.setAnimation(mhideAnimation);
				main_bootom_view.setVisibility(View.INVISIBLE);
			} else {
				// 下滑时显示底部菜单
				Animation mshowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				mshowAnimation.setDuration(300);
				main_bootom_view.setAnimation(mshowAnimation);
				main_bootom_view.setVisibility(View.VISIBLE);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};

	GestureDetector gestureDetector = new GestureDetector(getActivity(), gestureListener);

	/**
	 * The no-argument Handler binds to the looper of the thread creating the fragment, so these
	 * cases run on that thread, where adapter changes belong.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CMD_GETREMMOND:
				// Removing queued copies and cancelling any tagged request in flight before adding
				// it again keeps only one fetch active, even when a retry and the first scheduled
				// fetch overlap.
				removeMessages(MSG_CMD_GETREMMOND);
				mRequestQueue.cancelAll("getRemmond");
				request.setTag("getRemmond");
				mRequestQueue.add(request);
				break;
			case MSG_CMD_UPDATEVIEW:
				// Hands the parsed result to the adapter and redraws the grid.
				moiveAdapter.setData(vodRecommend);
				moiveAdapter.notifyDataSetChanged();
				break;
			case MSG_CMD_REMOVENOUSERFILE:
				Utils utils = new Utils();
				utils.removeCache();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		request = new JsonObjectRequest(Request.Method.GET, MGTV_API_RECOMMEND, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null response is skipped. The catch covers, for example, getActivity()
						// returning null once the fragment has been detached before the reply
						// arrives.
						if (response != null)
							try {
								sp = getActivity().getSharedPreferences("moive.sp", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								// The old cached JSON under top_moive is replaced in one edit, and
								// commit writes it before returning.
								editor.remove("top_moive");
								editor.putString("top_moive", response.toString());
								editor.commit();
								if (vodRecommend == null) {
									vodRecommend = MGVodRecommendBiz.parseMGVodRecommendFromJson(response.toString());
									mHandler.sendEmptyMessage(MSG_CMD_UPDATEVIEW);
								}
								Log.d(TAG, "response = " + response.toString());
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Each failure schedules another attempt 5000 ms later, with no limit on
						// the number of retries.
						mHandler.sendEmptyMessageDelayed(MSG_CMD_GETREMMOND, 5000);
					}
				});
		// One queue per fragment instance; onDestroy stops it.
		mRequestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_movie_layout, null);
		gv_movie = (StaggeredGridView) view.findViewById(R.id.gv_moive);
		gv_movie.setItemMargin(getResources().getDimensionPixelSize(R.dimen.margin));
		sp = getActivity().getSharedPreferences("moive.sp", Context.MODE_PRIVATE);
		// Null when nothing has been cached yet, and that null is passed straight to the parser.
		String moiveJson = sp.getString("top_moive", null);
		vodRecommend = MGVodRecommendBiz.parseMGVodRecommendFromJson(moiveJson);
		moiveAdapter = new MoiveAdapter(getActivity(), vodRecommend);
		gv_movie.setAdapter(moiveAdapter);
		View footerView = inflater.inflate(R.layout.layout_loading_footer, null);
		gv_movie.setFooterView(footerView);
		// The first network fetch starts 2000 ms after the view is created, once the cached data
		// is already on screen.
		mHandler.sendEmptyMessageDelayed(MSG_CMD_GETREMMOND, 2000);
		gv_movie.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				// LoadMoreTask only sleeps one second in the background and adds no items to the
				// grid.
				new LoadMoreTask().execute();

			}
		});
		return view;
	}

	public class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid from whatever data the adapter currently holds when the fragment comes
		// back to the front.
		moiveAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Pending retries are removed first so a queued message cannot add the request again after
		// it has been cancelled. The queue is stopped last.
		mHandler.removeMessages(MSG_CMD_GETREMMOND);
		mRequestQueue.cancelAll("getRemmond");
		mRequestQueue.stop();
		super.onDestroy();
	}

	class GestureOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	}
}
