/*
 * Drives the app's screens under Robolectric. It starts one activity named by a system property
 * and replays a list of clicks on whichever screen is in front. A stack of live activities is kept
 * in step with each click, using the intent the click started and whether the front screen is
 * finishing. When the clicks are done, it prints the resource ids of the visible views and renders
 * the decor view into a PNG.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens -Dscreen (default HomeSPL), clicks each id of -Dclick in turn, following the
 * screens they open or finish, then prints the screen in front with its visible views and saves
 * its window as target/screen.png. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class Launch {

    @Test
    public void start() throws Exception {
        // The head of the stack is the screen that clicks act on; it grows when a click starts a
        // screen and shrinks when the front screen finishes.
        Deque<Activity> stack = new ArrayDeque<>();
        stack.push(open(new Intent().setClassName("com.nordatra.rd2.icontroller.spl", screenClass(System.getProperty("screen", "HomeSPL")))));
        // An unset or empty property splits to a single empty string, which the next line skips,
        // so no clicks happen; empty entries such as the middle of "a,,b" are skipped as well.
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.isEmpty()) continue;
            Activity front = stack.peek();
            // getIdentifier returns 0 for an unknown name, so findViewById finds nothing and the
            // next line reports the name and the screen.
            View view = front.findViewById(front.getResources().getIdentifier(name.trim(), "id", front.getPackageName()));
            if (view == null) throw new IllegalArgumentException("no view " + name + " on " + front.getClass().getSimpleName());
            view.performClick();
            // Runs the tasks posted to the main looper, so click handlers that post their work
            // have finished before the started intent and the finishing flag are read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(front).getNextStartedActivity();
            // Popping before pushing means a screen that finishes and starts another is replaced
            // by the new one. For example, [A, B] becomes [A, C] when B finishes and starts C.
            // Only the front activity is checked for finishing.
            if (front.isFinishing()) stack.pop();
            if (next != null) stack.push(open(next));
        }
        Activity front = stack.peek();
        StringBuilder ids = new StringBuilder();
        listVisible(front.getWindow().getDecorView(), ids);
        System.out.println("SCREEN " + front.getClass().getName() + "\nVISIBLE" + ids);
        View root = front.getWindow().getDecorView();
        // The size comes from the decor view laid out during setup; if the width or height is
        // zero, createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if there is no target directory, the
        // stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String screenClass(String name) {
        // A name containing a dot is taken as fully qualified; otherwise it is placed in this
        // class's package, so "HomeSPL" becomes com.nordatra.rd2.icontroller.spl.screen.HomeSPL.
        return name.contains(".") ? name : Launch.class.getPackage().getName() + "." + name;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and makes it visible, so its
        // views exist before any click.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void listVisible(View view, StringBuilder ids) {
        // Returning before the recursion means an invisible or gone group hides its whole subtree
        // from the list.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f are named, so framework ids such as android.R.id.content
        // are left out.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) ids.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) listVisible(((ViewGroup) view).getChildAt(i), ids);
        }
    }
}
