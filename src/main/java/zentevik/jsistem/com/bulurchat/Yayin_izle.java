/*
 * Shows a matched user's intro card, then after six seconds a screen that plays that user's remote
 * MP4 stream with ExoPlayer while previewing the local camera through WebRTC. The public static
 * fields, plus the shared values in Bilgiler, must be filled by the caller before launch, because
 * onCreate and initializePlayer read them once. onCreate builds the capturer and the player, and
 * onStart then begins camera capture. Every way out stops capture and playback, starts another
 * activity and finishes this one. onDestroy releases the player, renderer, EGL context and
 * factory.
 */
package zentevik.jsistem.com.bulurchat;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class Yayin_izle extends AppCompatActivity{
    /**
     * Read only in onCreate, where Glide loads it into both the intro avatar and the
     * stream-overlay avatar.
     */
    public static String av_url;
    /**
     * Appended to the stream base path in initializePlayer to form the media URI, so it must be
     * set before this activity starts.
     */
    public static String kanal;
    public static String user_id;
    public static String name;
    public static String konum;
    public static String begeni;
    public static String begenilen;
    /**
     * A value of 0 mutes the player in initializePlayer; any other value leaves the default
     * volume.
     */
    public static int ses;
    private RelativeLayout giris;
    private ImageView g_cinsiyet;
    private ImageView g_avatar;
    private TextView g_konum;
    private TextView g_isim;
    private TextView gold_sayi;
    private ImageView avatar;
    private TextView k_konum;
    private TextView isim;
    private SimpleExoPlayer player;
    private RelativeLayout yayin;
    private ImageView k_begeni;
    private ImageView ses_ac_kapa;
    private ImageButton cameraSwitchButton;
    private ImageView sikayet;
    /**
     * Created in onCreate, started in onStart and stopped on every exit path; it holds whatever
     * createCameraCapturer returned.
     */
    VideoCapturer videoCapturerAndroid;
    private PeerConnectionFactory peerConnectionFactory;
    private SurfaceViewRenderer videoView;
    private EglBase rootEglBase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yayin_izle);
        final RelativeLayout ana_layout = findViewById(R.id.yayin);
        // Only a left swipe acts; it runs the same teardown and navigation as the new-search
        // button.
        ana_layout.setOnTouchListener(new OnSwipeTouchListener(Yayin_izle.this) {
            public void onSwipeTop() {
            }
            public void onSwipeRight() {

            }
            // stopCapture waits for the camera to stop; an interruption is only printed, and the
            // player is still stopped before leaving.
            public void onSwipeLeft() {
                try {
                    videoCapturerAndroid.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                player.stop();
                Intent yeniekran = new Intent(Yayin_izle.this, Kullanici_ara.class);
                startActivity(yeniekran);
                finish();

            }
            public void onSwipeBottom() {
            }

        });
        // Global initialization must run before the PeerConnectionFactory below is constructed.
        PeerConnectionFactory.initializeAndroidGlobals(this, true, true, true);
        final PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerConnectionFactory = new PeerConnectionFactory(options);
        // The capturer is created here but does not deliver frames until onStart calls
        // startCapture.
        videoCapturerAndroid = createVideoCapturer();
        VideoSource videoSource = peerConnectionFactory.createVideoSource(videoCapturerAndroid);
        // The track is only attached to the local renderer and is never added to a peer connection
        // in this class.
        VideoTrack localVideoTrack = peerConnectionFactory.createVideoTrack("Camera", videoSource);
        videoView = findViewById(R.id.surface_rendeer);
        // Mirrored because createCameraCapturer prefers a front-facing camera, so the preview
        // reads like a mirror.
        videoView.setMirror(true);
        rootEglBase = EglBase.create();
        // The renderer needs the EGL context before addRenderer starts feeding it frames;
        // rootEglBase must outlive it, which onDestroy keeps by releasing videoView first.
        videoView.init(rootEglBase.getEglBaseContext(), null);
        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        localVideoTrack.setEnabled(true);
        localVideoTrack.addRenderer(new VideoRenderer(videoView));
        final ImageView yeni = findViewById(R.id.yeni_ara2);
        yeni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    videoCapturerAndroid.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                player.stop();
                Intent yeniekran = new Intent(Yayin_izle.this, Kullanici_ara.class);
                startActivity(yeniekran);
                finish();
            }
        });
        yayin = findViewById(R.id.yayin);
        giris = findViewById(R.id.giris);
        g_cinsiyet = findViewById(R.id.g_cinsiyet);
        g_avatar = findViewById(R.id.g_avatar);
        g_isim = findViewById(R.id.g_isim);
        g_konum = findViewById(R.id.g_konum);
        avatar = findViewById(R.id.avatar);
        k_begeni = findViewById(R.id.begeni);
        ses_ac_kapa = findViewById(R.id.ses_ac_kapa);
        gold_sayi=findViewById(R.id.gold_sayim);
        sikayet=findViewById(R.id.sikayet_et);
        k_konum = findViewById(R.id.konum);
        isim = findViewById(R.id.isim);
        // The same location and name fill both the intro card and the stream overlay, so both
        // screens agree once the intro is hidden.
        g_konum.setText(konum);
        g_isim.setText(name);
        k_konum.setText(konum);
        isim.setText(name);
        sikayet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onsikayet();
            }
        });
        k_begeni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onbegeni();
            }
        });
        final RelativeLayout ozel_eslesme = findViewById(R.id.ozel_eslesme);
        ozel_eslesme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                premium();
            }
        });
        cameraSwitchButton = findViewById(R.id.button_call_switch_camera);
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    switchCameraInternal();
            }
        });
        // The intro avatar is clipped to a circle through setCircular(true).
        Glide.with(this).load(av_url).asBitmap().centerCrop().into(new BitmapImageViewTarget(g_avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                g_avatar.setImageDrawable(circularBitmapDrawable);
            }
        });
        // Unlike the intro avatar, this drawable never gets setCircular, so the overlay avatar is
        // not clipped to a circle.
        Glide.with(this).load(av_url).asBitmap().centerCrop().into(new BitmapImageViewTarget(avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                avatar.setImageDrawable(circularBitmapDrawable);
            }
        });
        // The gold count is parsed as an int: a positive value is shown as is, and zero or
        // negative shows the fixed purchase prompt. Text that is not a number makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(Bilgiler.my_gold)>0){
            gold_sayi.setText(Bilgiler.my_gold);
        }else {
            gold_sayi.setText("Taş Yükle");
        }
        // A value of 1 selects R.drawable.erkek, 2 selects R.drawable.bayan, and any other number
        // falls back to R.drawable.gender.
        if (Integer.parseInt(Bilgiler.k_cinsiyet) == 1) {
            g_cinsiyet.setImageResource(R.drawable.erkek);
        } else if (Integer.parseInt(Bilgiler.k_cinsiyet) == 2) {
            g_cinsiyet.setImageResource(R.drawable.bayan);
        }else{
            g_cinsiyet.setImageResource(R.drawable.gender);
        }
        // onCreate already runs on the UI thread, so this runnable runs at once, and the Handler
        // it builds is bound to the main looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swap the intro screen for the stream after six seconds
                new Handler()
                        .postDelayed(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        giris.setVisibility(View.GONE);

                                        yayin.setVisibility(View.VISIBLE);
                                    }
                                }, 6000);
            }
        });
        // Called last, so the player is created after all views are bound and before onStart
        // begins capture.
        initializePlayer();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds an adaptive track selector over a bandwidth meter, binds a new player to the video
     * view and prepares a progressive source from kanal. For example, kanal "42" streams from the
     * base path followed by "42". playWhenReady lets playback begin as soon as enough data is
     * buffered.
     */
    private void initializePlayer() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this,trackSelector);
        SimpleExoPlayerView simpleExoPlayerView = findViewById(R.id.video);
        simpleExoPlayerView.setPlayer(player);
        // Hides the playback controls so the stream shows without on-screen buttons.
        simpleExoPlayerView.hideController();
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, "CloudinaryExoplayer"));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        Uri videoUri = Uri.parse("http://streamhost.example/video/mp4/" + kanal);
        // Default extractors handle a plain container file; the two nulls mean no event handler or
        // listener receives load events.
        MediaSource videoSource = new ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null);
        // The listener is added before prepare, so it also sees the state changes that prepare
        // causes.
        player.addListener(new PlayerEventListener());
        // Volume is set before prepare, so a muted stream never plays audible sound first.
        if (ses == 0) {
            player.setVolume(0f);
        }
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
    }
    @Override
    protected void onStart() {
            // Requests 1200 by 720 frames at 25 per second from the capturer created in onCreate.
            videoCapturerAndroid.startCapture(1200, 720, 25);
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            videoCapturerAndroid.stopCapture();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        player.stop();
        if (!isFinishing()) {
            Intent yeniekran = new Intent(Yayin_izle.this, Kullanici_ara.class);
            startActivity(yeniekran);
            finish();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The renderer is released before the EGL base whose context it uses, and the factory is
        // disposed last, after the tracks it produced are no longer rendered.
        player.release();
        videoView.release();
        rootEglBase.release();
        peerConnectionFactory.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            videoCapturerAndroid.stopCapture();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        player.stop();
        Intent yeniekran = new Intent(Yayin_izle.this, Kullanici_ara.class);
        startActivity(yeniekran);
        finish();
    }
    static VideoCapturer createVideoCapturer() {
        // Passing false to Camera1Enumerator makes it deliver frames in byte buffers rather than
        // as textures.
        return createCameraCapturer(new Camera1Enumerator(false));
    }
    /**
     * Makes two passes over the device names, front-facing cameras first and then the rest, and
     * returns the first capturer that is not null. For example, with devices [back0, front1] the
     * first pass returns front1. It returns null if no camera produced a capturer.
     */
    private static VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }
    private void switchCameraInternal() {
        if (videoCapturerAndroid instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) videoCapturerAndroid).switchCamera(null);
        } else {
            Log.d("hata", "Will not switch camera, video caputurer is not a camera");
        }
    }
    /**
     * With positive gold it opens Premium_search; with zero or less it stops capture and playback
     * and opens Satin_Al. It uses the same parseInt rule as the gold label in onCreate.
     */
    public void premium() {
        if (Integer.parseInt(Bilgiler.my_gold)>0){
            kullanici_ara_premium();
        }else{
            try {
                videoCapturerAndroid.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            player.stop();
            Intent yeniekran = new Intent(Yayin_izle.this, Satin_Al.class);
            startActivity(yeniekran);
            finish();
        }
    }
    private void kullanici_ara_premium() {
        // Runs the same teardown as every other exit before it opens Premium_search.
        try {
            videoCapturerAndroid.stopCapture();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        player.stop();
        Intent yeniekran = new Intent(Yayin_izle.this, Premium_search.class);
        startActivity(yeniekran);
        finish();
    }
    /**
     * Opens a report dialog titled with R.string.about followed by Bilgiler.k_isim. Its send
     * button issues a GET carrying both ids and the typed message. The dialog closes on both
     * success and error, so the user sees the same result either way.
     */
    private void onsikayet() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Yayin_izle.this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_report, null);
        final EditText sikayet_mesaj = mView.findViewById(R.id.sikayet_mesaj);
        final TextView baslik=mView.findViewById(R.id.begeni_sayisi);
        final Button gonder = mView.findViewById(R.id.btnLogin);
        baslik.setText(getString(R.string.about)+Bilgiler.k_isim);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        gonder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click already arrives on the UI thread, so this runnable runs immediately;
                // Volley performs the network call off that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new request queue is created for each send.
                        RequestQueue queue = Volley.newRequestQueue(Yayin_izle.this);
                        // Uri.encode escapes the typed text, so spaces or an ampersand cannot
                        // split the query; the two ids are appended without encoding.
                        String escapedQuery = Uri.encode(String.valueOf(sikayet_mesaj.getText()));
                        String url = "http://streamhost.example/api/report.php?me=" + Bilgiler.my_id + "&target=" + Bilgiler.k_id + "&message=" + escapedQuery;
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                dialog.cancel();
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialog.cancel();
                            }
                        });
                        queue.add(stringRequest);
                    }
                });
            }
        });
    }
    /**
     * Sends a like for Bilgiler.k_id on behalf of Bilgiler.my_id. Both listeners are empty, so the
     * result is ignored, and every tap sends another request.
     */
    private void onbegeni() {
        RequestQueue queue = Volley.newRequestQueue(Yayin_izle.this);
        String url = "http://streamhost.example/api/like.php?me=" + Bilgiler.my_id + "&target=" + Bilgiler.k_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(stringRequest);

    }

    /**
     * Of all these callbacks, only onPlayerStateChanged acts.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {}

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        @Override
        public void onLoadingChanged(boolean isLoading) {}

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // When the stream reaches its end, the viewer goes back to Kullanici_ara. Buffering
            // and ready states are ignored.
            if (playbackState == Player.STATE_ENDED) {
                Intent yeniekran = new Intent(Yayin_izle.this, Kullanici_ara.class);
                startActivity(yeniekran);
                finish();
            }
        }


        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {}

        @Override
        public void onPositionDiscontinuity() {}

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    }

}
