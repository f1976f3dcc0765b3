/*
 * Stands in for the phone: boots the app under Robolectric as Android would (the launcher activity,
 * then the activity it starts) against the stand-in servers, waits for their first answers, prints
 * the visible screen and saves it to target/screen.png. Not part of the normal test run:
 *     mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.manager.ServerManager;
import com.quavalia.spacevpn.view.MainActivity;
import com.quavalia.spacevpn.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void startApp() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();

        Robolectric.buildActivity(SplashActivity.class).create().start().resume().visible();
        Intent next = null;
        // Robolectric records a started activity instead of launching it, so this polls that
        // record until the launcher's intent shows up.
        for (long end = System.currentTimeMillis() + 10_000; next == null && System.currentTimeMillis() < end; ) {
            step();
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null
                || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher did not start MainActivity: " + next);
        }

        // Android would start this activity by itself; here it is built by hand from the recorded
        // intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).create().start().resume().visible().get();
        for (long end = System.currentTimeMillis() + 20_000; !answered() && System.currentTimeMillis() < end; ) {
            step();
        }
        for (int i = 0; i < 5; i++) {
            step();
        }

        StringBuilder screen = new StringBuilder("---- " + main.getClass().getSimpleName() + " ----\n");
        View decor = main.getWindow().getDecorView();
        print(decor, "", screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogDecor = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogDecor != null) {
            screen.append("---- dialog ----\n");
            print(dialogDecor, "", screen);
        }
        System.out.println(screen);

        if (decor.getWidth() == 0) {
            DisplayMetrics metrics = main.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogDecor != null && dialogDecor.getWidth() > 0) {
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** The device (or account) and the line list have come from the server. */
    private static boolean answered() {
        return ServerManager.getInstance().getServers() != null
                && LoginStatus.getInstance().getUserType() != LoginStatus.TYPE_NONE;
    }

    private static void step() throws InterruptedException {
        // idleFor moves the looper's virtual clock ahead 100 ms so that delayed posts such as
        // tunnel state reports run; on a device, time simply passes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    private static void print(View view, String indent, StringBuilder out) {
        if (!view.isShown()) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "#" + Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
