/*
 * Feeds a list view with one card per entry of a VodRecommendBean's list, which comes from the
 * two-argument constructor or setData and is read by every accessor. getView inflates
 * layout_moive_item only for new rows, keeps the child views in a ViewHolder stored as the row's
 * tag, and then fills in the name, duration and kind, score and poster for that position. Each
 * card has two click targets. The play button sends an intent URI to the TV through the hosting
 * MyMainActivity's commands, and the card body asks that activity to show the item's details. Both
 * casts mean the Context passed in must be a MyMainActivity.
 */
package com.belvadex.funcontrol.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branotro.tv.model.VodRecommendBean;
import com.belvadex.funcontrol.MyMainActivity;
import com.belvadex.funcontrol.R;
import com.belvadex.funcontrol.image.ScaleImageView;
import com.squareup.picasso.Picasso;

public class MoiveAdapter extends BaseAdapter {

	/**
	 * Intent action on the URI sent by the play button; the four extra keys below travel with it.
	 */
	public static final String ACTION_MGTV = "com.starcor.hunan.mgtv";

	/** 主机传递命令参数KEY */
	public static final String CMD_EX_MGTV = "cmd_ex";

	/** 主机传递视频ID key */
	public static final String VIDEOID_MGTV = "video_id";

	/** 主机传递视频类型key */
	public static final String VIDEOTYPE_MGTV = "video_type";

	/** 主机传递视频UI样式key */
	public static final String VIDEOUISTYLE_MGTV = "video_ui_style";
	private LayoutInflater inflater;
	/**
	 * Null until data is given. getCount, getItem and getItemId each treat null as no data, and
	 * getView is not called while the count is 0.
	 */
	private VodRecommendBean mRecommendLists;
	private Context mContext;

	public MoiveAdapter(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	public MoiveAdapter(Context context, VodRecommendBean recommendBean) {
		mContext = context;
		this.mRecommendLists = recommendBean;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so the caller must do that before the
	 * view redraws.
	 */
	public void setData(VodRecommendBean recommendBean) {
		this.mRecommendLists = recommendBean;
	}

	@Override
	public int getCount() {
		return mRecommendLists == null ? 0 : mRecommendLists.list.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecommendLists == null ? null : mRecommendLists.list
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not follow its item when the list is
		// reordered.
		return mRecommendLists == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookup happen only for a fresh row; a recycled convertView already
		// carries its ViewHolder in the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the root element's XML layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.layout_moive_item, null);
			viewHolder.ll_movie_item = (LinearLayout) convertView
					.findViewById(R.id.ll_movie_item);
			viewHolder.iv_moive_bg = (ScaleImageView) convertView
					.findViewById(R.id.iv_moive_bg);
			viewHolder.tv_movie_name = (TextView) convertView
					.findViewById(R.id.tv_movie_name);
			viewHolder.tv_moive_score = (TextView) convertView
					.findViewById(R.id.tv_moive_score);
			viewHolder.tv_moive_time = (TextView) convertView
					.findViewById(R.id.tv_moive_time);
			viewHolder.ib_play_on_tv = (ImageButton) convertView
					.findViewById(R.id.ib_play_on_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A ui style of "1" selects the long background and any other value the normal one. Both
		// branches set a background, so a recycled row never keeps the previous item's look.
		if (mRecommendLists.list.get(position).video_ui_style.equals("1")) {
			viewHolder.ll_movie_item
					.setBackgroundResource(R.drawable.moive_item_long_bg);
		} else {
			viewHolder.ll_movie_item
					.setBackgroundResource(R.drawable.moive_item_bg);
		}
		viewHolder.tv_movie_name.setText(mRecommendLists.list.get(position).name);
		// duration is an integer string of seconds; anything else shows 0 minutes. Integer
		// division truncates, so "5430" gives "90分钟/" followed by the kind.
		int minutes = 0;
		try {
			minutes = Integer.parseInt(mRecommendLists.list.get(position).duration) / 60;
		} catch (NumberFormatException e) {
		}
		viewHolder.tv_moive_time.setText(minutes
				+ "分钟/" + mRecommendLists.list.get(position).kind);
		// A missing grade, or the literal text "null", is overwritten with "7.5" in the bean
		// itself, so every later reader of the list sees the replacement.
		if (mRecommendLists.list.get(position).douban_grade == null
				|| mRecommendLists.list.get(position).douban_grade
						.equals("null")) {
			mRecommendLists.list.get(position).douban_grade = "7.5";
		}
		viewHolder.tv_moive_score.setText(mRecommendLists.list.get(position).douban_grade);
		Picasso.with(mContext).load(mRecommendLists.list.get(position).img)
				.into(viewHolder.iv_moive_bg);

		// Listeners are set again on every bind so they capture this position, not the one the
		// recycled row showed first.
		viewHolder.ib_play_on_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mgIntent = new Intent();
				mgIntent.setAction(ACTION_MGTV);
				// The intent is never started here. It asks for the detail page of the item's aid
				// with type 0 and ui style 0, and it is serialized with URI_INTENT_SCHEME and
				// handed to flingUrl.
				mgIntent.putExtra(CMD_EX_MGTV, "show_video_detail");

				// 点播
				mgIntent.putExtra(VIDEOID_MGTV,
						mRecommendLists.list.get(position).aid);
				mgIntent.putExtra(VIDEOTYPE_MGTV, 0);
				mgIntent.putExtra(VIDEOUISTYLE_MGTV, 0);
				((MyMainActivity) mContext).getCommands().flingUrl(
						mgIntent.toUri(Intent.URI_INTENT_SCHEME));
			}
		});
		viewHolder.ll_movie_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyMainActivity) mContext)
						.changeMovieDetailsView(mRecommendLists.list
								.get(position));
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views so that findViewById runs only when a row is first inflated.
	 */
	private final class ViewHolder {
		ImageButton ib_play_on_tv;
		ScaleImageView iv_moive_bg;
		LinearLayout ll_movie_item;
		TextView tv_moive_score;
		TextView tv_movie_name;
		TextView tv_moive_time;
	}
}
