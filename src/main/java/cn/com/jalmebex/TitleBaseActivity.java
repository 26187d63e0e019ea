/*
 * Base for screens with a shared title bar: setContentView wraps each subclass layout inside
 * title_base and wires the back button, and the header helpers then look up the title-bar views by
 * id in that wrapper. The pull-to-refresh and load-more fields and currentPage are left for
 * subclasses to set and use.
 */
package cn.com.jalmebex;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.elviren.lib.app.ptr.PtrFrameLayout;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

/**
 * Activity with a title bar (back button btn_back, title, right text or icon) above the layout given to
 * setContentView. Subclasses call initView() themselves after setContentView.
 */
public abstract class TitleBaseActivity extends BaseActivity {
    protected FragmentManager fragmentManager;
    protected PtrFrameLayout mPtrFrameLayout;
    protected LoadMoreListViewContainer loadMoreListViewContainer;
    protected int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached right after super.onCreate, so code in a subclass's onCreate that runs after its
        // super call can use it.
        fragmentManager = getSupportFragmentManager();
    }

    protected abstract void initView();

    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is attached inside title_content of the wrapper, so after
        // super.setContentView, findViewById reaches ids from both layouts.
        View root = getLayoutInflater().inflate(R.layout.title_base, null);
        getLayoutInflater().inflate(layoutResID, root.findViewById(R.id.title_content), true);
        super.setContentView(root);
        // This has to come after super.setContentView, because btn_back only exists in the
        // inflated title_base.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only works after setContentView; before that findViewById returns null and the cast call
     * throws.
     */
    protected void setHeaderTitle(String title) {
        ((TextView) findViewById(R.id.title_header_text)).setText(title);
    }

    /**
     * The right text view is made visible only here, so screens that never call this keep whatever
     * visibility the layout gives it.
     */
    protected void setRightHeader(String text, View.OnClickListener listener) {
        TextView right = findViewById(R.id.title_header_right_text);
        right.setText(text);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the text version but for the image button; calling both shows both views.
     */
    protected void setRightHeader(int drawableRes, View.OnClickListener listener) {
        ImageButton right = findViewById(R.id.title_header_right_img);
        right.setImageResource(drawableRes);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
    }

    /**
     * Two-button confirm dialog titled title_alert; the cancel action is added first, then OK.
     */
    protected void showAlert(String msg, QMUIDialogAction.ActionListener cancel, QMUIDialogAction.ActionListener ok) {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.title_alert)
                .setMessage(msg)
                .addAction("取消", cancel)
                .addAction(R.string.btn_title_ok, ok)
                .show();
    }

    /**
     * Returns the versionName string for display, or an empty string if the package can't be
     * found.
     */
    protected String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
