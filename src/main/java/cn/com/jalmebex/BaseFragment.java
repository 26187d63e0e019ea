/*
 * Base class that gives fragments shared helpers: starting activities, hiding the soft keyboard, a
 * one-button alert, toasts, and a blocking loading dialog. showHttpResponseError maps the request
 * layer's error codes from Constants to toast texts. The loading dialog is shown with showDLG or
 * showDlgWithMsg and closed with disMissDLG, each reaching it through
 * XLoadingDialog.with(getActivity()), so show and dismiss must be paired from the same host
 * activity. onDestroy calls closeInput so the keyboard goes away with the fragment.
 */
package cn.com.jalmebex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import cn.com.jalmebex.utils.Constants;
import cn.elviren.lib.app.CLFragment;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.youth.xframe.widget.XLoadingDialog;
import com.youth.xframe.widget.XToast;

public abstract class BaseFragment extends CLFragment {
    protected void launchActivity(final Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        // CLEAR_TOP: if the target activity is already in the task, the activities above it are
        // finished and it is brought forward instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void launchActivityByCode(final Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token from the focused view; with nothing focused there is nothing
        // to hide.
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showAlert(String msg) {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle(R.string.title_alert)
                .setMessage(msg)
                .addAction(R.string.btn_title_ok, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        // Runs before super while the fragment still has its host activity, which closeInput
        // dereferences.
        closeInput();
        super.onDestroy();
    }

    public void showHttpResponseError(int errorCode, String errorMessage) {
        // Only these four codes produce a toast; any other code is silently ignored. Each toast is
        // wrapped so that a failure, such as getString throwing when the fragment is detached, is
        // swallowed.
        switch (errorCode) {
            case Constants.VOLLEY_ERROR_CODE:
                try {
                    toastError(getString(R.string.network_error));
                } catch (Exception e) {
                }
                break;
            case Constants.RESPONSE_FORMAT_ERROR:
                try {
                    toastError(getString(R.string.response_format_error));
                } catch (Exception e) {
                }
                break;
            case Constants.RESPONSE_IS_NULL:
                try {
                    toastError(getString(R.string.response_data_error));
                } catch (Exception e) {
                }
                break;
            case Constants.RESPONSE_IS_OTHER:
                try {
                    // For this code the message from the response is shown as given, not a local
                    // string resource.
                    toastError(errorMessage);
                } catch (Exception e) {
                }
                break;
        }
    }

    public void toastError(Object object) {
        // Calls toString on the argument, so a null argument throws.
        XToast.error(object.toString());
    }

    public void toastSuccess(Object object) {
        XToast.success(object.toString());
    }

    public void toastWarning(Object object) {
        XToast.warning(object.toString());
    }

    private QMUITipDialog tipDialog;

    protected void showDLG() {
        XLoadingDialog.with(getActivity())
                .setBackgroundColor(Color.parseColor("#aa000000"))
                .setMessageColor(Color.WHITE)
                .setMessage(getString(R.string.title_wait))
                .setCanceled(false)
                .show();
    }

    protected void showDlgWithMsg(String msg) {
        // A null or empty msg falls back to the standard wait text.
        XLoadingDialog.with(getActivity())
                .setBackgroundColor(Color.parseColor("#aa000000"))
                .setMessageColor(Color.WHITE)
                .setMessage(TextUtils.isEmpty(msg) ? getString(R.string.title_wait) : msg)
                .setCanceled(false)
                .show();
    }

    protected void disMissDLG() {
        // Exceptions are swallowed, for example when the fragment is no longer attached when a
        // late reply arrives.
        try {
            XLoadingDialog.with(getActivity()).dismiss();
        } catch (Exception e) {
        }
    }
}
