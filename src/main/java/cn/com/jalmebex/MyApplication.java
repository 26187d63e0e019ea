/*
 * Sets up the application process: installs MultiDex, publishes static references to itself, and
 * initializes third-party SDKs at start (Mob, XFrame, the image picker, Umeng analytics, and JPush
 * with sound-only default notifications). The static fields are assigned in onCreate, so
 * getInstance and applicationContext are null before it runs.
 */
package cn.com.jalmebex;

import android.app.Notification;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.com.jalmebex.loader.GlideImageLoader;
import cn.com.jalmebex.utils.Constants;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lzy.imagepicker.ImagePicker;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.youth.xframe.XFrame;

import java.io.File;

public class MyApplication extends MultiDexApplication {
    public static Context applicationContext;
    private static MyApplication instance;
    /**
     * Computed once when the class loads, from Constants.FilePath plus "logo.png".
     */
    public static final String ShareLogo = Constants.FilePath + File.separator + "logo.png";

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        applicationContext = this;
        instance = this;
        MobSDK.init(this);
        XFrame.init(this);
        initImagePicker();
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        // Only the default sound is applied to push notifications, not the default vibration or
        // lights.
        builder.notificationDefaults = Notification.DEFAULT_SOUND;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex files are loaded before any
        // class in them is needed.
        MultiDex.install(this);
    }

    public void initImagePicker() {
        // Configures the shared picker for single selection with a camera entry and no cropping;
        // the focus box is 800 by 800 and the output 320 by 320.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setMultiMode(false);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(320);
        imagePicker.setOutPutY(320);
    }
}
