/*
 * Tests the stream screen Yayin_izle. yayin sets the static fields the screen reads and opens it
 * through konak; the tests then check the intro, the player, the camera, the like and report
 * requests, the gold button and every way of leaving. Player and camera state are read directly
 * from the SimpleExoPlayer and Camera1Capturer objects, the player through reflection on its
 * private field.
 */
package zentevik.jsistem.com.bulurchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.reflect.Field;

import konak.Konak;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.Camera1Capturer;

public class YayinTest extends UygulamaTesti {
    /** Opens the stream screen with the fields that Kullanici_ara sets for Ayşe's stream. */
    private Yayin_izle yayin(String kanal, int ses) {
        // Chained assignments set the Yayin_izle and Bilgiler copies of name and id to the same
        // values.
        Yayin_izle.name = Bilgiler.k_isim = "Ayşe";
        Yayin_izle.konum = "İzmir";
        Yayin_izle.av_url = "http://streamhost.example/avatar/ayse.png";
        Yayin_izle.user_id = Bilgiler.k_id = "1";
        Bilgiler.k_cinsiyet = "2";
        Yayin_izle.kanal = kanal;
        // ses 0 is the silent case: the bot test expects volume 0 with it.
        Yayin_izle.ses = ses;
        return (Yayin_izle) konak.ac(new Intent(RuntimeEnvironment.getApplication(), Yayin_izle.class));
    }

    @Test
    public void introShowsThePartnerThenGivesWayToTheStream() throws Exception {
        Yayin_izle ekran = yayin("yok.mp4", 1);
        assertTrue(ekran.findViewById(R.id.giris).isShown());
        assertEquals("Ayşe", ((TextView) ekran.findViewById(R.id.g_isim)).getText().toString());
        assertEquals("İzmir", ((TextView) ekran.findViewById(R.id.g_konum)).getText().toString());
        assertEquals(R.drawable.bayan, shadowOf(((ImageView) ekran.findViewById(R.id.g_cinsiyet)).getDrawable()).getCreatedFromResId());
        ImageView avatar = ekran.findViewById(R.id.g_avatar);
        // The avatar arrives asynchronously, so up to ten seconds are allowed for the circular
        // drawable.
        assertTrue(konak.bekle(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable, 10_000));
        assertTrue(((RoundedBitmapDrawable) avatar.getDrawable()).isCircular());
        // A six-second pause, after which the intro must be gone and the stream shown.
        konak.bekle(() -> false, 6_000);
        assertEquals(View.GONE, ekran.findViewById(R.id.giris).getVisibility());
        assertEquals(View.VISIBLE, ekran.findViewById(R.id.yayin).getVisibility());
    }

    @Test
    public void aBotsStreamPlaysSilentlyAndItsEndOpensTheSearchScreen() throws Exception {
        Field player = Yayin_izle.class.getDeclaredField("player");
        player.setAccessible(true);
        // A delta of 0 demands exactly 0; after that, reaching the end of the media must open
        // Kullanici_ara within ten seconds.
        assertEquals(0f, ((SimpleExoPlayer) player.get(yayin("mehmet.mp4", 0))).getVolume(), 0f);
        assertTrue(konak.bekle(() -> konak.ekran() instanceof Kullanici_ara, 10_000));
    }

    @Test
    public void cameraCapturesWhileTheScreenIsStartedAndSwitches() {
        Yayin_izle ekran = yayin("yok.mp4", 1);
        Camera1Capturer kamera = (Camera1Capturer) ekran.videoCapturerAndroid;
        // Capture must be running as soon as the screen starts, front camera first; 1200 * 720 *
        // 25 = 21,600,000 checks only the product.
        assertTrue(kamera.capturing);
        assertEquals("Camera 1, Facing front", kamera.deviceName);
        assertEquals(1200 * 720 * 25, kamera.width * kamera.height * kamera.framerate);
        ekran.findViewById(R.id.button_call_switch_camera).performClick();
        assertEquals("Camera 0, Facing back", kamera.deviceName);
        // Closing the screen must stop the capture.
        konak.kapat();
        assertFalse(kamera.capturing);
    }

