package cn.com.jalmebex.loader;

import com.lzy.imagepicker.ui.ImagePreviewBaseActivity;

/**
 * 图片预览：显示 extra_image_items 中的图片，从 selected_image_position 开始，可左右滑动。
 */
public class ImagePreviewDelActivity extends ImagePreviewBaseActivity {
}
