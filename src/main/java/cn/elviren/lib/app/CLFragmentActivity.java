/*
 * Hosts CLFragment screens in one container, shows one at a time and tracks it in
 * mCurrentFragment. Push calls go through goToThisFragment. It reuses the fragment found by tag or
 * creates one by reflection, calls onLeave then onEnter, hides the old one, shows or adds the new
 * one, and can record a back-stack entry named by the tag. Pop calls pop the FragmentManager
 * stack, rebuild mCurrentFragment from the top entry's name and notify it with onBack or
 * onBackWithData. onBackPressed lets the activity and then the fragment consume back first. On the
 * last entry of a task root, it asks for a second press when getCloseWarning returns text.
 */
package cn.elviren.lib.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import in.srain.cube.util.CLog;

public abstract class CLFragmentActivity extends AppCompatActivity {

	/**
	 * Enables the back-stack count logging in goToThisFragment.
	 */
	public static boolean DEBUG = true;
	private static final String LOG_TAG = "cllib";
	protected CLFragment mCurrentFragment;
	/**
	 * Set when the close-warning toast is shown. Successful navigation and non-root back presses
	 * reset it, so a later press must warn again.
	 */
	private boolean mCloseWarned;

	private void goToThisFragment(FragmentParam frag) {
		goToThisFragment(frag, true);
	}

	/**
	 * When changeStack is false the switch is not recorded, so a back pop cannot undo it.
	 * mCurrentFragment still changes.
	 */
	private void goToThisFragment(FragmentParam frag, boolean changeStack) {

		int id = getFragmentContainerId();

		if (frag.cls == null) {
			return;
		}

		try {

			String newTag = getFragmentTag(frag);

			FragmentManager fm = getSupportFragmentManager();

			if (DEBUG) {
				CLog.d(LOG_TAG, "before operate, stack entry count: %s", fm.getBackStackEntryCount());
			}

			// Looking up by tag first keeps one instance per class. newInstance needs an
			// accessible no-arg constructor. A fragment under this tag that is not a CLFragment
			// throws ClassCastException, which these catches do not handle.
			CLFragment to = (CLFragment) fm.findFragmentByTag(newTag);
			if (to == null) {
				to = (CLFragment) frag.cls.newInstance();
			}

			// Pushing the screen already shown does nothing: no callbacks, no transaction, and
			// mCloseWarned is left unchanged.
			if (mCurrentFragment != null && mCurrentFragment == to) {
				// ignore
				return;
			}
			if (mCurrentFragment != null && mCurrentFragment != to) {
				mCurrentFragment.onLeave();
			}
			to.onEnter(frag.data);

			FragmentTransaction ft = fm.beginTransaction();

			// A fragment that was already added is only made visible again, so its view and state
			// are kept. Otherwise it is added to the container under its tag.
			if (to.isAdded()) {

				if (DEBUG) {
					CLog.d(LOG_TAG, "%s has been added, will be shown again.", newTag);
				}

				if (mCurrentFragment != null) {
					ft.hide(mCurrentFragment);
				}
				ft.show(to);

			} else {

				if (DEBUG) {
					CLog.d(LOG_TAG, "%s is added.", newTag);
				}

				if (mCurrentFragment != null) {
					ft.hide(mCurrentFragment);
				}
				ft.add(id, to, newTag);

			}

			mCurrentFragment = to;

			if (changeStack) {
				ft.addToBackStack(newTag);
			}

			// This commits even after the activity state is saved. Such a change may be lost if
			// the activity is restored.
			ft.commitAllowingStateLoss();

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mCloseWarned = false;
	}

	/*
	 * 
	 * 弹栈的时候, 确保mCurrentFragment变量是正确的
	 * 
	 * @return 真的弹栈, 返回true; 否则, 返回false.
	 */
	private boolean tryToUpdateCurrentAfterPop() {
		FragmentManager fm = getSupportFragmentManager();

		int count = fm.getBackStackEntryCount();

		if (count == 0) {
			return false;
		}

		// Entry names equal the tags given to addToBackStack, so this finds the fragment now on
		// top. If none is found, or it is not a CLFragment, mCurrentFragment is kept but true is
		// still returned.
		FragmentManager.BackStackEntry old = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
		Fragment frag = fm.findFragmentByTag(old.getName());
		if (frag != null && frag instanceof CLFragment) {
			mCurrentFragment = (CLFragment) frag;
		}

		return true;
	}

	public void doReturnBack() {
		// Example: the first push makes one entry, so back on that screen finishes the activity
		// rather than leaving the container empty.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {

			finish();

		} else {

			getSupportFragmentManager().popBackStackImmediate();

			if (!tryToUpdateCurrentAfterPop()) {
				return;
			}

			if (mCurrentFragment != null) {
				mCurrentFragment.onBack();
			}

		}
	}

