// Stand-in for lzy ImagePicker's ImageLoader (com.lzy.imagepicker.loader): the app's way of showing an
// image path in an ImageView, set on ImagePicker.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
