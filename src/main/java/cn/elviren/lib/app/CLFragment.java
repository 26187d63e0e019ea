package cn.elviren.lib.app;

import android.support.v4.app.Fragment;

/**
 * Fragment managed by CLFragmentActivity: told when it is entered, left or returned to.
 */
public abstract class CLFragment extends Fragment {

	public void onEnter(Object data) {
	}

	public void onLeave() {
	}

	public void onBack() {
	}

	public void onBackWithData(Object data) {
	}

	/**
	 * @return true if the fragment consumed the back press
	 */
	public boolean processBackPressed() {
		return false;
	}
}
