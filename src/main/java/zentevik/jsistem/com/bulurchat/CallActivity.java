package zentevik.jsistem.com.bulurchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CallActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
    }
}
