/*
 * Runs a waiting screen that asks a Socket.IO server for a partner and opens the next screen once
 * a match record arrives. onCreate starts an animation, fetches a recent-matches count on a
 * background thread, sets up a banner and an interstitial ad whose load failures are reported with
 * a GET request, and registers the socket listeners. The socket is connected in onStart and closed
 * in onStop, so every listener exists before the first connect. The "id" event sends the user's
 * profile and, three seconds later, a "yeni_ara" request. Each "not_found" reply to "new_user"
 * retries after three more seconds, and any other reply is a JSON record passed to yayin_izle.
 * Data moves to the next screen through static fields on Bilgiler and Yayin_izle, plus intent
 * extras for CallActivity.
 */
package zentevik.jsistem.com.bulurchat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cunoraz.gifview.library.GifView;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stays on screen until a match arrives or the user leaves through the premium button, the contact
 * button or a ban, because onBackPressed is overridden to do nothing.
 */
public class Kullanici_ara extends AppCompatActivity {

    private static final String TAG = "Kullanici_ara";

    /**
     * Default preferences, set in onCreate. connectToRoom and the sharedPrefGet helpers read them
     * later, and that can only happen after the socket has connected in onStart.
     */
    private SharedPreferences sharedPref;

    /**
     * Preference key for the video resolution, resolved once in onCreate so connectToRoom can look
     * up the "W x H" string.
     */
    private String keyprefResolution;

    /**
     * Static, so every instance shares it. connectToRoom writes its argument here, but the CMDLINE
     * extra is filled from the parameter of the same name, which hides this field inside that
     * method.
     */
    private static boolean commandLineRun = false;

    /**
     * Assigned in onCreate before onStart can call connect. Closed by onStop and by the premium
     * button.
     */
    private Socket mSocket;
    /**
     * Shows the gold count, but only when the "gold" event carries a value above zero.
     */
    private TextView gold_sayi;

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    private CallbackManager callbackManager;

