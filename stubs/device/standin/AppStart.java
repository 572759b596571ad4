/*
 * Start of the app (start use only, not app code and not one of the tests: its name is not picked
 * up by the normal test run). Robolectric, the host, starts MainActivity from the launcher entry of
 * the manifest; the stand-in device named by -Ddevice.file is held to the phone as a tag intent,
 * and -Ddevice.password is typed into the password dialog if the device asks for one. It prints the
 * screen's title and the label and state of each button, and saves a picture of the screen as
 * target/app-start.png. Without -Ddevice.file the start screen waits for a tag.
 *
 *   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
 *       -Ddevice.file=stubs/device/encrypted.device -Ddevice.password=Secret-7
 */
package standin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.veldadex.nfcconfigurator.activities.MainActivity;
import testsupport.App;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        String deviceFile = System.getProperty(StandIn.PROPERTY);
        ActivityController<MainActivity> controller = App.start();
        if (deviceFile != null) {
            App.tap(controller, StandIn.tap(deviceFile));
            String password = System.getProperty("device.password");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (password != null && dialog instanceof app.input.InputDialog && dialog.isShowing()) {
                App.enterPassword(controller.get(), password);
            }
        }
        MainActivity activity = controller.get();
        System.out.println("Title: " + activity.getTitle());
        printButtons(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getPath());
    }

    private static void printButtons(View view) {
        if (view instanceof Button && view.isShown()) {
            System.out.println("Button: " + ((Button) view).getText() + (view.isEnabled() ? " (enabled)" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append('|').append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
