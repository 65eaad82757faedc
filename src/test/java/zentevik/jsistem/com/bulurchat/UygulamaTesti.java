/*
 * Before each test Konak's server is started and Bilgiler.imei is set from nanoTime; after the
 * test konak.kapat closes the app. Each test instance gets its own Konak with an empty callback.
 */
package zentevik.jsistem.com.bulurchat;

import konak.Konak;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app against the server replacement as a user of its own (a fresh imei), and leaves it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class UygulamaTesti {
    protected final Konak konak = new Konak(ekran -> { });

    @Before
    public void sunucu() throws Exception {
        Konak.sunucuyuBaslat();
        Bilgiler.imei = "imei-" + System.nanoTime();
    }

    @After
    public void kapat() {
        konak.kapat();
    }
}
