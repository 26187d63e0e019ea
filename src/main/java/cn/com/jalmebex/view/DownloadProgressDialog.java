/*
 * A DialogFragment that shows the same kind of progress view. getInstance stores a title in the
 * fragment arguments, and onCreateDialog reads it back, inflates the layout, sets the title and
 * wraps the view in a titleless, non-cancelable dialog. The getters return null until
 * onCreateDialog has run.
 */
package cn.com.jalmebex.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.jalmebex.R;

/**
 * 进度条, 正在上传、正在下载 ...
 * 
 *
 */
public class DownloadProgressDialog extends DialogFragment {
    private ProgressBar mProgressBar;
    private TextView mTitleTextView;

    /**
     * title is a string resource id, because onCreateDialog passes it to setText(int). Keeping it
     * in the arguments lets it survive fragment re-creation.
     */
    static public DownloadProgressDialog getInstance(int title) {
    	DownloadProgressDialog frag = new DownloadProgressDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public boolean isCancelable() {
		return false;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	int title = getArguments().getInt("title");

        // With a null root, the top view of the layout gets no layout params from a parent.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_download, null);
        
        mTitleTextView = view.findViewById(android.R.id.text1);
        mTitleTextView.setText(title);

        mProgressBar = view.findViewById(R.id.progressBar1);

        Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        
        // This is set on the Dialog itself, and isCancelable above only reports false, so both are
        // needed to block the back key.
        dialog.setCancelable(false);  
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
    }

    /**
     * Null if called before the dialog is created, for example right after getInstance.
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }
}
