// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare, MobSDK): show(context) hands the
// title, text, links and image to the system's share chooser (ACTION_SEND). A local image file goes
// as a content: URI through the app's FileProvider (authority <package>.fileprovider).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class OnekeyShare {
    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mImageUrl;
    private String mImagePath;
    private String mUrl;

    /** The system's chooser signs in to nothing, so there is no single sign-on to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        Set<String> lines = new LinkedHashSet<>();
        for (String s : new String[]{mText, mUrl, mTitleUrl, mImageUrl}) {
            if (!TextUtils.isEmpty(s)) {
                lines.add(s);
            }
        }
        if (!lines.isEmpty()) {
            send.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        }
        if (!TextUtils.isEmpty(mTitle)) {
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            send.putExtra(Intent.EXTRA_TITLE, mTitle);
        }
        if (!TextUtils.isEmpty(mImagePath) && new File(mImagePath).isFile()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", new File(mImagePath)));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
