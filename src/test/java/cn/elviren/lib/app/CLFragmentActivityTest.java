/*
 * Runs CLFragmentActivity under Robolectric through Host, whose content is a FrameLayout with id 1
 * that holds one EditText and also serves as the fragment container. One test pushes Root, Second
 * and Third, pops to the root with data, and checks the back stack, the current fragment and what
 * Root received. The other test shows the soft keyboard on the EditText and hides it twice.
 */
package cn.elviren.lib.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLFragmentActivityTest {
    public static class Host extends CLFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout box = new FrameLayout(this);
            // Must equal getFragmentContainerId, so pushed fragments are added into this box.
            box.setId(1);
            box.addView(new EditText(this));
            setContentView(box);
        }

        @Override
        protected int getFragmentContainerId() {
            return 1;
        }

        @Override
        protected String getCloseWarning() {
            return null;
        }
    }

    public static class Root extends CLFragment {
        /**
         * Holds whatever onBackWithData last received; null until then.
         */
        Object back;

        @Override
        public void onBackWithData(Object data) {
            back = data;
        }
    }

    public static class Second extends CLFragment {}

    public static class Third extends CLFragment {}

    @Test
    public void popToRootKeepsTheRootAndHandsItTheData() {
        Host host = Robolectric.setupActivity(Host.class);
        host.pushFragmentToBackStack(Root.class, null);
        // FragmentManager commits run later, so executing them here makes each push take effect
        // before mCurrentFragment is read or the next push starts.
        host.getSupportFragmentManager().executePendingTransactions();
        Root root = (Root) host.mCurrentFragment;
        host.pushFragmentToBackStack(Second.class, null);
        host.getSupportFragmentManager().executePendingTransactions();
        host.pushFragmentToBackStack(Third.class, null);
        host.getSupportFragmentManager().executePendingTransactions();

        host.popToRoot("done");

        // Second and Third are gone and only Root's entry stays.
        assertEquals(1, host.getSupportFragmentManager().getBackStackEntryCount());
        assertSame(root, host.mCurrentFragment);
        assertFalse(root.isHidden());
        assertEquals("done", root.back);
    }

    @Test
    public void hidingTheKeyboardTwiceLeavesItHidden() {
        Host host = Robolectric.setupActivity(Host.class);
        InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        ((FrameLayout) host.findViewById(1)).getChildAt(0).requestFocus();
        imm.showSoftInput(host.getCurrentFocus(), 0);

        host.hideKeyboardForCurrentFocus();
        // The second call finds the keyboard already hidden and must leave it that way.
        host.hideKeyboardForCurrentFocus();

        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
