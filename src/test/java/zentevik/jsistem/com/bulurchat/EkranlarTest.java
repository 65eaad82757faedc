package zentevik.jsistem.com.bulurchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EkranlarTest {

    @Test
    public void launcherOpensTheSearchScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity instanceof Kullanici_ara);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif1).getVisibility());
    }

    @Test
    public void streamScreenOpensWithAStreamsFields() {
        Yayin_izle.name = "Ayşe";
        Yayin_izle.konum = "İzmir";
        Yayin_izle.kanal = "a.mp4";
        Activity activity = Robolectric.buildActivity(Yayin_izle.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.giris).getVisibility());
    }
}
