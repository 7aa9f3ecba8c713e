package com.ralvotor.app.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app under Robolectric as the host would. Starts the
 * stand-in server, launches the manifest's LAUNCHER activity, lets the main looper run while
 * requests answer, follows each activity the app itself starts, and for every screen reached
 * prints its visible text and writes a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int MAX_SCREENS = Integer.getInteger("start.screens", 8);

    @Test
    public void start() throws Exception {
        startServer();
        createProviders();
        // Frames come as the clock advances (see Net.server in the tests): an endless spinner
        // would otherwise keep the looper busy at every frame.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) { System.out.println("START: the manifest has no LAUNCHER activity"); return; }
        String name = found.get(0).activityInfo.name;
        new File("target/screens").mkdirs();
        for (int n = 1; n <= MAX_SCREENS && intent != null; n++) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("START: " + name + " is not in the build yet (see build-excludes.txt)");
                return;
            }
            intent.setClassName(pkg, name);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            System.out.println("SCREEN " + n + ": " + cls.getSimpleName());
            for (String t : texts(a.getWindow().getDecorView(), new ArrayList<>())) System.out.println("  | " + t);
            System.out.println("  png: " + shot(a, n + "-" + cls.getSimpleName()));
            intent = shadowOf(a).getNextStartedActivity();
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) break;
            name = intent.getComponent().getClassName();
        }
    }

    /** What the host does at process start besides the Application: create the manifest's providers. */
    @SuppressWarnings("unchecked")
    public static void createProviders() throws Exception {
        android.content.pm.ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        if (providers != null) for (android.content.pm.ProviderInfo p : providers)
            Robolectric.buildContentProvider((Class<android.content.ContentProvider>) Class.forName(p.name)).create(p);
        // The APK's native renderer library, as an install puts it in nativeLibraryDir; the reader's renderer is a stand-in (README).
        android.content.pm.ApplicationInfo ai = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (ai.nativeLibraryDir == null) ai.nativeLibraryDir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "lib").getPath();
        new File(ai.nativeLibraryDir).mkdirs();
        new File(ai.nativeLibraryDir, "libmupdf_java.so").createNewFile();
    }

    private static void startServer() {
        try {
            Class.forName("stubserver.StubServer").getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("START: the stand-in server is not in the build yet");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper (advancing its clock, so delayed tasks run too) while background
     * requests answer: until 2 s pass with nothing due and nothing scheduled within 10 s, 30 s at most.
     */
    private static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis(), end = quietSince + 30000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
            boolean soon = looper.getNextScheduledTaskTime().toMillis() != 0
                    && looper.getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis() < 10000;
            if (!looper.isIdle() || soon) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 2000) break;
            looper.idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static String shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f.getPath();
    }
}
