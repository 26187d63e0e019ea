/*
 * Base activity that the app's screens extend: it starts other screens, shows error toasts and a
 * blocking loading dialog, and runs the in-app update. The update path is checkNewVersion, which
 * compares the server's versionCode with the installed one, then downloadApk, which saves the APK
 * on a worker thread and reports to the overridable downloadComplete or downloadError on the main
 * thread. A subclass sets apkFile and calls installAPK. When the install permission was asked for
 * with REQUEST_INSTALL, onRequestPermissionsResult and onActivityResult retry the install with
 * that same apkFile.
 */
package cn.com.jalmebex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ProgressBar;

import cn.com.jalmebex.request.VersionRequest;
import cn.com.jalmebex.request.resp.VersionResp;
import cn.com.jalmebex.utils.Constants;
import cn.com.jalmebex.view.DownloadProgressDialog;
import cn.elviren.lib.app.http.HttpEventListener;

import com.youth.xframe.widget.XLoadingDialog;
import com.youth.xframe.widget.XToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request code shared by the permission request and the unknown-apps settings page, so both
     * results lead back to installAPK.
     */
    protected static final int REQUEST_INSTALL = 115;

    protected DownloadProgressDialog mDownloadProgressDialog;
    /**
     * APK to install after a permission round-trip; subclasses set it, and while it is null both
     * result callbacks do nothing.
     */
    protected File apkFile;

    protected void launchActivity(final Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        // FLAG_ACTIVITY_CLEAR_TOP: if clz is already in the task, the activities above it are
        // finished and it comes to the front instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void launchActivityByCode(final Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Maps the error codes sent by the request classes to a toast; only RESPONSE_IS_OTHER shows
     * the server's own errorMessage, and a code that matches no case shows nothing.
     */
    public void showHttpResponseError(int errorCode, String errorMessage) {
        switch (errorCode) {
            case Constants.VOLLEY_ERROR_CODE:
                toastError(getString(R.string.network_error));
                break;
            case Constants.RESPONSE_FORMAT_ERROR:
                toastError(getString(R.string.response_format_error));
                break;
            case Constants.RESPONSE_IS_NULL:
                toastError(getString(R.string.response_data_error));
                break;
            case Constants.RESPONSE_IS_OTHER:
                toastError(errorMessage);
                break;
        }
    }

    /**
     * object.toString() throws on null, so callers pass a non-null value.
     */
    public void toastError(Object object) {
        XToast.error(object.toString());
    }

    public void toastSuccess(Object object) {
        XToast.success(object.toString());
    }

    public void toastWarning(Object object) {
        XToast.warning(object.toString());
    }

    protected void showDLG() {
        showDlgWithMsg(null);
    }

    /**
     * The message falls back to title_wait for null or empty text; setCanceled(false) stops the
     * user from closing it, so it stays up until disMissDLG is called.
     */
    protected void showDlgWithMsg(String msg) {
        XLoadingDialog.with(this)
                .setBackgroundColor(Color.parseColor("#aa000000"))
                .setMessageColor(Color.WHITE)
                .setMessage(TextUtils.isEmpty(msg) ? getString(R.string.title_wait) : msg)
                .setCanceled(false)
                .show();
    }

    /**
     * Exceptions from dismissing are swallowed, so callers need not track whether the dialog is
     * showing.
     */
    protected void disMissDLG() {
        try {
            XLoadingDialog.with(this).dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * 检查新版本: asks the server for the latest version; when its versionCode is above the app's, downloads the APK
     * (progress in mDownloadProgressDialog) and calls downloadComplete / downloadError on the main thread.
     *
     * @param manual asked by the user: also tell "already the latest" and errors
     */
    protected void checkNewVersion(final boolean manual) {
        new VersionRequest(this, new HttpEventListener<VersionResp>() {
            @Override
            public void onRequestFinish(VersionResp resp) {
                // A null singleObject or a versionCode that is equal or lower counts as up to
                // date; for example server 12 against installed 11 starts a download, while 11
                // against 11 does not.
                if (resp.getSingleObject() != null && resp.getSingleObject().getVersionCode() > getVersionCode()) {
                    downloadApk(resp.getSingleObject().getUrl());
                } else if (manual) {
                    toastSuccess("已是最新版本");
                }
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                if (manual) {
                    showHttpResponseError(errorCode, errorMessage);
                }
            }
        }).fetchData();
    }

    /**
     * Returns 0 when the package can't be found, so any server versionCode above 0 then triggers a
     * download.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void downloadApk(final String url) {
        mDownloadProgressDialog = DownloadProgressDialog.getInstance(R.string.title_download);
        mDownloadProgressDialog.show(getSupportFragmentManager(), "download");
        // Uses the external cache and falls back to the internal cache when getExternalCacheDir
        // returns null; the file takes the URL's last path segment as its name, and
        // FileOutputStream overwrites an older file with that name.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        final File file = new File(dir, Uri.parse(url).getLastPathSegment());
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength returns -1 when the server sends no length, and then the
                    // percentage below stays 0 for the whole download.
                    long total = conn.getContentLength(), done = 0;
                    int shown = -1;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Worked case: total 4,000,000 and done 1,000,000 give 25; done * 100
                            // is computed as a long, so large files don't overflow the product.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posts to the UI thread only when the whole-number percent changes,
                            // so a long download posts about once per percent instead of once per
                            // 8 KB read.
                            if (percent != shown) {
                                shown = percent;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null progress bar only drops this one update; later
                                        // updates still try again.
                                        ProgressBar bar = mDownloadProgressDialog.getProgressBar();
                                        if (bar != null) {
                                            bar.setProgress(percent);
                                        }
                                    }
                                });
                            }
                        }
                    } finally {
                        // Closing in finally releases the file and the connection even when
                        // reading fails; the exception still reaches the catch below and becomes
                        // downloadError.
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    // Runs only after the loop has ended and the streams are closed, so
                    // downloadComplete receives a fully written file.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadComplete(file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from connecting, reading or writing becomes a downloadError
                    // message with the exception text appended.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadError("下载失败: " + e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 新版本下载完成 (main thread); subclasses dismiss mDownloadProgressDialog and install
     */
    public void downloadComplete(String file) {
    }

    /**
     * 新版本下载失败 (main thread)
     */
    public void downloadError(String errorMsg) {
    }

    /**
     * 安装APK
     */
    protected void installAPK(Context context, File apk) {
        // FLAG_ACTIVITY_NEW_TASK lets context be a non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N, a file Uri handed to another app throws FileUriExposedException, so a
        // content Uri from FileProvider is used and the installer gets read permission.
        // getUriForFile requires a declared provider with the authority "<package>.fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, so the install permission has to be the first one in
        // the request.
        if (requestCode == REQUEST_INSTALL && apkFile != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installAPK(this, apkFile);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // REQUEST_INSTALL_PACKAGES is granted in the settings page "install unknown apps", not at run time
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())), REQUEST_INSTALL);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page gives no useful resultCode, so canRequestPackageInstalls is asked
        // directly; the SDK check before it in the && chain keeps that O-only call from running on
        // older systems, and if the user still refuses, nothing happens.
        if (requestCode == REQUEST_INSTALL && apkFile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().canRequestPackageInstalls()) {
            installAPK(this, apkFile);
        }
    }
}
