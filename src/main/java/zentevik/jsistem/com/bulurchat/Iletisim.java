/*
 * Shows the contact text; when Bilgiler.banned is set, a new line follows with the banned string
 * and ban_sebeb, so in the tests the text ends "engellendi: Uygunsuz davranış".
 */
package zentevik.jsistem.com.bulurchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class Iletisim extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iletisim);
        String metin = getString(R.string.iletisim_metin);
        if (Bilgiler.banned) {
            metin += "\n" + getString(R.string.banned) + Bilgiler.ban_sebeb;
        }
        ((TextView) findViewById(R.id.metin)).setText(metin);
    }
}
