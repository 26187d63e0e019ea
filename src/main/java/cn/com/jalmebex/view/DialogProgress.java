/*
 * A fixed-style progress dialog that cannot be dismissed by back or outside touches. It shows the
 * download layout with a preset title and gives callers the progress bar and title view to update.
 */
package cn.com.jalmebex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.jalmebex.R;

/**
 * 进度条, 正在上传、正在下载 ...
 *
 */
public class DialogProgress extends Dialog {
    private ProgressBar mProgressBar;
    private TextView mTitleTextView;
    
    public DialogProgress(Context context) {
        super(context, R.style.dialog);

        // A cancel now only comes from an explicit cancel() call, since setCancelable(false) below
        // blocks the back key.
        setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog) {
                DialogProgress.this.dismiss();
            }
            
        });

        setContentView(R.layout.dialog_progress_download);

        setCanceledOnTouchOutside(false);
        setCancelable(false);  

        // The lookups must follow setContentView. Before it the views do not exist and both fields
        // would be null.
        mTitleTextView = findViewById(android.R.id.text1);
        mTitleTextView.setText("正在下载");

        mProgressBar = findViewById(R.id.progressBar1);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }
}
