package cn.com.jalmebex.ui.articles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.AbsListView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Screens of the neighbour area against the replacement server, started and driven as the user does. */
public abstract class NeighbourTestSupport extends backend.ServerTestBase {

    /** A list screen: page 1 starts after postDelayed(autoRefresh) and the ptr header's frames. */
    public <A extends Activity> A startList(Class<A> screen, Bundle extras) {
        Intent intent = new Intent(ctx, screen);
        if (extras != null) intent.putExtras(extras);
        A a = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return a;
    }

    /** Starts the screen that from started last. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Taps row (or cell) i of a screen's list (or grid). */
    public static void tapRow(Activity a, int id, int i) {
        AbsListView lv = a.findViewById(id);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Picks item which of the list dialog shown last. */
    public static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /** What the image picker answers the screen that opened it: a photo file with these bytes. */
    public File pick(Activity a, byte[] bytes) throws Exception {
        File f = new File(ctx.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Files.write(f.toPath(), bytes);
        ImageItem item = new ImageItem();
        item.path = f.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        return f;
    }
}
