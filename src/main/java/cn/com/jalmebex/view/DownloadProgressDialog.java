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

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.progress_download, null);
        
        mTitleTextView = (TextView)v.findViewById(android.R.id.text1);
        mTitleTextView.setText(title);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);

        Dialog d = new Dialog(getActivity(), R.style.ThemeDialogCustom);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(v);
        
        d.setCancelable(false);  
        d.setCanceledOnTouchOutside(false);
        
        return d;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }
}