    @Test
    public void likeAndReportNameTheStreamsUser() throws Exception {
        // Cleared so the names come from the app's own matching flow, not from earlier tests.
        Bilgiler.k_id = Bilgiler.k_isim = null;
        konak.baslat();
        assertTrue(konak.bekle(() -> konak.ekran() instanceof Yayin_izle, 10_000));
        Yayin_izle ekran = (Yayin_izle) konak.ekran();
        // The shared start of the like and report queries, with the expected target 1.
        String ben = "me=" + Bilgiler.my_id + "&target=1";
        ekran.findViewById(R.id.begeni).performClick();
        assertTrue(konak.bekle(() -> Konak.sunucuKaydi().contains("GET /api/like.php?" + ben + "\n"), 5_000));
        ekran.findViewById(R.id.sikayet_et).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's heading is checked through its begeni_sayisi view.
        assertEquals("Şikayet: Ayşe", ((TextView) dialog.findViewById(R.id.begeni_sayisi)).getText().toString());
        ((EditText) dialog.findViewById(R.id.sikayet_mesaj)).setText("Kaba davranış");
        dialog.findViewById(R.id.btnLogin).performClick();
        // The dialog must close once the report is sent, and the log line must hold the message
        // text as typed, space included.
        assertTrue(konak.bekle(() -> !dialog.isShowing(), 5_000));
        assertTrue(Konak.sunucuKaydi().contains("GET /api/report.php?" + ben + "&message=Kaba davranış\n"));
    }

    @Test
    public void goldShowsOrAsksToBuyAndThePremiumButtonOpensTheMatchingScreen() {
        Bilgiler.my_gold = "0";
        Yayin_izle ekran = yayin("yok.mp4", 1);
        // With my_gold "0" the label shows the buy text and the button opens Satin_Al; with "5"
        // the label shows the count and the button opens Premium_search.
        assertEquals("Taş Yükle", ((TextView) ekran.findViewById(R.id.gold_sayim)).getText().toString());
        ekran.findViewById(R.id.ozel_eslesme).performClick();
        assertEquals(Satin_Al.class.getName(), shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        Bilgiler.my_gold = "5";
        ekran = yayin("yok.mp4", 1);
        assertEquals("5", ((TextView) ekran.findViewById(R.id.gold_sayim)).getText().toString());
        ekran.findViewById(R.id.ozel_eslesme).performClick();
        assertEquals(Premium_search.class.getName(), shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeNewBackAndLeavingStopTheCameraAndOpenOneSearchScreen() {
        // Actions 0 to 2 are a left swipe, the new-search button and back; action 3 only closes.
        // Each must stop the camera, start exactly one Kullanici_ara and finish the screen.
        for (int eylem = 0; eylem < 4; eylem++) {
            Yayin_izle ekran = yayin("yok.mp4", 1);
            if (eylem == 0) {
                View yayin = ekran.findViewById(R.id.yayin);
                long t = SystemClock.uptimeMillis();
                // Down at x 300 and up at x 20 after 100 ms gives 280 px at roughly 2800 px/s, far
                // over both 100 thresholds of OnSwipeTouchListener.
                yayin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
                yayin.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
                yayin.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 100, 0));
            } else if (eylem == 1) {
                ekran.findViewById(R.id.yeni_ara2).performClick();
            } else if (eylem == 2) {
                ekran.onBackPressed();
            }
            konak.kapat();
            assertFalse(((Camera1Capturer) ekran.videoCapturerAndroid).capturing);
            assertEquals(Kullanici_ara.class.getName(), shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
            // getNextStartedActivity removes what it returns, so a null second call shows that
            // only one screen was started.
            assertNull(shadowOf(ekran).getNextStartedActivity());
            assertTrue(ekran.isFinishing());
        }
    }
}
