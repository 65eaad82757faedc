/*
 * Host stand-in: does the device's part for the app under Robolectric, and no more. It starts the server
 * replacement, opens the manifest's launcher and each activity that the app starts (the one before goes to the
 * background, or is destroyed if it finished), and drives the main looper and the clock, with real time beside
 * it for the network.
 */
package konak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Konak {
    private static Process sunucu;
    private final Consumer<Activity> ayrilirken;
    private ActivityController<? extends Activity> ekran;

    /** ayrilirken is told of each screen just before the next one opens. */
    public Konak(Consumer<Activity> ayrilirken) {
        this.ayrilirken = ayrilirken;
    }

    /** Starts the server replacement once for this JVM, stopping by its process id one that an earlier run left. */
    public static synchronized void sunucuyuBaslat() throws Exception {
        if (sunucu != null) {
            return;
        }
        File log = new File("target/sunucu.log");
        File pid = new File("target/sunucu.pid");
        if (pid.exists()) {
            ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()))).ifPresent(eski -> {
                eski.destroy();
                eski.onExit().join();
            });
        }
        sunucu = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "Sunucu",
                System.getProperty("sunucu.veri", "stubs/data")).redirectErrorStream(true).redirectOutput(log).start();
        Files.writeString(pid.toPath(), String.valueOf(sunucu.pid()));
        Runtime.getRuntime().addShutdownHook(new Thread(sunucu::destroy));
        // Waits at most 300 × 100 ms for the ready line, then goes on whether or not it came.
        for (int i = 0; i < 300 && !sunucuKaydi().contains("sunucu hazir"); i++) {
            Thread.sleep(100);
        }
    }

    public static String sunucuKaydi() {
        try {
            return Files.readString(new File("target/sunucu.log").toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Activity baslat() {
        Context context = RuntimeEnvironment.getApplication();
        return ac(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity ac(Intent intent) {
        try {
            Class<? extends Activity> sinif = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> onceki = ekran;
            if (onceki != null) {
                ayrilirken.accept(onceki.get());
                // The old screen pauses before the new one is set up and stops after it, the order
                // Android uses when one activity starts another.
                onceki.pause();
            }
            ekran = Robolectric.buildActivity(sinif, intent).setup();
            if (onceki != null) {
                onceki.stop();
                if (onceki.get().isFinishing()) {
                    onceki.destroy();
                }
            }
            return ekran.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity ekran() {
        return ekran.get();
    }

    /** Runs the app until kosul holds or sure ms of its clock have passed; true if kosul holds. */
    public boolean bekle(BooleanSupplier kosul, long sure) throws InterruptedException {
        long son = SystemClock.uptimeMillis() + sure;
        while (!kosul.getAsBoolean()) {
            if (SystemClock.uptimeMillis() >= son) {
                return false;
            }
            // Each pass sleeps 10 ms of real time but moves the app's clock 100 ms, so its clock
            // runs about ten times faster than a device's.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent sonraki = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (sonraki != null) {
                ac(sonraki);
            }
        }
        return true;
    }

    /** Leaves the app: the screen on top stops, as when the device leaves it. */
    public void kapat() {
        if (ekran != null) {
            ekran.pause().stop();
        }
    }
}
