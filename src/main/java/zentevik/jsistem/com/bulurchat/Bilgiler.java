/*
 * Static fields shared by every screen for the life of the process: CallActivity fills the
 * partner's views from the k_ fields, Iletisim appends ban_sebeb when banned is set, the gold
 * screens show my_gold, and each test sets imei anew.
 */
package zentevik.jsistem.com.bulurchat;

import android.os.Build;

public class Bilgiler {
    public static String admob_id = "ca-app-pub-0000000000000000~0000000000";
    public static String banner_id = "ca-app-pub-0000000000000000/0000000001";
    public static String gecis_id = "ca-app-pub-0000000000000000/0000000002";
    public static int gecis_gosterim = 3;
    public static int saysay = 0;
    public static int islem_yapilacak = 0;

    public static String isim = "";
    public static String avatarUrl = "";
    public static String mail = "";
    public static String cinsiyet = "";
    public static String imei = "";
    public static String model = Build.MODEL;

    public static String my_id;
    public static String my_gold = "0";
    public static boolean banned = false;
    public static String ban_sebeb;

    public static String k_id;
    public static String k_isim;
    public static String k_avatarUrl;
    public static String k_konum;
    /**
     * Kept as an integer string, because CallActivity passes it to Integer.parseInt; 1 and 2 pick
     * distinct icons.
     */
    public static String k_cinsiyet = "0";
    public static String k_begeni;
    public static String k_begenilen;
}