	protected void exitFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/*
	 * 
	 * 强制显示软键盘
	 */
	public void forceShowKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	protected abstract int getFragmentContainerId();

	/**
	 * Class.toString() gives "class " plus the full class name. goToFragment looks up fragments
	 * and stack entries with cls.toString(), which matches this default.
	 */
	protected String getFragmentTag(FragmentParam frag) {
		return frag.cls.toString();
	}

	public void goToFragment(Class<?> cls, Object data) {
		if (cls == null) {
			return;
		}

		// mCurrentFragment is set and onBackWithData is called before the pop. Flag 0 pops only
		// the entries above the named one and keeps that entry. If no entry has that name, nothing
		// is popped.
		CLFragment to = (CLFragment) getSupportFragmentManager().findFragmentByTag(cls.toString());
		if (to != null) {
			mCurrentFragment = to;
			to.onBackWithData(data);
		}

		getSupportFragmentManager().popBackStackImmediate(cls.toString(), 0);
	}

	public void hideKeyboardForCurrentFocus() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	protected abstract String getCloseWarning();

	@Override
	public void onBackPressed() {
		if (processBackPressed()) {
			return;
		}

		if (mCurrentFragment != null && mCurrentFragment.processBackPressed()) {
			return;
		}

		// Example with a non-empty warning on the task root: the first press shows the toast and
		// sets the flag, and the second press reaches doReturnBack, which finishes. Elsewhere,
		// back always pops at once.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1 && isTaskRoot()) {
			String closeWarning = getCloseWarning();
			if (mCloseWarned || TextUtils.isEmpty(closeWarning)) {
				doReturnBack();
			} else {
				Toast.makeText(this, closeWarning, Toast.LENGTH_SHORT).show();
				mCloseWarned = true;
			}
		} else {
			mCloseWarned = false;
			doReturnBack();
		}

	}

	public void popToRoot(Object data) {
		FragmentManager fm = getSupportFragmentManager();
		// Example: 5 entries are popped down to 2, then popTopFragment pops one more. The first
		// entry is left and it receives data. With a single entry, popTopFragment empties the
		// stack and no callback runs.
		while (fm.getBackStackEntryCount() > 2) {
			fm.popBackStackImmediate();
		}
		popTopFragment(data);
	}

	public void popTopFragment(Object data) {
		getSupportFragmentManager().popBackStackImmediate();

		if (!tryToUpdateCurrentAfterPop()) {
			return;
		}

		if (mCurrentFragment != null) {
			mCurrentFragment.onBackWithData(data);
		}

	}

	/**
	 * Hook for subclasses: returning true consumes back before the current fragment sees it.
	 */
	public boolean processBackPressed() {
		return false;
	}

	public void pushFragmentToBackStack(Class<?> cls, Object data) {
		FragmentParam frag = new FragmentParam();
		frag.cls = cls;
		frag.data = data;
		goToThisFragment(frag);
	}

	public void pushFragmentToBackStack(Class<?> cls, Object data, boolean changeStack) {
		FragmentParam frag = new FragmentParam();
		frag.cls = cls;
		frag.data = data;
		goToThisFragment(frag, changeStack);
	}

	public void showKeyboardAtView(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
