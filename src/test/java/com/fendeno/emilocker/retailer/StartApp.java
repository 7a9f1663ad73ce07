/*
 * Launches the app under Robolectric the way a device launcher would, then follows every explicit
 * activity hop until the screens settle. start() holds the whole flow and reads only manifest and
 * runtime state. printTexts walks the final window's view tree depth first. The bitmap is drawn
 * only after an explicit measure and layout, so the picture does not depend on any pass
 * Robolectric may or may not have run.
 */
package com.fendeno.emilocker.retailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (`mvn -q test -Pstart`): Android's part and no more. Robolectric creates the
 * manifest's Application, this starts the manifest's LAUNCHER activity, lets the splash delay pass,
 * starts the activity it asked for, then prints that screen's texts and saves it as
 * target/start-screen.png. Excluded from the plain test run; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first launcher match; if the package declares none, this throws
        // IndexOutOfBoundsException before anything starts.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Makes the launch intent explicit, so the activity receives an intent that names itself,
        // as a real launch would.
        launch.setClassName(app, info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible; asSubclass throws
        // ClassCastException if the resolved name is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Robolectric's paused main looper runs delayed posts only when its clock moves, so this
        // advances it three seconds; a splash delay longer than that would not fire, and the loop
        // below would find no hop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each pass sees the newest hop;
        // an implicit intent with no component ends the walk and leaves the current screen as the
        // result.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // idle() runs only tasks already due and does not move the clock, so a further delayed
            // hop from this screen is not followed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName()
                + " \"" + screen.getTitle() + "\"");
        // The decor view is the window root, so the title area and the content are both printed
        // and drawn.
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        // The EXACTLY specs force a 1080x1920 portrait size; without measure and layout the views
        // could have zero size and draw nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // ARGB_8888 uses four bytes per pixel: 1080 × 1920 × 4 = 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws
        // FileNotFoundException if target/ does not exist there.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Returning early on INVISIBLE or GONE skips the whole subtree, including children that
        // are themselves marked visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text takes precedence over the hint; an empty field with hint Mobile prints as
            // (Mobile), and a view with neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        // Checked separately from the TextView case, so container views are descended into whether
        // or not they show text of their own.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
