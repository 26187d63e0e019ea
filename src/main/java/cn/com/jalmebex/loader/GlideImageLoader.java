/*
 * Image-picker loader that shows local paths or web addresses through Glide.
 */
package cn.com.jalmebex.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * ImagePicker 的图片加载器：用 Glide 显示图片。path 可以是本地文件路径，也可以是 http 地址。
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        DrawableRequestBuilder<String> request = Glide.with(activity).load(path);
        // Only when both sizes are positive is the image scaled to fit within width×height;
        // otherwise Glide sizes it from the ImageView.
        if (width > 0 && height > 0) {
            request = request.override(width, height).fitCenter();
        }
        request.into(imageView);
    }
}
