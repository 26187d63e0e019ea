package cn.com.jalmebex;

import static cn.com.jalmebex.ShellTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not a test: surefire's patterns skip this name):
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the replacement server, launches the app's launcher activity under Robolectric, prints each screen's
 * visible texts and controls and writes it as target/screen-N.png: the guide on first start, the home tab after it,
 * the sign-in screen, and the home tab of the signed-in demo user (-Duser / -Dpassword, default 13800000001 / 123456).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private int shot;

    @Test
    public void run() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent guide = shadowOf(main).getNextStartedActivity();
        if (guide != null) {
            Activity g = start(guide);
            ViewPager pager = g.findViewById(R.id.view_pager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                show(g);
            }
            click(g, R.id.btn_start);
            shadowOf(main).receiveResult(guide, shadowOf(g).getResultCode(), null);
        }
        show(main);
        click(main, R.id.me_layout);
        click(main, R.id.ll_user);
        Activity sign = start(shadowOf(main).getNextStartedActivity());
        type(sign, R.id.ed_user_name, System.getProperty("user", "13800000001"));
        type(sign, R.id.ed_user_pwd, System.getProperty("password", "123456"));
        show(sign);
        click(sign, R.id.ll_login);
        waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(sign).peekNextStartedActivity() != null);
        if (shadowOf(sign).peekNextStartedActivity() == null) {
            System.out.println("Sign-in failed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        show(start(shadowOf(sign).getNextStartedActivity()));
    }

    /** Lets the requests answer, then prints the screen's view tree and writes its PNG. */
    private void show(Activity a) throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        View root = a.getWindow().getDecorView();
        System.out.println("\n=== " + a.getClass().getSimpleName() + " ===");
        print(root, "");
        if (ShadowToast.getLatestToast() != null) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        try {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File f = new File("target/screen-" + (++shot) + "-" + a.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(picture) " + f);
        } catch (Throwable e) {
            System.out.println("(no picture: " + e + ")");
        }
    }

    private static void print(View v, String indent) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        String line = null;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            line = "[input " + e.getHint() + "] " + e.getText();
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line = (v.isClickable() ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText().toString())
                    .replace('\n', ' ');
        } else if (v instanceof ImageView) {
            line = "(image" + (v.getContentDescription() != null ? " " + v.getContentDescription() : "") + ")";
        } else if (v instanceof AdapterView) {
            line = "(list of " + ((AdapterView<?>) v).getCount() + ")";
        } else if (v.hasOnClickListeners() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            line = "[" + v.getClass().getSimpleName() + "]";
        }
        if (line != null) System.out.println(indent + line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), line != null ? indent + "  " : indent);
            }
        }
    }
}