    /**
     * Premium search button. The "gold" handler makes it visible once the count is positive, and a
     * click closes the socket before opening Premium_search.
     */
    private RelativeLayout ozel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kullanici_ara);
        // With readAgain false, defaults from the preferences XML are written only if they were
        // never applied before, so the getString lookups in connectToRoom find stored values
        // rather than relying only on the resource fallbacks.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        keyprefResolution = getString(R.string.pref_resolution_key);
        // The animation is started here and never stopped in this class, so it runs for as long as
        // the screen waits.
        GifView gifView1 = findViewById(R.id.gif1);
        gifView1.setVisibility(View.VISIBLE);
        gifView1.play();

        gold_sayi=findViewById(R.id.gold_sayim22);

        ozel=findViewById(R.id.ozel_eslesme2);

        ozel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing first stops this screen from getting "new_user" or "gold" events while
                // the next screen is open. onStop will call close again when this activity stops.
                mSocket.close();
                Intent yeniekran=new Intent(Kullanici_ara.this, Premium_search.class);
                startActivity(yeniekran);
            }
        });

        // Android forbids network I/O on the main thread, so the counter fetch runs on its own
        // thread and posts the text back with runOnUiThread.
        Thread t=new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                try {
                    // Fallback figure that stays in place if the connection, the read or the
                    // integer parse fails, because the catch below only logs.
                    String eslesme="1254";
                    String url = "http://friendmatch.example/api/last_match.php";
                    try {
                        URLConnection conn = new URL(url).openConnection();
                        InputStream in = conn.getInputStream();
                        // The body is joined into one string and must parse as a plain integer.
                        // For example, "350" becomes "350", and String.valueOf(parseInt) turns
                        // "0350" into "350". Text such as "abc" throws and leaves the fallback.
                        eslesme = String.valueOf(Integer.parseInt(convertStreamToString(in)));

                    } catch (Exception ex) {
                        System.err.println(ex);
                    }

                    final String finalEslesme = eslesme;
                    // Views may only be changed on the UI thread, so the label update is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView son_zamanlarda=findViewById(R.id.son_bir_saat);
                            // Counts below 100 are swapped for the fixed figure. A fetched 42
                            // displays as 1254, while a fetched 350 displays as 350 between the
                            // two string resources.
                            if(Integer.parseInt(finalEslesme)<100) {
                                son_zamanlarda.setText(getString(R.string.in_last_hour) + " 1254 " + getString(R.string.new_friend));
                            }else{
                                son_zamanlarda.setText(getString(R.string.in_last_hour) + " " + finalEslesme + " " + getString(R.string.new_friend));
                            }
                        }
                    });

                } catch (Exception e) {e.printStackTrace();}
            }
        });
        t.start();

        // The ad SDK is initialised with the app id from Bilgiler before either ad is built.
        MobileAds.initialize(this,Bilgiler.admob_id);
        // The banner is built in code and placed into the reklam_alani container rather than
        // declared in the layout. SMART_BANNER sizes it to the screen width.
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(Bilgiler.banner_id);
        RelativeLayout layout = findViewById(R.id.reklam_alani);
        layout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial starts loading at once. Whether it is shown is decided in onAdLoaded
        // below.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Bilgiler.gecis_id);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        findViewById(R.id.iletisim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent yeniekran=new Intent(Kullanici_ara.this, Iletisim.class);
                startActivity(yeniekran);
            }
        });

        // Once the load completes, onAdLoaded decides whether to show the ad. A failed load sends
        // a report and the ad is then never shown on this visit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    // Shows the ad only when Bilgiler.saysay is a multiple of gecis_gosterim,
                    // which must therefore be non-zero. With gecis_gosterim 3: saysay 0 shows the
                    // ad and becomes 1, and two later matches (each yayin_izle adds 1) bring it to
                    // 3, so the next visit shows it again.
                    if(Bilgiler.saysay % Bilgiler.gecis_gosterim == 0) {
                        Bilgiler.saysay++;
                        mInterstitialAd.show();
                    }
                }
            }
            @Override
            public void onAdOpened() { }
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A new Volley queue is made for each failure. The GET carries the device imei,
                // the model, the ad type and the SDK error code, and both the response and any
                // error are ignored.
                RequestQueue queue = Volley.newRequestQueue(Kullanici_ara.this);
                String url = "http://friendmatch.example/api/error_report.php?imei=" + Bilgiler.imei + "&model=" + Bilgiler.model + "&sorun=InterstitialAd&error_code=" + errorCode;
                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { }
                }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { }});
                queue.add(stringRequest);
            }
            @Override
            public void onAdLeftApplication() { }
        });

        // The banner listener only reports load failures, and every other callback is empty.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdOpened() { }
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                RequestQueue queue = Volley.newRequestQueue(Kullanici_ara.this);
                // Same report as the interstitial failure, told apart by "sorun=BannerAd".
                String url = "http://friendmatch.example/api/error_report.php?imei=" + Bilgiler.imei + "&model=" + Bilgiler.model + "&sorun=BannerAd&error_code=" + errorCode;
                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { }
                }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { }});
                queue.add(stringRequest);
            }
            @Override
            public void onAdLeftApplication() { }
        });

        // The socket object comes from WebSocket.getSocket(). Listeners are attached here, but
        // connecting is left to onStart.
        WebSocket app = new WebSocket();
        mSocket=app.getSocket();

        // Each on() returns the socket, so the registrations chain. Socket.IO calls listeners on
        // its own event thread, so any handler that touches views, Handler or startActivity hops
        // to the UI thread first.
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() { @Override public void call(Object... args) { } }).
                on("talep_alindi", new Emitter.Listener()
                {
                    @Override
                    public void call(final Object... args)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            { }
                        });
                    }

                }).on("banned" , new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Records the ban and its reason from the first event argument in Bilgiler
                        // before opening Iletisim, so that screen can read them.
                        Bilgiler.banned=true;
                        Bilgiler.ban_sebeb=args[0].toString();
                        Intent yeniekran=new Intent(Kullanici_ara.this, Iletisim.class);
                        startActivity(yeniekran);
                    }
                });
            }
        }).on("my_id" , new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String gelen=args[0].toString();
                        // Stores the id the server assigns to this user in Bilgiler for other
                        // screens.
                        Bilgiler.my_id=gelen;
                    }
                });
            }
        }).on("gold", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String gelen=args[0].toString();
                        // Integer.parseInt requires a numeric string. With "0" the label and
                        // button stay as they are but my_gold is still stored. With "5" the label
                        // reads 5 and the premium button appears.
                        if(Integer.parseInt(gelen)>0){
                            gold_sayi.setText(gelen);
                            ozel.setVisibility(View.VISIBLE);
                        }
                        Bilgiler.my_gold=gelen;
                    }
                });
            }
        }).on("id" , new Emitter.Listener() {
            @Override
            public void call(final Object... args)
            {
                // Profile sent as one '#'-joined string: name, avatar URL, mail, gender, imei,
                // then "#=" and the model. The server side splits on these separators, so the
                // order and the literal "#=" must stay as written.
                String gidecek_veri=Bilgiler.isim+"#"+Bilgiler.avatarUrl+"#"+Bilgiler.mail+"#"+Bilgiler.cinsiyet+"#"+Bilgiler.imei+"#="+Bilgiler.model;
                mSocket.emit("bilgiler",gidecek_veri);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This Handler is created inside runOnUiThread, so it binds to the main
                        // looper. The first "yeni_ara" goes out 3000 ms after the profile and
                        // carries the "id" event's argument.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mSocket.emit("yeni_ara",args[0].toString());
                            }
                        }, 3000);
                    }
                });
            }
        }).on("new_user" , new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                System.out.println(args[0].toString());
                // A case-insensitive "not_found" means no partner yet. Anything else is treated as
                // a JSON match record.
                if(args[0].toString().equalsIgnoreCase("not_found")){
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Retries the search every 3000 ms for as long as replies are
                            // "not_found". The retry sends the received "not_found" text itself as
                            // the "yeni_ara" argument.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mSocket.emit("yeni_ara",args[0].toString());
                                }
                            }, 3000);
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // yayin_izle runs on the UI thread because it starts activities.
                            yayin_izle(args[0].toString());
                        }
                    });
                }
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() { @Override public void call(Object... args) { } });
    }

    /**
     * Leaving super out disables the back button on this screen.
     */
    @Override
    public void onBackPressed()
    { }

    @Override
    protected void onStop()
    {
        // Closing in onStop means the server stops matching this user while the screen is hidden.
        // onStart connects the same socket object again on return.
        System.out.println("Socket Kapatiliyor.");
        mSocket.close();
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        // mSocket is always set by onCreate before this runs, so the connect here starts the first
        // search and every later one.
        mSocket.connect();
        System.out.println("Socket Aciliyor.");
        super.onStart();
    }

    /**
     * Turns a match record into the next screen. The saysay increment also feeds the interstitial
     * schedule checked in onAdLoaded.
     */
    private void yayin_izle(String gelen_veri)
    {
        Bilgiler.saysay++;
        String user_id=null, kanal=null, av_url=null, name=null, konum=null, begenilen=null, begeni=null;
        // cinsiyet and ses start as "1" and "0", and the other fields start as null.
        String cinsiyet="1", ses="0";

        try
        {
            // Keys are read in order and getString throws at the first missing one, so that field
            // and all later fields keep their starting values. For example, a record without "bot"
            // leaves ses "0", begenilen null and cinsiyet "1".
            JSONObject reader = new JSONObject(gelen_veri);
            user_id = reader.getString("db_id");
            av_url = reader.getString("av_url");
            name = reader.getString("name");
            konum = reader.getString("sehir");
            begeni = reader.getString("begeni");
            kanal = reader.getString("kanal");
            ses = reader.getString("bot");
            begenilen = reader.getString("begenilen");
            cinsiyet = reader.getString("gender");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A channel value containing a dot, such as "a.b", opens Yayin_izle through static fields.
        // A value without one, such as "48213", becomes a room id for connectToRoom.
        if(kanal.indexOf('.')>-1){
            Intent yeniekran=new Intent(Kullanici_ara.this, Yayin_izle.class);
            Yayin_izle.name=name;
            Bilgiler.k_isim=name;
            Yayin_izle.av_url=av_url;
            Yayin_izle.begeni=begeni;
            Yayin_izle.begenilen=begenilen;
            Bilgiler.k_cinsiyet =cinsiyet;
            Yayin_izle.konum=konum;
            Yayin_izle.user_id=user_id;
            Bilgiler.k_id=user_id;
            Yayin_izle.kanal=kanal;
            // The "bot" field must be an integer string, because it is parsed here before the
            // activity starts.
            Yayin_izle.ses=Integer.parseInt(ses);

            // Records which route was taken: 1 for Yayin_izle here, 0 for the room call below.
            Bilgiler.islem_yapilacak=1;

            startActivity(yeniekran);
        }else{
            Bilgiler.islem_yapilacak=0;
            connectToRoom(kanal,false,false,false,0,name,av_url,begeni,begenilen,cinsiyet,konum,user_id);
        }
    }

    /**
     * Builds the CallActivity intent for room roomId. Its only caller passes false for
     * commandLineRun, loopback and useValuesFromIntent and 0 for runTimeMs, so every setting comes
     * from shared preferences and the getIntent() branches are skipped.
     */
    private void connectToRoom(String roomId, boolean commandLineRun, boolean loopback, boolean useValuesFromIntent, int runTimeMs, String isim, String Av_url, String begeni, String begenilen, String cinsiyet, String konum, String user_id)
    {
        this.commandLineRun = commandLineRun;

        // roomId is random for loopback.
        if (loopback) {
            // Loopback replaces the room id with a random number from 0 to 99999999.
            roomId = Integer.toString((new Random()).nextInt(100000000));
        }

        // Server URL from preferences, falling back to the default resource. It is checked by
        // validateUrl before any intent is sent.
        String roomUrl = sharedPref.getString(
                getString(R.string.pref_room_server_url_key), getString(R.string.pref_room_server_url_default));

        boolean videoCallEnabled = sharedPrefGetBoolean(R.string.pref_videocall_key, "org.appspot.apprtc.VIDEO_CALL", R.string.pref_videocall_default, useValuesFromIntent);
        boolean useScreencapture = sharedPrefGetBoolean(R.string.pref_screencapture_key, "org.appspot.apprtc.SCREENCAPTURE", R.string.pref_screencapture_default, useValuesFromIntent);
        boolean useCamera2 = sharedPrefGetBoolean(R.string.pref_camera2_key, "org.appspot.apprtc.CAMERA2", R.string.pref_camera2_default, useValuesFromIntent);

        String videoCodec = sharedPrefGetString(R.string.pref_videocodec_key, "org.appspot.apprtc.VIDEOCODEC", R.string.pref_videocodec_default, useValuesFromIntent);
        String audioCodec = sharedPrefGetString(R.string.pref_audiocodec_key, "org.appspot.apprtc.AUDIOCODEC", R.string.pref_audiocodec_default, useValuesFromIntent);

        boolean hwCodec = sharedPrefGetBoolean(R.string.pref_hwcodec_key, "org.appspot.apprtc.HWCODEC", R.string.pref_hwcodec_default, useValuesFromIntent);
        boolean captureToTexture = sharedPrefGetBoolean(R.string.pref_capturetotexture_key, "org.appspot.apprtc.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default, useValuesFromIntent);
        boolean flexfecEnabled = sharedPrefGetBoolean(R.string.pref_flexfec_key, "org.appspot.apprtc.FLEXFEC", R.string.pref_flexfec_default, useValuesFromIntent);
        boolean noAudioProcessing = sharedPrefGetBoolean(R.string.pref_noaudioprocessing_key, "org.appspot.apprtc.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default, useValuesFromIntent);
        boolean aecDump = sharedPrefGetBoolean(R.string.pref_aecdump_key, "org.appspot.apprtc.AECDUMP", R.string.pref_aecdump_default, useValuesFromIntent);
        boolean useOpenSLES = sharedPrefGetBoolean(R.string.pref_opensles_key, "org.appspot.apprtc.OPENSLES", R.string.pref_opensles_default, useValuesFromIntent);
        boolean disableBuiltInAEC = sharedPrefGetBoolean(R.string.pref_disable_built_in_aec_key, "org.appspot.apprtc.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default, useValuesFromIntent);
        boolean disableBuiltInAGC = sharedPrefGetBoolean(R.string.pref_disable_built_in_agc_key, "org.appspot.apprtc.DISABLE_BUILT_IN_AGC", R.string.pref_disable_built_in_agc_default, useValuesFromIntent);
        boolean disableBuiltInNS = sharedPrefGetBoolean(R.string.pref_disable_built_in_ns_key, "org.appspot.apprtc.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default, useValuesFromIntent);
        boolean enableLevelControl = sharedPrefGetBoolean(R.string.pref_enable_level_control_key, "org.appspot.apprtc.ENABLE_LEVEL_CONTROL", R.string.pref_enable_level_control_default, useValuesFromIntent);
        boolean disableWebRtcAGCAndHPF = sharedPrefGetBoolean(R.string.pref_disable_webrtc_agc_and_hpf_key,
                "org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", R.string.pref_disable_webrtc_agc_default, useValuesFromIntent);

        int videoWidth = 0;
        int videoHeight = 0;
        if (useValuesFromIntent) {
            videoWidth = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0);
            videoHeight = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0);
        }
        // Zero on both axes means no intent value was given, so the stored resolution is used
        // instead.
        if (videoWidth == 0 && videoHeight == 0) {
            String resolution =
                    sharedPref.getString(keyprefResolution, getString(R.string.pref_resolution_default));
            // Splits on runs of spaces and 'x', so "1280 x 720" gives 1280 and 720. A string with
            // one token, or with three or more, leaves both at 0, and a non-number part also
            // resets both to 0.
            String[] dimensions = resolution.split("[ x]+");
            if (dimensions.length == 2) {
                try {
                    videoWidth = Integer.parseInt(dimensions[0]);
                    videoHeight = Integer.parseInt(dimensions[1]);
                } catch (NumberFormatException e) {
                    videoWidth = 0;
                    videoHeight = 0;
                    Log.e(TAG, "Wrong video resolution setting: " + resolution);
                }
            }
        }

        int cameraFps = 0;
        if (useValuesFromIntent) {
            cameraFps = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0);
        }
        if (cameraFps == 0) {
            String fps = sharedPref.getString(
                    getString(R.string.pref_fps_key), getString(R.string.pref_fps_default));
            // Same split as the resolution, but only the first of exactly two tokens is used, so
            // "30 fps" gives 30 while a single word leaves 0.
            String[] fpsValues = fps.split("[ x]+");
            if (fpsValues.length == 2) {
                try {
                    cameraFps = Integer.parseInt(fpsValues[0]);
                } catch (NumberFormatException e) {
                    cameraFps = 0;
                    Log.e(TAG, "Wrong camera fps setting: " + fps);
                }
            }
        }

        boolean captureQualitySlider = sharedPrefGetBoolean(R.string.pref_capturequalityslider_key,
                "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER",
                R.string.pref_capturequalityslider_default, useValuesFromIntent);

        int videoStartBitrate = 0;
        if (useValuesFromIntent) {
            videoStartBitrate = getIntent().getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0);
        }
        if (videoStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_maxvideobitrate_default);
            String bitrateType = sharedPref.getString(
                    getString(R.string.pref_maxvideobitrate_key), bitrateTypeDefault);
            // The numeric bitrate is read only when the type setting differs from its default.
            // Otherwise 0 is sent as the video start bitrate.
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = sharedPref.getString(getString(R.string.pref_maxvideobitratevalue_key),
                        getString(R.string.pref_maxvideobitratevalue_default));
                videoStartBitrate = Integer.parseInt(bitrateValue);
            }
        }

        int audioStartBitrate = 0;
        if (useValuesFromIntent) {
            audioStartBitrate = getIntent().getIntExtra("org.appspot.apprtc.AUDIO_BITRATE", 0);
        }
        if (audioStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
            String bitrateType = sharedPref.getString(
                    getString(R.string.pref_startaudiobitrate_key), bitrateTypeDefault);
            // Same rule as the video bitrate: the audio value is read only when its type setting
            // is not the default, and otherwise 0 is sent.
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = sharedPref.getString(getString(R.string.pref_startaudiobitratevalue_key),
                        getString(R.string.pref_startaudiobitratevalue_default));
                audioStartBitrate = Integer.parseInt(bitrateValue);
            }
        }

        boolean displayHud = sharedPrefGetBoolean(R.string.pref_displayhud_key, "org.appspot.apprtc.DISPLAY_HUD", R.string.pref_displayhud_default, useValuesFromIntent);
        boolean tracing = sharedPrefGetBoolean(R.string.pref_tracing_key, "org.appspot.apprtc.TRACING", R.string.pref_tracing_default, useValuesFromIntent);
        boolean dataChannelEnabled = sharedPrefGetBoolean(R.string.pref_enable_datachannel_key, "org.appspot.apprtc.DATA_CHANNEL_ENABLED", R.string.pref_enable_datachannel_default, useValuesFromIntent);
        boolean ordered = sharedPrefGetBoolean(R.string.pref_ordered_key, "org.appspot.apprtc.ORDERED", R.string.pref_ordered_default, useValuesFromIntent);
        boolean negotiated = sharedPrefGetBoolean(R.string.pref_negotiated_key, "org.appspot.apprtc.NEGOTIATED", R.string.pref_negotiated_default, useValuesFromIntent);
        int maxRetrMs = sharedPrefGetInteger(R.string.pref_max_retransmit_time_ms_key, "org.appspot.apprtc.MAX_RETRANSMITS_MS", R.string.pref_max_retransmit_time_ms_default, useValuesFromIntent);
        int maxRetr = sharedPrefGetInteger(R.string.pref_max_retransmits_key, "org.appspot.apprtc.MAX_RETRANSMITS", R.string.pref_max_retransmits_default, useValuesFromIntent);
        int id = sharedPrefGetInteger(R.string.pref_data_id_key, "org.appspot.apprtc.ID", R.string.pref_data_id_default, useValuesFromIntent);
        String protocol = sharedPrefGetString(R.string.pref_data_protocol_key, "org.appspot.apprtc.PROTOCOL", R.string.pref_data_protocol_default, useValuesFromIntent);

        Log.d(TAG, "Connecting to room " + roomId + " at URL " + roomUrl);
        // An http or https URL is required. Otherwise validateUrl shows a dialog and nothing below
        // runs, including the Bilgiler updates.
        if (validateUrl(roomUrl)) {
            Uri uri = Uri.parse(roomUrl);
            Intent intent = new Intent(this, CallActivity.class);
            intent.setData(uri);
            intent.putExtra("org.appspot.apprtc.ROOMID", roomId);

            // The partner's profile is copied into Bilgiler just before CallActivity is started,
            // so it can be read there.
            Bilgiler.k_isim = isim;
            Bilgiler.k_avatarUrl = Av_url;
            Bilgiler.k_konum = konum;
            Bilgiler.k_id = user_id;
            Bilgiler.k_cinsiyet = cinsiyet;
            Bilgiler.k_begeni = begeni;
            Bilgiler.k_begenilen = begenilen;

            intent.putExtra("org.appspot.apprtc.LOOPBACK", loopback);
            intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCallEnabled);
            intent.putExtra("org.appspot.apprtc.SCREENCAPTURE", useScreencapture);
            intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
            intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
            intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
            intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
            intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
            intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
            intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
            intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
            intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
            intent.putExtra("org.appspot.apprtc.FLEXFEC", flexfecEnabled);
            intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
            intent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
            intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
            intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
            intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
            intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
            intent.putExtra("org.appspot.apprtc.ENABLE_LEVEL_CONTROL", enableLevelControl);
            intent.putExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
            intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
            intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
            intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
            intent.putExtra("org.appspot.apprtc.TRACING", tracing);
            intent.putExtra("org.appspot.apprtc.CMDLINE", commandLineRun);
            intent.putExtra("org.appspot.apprtc.RUNTIME", runTimeMs);

            intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", dataChannelEnabled);
            // The data-channel tuning extras are added only when the channel is enabled. Otherwise
            // only the enabled flag is sent.
            if (dataChannelEnabled) {
                intent.putExtra("org.appspot.apprtc.ORDERED", ordered);
                intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", maxRetrMs);
                intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS", maxRetr);
                intent.putExtra("org.appspot.apprtc.PROTOCOL", protocol);
                intent.putExtra("org.appspot.apprtc.NEGOTIATED", negotiated);
                intent.putExtra("org.appspot.apprtc.ID", id);
            }

            // Passes file-based camera and recording options on from this activity's own intent.
            // The only caller passes false, so this block never runs here.
            if (useValuesFromIntent) {
                if (getIntent().hasExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA")) {
                    String videoFileAsCamera =
                            getIntent().getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
                    intent.putExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
                }

                if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE")) {
                    String saveRemoteVideoToFile =
                            getIntent().getStringExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE");
                    intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
                }

                if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
                    int videoOutWidth =
                            getIntent().getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
                    intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
                }

                if (getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
                    int videoOutHeight =
                            getIntent().getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
                    intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
                }
            }
            // Starts the call with request code 1.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * In intent mode the extra is returned if present, otherwise the resource default, and
     * preferences are not consulted. Otherwise the stored preference is returned with the resource
     * as its fallback.
     */
    private String sharedPrefGetString(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        String defaultValue = getString(defaultId);
        if (useFromIntent) {
            String value = getIntent().getStringExtra(intentName);
            if (value != null) {
                return value;
            }
            return defaultValue;
        } else {
            String attributeName = getString(attributeId);
            return sharedPref.getString(attributeName, defaultValue);
        }
    }

    private boolean sharedPrefGetBoolean(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        // Boolean.valueOf treats only a case-insensitive "true" as true, so any other default
        // string gives false.
        boolean defaultValue = Boolean.valueOf(getString(defaultId));
        if (useFromIntent) {
            return getIntent().getBooleanExtra(intentName, defaultValue);
        } else {
            String attributeName = getString(attributeId);
            return sharedPref.getBoolean(attributeName, defaultValue);
        }
    }

    /**
     * The default resource must be numeric, since it is parsed before either branch. A stored
     * value such as "abc" falls back to that default instead of throwing.
     */
    private int sharedPrefGetInteger(
            int attributeId, String intentName, int defaultId, boolean useFromIntent) {
        String defaultString = getString(defaultId);
        int defaultValue = Integer.parseInt(defaultString);
        if (useFromIntent) {
            return getIntent().getIntExtra(intentName, defaultValue);
        } else {
            String attributeName = getString(attributeId);
            String value = sharedPref.getString(attributeName, defaultString);
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    /**
     * Accepts only http and https URLs. For anything else it shows a dialog that can be closed
     * only with its OK button and returns false.
     */
    private boolean validateUrl(String url) {
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            return true;
        }

        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.invalid_url_title))
                .setMessage(getString(R.string.invalid_url_text, url))
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
        return false;
    }

    /**
     * readLine drops line terminators, so a body of "12\n34\n" comes back as "1234". A read error
     * is logged and the text read so far is returned, and the stream is closed in finally either
     * way.
     */
    private static String convertStreamToString(java.io.InputStream is) throws UnsupportedEncodingException {

        // The checked exception comes only from the charset name, and UTF-8 is always supported.
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder responseStrBuilder = new StringBuilder();

        String inputStr;
        try {
            try {
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return responseStrBuilder.toString();
    }
}
