/*
 * Drives the search screen against the server Konak starts. Each test launches the app through
 * konak, polls konak.bekle for a screen, a field or a line of the server log, and asserts on it.
 * digerKullanici acts as a second user over its own Socket.IO connection, and aramalar counts one
 * user's searches in that log, so matching, bans, gold, streams and the call room are checked end
 * to end.
 */
package zentevik.jsistem.com.bulurchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import konak.Konak;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.webrtc.Camera1Capturer;

public class AramaTest extends UygulamaTesti {
    /** Another user of the matching server: registers under imei and searches until it is told not_found. */
    static Socket digerKullanici(String imei) throws Exception {
        // Counted down only when the server answers not_found, so the method returns once this
        // user is waiting, or fails after 20 seconds.
        CountDownLatch bekliyor = new CountDownLatch(1);
        // forceNew gives this socket a connection of its own, so several such users and the app
        // count as separate clients.
        Socket socket = IO.socket(WebSocket.SUNUCU, new IO.Options() {{ forceNew = true; }});
        socket.on("id", args -> {
            socket.emit("bilgiler", "Zeynep#" + "#zeynep@example.com#2#" + imei + "#=test");
            socket.emit("yeni_ara", args[0]);
        }).on("new_user", args -> {
            if ("not_found".equals(args[0])) {
                bekliyor.countDown();
            } else {
                // Any other answer starts another search with an empty argument, so the loop runs
                // until not_found.
                socket.emit("yeni_ara", "");
            }
        });
        socket.connect();
        assertTrue(bekliyor.await(20, TimeUnit.SECONDS));
        return socket;
    }

    /** With another user waiting and one setting given, starts the app, which is matched with that user. */
    private Socket eslesmeyeBaslat(String ayar, String deger) throws Exception {
        // nanoTime makes the imei unique, so the server sees a new user on each run.
        Socket diger = digerKullanici("diger-" + System.nanoTime());
        // commit writes synchronously, so the preference is stored before baslat starts the app.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(ayar, deger).commit();
        konak.baslat();
        return diger;
    }

    private static int aramalar(String id) {
        // split with limit -1 keeps trailing empty pieces, so the match count is the number of
        // pieces minus one: "yeni_ara 7\nX\nyeni_ara 7\n" splits into "", "X\n" and "", giving 2.
        return Konak.sunucuKaydi().split("yeni_ara " + id + "\n", -1).length - 1;
    }

    @Test
    public void registersThenSearchesAgainWhileNothingIsFound() throws Exception {
        digerKullanici(Bilgiler.imei).close();
        // Cleared so the wait below passes only once the app's own registration sets an id.
        Bilgiler.my_id = null;
        konak.baslat();
        assertTrue(konak.bekle(() -> Bilgiler.my_id != null, 10_000));
        int kayitta = aramalar(Bilgiler.my_id);
        // An always-false condition turns bekle into a plain one-second pause; the count must not
        // grow during it, yet must grow by two within ten seconds.
        konak.bekle(() -> false, 1_000);
        assertEquals(kayitta, aramalar(Bilgiler.my_id));
        assertTrue(konak.bekle(() -> aramalar(Bilgiler.my_id) >= kayitta + 2, 10_000));
        assertTrue(konak.ekran() instanceof Kullanici_ara);
    }

    @Test
    public void lastHourLineKeepsItsRuleForSmallCountsAndShowsTheServersCount() throws Exception {
        TextView satir = konak.baslat().findViewById(R.id.son_bir_saat);
        assertTrue(konak.bekle(() -> satir.getText().length() > 0, 5_000));
        // A fresh server is expected to give this fixed text; after fifty more users register, the
        // count must be three digits starting with 1.
        assertEquals("Son bir saatte 1254 yeni arkadaş", satir.getText().toString());
        konak.kapat();
        for (int i = 0; i < 50; i++) {
            digerKullanici("sayac-" + i + "-" + System.nanoTime()).close();
        }
        TextView yeni = konak.baslat().findViewById(R.id.son_bir_saat);
        assertTrue(konak.bekle(() -> yeni.getText().length() > 0, 5_000));
        assertTrue(yeni.getText().toString(), yeni.getText().toString().matches("Son bir saatte 1\\d\\d yeni arkadaş"));
    }

    @Test
    public void goldShowsItsCountAndThePremiumButtonOpensPremiumSearch() throws Exception {
        Bilgiler.imei = "altin-imei";
        Kullanici_ara ekran = (Kullanici_ara) konak.baslat();
        assertTrue(konak.bekle(() -> ekran.findViewById(R.id.ozel_eslesme2).isShown(), 10_000));
        assertEquals("5", ((TextView) ekran.findViewById(R.id.gold_sayim22)).getText().toString());
        ekran.findViewById(R.id.ozel_eslesme2).performClick();
        assertTrue(konak.bekle(() -> konak.ekran() instanceof Premium_search, 2_000));
    }

