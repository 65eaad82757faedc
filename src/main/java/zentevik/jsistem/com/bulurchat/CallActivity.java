/*
 * Joins a call room over HTTP and hangs up on failure or on back. onCreate shows the matched
 * partner from the Bilgiler k_ fields, may start local camera capture into the on-screen renderer,
 * then POSTs a join to roomUrl/join/roomId; a SUCCESS reply stores the client id. kapat posts the
 * matching leave only while that id is set, stops any capture and opens Kullanici_ara.
 */
package zentevik.jsistem.com.bulurchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

public class CallActivity extends AppCompatActivity {
    private RequestQueue queue;
    private String roomUrl;
    private String roomId;
    private String clientId;
    VideoCapturer videoCapturer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        roomUrl = getIntent().getDataString();
        roomId = getIntent().getStringExtra("org.appspot.apprtc.ROOMID");
        ((TextView) findViewById(R.id.isim)).setText(Bilgiler.k_isim);
        ((TextView) findViewById(R.id.konum)).setText(Bilgiler.k_konum);
        ((TextView) findViewById(R.id.begeni_sayisi)).setText(Bilgiler.k_begeni);
        // Integer.parseInt throws on a null or non-numeric k_cinsiyet; 1 selects erkek, 2 selects
        // bayan, and any other number selects the gender drawable.
        int cinsiyet = Integer.parseInt(Bilgiler.k_cinsiyet);
        ((ImageView) findViewById(R.id.g_cinsiyet)).setImageResource(cinsiyet == 1 ? R.drawable.erkek : cinsiyet == 2 ? R.drawable.bayan : R.drawable.gender);
        Glide.with(this).load(Bilgiler.k_avatarUrl).into((ImageView) findViewById(R.id.avatar));

        // Video is set up unless the caller passes VIDEO_CALL false; in that case videoCapturer
        // stays null, which kapat checks.
        if (getIntent().getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true)) {
            // WebRTC needs its Android globals initialised before a PeerConnectionFactory is
            // built.
            PeerConnectionFactory.initializeAndroidGlobals(this, true, true, true);
            PeerConnectionFactory peerConnectionFactory = new PeerConnectionFactory(new PeerConnectionFactory.Options());
            videoCapturer = Yayin_izle.createVideoCapturer();
            VideoTrack localVideoTrack = peerConnectionFactory.createVideoTrack("Camera", peerConnectionFactory.createVideoSource(videoCapturer));
            SurfaceViewRenderer videoView = findViewById(R.id.surface_rendeer);
            // The renderer must get an EGL context before the track routes frames to it.
            videoView.init(EglBase.create().getEglBaseContext(), null);
            localVideoTrack.setEnabled(true);
            localVideoTrack.addRenderer(new VideoRenderer(videoView));
            // Size and frame rate come from extras that default to 0; the call test passes 640 x
            // 480 at 30.
            videoCapturer.startCapture(getIntent().getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0),
                    getIntent().getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0), getIntent().getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0));
        }

        queue = Volley.newRequestQueue(this);
        queue.add(new StringRequest(Request.Method.POST, roomUrl + "/join/" + roomId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject answer = new JSONObject(response);
                    // Only a SUCCESS result keeps the call. Any other result, such as a refused
                    // third joiner, an unparsable body or a network error, hangs up through kapat.
                    if (answer.getString("result").equals("SUCCESS")) {
                        clientId = answer.getJSONObject("params").getString("client_id");
                    } else {
                        kapat();
                    }
                } catch (JSONException e) {
                    kapat();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kapat();
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back always leaves through kapat, which posts the leave and
        // stops the camera first.
        kapat();
    }

    /** Hangs up: leaves the room, stops the capture and opens the search screen. */
    private void kapat() {
        // The leave needs the id the join returned. Clearing it keeps a later kapat from posting a
        // second leave, so roomUrl/leave/42/7 goes out once.
        if (clientId != null) {
            queue.add(new StringRequest(Request.Method.POST, roomUrl + "/leave/" + roomId + "/" + clientId, null, null));
            clientId = null;
        }
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        startActivity(new Intent(CallActivity.this, Kullanici_ara.class));
    }
}
