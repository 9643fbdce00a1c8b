/*
 * Runs the launcher activity once, outside the test suite, to see what it shows. main runs this
 * class through JUnitCore, prints each failure's trace, and exits 1 on failure or 0 otherwise.
 * run() resolves the activity, starts it, and turns the main looper until the news list has
 * entries or the wait ends. It then prints the title and each visible text or hint, and draws the
 * decor view into a PNG. NATIVE graphics mode is what makes that drawing hold real pixels.
 */
package feed.reader.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.entrylist.EntryListFragment;
import feed.reader.app.ui.activities.MainActivity;

/**
 * Starts the app's launcher activity under Robolectric without being a test:
 *   mvn -q test-compile exec:exec@run-app
 * -Dfirebase.remoteconfig.file=remote.json gives the remote-config values (default_feeds_json can
 * name feeds on a local server). Waits until the news list has entries (at most -Dapp.wait ms,
 * default 15000), prints the visible texts and writes a screenshot (-Dapp.screenshot=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(RunApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        // The exit status is 0 only when the single test passed, so a calling script can check it.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(launch, 0);
        // -Dapp.activity wins over the resolved launcher activity; with neither, name is null and
        // Class.forName throws.
        String name = System.getProperty("app.activity", ri == null ? null : ri.activityInfo.name);
        System.out.println("launching " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // The intent then names the class outright, and the activity starts with it.
        launch.setClassName(ctx, name);
        // Closing the controller when the block ends takes the activity down.
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launch).setup()) {
            Activity a = c.get();
            long end = System.currentTimeMillis() + Long.getLong("app.wait", 15000L);
            while (System.currentTimeMillis() < end && !hasEntries(a)) {
                // idleFor moves the looper's clock on and runs what falls due, while the sleep
                // gives work on other threads real time; both are needed for the list to fill.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            // One more second of looper time runs tasks posted just after the entries appeared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("title: " + a.getTitle());
            View root = a.getWindow().getDecorView();
            dump(root, 0);
            File out = new File(System.getProperty("app.screenshot", "target/app.png"));
            // Parent folders are made first so a path such as the default target/app.png can be
            // written.
            out.getAbsoluteFile().getParentFile().mkdirs();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream os = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
            System.out.println("screenshot: " + out.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        }
    }

    private static boolean hasEntries(Activity a) {
        // Any other activity counts as ready at once, so the loop only waits for MainActivity.
        if (!(a instanceof MainActivity)) return true;
        EntryListFragment list = ((MainActivity) a).getEntryListFragment();
        return list != null && list.entryAdapter != null && list.entryAdapter.getItemCount() > 0;
    }

    private static void dump(View v, int depth) {
        // A view that is not shown or lies wholly off screen is skipped together with everything
        // under it.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) System.out.println("text: " + t);
            else if (h != null && h.length() > 0) System.out.println("hint: " + h);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
