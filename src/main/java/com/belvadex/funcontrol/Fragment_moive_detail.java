/*
 * Displays one recommendation item: poster, name, duration and kind, score, director, actors,
 * description and up to four extra images. setMoiveData must be called before the view is created,
 * because onCreateView reads the stored item only once; with no item set, the bare layout is
 * returned. The play button turns the item's aid into an intent URI string and passes it to
 * flingUrl on the commands object of the host MyMainActivity.
 */
package com.belvadex.funcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branotro.tv.model.VodRecommendBean;
import com.squareup.picasso.Picasso;

/**
 * <pre>
 * @Description: 电影的详细信息
 * </pre>
 */
public class Fragment_moive_detail extends Fragment {

	private static final String TAG = "Fragment_moive_detail";
	private ImageButton ib_play_on_tv;
	private ImageView iv_moive_bg;
	private ImageView iv_moive_bg1;
	private ImageView iv_moive_bg2;
	private ImageView iv_moive_bg3;
	private ImageView iv_moive_bg4;
	private TextView tv_moive_name;
	private TextView tv_movie_time;
	private TextView tv_movie_score;
	private TextView tv_movie_diretor;
	private TextView tv_movie_actor;
	private TextView tv_des;
	/**
	 * Set only by setMoiveData; while it is null the view is left unfilled.
	 */
	private VodRecommendBean.RecommendInfo mrecommendInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView...");
		View movieDetailView = inflater.inflate(
				R.layout.fragment_movie_detail_layout, null);
		iv_moive_bg = (ImageView) movieDetailView
				.findViewById(R.id.iv_moive_bg);
		iv_moive_bg1 = (ImageView) movieDetailView
				.findViewById(R.id.iv_moive_bg1);
		iv_moive_bg2 = (ImageView) movieDetailView
				.findViewById(R.id.iv_moive_bg2);
		iv_moive_bg3 = (ImageView) movieDetailView
				.findViewById(R.id.iv_moive_bg3);
		iv_moive_bg4 = (ImageView) movieDetailView
				.findViewById(R.id.iv_moive_bg4);

		tv_moive_name = (TextView) movieDetailView
				.findViewById(R.id.tv_moive_name);
		tv_movie_time = (TextView) movieDetailView
				.findViewById(R.id.tv_movie_time);
		tv_movie_score = (TextView) movieDetailView
				.findViewById(R.id.tv_movie_score);
		tv_movie_diretor = (TextView) movieDetailView
				.findViewById(R.id.tv_movie_diretor);
		tv_movie_actor = (TextView) movieDetailView
				.findViewById(R.id.tv_movie_actor);
		tv_des = (TextView)movieDetailView.findViewById(R.id.tv_des);
		ib_play_on_tv = (ImageButton) movieDetailView
				.findViewById(R.id.ib_play_on_tv);

		if (mrecommendInfo != null) {
			Picasso.with(getActivity()).load(mrecommendInfo.img).into(iv_moive_bg);
			tv_moive_name.setText(mrecommendInfo.name);
			// Whole seconds divided by 60, so "5400" shows 90 minutes. A missing or non-numeric
			// duration shows 0 minutes.
			int minutes = 0;
			try {
				minutes = Integer.parseInt(mrecommendInfo.duration)/60;
			} catch (NumberFormatException e) {
			}
			tv_movie_time.setText(minutes+"分钟"+" - "+mrecommendInfo.kind);
			// Both Java null and the literal text "null" count as missing. The fix is written back
			// to the shared item as "0", so the score line reads "0用户评分" instead of "null用户评分".
			if (mrecommendInfo.douban_total == null
					|| mrecommendInfo.douban_total.equals("null")) {
				mrecommendInfo.douban_total = "0";
			}
			tv_movie_score.setText("评分：" + mrecommendInfo.douban_grade
					+ "  " + mrecommendInfo.douban_total + "用户评分");
			tv_movie_diretor.setText("导演：" + mrecommendInfo.director);
			tv_movie_actor.setText("主演：" + mrecommendInfo.actor);
			// Two leading full-width spaces indent the first line of the description.
			tv_des.setText("　　" + mrecommendInfo.description);
			// The click handler casts the host activity to MyMainActivity, so this fragment works
			// only inside that activity.
			ib_play_on_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The intent is never started; it only carries data. It is turned into a
					// string with URI_INTENT_SCHEME, holding the action and the extras video_id
					// (the item's aid), video_type 0 and video_ui_style 0, and that string is what
					// gets sent.
					Intent mgIntent = new Intent();
	                mgIntent.setAction("com.starcor.hunan.mgtv");
	                mgIntent.putExtra("cmd_ex", "show_video_detail");
	                mgIntent.putExtra("video_id", mrecommendInfo.aid);
	                mgIntent.putExtra("video_type",0);
	                mgIntent.putExtra("video_ui_style",0);
	                ((MyMainActivity)getActivity()).getCommands().flingUrl(mgIntent.toUri(Intent.URI_INTENT_SCHEME));
				}
			});

			// Entries 0 to 3 go to bg1 to bg4 in order. A shorter list stops at the first missing
			// index: with two entries, bg1 and bg2 load, and index 2 throws and is caught, so bg3
			// and bg4 stay empty. A null list throws at index 0.
			try {
				Picasso.with(getActivity())
						.load(mrecommendInfo.douban_imgs_list[0]).into(iv_moive_bg1);
				Picasso.with(getActivity())
				.load(mrecommendInfo.douban_imgs_list[1]).into(iv_moive_bg2);
				Picasso.with(getActivity())
				.load(mrecommendInfo.douban_imgs_list[2]).into(iv_moive_bg3);
				Picasso.with(getActivity())
				.load(mrecommendInfo.douban_imgs_list[3]).into(iv_moive_bg4);
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		return movieDetailView;
	}

	/**
	 * Only stores the reference; the item is shown the next time onCreateView runs.
	 */
	public void setMoiveData(VodRecommendBean.RecommendInfo recommendInfo) {
		this.mrecommendInfo = recommendInfo;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");
	}
}