    @Test
    public void bannedUserIsSentToContactWithTheReason() throws Exception {
        Bilgiler.imei = "yasak-imei";
        konak.baslat();
        assertTrue(konak.bekle(() -> konak.ekran() instanceof Iletisim, 10_000));
        assertTrue(Bilgiler.banned);
        assertEquals("Uygunsuz davranış", Bilgiler.ban_sebeb);
        assertTrue(((TextView) konak.ekran().findViewById(R.id.metin)).getText().toString().endsWith("engellendi: Uygunsuz davranış"));
    }

    @Test
    public void aStreamOpensTheStreamScreenWithItsFields() throws Exception {
        konak.baslat();
        assertTrue(konak.bekle(() -> konak.ekran() instanceof Yayin_izle, 10_000));
        assertEquals("ayse.mp4", Yayin_izle.kanal);
        assertEquals("Ayşe", Yayin_izle.name);
        assertEquals("İzmir", Yayin_izle.konum);
        assertEquals("2", Bilgiler.k_cinsiyet);
    }

    @Test
    public void aWaitingUserIsMatchedIntoACallThatJoinsTheRoomShowsThePartnerAndLeavesOnBack() throws Exception {
        Socket diger = eslesmeyeBaslat("resolution_preference", "640 x 480");
        assertTrue(konak.bekle(() -> konak.ekran() instanceof CallActivity, 10_000));
        diger.close();
        CallActivity arama = (CallActivity) konak.ekran();
        String oda = arama.getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        // The room id must be all digits, and the data string must be the room server base URL
        // with no port.
        assertTrue(oda.matches("\\d+"));
        assertEquals("http://friendmatch.example", arama.getIntent().getDataString());
        assertEquals("Zeynep", ((TextView) arama.findViewById(R.id.isim)).getText().toString());
        assertEquals(R.drawable.bayan, shadowOf(((ImageView) arama.findViewById(R.id.g_cinsiyet)).getDrawable()).getCreatedFromResId());
        Camera1Capturer kamera = (Camera1Capturer) arama.videoCapturer;
        // Only the product is checked: 640 * 480 * 30 = 9,216,000, so swapped width and height
        // still pass.
        assertEquals(640 * 480 * 30, kamera.width * kamera.height * kamera.framerate);
        assertTrue(konak.bekle(() -> Konak.sunucuKaydi().contains("POST /join/" + oda + "\n"), 5_000));
        // After a one-second pause the call screen must still be current, which shows the join
        // reply did not trigger kapat.
        konak.bekle(() -> false, 1_000);
        assertSame(arama, konak.ekran());
        arama.onBackPressed();
        assertTrue(konak.bekle(() -> konak.ekran() instanceof Kullanici_ara
                && Konak.sunucuKaydi().matches("(?s).*POST /leave/" + oda + "/\\d+\n.*"), 5_000));
        assertFalse(kamera.capturing);
    }

    @Test
    public void aThirdJoinerIsRefusedAndSentBackToSearch() throws Exception {
        String oda = "oda" + System.nanoTime();
        // Two direct join POSTs fill the room; reading and closing each response makes sure the
        // request completes before the app joins third.
        for (int i = 0; i < 2; i++) {
            HttpURLConnection katilan = (HttpURLConnection) new URL("http://friendmatch.example/join/" + oda).openConnection();
            katilan.setRequestMethod("POST");
            katilan.getInputStream().close();
        }
        konak.ac(new Intent(RuntimeEnvironment.getApplication(), CallActivity.class).setData(Uri.parse("http://friendmatch.example"))
                .putExtra("org.appspot.apprtc.ROOMID", oda).putExtra("org.appspot.apprtc.VIDEO_CALL", false));
        assertTrue(konak.bekle(() -> konak.ekran() instanceof Kullanici_ara, 5_000));
    }

    @Test
    public void anInvalidRoomServerUrlShowsTheDialogAndOpensNoCall() throws Exception {
        // The room server preference has no scheme, so the test expects a dialog naming it instead
        // of a call.
        Socket diger = eslesmeyeBaslat("room_server_url_preference", "oda-sunucusu");
        assertTrue(konak.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000));
        diger.close();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Geçersiz adres", dialog.getTitle().toString());
        assertEquals("Sunucu adresi geçersiz: oda-sunucusu", dialog.getMessage().toString());
        assertTrue(konak.ekran() instanceof Kullanici_ara);
    }

    @Test
    public void contactButtonOpensContact() throws Exception {
        konak.baslat().findViewById(R.id.iletisim).performClick();
        assertTrue(konak.bekle(() -> konak.ekran() instanceof Iletisim, 1_000));
    }

    @Test
    public void adsWithNoFillReportTheirKindAndCode() throws Exception {
        konak.baslat();
        // Each report carries the device fields; error_code 3 is AdMob's no-fill code, expected
        // for both the banner and the interstitial.
        String cihaz = "imei=" + Bilgiler.imei + "&model=" + Bilgiler.model;
        assertTrue(konak.bekle(() -> Konak.sunucuKaydi().contains("/api/error_report.php?" + cihaz + "&sorun=BannerAd&error_code=3"), 5_000));
        assertTrue(konak.bekle(() -> Konak.sunucuKaydi().contains("/api/error_report.php?" + cihaz + "&sorun=InterstitialAd&error_code=3"), 5_000));
    }
}
