// The README's start command (`mvn -B -ntp test -Dtest=StartApp`), standing in for a device: starts the
// stubs/ backend on a free port of 127.0.0.1, points the app at it through its own "netconfig"/"srv_ip"
// setting, launches the manifest's launcher (LoadingActivity, with MyApplication) under Robolectric as a
// new user with the runtime permissions granted, prints what the screen shows (visible texts, enabled
// buttons) and saves a screenshot as target/start.png (-Dstart.png=<file> for another place).
// Not a test of the app: its name does not match surefire's default *Test pattern, so it runs only when asked.

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.boblive.host.utils.HostCommUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.base.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostCommUtils.getInstance().initServerInfo(StubServer.address(), "1.1", "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = launch != null && launch.getComponent() != null
                ? Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class)
                : LoadingActivity.class;
        System.out.println("App: " + app.getClass().getName() + ", server: http://" + StubServer.address() + "/");
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The nickname reply, the 500 ms permission check, the plugin try, the panel's slide, the start image.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View image = activity.findViewById(R.id.start_id_img);
        waitFor(() -> !(image instanceof SimpleDraweeView) || ((SimpleDraweeView) image).getHierarchy().hasImage());

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("Visible texts:");
        print(root, true);
        System.out.println("Enabled buttons:");
        print(root, false);

        int w = root.getWidth() > 0 ? root.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // the first draw starts the start image's fade-in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png + " (" + w + "x" + h + ")");
    }

    /** Texts of the shown TextViews (texts) or the shown, enabled, clickable views (buttons). */
    private static void print(View view, boolean texts) {
        if (!view.isShown()) {
            return;
        }
        if (texts && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (!texts && view.isEnabled() && view.isClickable() && !(view instanceof ViewGroup)) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + (view instanceof Button ? "[" + text + "] " : text.isEmpty() ? "" : text + " ")
                    + "(" + id + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper until the condition holds (replies come from other threads), at most 10 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        System.out.println("(still waiting after 10 s; showing the screen as it is)");
    }
}
