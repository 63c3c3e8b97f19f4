package com.drataro.pellefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * The three tabs of a subform screen (FormActivity started with "isSubform", layout new_subform):
 * the line being edited, the lines entered, and the lines as a list. FragmentTabHost detaches a tab
 * when another one is chosen; each tab keeps its view, so the fields and the lists that FormActivity
 * built and keeps up to date are shown again as they were.
 */
public class FragmentSubform {

	/**
	 * A tab whose view is inflated once. shown is called each time the view is put back on screen,
	 * with first true the first time.
	 */
	abstract static class KeptViewFragment extends Fragment {

		private View view;
		private boolean first;

		abstract int layoutId();

		abstract void shown(FormActivity activity, View view, boolean first);

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			first = view == null;
			if (first) {
				view = inflater.inflate(layoutId(), container, false);
			} else if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			shown((FormActivity) getActivity(), view, first);
		}
	}

	/**
	 * Tab 0: the fields of one line and the ok / addLine / update / cancel buttons. The first time,
	 * the subform is built; afterwards a line clicked in another tab (update, copy or preview) is
	 * loaded into the fields.
	 */
	public static class SubformFragment extends KeptViewFragment {

		@Override
		int layoutId() {
			return R.layout.subform;
		}

		@Override
		void shown(FormActivity activity, View view, boolean first) {
			if (first) {
				activity.scrollViewMain = (ScrollView) view.findViewById(R.id.scrollLayout1);
				activity.showSubformFirst();
			} else if (activity.clickOnLineSubform) {
				activity.displaySubformRow();
			}
		}
	}

	/**
	 * Tab 1: the lines entered (listLines). Filled once; FormActivity then adds, updates and removes
	 * its rows.
	 */
	public static class SubformPreviewFragment extends KeptViewFragment {

		@Override
		int layoutId() {
			return R.layout.subform_preview;
		}

		@Override
		void shown(FormActivity activity, View view, boolean first) {
			if (first) {
				activity.displayLinesResult(1);
			}
		}
	}

	/**
	 * Tab 2: the lines as a list (listLinesListTab). Filled once, like tab 1.
	 */
	public static class SubformPreviewListFragment extends KeptViewFragment {

		@Override
		int layoutId() {
			return R.layout.subform_preview_list;
		}

		@Override
		void shown(FormActivity activity, View view, boolean first) {
			if (first) {
				activity.displayLinesResult(2);
			}
		}
	}
}
