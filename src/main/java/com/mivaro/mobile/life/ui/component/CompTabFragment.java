package com.mivaro.mobile.life.ui.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaro.mobile.life.R;

import java.util.List;
import java.util.Map;

/**
 * The drop-down panel of a filter tab: a parent list on the left and the children of the picked
 * parent on the right. A tab without children (sort) shows one list.
 */
public class CompTabFragment extends Fragment {

	/**
	 * Implemented by the activity that shows the panel.
	 */
	public interface TabFragmentListener {
		/** A child was picked; for a single list the pick is rightPos. */
		void fragmentCallBack(int leftPos, int rightPos);

		/** The user closed the panel without picking; it has already removed itself. */
		void afterFragmentRemove();
	}

	private int mLeftPos;
	private int mRightPos;
	private List<String> mLeftList;
	private Map<String, List<String>> mRightMap;

	private TabFragmentListener mListener;
	private ListView mRightListView;
	private CompTabLeftAdapter mLeftAdapter;
	private CompTabRightAdapter mRightAdapter;
	// The left row whose children the right list shows.
	private int mLeftSel;

	/**
	 * A new panel each time: a replaced panel is destroyed after the next one is set up, so
	 * panels must not share state.
	 */
	public static CompTabFragment getComTabFragmentInstance() {
		return new CompTabFragment();
	}

	/**
	 * @param section the caller's tab; the panel itself does not need it
	 * @param leftPos the selected parent
	 * @param rightPos the selected child (for a single list, the selected row)
	 * @param left the parents, or the only list when right is null
	 * @param right the children of each parent by name; null for a single list
	 */
	public void setParams(int section, int leftPos, int rightPos, List<String> left,
			Map<String, List<String>> right) {
		mLeftPos = leftPos;
		mRightPos = rightPos;
		mLeftList = left;
		mRightMap = right;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListener = (TabFragmentListener) getActivity();
		View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
		ListView leftListView = (ListView) view.findViewById(R.id.tab_left_list);
		mRightListView = (ListView) view.findViewById(R.id.tab_right_list);

		if (mRightMap == null) {
			// A single list goes into the right list, which gets the whole width.
			leftListView.setVisibility(View.GONE);
			mRightAdapter = new CompTabRightAdapter(mLeftList, getActivity());
			mRightAdapter.setSelectedPosition(mRightPos);
			mRightListView.setAdapter(mRightAdapter);
			mRightListView.setSelection(mRightPos);
			mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					mListener.fragmentCallBack(mLeftPos, position);
				}
			});
		} else {
			mLeftSel = mLeftPos;
			mLeftAdapter = new CompTabLeftAdapter(mLeftList, getActivity());
			mLeftAdapter.setSelectedPosition(mLeftSel);
			leftListView.setAdapter(mLeftAdapter);
			leftListView.setSelection(mLeftSel);
			mRightAdapter = new CompTabRightAdapter(mRightMap.get(mLeftList.get(mLeftSel)), getActivity());
			mRightAdapter.setSelectedPosition(mRightPos);
			mRightListView.setAdapter(mRightAdapter);
			mRightListView.setSelection(mRightPos);
			leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					mLeftSel = position;
					mLeftAdapter.setSelectedPosition(position);
					mLeftAdapter.notifyDataSetChanged();
					// The child list of another parent has no current pick; going back to the
					// original parent shows its pick again.
					mRightAdapter.mDataList = mRightMap.get(mLeftList.get(position));
					mRightAdapter.setSelectedPosition(position == mLeftPos ? mRightPos : -1);
					mRightAdapter.notifyDataSetChanged();
					mRightListView.setSelection(0);
				}
			});
			mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					mListener.fragmentCallBack(mLeftSel, position);
				}
			});
		}

		// A tap beside the lists closes the panel.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * Closes the panel on a user's request; the listener only resets its state.
	 */
	private void dismiss() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.anim_fragment_out, R.anim.anim_fragment_remove);
		ft.remove(this);
		ft.commit();
		mListener.afterFragmentRemove();
	}
}
