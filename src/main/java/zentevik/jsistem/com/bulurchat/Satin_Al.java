/*
 * Shows the same gold line as Premium_search, the gold string plus Bilgiler.my_gold, read once
 * when the screen is created.
 */
package zentevik.jsistem.com.bulurchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class Satin_Al extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satin_al);
        ((TextView) findViewById(R.id.metin)).setText(getString(R.string.gold) + Bilgiler.my_gold);
    }
}
