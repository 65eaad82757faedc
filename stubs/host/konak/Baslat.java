/*
 * Host stand-in's start: runs the app from the manifest's launcher for -Dsure ms of its clock (60000 unless told),
 * against the server replacement, printing each screen it comes to with the texts it shows and saving a PNG of it
 * in target/ekranlar. Started as the README says; `mvn test` does not run it.
 */
package konak;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Baslat {
    private static int sira;

    @Test
    public void calistir() throws Exception {
        Konak.sunucuyuBaslat();
        Konak konak = new Konak(Baslat::goster);
        konak.baslat();
        // The condition is always false, so this returns only after the whole sure period.
        konak.bekle(() -> false, Long.getLong("sure", 60_000));
        goster(konak.ekran());
        konak.kapat();
    }

    static void goster(Activity ekran) {
        View kok = ekran.getWindow().getDecorView();
        StringBuilder metinler = new StringBuilder();
        metinleri(kok, metinler);
        File png = new File("target/ekranlar", ++sira + "-" + ekran.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap resim = Bitmap.createBitmap(kok.getWidth(), kok.getHeight(), Bitmap.Config.ARGB_8888);
        kok.draw(new Canvas(resim));
        try (OutputStream out = new FileOutputStream(png)) {
            resim.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== " + ekran.getClass().getSimpleName() + metinler + "\n   (" + png + ")");
    }

    private static void metinleri(View view, StringBuilder metinler) {
        // Hidden views and all their children are skipped, so only visible texts are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            metinler.append("\n   ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            metinleri(((ViewGroup) view).getChildAt(i), metinler);
        }
    }
}
