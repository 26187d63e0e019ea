/*
 * Banner image loader that hands whatever path the banner gives straight to Glide, which accepts
 * both resource ids and URLs.
 */
package cn.com.jalmebex.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 首页轮播图的图片加载器：用 Glide 显示图片，path 是本地图片资源 id（Integer）或图片地址（String）。
 */
public class GlideImageBannerLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
