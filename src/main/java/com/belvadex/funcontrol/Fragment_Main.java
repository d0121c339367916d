/*
 * Hosts the movie area as one container. A recommendation list fragment sits in it, and a detail
 * fragment is layered on top when changeMovieDetailsView is called. curMoiveView records which of
 * the two is showing, and each call to changeMovieDetailsView flips it. The movie button only ever
 * leads from details back to the list, and the search button opens SearchActivity.
 */
package com.belvadex.funcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branotro.tv.model.VodRecommendBean;

public class Fragment_Main extends Fragment {

	private View view;
	private Button bt_moive;
	private ImageButton ib_search;
	/**
	 * Both child fragments are created once in onCreate and reused on every toggle, so the detail
	 * fragment keeps whatever item was last set on it.
	 */
	private Fragment_moive_detail fragment_moive_detail;
	private Fragment_movie fragment_movie;

	public static enum MOIVECONST {
		MOIVE, MOIVE_DETAILS
	};

	/**
	 * Starts at MOIVE to match the list fragment that initView places in the container.
	 */
	public MOIVECONST curMoiveView = MOIVECONST.MOIVE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment_moive_detail = new Fragment_moive_detail();
		fragment_movie = new Fragment_movie();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_movie_main, null);
		initView();
		return view;
	}

	private void initView() {
		bt_moive = (Button) view.findViewById(R.id.bt_moive);
		ib_search = (ImageButton) view.findViewById(R.id.ib_search);
		bt_moive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curMoiveView == MOIVECONST.MOIVE_DETAILS) {
					// Null is enough here because the MOIVE_DETAILS branch never reads the
					// argument.
					changeMovieDetailsView(null);
				}

			}
		});
		ib_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SearchActivity.class);
				getActivity().startActivity(i);
			}
		});
		// replace, rather than add, keeps a single list fragment in the container each time the
		// view is created again.
		getFragmentManager().beginTransaction()
				.replace(R.id.fl_main_movie, fragment_movie).commit();
	}

	/**
	 * <pre>
	 * @Description: 切换页面 
	 * </pre>
	 */
	public void changeMovieDetailsView(VodRecommendBean.RecommendInfo mRecommendInfo) {
		// From MOIVE it stores the item on the detail fragment before adding it, so onCreateView
		// can read it, and hides the list. From MOIVE_DETAILS it ignores the argument, removes the
		// details and shows the list again.
		if (curMoiveView == MOIVECONST.MOIVE) {
			curMoiveView = MOIVECONST.MOIVE_DETAILS;
			fragment_moive_detail.setMoiveData(mRecommendInfo);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.fl_main_movie, fragment_moive_detail)
					.hide(fragment_movie)
					.show(fragment_moive_detail)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		} else {
			curMoiveView = MOIVECONST.MOIVE;
			getFragmentManager().beginTransaction()
					.remove(fragment_moive_detail).show(fragment_movie)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
