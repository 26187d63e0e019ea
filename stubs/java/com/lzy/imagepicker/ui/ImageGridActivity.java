// Stand-in for lzy ImagePicker's ImageGridActivity (com.lzy.imagepicker.ui): picks images through the
// system's picker (ACTION_GET_CONTENT, else ACTION_PICK; with a camera choice when
// ImagePicker.setShowCamera(true); several images in multi mode). Each picked image is copied into
// the app's cache, and the copies' paths come back as ImageItems under ImagePicker.EXTRA_RESULT_ITEMS
// with result code ImagePicker.RESULT_CODE_ITEMS. Cancelling gives RESULT_CANCELED.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    private File mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String photo = savedInstanceState.getString("photo");
            mPhoto = photo == null ? null : new File(photo);
            return;
        }
        ImagePicker picker = ImagePicker.getInstance();
        Intent content = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (picker.isMultiMode()) {
            content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        for (Intent intent : new Intent[]{content, pick}) {
            Intent chooser = Intent.createChooser(intent, null);
            if (picker.isShowCamera()) {
                mPhoto = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhoto));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
            try {
                startActivityForResult(chooser, REQUEST_PICK);
                return;
            } catch (ActivityNotFoundException e) {
                // try the next way of picking
            }
        }
        // When no installed app can handle either picking intent, this stub shows a toast and
        // finishes without setting a result, so the caller gets RESULT_CANCELED. The library's own
        // ImageGridActivity lists the device's images in its own grid and needs no other app.
        Toast.makeText(this, "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhoto != null) {
            outState.putString("photo", mPhoto.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                String path = copy(uri);
                if (path != null) {
                    items.add(item(path));
                }
            }
            if (uris.isEmpty() && mPhoto != null && mPhoto.length() > 0) {
                items.add(item(mPhoto.getAbsolutePath()));
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (java.io.IOException ignored) {
        }
    }

    private static ImageItem item(String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        return item;
    }

    /** A file: URI's own path; other URIs are copied into the cache. null if unreadable. */
    private String copy(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File out = new File(getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        } finally {
            close(in);
            close(os);
        }
    }
}
