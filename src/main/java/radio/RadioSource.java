/*
 * Models one radio station stored in the radio_sources table and converts it between database
 * rows, Android Parcels and MediaMetadataCompat for playback. Rows are read through
 * MyApplication.getDatabase() as string maps and written back as ContentValues. Static loaders
 * each run one filtered, sorted query and turn every returned row into an instance, while
 * loadDefaults seeds the table with a built-in station list. An instance comes from such a query,
 * from the id constructor that reloads its own row, or from a public name-based constructor that
 * leaves id at 0 until setId is called. Among the setters, only setFavourite writes the row to the
 * database immediately.
 */
package radio;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AlarmPrefs;
import utils.AppUtils;

import search.MediaItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The overridden getTableName, getIdColumn and toContentValues tie instances to the radio_sources
 * table keyed by id_radio_source, and getSearchKey supplies the text that MediaItem search works
 * on.
 */
public class RadioSource extends DbRecord implements Parcelable, MediaItem {
    /**
     * Row key from id_radio_source. toContentValues leaves it out, so it is set only from a loaded
     * row, through setId, or stays 0 for instances built by the public name-based constructors.
     */
    private int id;
    /**
     * Only the fields marked with Gson's Expose carry single-letter JSON keys. A Gson instance
     * that requires Expose reads and writes these fields and skips id, info, favourite, isOwn and
     * favouriteOrder.
     */
    @Expose
    @SerializedName("n")
    private String name;
    /**
     * Lower-quality stream, handed to the player when toMediaMetadata is called with hq false.
     */
    @Expose
    @SerializedName("l")
    private String urlLq;
    /**
     * Higher-quality stream, chosen when toMediaMetadata is called with hq true. Stations with a
     * single stream repeat the same URL here and in urlLq, so either choice plays.
     */
    @Expose
    @SerializedName("h")
    private String urlHq;
    /**
     * Station home page. Some default entries pass an empty string rather than null.
     */
    @Expose
    @SerializedName("w")
    private String website;
    /**
     * Extra text column. The name-based constructors fill it with the station name, and only the
     * seven-argument constructor lets a caller choose it.
     */
    private String info;
    /**
     * Stored as 1 or 0 in the favourite column and read back as true only when the column equals
     * 1.
     */
    private boolean favourite;
    @Expose
    @SerializedName("r")
    private boolean recommended;
    /**
     * Sort key for recommendedPositionComparator. loadRecommended itself orders rows by name, so
     * this order applies only when a caller sorts with that comparator.
     */
    @Expose
    @SerializedName("p")
    private int recommendedPosition;
    /**
     * Separates stations the user added from built-in ones. It is part of equality, and loadNotOwn
     * filters on it.
     */
    private boolean isOwn;
    /**
     * Sort key for loadFavourites and favouriteComparator. setFavourite sets it to 0 when a
     * station is unmarked and to 999 when it is marked.
     */
    private int favouriteOrder;

    /**
     * Android finds this static field by name to rebuild instances sent through a Parcel. It
     * delegates to the Parcel constructor and allocates arrays for bundled lists.
     */
    public static final Parcelable.Creator<RadioSource> CREATOR = new Parcelable.Creator<RadioSource>() {
        @Override
        public RadioSource createFromParcel(Parcel in) {
            return new RadioSource(in);
        }

        @Override
        public RadioSource[] newArray(int size) {
            return new RadioSource[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them: id, favourite, recommended,
     * recommendedPosition, isOwn, the five strings, then favouriteOrder. Any change to one method
     * must be mirrored in the other, or later fields are read from the wrong slots.
     */
    public RadioSource(Parcel in) {
        id = in.readInt();
        // Booleans travel as ints, and any nonzero value reads as true.
        favourite = in.readInt() != 0;
        recommended = in.readInt() != 0;
        recommendedPosition = in.readInt();
        isOwn = in.readInt() != 0;
        name = in.readString();
        urlLq = in.readString();
        urlHq = in.readString();
        website = in.readString();
        info = in.readString();
        favouriteOrder = in.readInt();
    }

    /**
     * Orders ascending by favouriteOrder. For example, orders 2 and 5 give 2 - 5 = -3, so the
     * station with order 2 sorts first. A station just marked by setFavourite has order 999 and
     * falls behind ones already ranked lower.
     */
    private static int compareFavourite(RadioSource option1, RadioSource option2) {
        return option1.getFavouriteOrder() - option2.getFavouriteOrder();
    }

    /**
     * Orders ascending by recommendedPosition. For example, positions 1 and 4 give -3, so position
     * 1 comes first, and equal positions return 0 and keep their relative order in a stable sort.
     */
    private static int compareRecommendedPosition(RadioSource option1,
                                                  RadioSource option2) {
        return option1.getRecommendedPosition()
                - option2.getRecommendedPosition();
    }

    /**
     * A null selection and null arguments mean no filter, so every row is returned, sorted by the
     * name column.
     */
    public static List<RadioSource> loadAll() {
        return queryRadioSources(null, null, "name");
    }

    /**
     * Returns favourites plus the station saved as the alarm source, even if that station is not a
     * favourite. Both placeholders are bound as strings, the alarm id via String.valueOf. Sorting
     * by favourite_order puts a non-favourite alarm station, whose order is 0, ahead of favourites
     * with orders 1, 2 and so on.
     */
    public static List<RadioSource> loadFavourites() {
        return queryRadioSources("favourite = ? OR id_radio_source = ?",
                new String[]{"1", String.valueOf(AlarmPrefs.getRadioSourceId())}, "favourite_order");
    }

    /**
     * Lists only built-in stations, those with is_own stored as 0, sorted by name.
     */
    public static List<RadioSource> loadNotOwn() {
        return queryRadioSources("is_own = ?",
                new String[]{"0"}, "name");
    }

    /**
     * Shared query path for every static loader. selectionArgs bind to the ? placeholders in
     * selection in order, sortOrder names the ORDER BY column, and each returned row is a map from
     * column name to string value.
     */
    private static List<RadioSource> queryRadioSources(String selection,
                                                      String[] selectionArgs, String sortOrder) {
        List<HashMap<String, String>> rows = MyApplication.getDatabase().query("radio_sources",
                selection, selectionArgs, sortOrder);
        List<RadioSource> result = new ArrayList<RadioSource>();
        // Numeric columns go through Integer.parseInt. A missing, null or non-integer value throws
        // NumberFormatException, which aborts the whole load rather than skipping that row.
        for (HashMap<String, String> rec : rows) {
            // Flag columns count as true only when they parse to exactly 1, so a stored 2 reads as
            // false. Arguments follow the private constructor's order, with urlLq before urlHq.
            RadioSource radio = new RadioSource(
                    Integer.parseInt(rec.get("id_radio_source")),
                    rec.get("name"),
                    rec.get("url_lq"),
                    rec.get("url_hq"),
                    rec.get("website"),
                    rec.get("info"),
                    1 == Integer.parseInt(rec.get("favourite")),
                    1 == Integer.parseInt(rec.get("recommended")),
                    Integer.parseInt(rec.get("recommended_position")),
                    1 == Integer.parseInt(rec.get("is_own")),
                    Integer.parseInt(rec.get("favourite_order")));
            result.add(radio);
        }
        // An empty table or a selection matching nothing yields an empty list, not null.
        return result;
    }

    /**
     * Filters on recommended = 1 but sorts by name. Callers that need the curated order sort the
     * result with recommendedPositionComparator.
     */
    public static List<RadioSource> loadRecommended() {
        return queryRadioSources("recommended = ?",
                new String[]{"1"}, "name");
    }

    /**
     * Seeds the built-in catalogue. Each entry uses the four-argument constructor, so info equals
     * the name, favourite, recommended and isOwn are false, favouriteOrder is 0 and id is 0.
     * Arguments are name, low-quality URL, high-quality URL, then website.
     */
    public static List<RadioSource> loadDefaults() {
        List<RadioSource> sources = new ArrayList<RadioSource>();
        sources.add(new RadioSource("Avto Radio",
                "http://play.global.audio/avtoradio.aac", "http://play.global.audio/avtoradio.opus", "https://www.avtoradio.bg/"));
        sources.add(new RadioSource("Balkan Retro Radio",
                "http://188.172.151.117:8000/stream", "http://188.172.151.117:8000/stream", "http://www.balkanretro.com/"));
        sources.add(new RadioSource("Balkanica", "http://79.98.108.170:8000/;", "http://79.98.108.170:8000/;", ""));
        sources.add(new RadioSource("BG Radio", "http://play.global.audio/bgradio.aac", "http://play.global.audio/bgradio.opus", "https://bgradio.bg/"));
        sources.add(new RadioSource("BG Radio Estrada", "http://play.global.audio/bgestrada.aac", "http://play.global.audio/bgestrada", "https://bgradio.bg/"));
        sources.add(new RadioSource("bTV Radio",
                "http://live.btvradio.bg/btv-radio.mp3", "http://live.btvradio.bg/btv-radio.mp3", "http://btvradio.bg/"));
        sources.add(new RadioSource("City Radio", "http://play.global.audio/city.aac", "http://play.global.audio/city.opus", "https://www.city.bg/"));
        sources.add(new RadioSource("Classic FM",
                "http://live.btvradio.bg/classic-fm.mp3", "http://live.btvradio.bg/classic-fm.mp3", "http://www.classicfm.bg/"));
        sources.add(new RadioSource("Coda Radio",
                "http://62.75.208.172:8000/codaradio", "http://62.75.208.172:8000/codaradio", "http://www.coda.metropolis.bg/"));
        sources.add(new RadioSource("Dance With Me",
                "http://g5.turbohost.eu:8002/stream128", "http://g5.turbohost.eu:8002/stream320", "http://www.dancewithme-bg.com/"));
        sources.add(new RadioSource("Darik Radio",
                "https://darikradio.by.host.bg:8000/S2-128", "https://darikradio.by.host.bg:8000/S2-128", "https://darikradio.bg/"));
        sources.add(new RadioSource("Divata Pantera", "https://radiocp.jump.bg:7152/;", "https://radiocp.jump.bg:7152/;", ""));
        sources.add(new RadioSource("DJ Zone House Radio",
                "http://162.244.80.106:11181/stream", "http://162.244.80.106:11181/stream", "http://djzone.mobi/"));
        sources.add(new RadioSource("Easy Radio", "http://live.easyradio.bg/aac", "http://live.easyradio.bg/192", "http://www.easyradio.bg/"));
        sources.add(new RadioSource("Eilo Radio - Ambient & Chill",
                "http://eilo.org:8000/ambient", "http://eilo.org:8000/ambient", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Drum & Bass",
                "http://eilo.org:8000/drum", "http://eilo.org:8000/drum", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Dubstep",
                "http://eilo.org:8000/dubstep", "http://eilo.org:8000/dubstep", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Earth & Beat",
                "https://eilo.org/earthbeat", "https://eilo.org/earthbeat", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Happy Hardcore",
                "http://stream.eilo.org:8000/happycore", "http://stream.eilo.org:8000/happycore", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Hard Techno", "http://eilo.org:8000/hard", "http://eilo.org:8000/hard", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - House", "http://eilo.org:8000/house", "http://eilo.org:8000/house", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Jazz, Funk & Soul",
                "http://eilo.org:8000/jazzfunksoul", "http://eilo.org:8000/jazzfunksoul", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Mixotic", "http://eilo.org:8000/mixotic", "http://eilo.org:8000/mixotic", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Progressive",
                "http://eilo.org:8000/progressive", "http://eilo.org:8000/progressive", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Psychedelic",
                "http://eilo.org:8000/psychedelic", "http://eilo.org:8000/psychedelic", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Techno", "http://eilo.org:8000/techno", "http://eilo.org:8000/techno", "http://www.eilo.org/"));
        sources.add(new RadioSource("Eilo Radio - Trance",
                "http://stream.eilo.org:8000/trance", "http://stream.eilo.org:8000/trance", "http://www.eilo.org/"));
        sources.add(new RadioSource("Fen TV",
                "http://stream.teracomm.bg:8000/fen.mp3", "http://stream.teracomm.bg:8000/fen.mp3", "https://fentv.bg/"));
        sources.add(new RadioSource("Focus",
                "http://online.focus-radio.net:8100/sofia",
                "http://online.focus-radio.net:8100/sofia", "http://focus-news.net/"));
        sources.add(new RadioSource("Folk BG Balkan",
                "http://listen.folkbg.net:8001/folkbg", "http://listen.folkbg.net:8001/folkbg", "https://folkbg.net/"));
        sources.add(new RadioSource("Folk Hit Radio Cobricio",
                "http://46.105.126.68:16498/;", "http://46.105.126.68:16498/;", "http://cobricio-radio.free.bg/"));
        sources.add(new RadioSource("Folk Radio Nazdrave",
                "http://powerdj.sf.ddns.bulsat.com:8020/;stream.nsv", "http://powerdj.sf.ddns.bulsat.com:8020/;stream.nsv", "http://www.folkradionazdrave.com/"));
        sources.add(new RadioSource("Hot FM", "http://77.76.184.254:8000/hfm-public", "http://77.76.184.254:8000/hfm-public", "http://www.tv-vratsa.bg/bg/radio-hot-fm/"));
        sources.add(new RadioSource("Jazz FM", "http://live.btvradio.bg/jazz-fm.mp3", "http://live.btvradio.bg/jazz-fm.mp3", "http://jazzfm.bg"));
        sources.add(new RadioSource("KATRA FM", "http://www.katrafm.com:8000/live", "http://www.katrafm.com:8000/live", "http://www.katrafm.com/"));
        sources.add(new RadioSource("Magic FM", "https://bss.neterra.tv/rtplive/magicfmradio_live.stream/playlist.m3u8",
                "https://bss.neterra.tv/rtplive/magicfmradio_live.stream/playlist.m3u8", "https://www.magic.bg/"));
        sources.add(new RadioSource("Metro XMAS Radio", "https://radiocp.jump.bg/proxy/feed81?mp=/MCR",
                "https://radiocp.jump.bg/proxy/feed81?mp=/MCR", ""));
        sources.add(new RadioSource("Online DJ Radio",
                "http://play.onlinedjradio.com:8000/live", "http://play.onlinedjradio.com:8000/live", "https://onlinedjradio.com/"));
        sources.add(new RadioSource("Planeta Bulgaria",
                "http://31.13.223.148:8000/planeta.mp3", "http://31.13.223.148:8000/planeta.mp3", "http://planeta.tv/radio/"));
        sources.add(new RadioSource("Play FM",
                "https://playradio.bg:8898/stream", "https://playradio.bg:8898/stream", "https://playradio.bg/"));
        sources.add(new RadioSource("Power FM",
                "http://a1.virtualradio.eu:8000/powerfm.mp3", "http://a1.virtualradio.eu:8000/powerfm.mp3", "https://www.powerfm.bg/"));
        sources.add(new RadioSource("Presi Love", "http://79.98.108.170:8221/;", "http://79.98.108.170:8221/;", ""));
        sources.add(new RadioSource("Radio 1", "http://play.global.audio/radio1.aac", "http://play.global.audio/radio1.opus", "https://www.radio1.bg/"));
        sources.add(new RadioSource("Radio 1 Rock", "http://play.global.audio/radio1rock.aac", "http://play.global.audio/radio1rock.opus", "https://radio1rock.bg/"));
        sources.add(new RadioSource("Radio 999",
                "http://62.204.158.5:8081/live", "http://62.204.158.5:8081/live", "https://radio999bg.com/"));
        sources.add(new RadioSource("Radio Atlantic",
                "https://c26.radioboss.fm:18187/stream", "https://c26.radioboss.fm:18187/stream", "https://radioatlantic.yolasite.com/"));
        sources.add(new RadioSource("RADIO B-99",
                "http://onair.gp-net.bg:6688/;", "http://onair.gp-net.bg:6688/;", "https://xn--99-6kcijy6bm.com/"));
        sources.add(new RadioSource("Radio Bulgaria ON AIR",
                "https://live.radio.bgonair.bg/RadioBOA", "https://live.radio.bgonair.bg/RadioBOA", "https://www.bgonair.bg/"));
        sources.add(new RadioSource("Radio Chalga Hit", "https://stream.rcast.net/67086", "https://stream.rcast.net/67086", "https://radiochalgahit.com/"));
        sources.add(new RadioSource("Radio Deniska", "http://79.98.108.171:8013/;", "http://79.98.108.171:8013/;", ""));
        sources.add(new RadioSource("Radio Dobrudja",
                "http://5.104.174.128:8000/radiodobrudja",
                "http://5.104.174.128:8000/radiodobrudja", "http://radiodobrudja.com/"));
        sources.add(new RadioSource("Radio Energy", "http://play.global.audio/nrj.aac", "http://play.global.audio/nrj.opus", "https://www.radioenergy.bg/"));
        sources.add(new RadioSource("Radio Energy 90's", "http://play.global.audio/energy-90s.aac", "http://play.global.audio/energy-90s", "https://www.radioenergy.bg/"));
        sources.add(new RadioSource("Radio Exit", "http://79.98.108.174:8000/exit", "http://79.98.108.174:8000/exit", ""));
        sources.add(new RadioSource("Radio FM+",
                "http://193.108.24.21:8000/fmplus",
                "http://193.108.24.21:8000/fmplus", "http://fmplus.net/"));
        sources.add(new RadioSource("Radio Folk", "http://streaming.radio-folk.com:9000/listen.mp3", "http://streaming.radio-folk.com:9000/listen.mp3", "http://www.radio-folk.com/"));
        sources.add(new RadioSource("Radio FolkBG",
                "http://radio.folkbg.net:8000", "http://radio.folkbg.net:8000", "http://folkbg.net"));
        sources.add(new RadioSource("Radio Fresh",
                "http://193.108.24.21:8000/fresh",
                "http://193.108.24.21:8000/fresh", "http://radiofresh.bg/"));
        sources.add(new RadioSource("Radio Hot Dance",
                "http://listen.hotget.net:810/",
                "http://listen.hotget.net:810/", "http://radio.hotget.net/"));
        sources.add(new RadioSource("Radio Jega",
                "http://g5.turbohost.eu:8004/stream", "http://g5.turbohost.eu:8004/stream", "http://radiojega.com/"));
        sources.add(new RadioSource("Radio Jugomanija",
                "https://s8.yesstreaming.net:17051/autodj",
                "https://s8.yesstreaming.net:17051/autodj", "https://jugomanija.com/"));
        sources.add(new RadioSource("Radio KiTKA", "https://radio.jump.bg/proxy/kitka/stream", "https://radio.jump.bg/proxy/kitka/stream", "https://radiokitka.eu/"));
        sources.add(new RadioSource("Radio Maya - Burgas",
                "http://rnmediagroup.com:9000/;",
                "http://rnmediagroup.com:9000/;", "http://radiomaia.com/"));
        sources.add(new RadioSource("Radio Maya - Shumen",
                "http://rnmediagroup.com:11000/;",
                "http://rnmediagroup.com:11000/;", "http://radiomaia.com/"));
        sources.add(new RadioSource("Radio Maya - Varna",
                "http://rnmediagroup.com:10000/;",
                "http://rnmediagroup.com:10000/;", "http://radiomaia.com/"));
        sources.add(new RadioSource("Radio Melody",
                "http://193.108.24.6:8000/melody", "http://193.108.24.6:8000/melody", "https://radiomelody.bg/"));
        sources.add(new RadioSource("Radio MIXX",
                "http://83.97.65.98:9000/;", "http://83.97.65.98:9000/;", "http://www.radiomixx.net/"));
        sources.add(new RadioSource("Radio N-Joy",
                "http://live.btvradio.bg/njoy.mp3", "http://live.btvradio.bg/njoy.mp3", "http://www.njoy.bg/"));
        sources.add(new RadioSource("Radio NET",
                "http://195.24.89.6:8000/", "http://195.24.89.6:8000/", "https://www.haskovo.net/radio-net"));
        sources.add(new RadioSource("Radio Nova",
                "http://play.global.audio/nova.aac", "http://play.global.audio/nova.opus", "https://www.radionova.bg/"));
        sources.add(new RadioSource("Radio Nova News",
                "https://25693.live.streamtheworld.com/RADIO_NOVANEWSAAC_L.aac",
                "https://25693.live.streamtheworld.com/RADIO_NOVANEWSAAC_L.aac", "https://www.radionovanews.bg"));
        sources.add(new RadioSource("Radio Orgazam Folk", "http://79.98.108.170:8126/stream", "http://79.98.108.170:8126/stream", "https://www.radio-orgazam.net/"));
        sources.add(new RadioSource("Radio Payner Hit", "https://radio.jump.bg:7271/stream.mp3%3B", "https://radio.jump.bg:7271/stream.mp3%3B", "https://paynerhit.net/"));
        sources.add(new RadioSource("Radio Pianica",
                "http://mpc.mediacp.eu:8744/;",
                "http://mpc.mediacp.eu:8744/;", "http://www.radiopi.top/"));
        sources.add(new RadioSource("Radio Sevlievo",
                "http://93.155.136.27:8000/;",
                "http://93.155.136.27:8000/;", "https://www.radiosevlievo.net/"));
        sources.add(new RadioSource("Radio Slavi", "http://79.98.108.170:8043/;", "http://79.98.108.170:8043/;", ""));
        sources.add(new RadioSource("Radio Strimonika",
                "http://79.98.108.170:8009/live",
                "http://79.98.108.170:8009/live", "http://www.strimonika.eu/"));
        sources.add(new RadioSource("Radio The Big Boss",
                "http://79.98.108.172:8022/",
                "http://79.98.108.172:8022/", "http://radio-thebigboss.info/"));
        sources.add(new RadioSource("Radio Ultra",
                "http://88.80.96.25:8000/",
                "http://88.80.96.25:8000/", "http://www.radioultra.bg/"));
        sources.add(new RadioSource("Radio Veronika", "http://play.global.audio/veronika.aac", "http://play.global.audio/veronika.opus", "https://www.radioveronika.bg/"));
        sources.add(new RadioSource("Radio Vitosha", "https://bss.neterra.tv/rtplive/vitosharadio_live.stream/playlist.m3u8",
                "https://bss.neterra.tv/rtplive/vitosharadio_live.stream/playlist.m3u8", "https://www.radiovitosha.com/"));
        sources.add(new RadioSource("Radio Viva", "http://stream.radioextra-bg.net:8000/viva.mp3",
                "http://stream.radioextra-bg.net:8000/viva", "http://radioviva.at.ua/"));
        sources.add(new RadioSource("Radio Viva - Eurodance",
                "http://stream.radioextra-bg.net:8000/viva-eurodance",
                "http://stream.radioextra-bg.net:8000/viva-eurodance", "http://radioviva.at.ua/"));
        sources.add(new RadioSource("Radio Viva - Folk", "http://212.25.61.198:800/;", "http://212.25.61.198:800/;", "http://radioviva.at.ua/"));
        sources.add(new RadioSource("Radio Zorana", "http://212.95.165.98:8001/stream/1/", "http://212.95.165.98:8001/stream/1/", ""));
        sources.add(new RadioSource("RadioBG",
                "https://live.radiobg.co.uk:8443/live", "https://live.radiobg.co.uk:8443/live", "https://radiobg.co.uk/"));
        sources.add(new RadioSource("Radioxaschove",
                "http://79.98.108.173:8006/radioxaschove",
                "http://79.98.108.173:8006/radioxaschove", "http://radioxaschove.com/"));
        sources.add(new RadioSource("Relax Radio Folk",
                "http://79.98.108.170:8060/;",
                "http://79.98.108.170:8060/;", "http://relaxradio.eu/"));
        sources.add(new RadioSource("Rila Folk",
                "http://79.98.108.176:8016/;",
                "http://79.98.108.176:8016/;", "http://rilafolk.eu/"));
        sources.add(new RadioSource("Sky Radio Bulgaria", "http://93.152.140.225:8000/stream/6/",
                "http://93.152.140.225:8000/stream/6/", "https://skyradio.bg"));
        sources.add(new RadioSource("Sladko Izkushenie (Tuturutka)", "http://g5.turbohost.eu:8006/autodj",
                "http://g5.turbohost.eu:8006/autodj", ""));
        sources.add(new RadioSource("Studio Orqhovo", "https://radio.jump.bg:7445/;", "https://radio.jump.bg:7445/;", ""));
        sources.add(new RadioSource("Sweet Radio", "http://cdn.tvoetoradio.net:8000/sweet-low", "http://cdn.tvoetoradio.net:8000/HD", "http://live.sweetradio.online/"));
        sources.add(new RadioSource("Tangra Mega Rock",
                "http://stream-bg-01.radiotangra.com:8000/Tangra-high",
                "http://stream-bg-01.radiotangra.com:8000/Tangra-high", "http://www.radiotangra.com/"));
        sources.add(new RadioSource("The Voice", "https://bss.neterra.tv/rtplive/thevoiceradio_live.stream/playlist.m3u8",
                "https://bss.neterra.tv/rtplive/thevoiceradio_live.stream/playlist.m3u8", "https://thevoice.bg/"));
        sources.add(new RadioSource("Traffic Radio Station",
                "http://radio.networx.bg:8000/TrafficRadio",
                "http://radio.networx.bg:8000/TrafficRadio", "http://trafficradio.org/"));
        sources.add(new RadioSource("Z-ROCK",
                "http://live.btvradio.bg/z-rock.mp3", "http://live.btvradio.bg/z-rock.mp3", "http://www.zrock.bg/"));
        sources.add(new RadioSource("Z-ROCK 2", "http://193.108.24.6:8000/zrock", "http://193.108.24.6:8000/zrock", "http://zrockradio.bg/"));
        sources.add(new RadioSource("БНР - Детска програма (Детското.БНР)",
                "http://stream.bnr.bg:8013/detskoto-bnr.aac",
                "http://stream.bnr.bg:8013/detskoto-bnr.aac", "https://detskotobnr.binar.bg"));
        sources.add(new RadioSource("БНР - Програма Хоризонт",
                "http://stream.bnr.bg:8011/horizont.aac",
                "http://stream.bnr.bg:8011/horizont.aac", "https://bnr.bg/horizont"));
        sources.add(new RadioSource("БНР - Програма Христо Ботев",
                "http://stream.bnr.bg:8012/hristo-botev.aac",
                "http://stream.bnr.bg:8012/hristo-botev.aac", "https://bnr.bg/hristobotev"));
        sources.add(new RadioSource("БНР - Радио Благоевград", "http://stream.bnr.bg:8035/radio-blagoevgrad.aac",
                "http://stream.bnr.bg:8035/radio-blagoevgrad.aac", "https://bnr.bg/blagoevgrad"));
        sources.add(new RadioSource("БНР - Радио Бургас", "http://stream.bnr.bg:8037/radio-burgas.aac",
                "http://stream.bnr.bg:8037/radio-burgas.aac", "https://bnr.bg/burgas"));
        sources.add(new RadioSource("БНР - Радио Варна",
                "http://broadcast.masters.bg:8000/live", "http://broadcast.masters.bg:8000/live", "https://bnr.bg/varna"));
        sources.add(new RadioSource("БНР - Радио Видин", "http://stream.bnr.bg:8036/radio-vidin.aac",
                "http://stream.bnr.bg:8036/radio-vidin.aac", "https://bnr.bg/vidin"));
        sources.add(new RadioSource("БНР - Радио Кърджали", "http://stream.bnr.bg:8038/radio-kardzhali.aac",
                "http://stream.bnr.bg:8038/radio-kardzhali.aac", "https://bnr.bg/kardzhali"));
        sources.add(new RadioSource("БНР - Радио Пловдив", "http://stream.bnr.bg:8032/radio-plovdiv.aac",
                "http://stream.bnr.bg:8032/radio-plovdiv.aac", "https://bnr.bg/plovdiv"));
        sources.add(new RadioSource("БНР - Радио София",
                "http://stream.bnr.bg:8030/radio-sofia.aac", "http://stream.bnr.bg:8030/radio-sofia.aac", "https://bnr.bg/sofia"));
        sources.add(new RadioSource("БНР - Радио Стара Загора", "http://stream.bnr.bg:8034/radio-stara-zagora.aac",
                "http://stream.bnr.bg:8034/radio-stara-zagora.aac", "https://bnr.bg/starazagora"));
        sources.add(new RadioSource("БНР - Радио Шумен", "http://stream.bnr.bg:8033/radio-shumen.aac",
                "http://stream.bnr.bg:8033/radio-shumen.aac", "https://bnr.bg/shumen"));
        sources.add(new RadioSource("БНР - Хоризонт", "http://stream.bnr.bg:8011/horizont.aac",
                "http://stream.bnr.bg:8011/horizont.aac", "https://bnr.bg/horizont"));
        sources.add(new RadioSource("БНР Христо Ботев", "http://stream.bnr.bg:8012/hristo-botev.aac",
                "http://stream.bnr.bg:8012/hristo-botev.aac", "https://bnr.bg/hristobotev"));
        sources.add(new RadioSource("Дарик Носталджи", "https://darikradio.by.host.bg:8000/Nostalgie",
                "https://darikradio.by.host.bg:8000/Nostalgie", "https://dariknostalgie.bg"));
        sources.add(new RadioSource("Дарик радио", "https://darikradio.by.host.bg:8000/S2-128",
                "https://darikradio.by.host.bg:8000/S2-128", "https://darikradio.bg"));
        sources.add(new RadioSource("Зетра Радио",
                "http://79.98.108.170:8092/;", "http://79.98.108.170:8092/;", "https://zetramedia.com/"));
        sources.add(new RadioSource("Новините сега",
                "http://193.108.24.6:8000/novinitesega", "http://193.108.24.6:8000/novinitesega", "http://www.novinitesega.bg/"));
        sources.add(new RadioSource("Общинско Радио Разград",
                "http://188.126.1.25:8000/razgrad-low",
                "http://188.126.1.25:8000/razgrad", "https://radiorazgrad.com/"));
        sources.add(new RadioSource("Пети Полк",
                "http://79.98.108.171:8006/;", "http://79.98.108.171:8006/;", "http://petipolk.com/"));
        sources.add(new RadioSource("Радио Беинса Дуно - Музика", "http://87.252.182.193:8000/;",
                "http://87.252.182.193:8000/;", "http://radiobeinsaduno.free.bg/"));
        sources.add(new RadioSource("Радио Беинса Дуно - Словото на Учителя", "http://87.126.166.233:8000/;",
                "http://87.126.166.233:8000/;", "http://radiobeinsaduno.free.bg/"));
        sources.add(new RadioSource("Радио Веселина", "https://bss.neterra.tv/rtplive/veselinaradio_live.stream/playlist.m3u8",
                "https://bss.neterra.tv/rtplive/veselinaradio_live.stream/playlist.m3u8", "https://www.radioveselina.bg"));
        sources.add(new RadioSource("Радио Канон - Radio Kanon",
                "http://79.98.108.170:8059/stream",
                "http://79.98.108.170:8059/stream", "http://www.radiokanon.com"));
        sources.add(new RadioSource("Радио Леле Мале", "http://79.98.108.170:8332/;", "http://79.98.108.170:8332/;", ""));
        sources.add(new RadioSource("Радио Метроном",
                "http://radiometronom.com:8010/;",
                "http://radiometronom.com:8010/;", "http://www.radiometronom.com/"));
        sources.add(new RadioSource("Радио Хоро",
                "http://g5.turbohost.eu:8020/stream256",
                "http://g5.turbohost.eu:8020/stream256", "http://www.radiohoro.com/"));
        sources.add(new RadioSource("Фолк радио Наздраве", "http://powerdj.sf.ddns.bulsat.com:8066/;",
                "http://powerdj.sf.ddns.bulsat.com:8066/;", "http://www.folkradionazdrave.com"));
        // The whole list is passed to insertAll in one call, and that call's result is returned
        // unchanged.
        return MyApplication.getDatabase().insertAll(sources);
    }

    /**
     * Wraps compareFavourite so callers can sort a loaded list by favouriteOrder, for example
     * after changing orders in memory with setFavouriteOrder.
     */
    public static Comparator<RadioSource> favouriteComparator() {
        return (o1, o2) -> RadioSource.compareFavourite(o1, o2);
    }

    /**
     * Wraps compareRecommendedPosition, ascending by recommendedPosition, for ordering
     * loadRecommended results, which arrive sorted by name.
     */
    public static Comparator<RadioSource> recommendedPositionComparator() {
        return (o1, o2) -> RadioSource.compareRecommendedPosition(o1, o2);
    }

    public int getRecommendedPosition() {
        return recommendedPosition;
    }

    public String getUrlHq() {
        return urlHq;
    }

    public String getUrlLq() {
        return urlLq;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public boolean isRecommended() {
        return recommended;
    }

    /**
     * Unlike the other setters, this persists immediately through update(this). Marking sets
     * favouriteOrder to 999, so with existing favourites at 1, 2 and 3 the new one sorts last
     * until something renumbers it. Unmarking resets the order to 0.
     */
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
        info = name;
        if (!this.favourite) {
            favouriteOrder = 0;
        } else {
            favouriteOrder = 999;
        }
        MyApplication.getDatabase().update(this);
    }

    /**
     * Fills every field except id from the map that loadRecord returns for this record, using the
     * same column names that toContentValues writes. The id must already be set, which the id
     * constructor ensures, and numeric columns throw NumberFormatException if they are absent or
     * not integers.
     */
    protected void load() {
        HashMap<String, String> val = MyApplication.getDatabase().loadRecord(this);
        urlLq = val.get("url_lq");
        urlHq = val.get("url_hq");
        website = val.get("website");
        name = val.get("name");
        info = val.get("info");
        // Booleans are decoded like in queryRadioSources: true only when the stored value is 1.
        favourite = 1 == Integer.parseInt(val.get("favourite"));
        recommended = 1 == Integer.parseInt(val.get("recommended"));
        recommendedPosition = Integer.parseInt(val.get("recommended_position"));
        isOwn = 1 == Integer.parseInt(val.get("is_own"));
        favouriteOrder = Integer.parseInt(val.get("favourite_order"));
    }

    /**
     * Changes memory only. The new order reaches the database only when the record is saved
     * through some other path.
     */
    public void setFavouriteOrder(int favouriteOrder) {
        this.favouriteOrder = favouriteOrder;
    }

    /**
     * Memory only, like the other plain setters below. None of them call the database.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setRecommendedPosition(int recommendedPosition) {
        this.recommendedPosition = recommendedPosition;
    }

    public void setUrlHq(String urlHq) {
        this.urlHq = urlHq;
    }

    /**
     * Lowercases the name with the default locale, then passes it through AppUtils.normalize. A
     * null name throws NullPointerException here.
     */
    @Override
    public String getSearchKey() {
        return AppUtils.normalize(getName().toLowerCase());
    }

    public void setUrlLq(String urlLq) {
        this.urlLq = urlLq;
    }

    /**
     * Returns the row key, or 0 for a station built by a name-based constructor that has not yet
     * had setId called.
     */
    @Override
    public int getId() {
        return id;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Builds the column map used to write this record. id is left out, and booleans are stored as
     * 1 or 0 so that the 1 == parseInt reads in load and queryRadioSources decode them back
     * unchanged.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url_hq", urlHq);
        values.put("url_lq", urlLq);
        values.put("website", website);
        values.put("favourite", favourite ? 1 : 0);
        values.put("info", info);
        values.put("recommended", recommended ? 1 : 0);
        values.put("recommended_position", recommendedPosition);
        values.put("is_own", isOwn ? 1 : 0);
        values.put("favourite_order", favouriteOrder);
        return values;
    }

    /**
     * Equality depends only on the own flag and the name, ignoring id, URLs and favourite state.
     * Two rows named alike that are both built-in compare equal, while a built-in and a user-added
     * station with the same name do not.
     */
    @Override
    public boolean equals(Object o) {
        RadioSource other = (RadioSource) o;
        return other.isOwn() == isOwn() && other.getName().equals(getName());
    }

    /**
     * Hashes the same name and own flag that equals compares, so equal stations hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getName(), isOwn());
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Builds the metadata the media session publishes. The media id is the decimal form of id, so
     * id 42 becomes "42". The URI is urlHq when hq is true and urlLq otherwise. The icon URI comes
     * from a string resource, which is why a Context is required.
     */
    public MediaMetadataCompat toMediaMetadata(Context context, boolean hq) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "" + id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, hq ? urlHq : urlLq)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                        context.getString(R.string.google_play_image))
                .build();
    }

    public int getFavouriteOrder() {
        return favouriteOrder;
    }

    @Override
    public String toString() {
        return name;
    }


    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the contract the Parcel constructor depends on. Booleans are encoded as 1 or
     * 0 so that its nonzero checks decode them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(favourite ? 1 : 0);
        dest.writeInt(recommended ? 1 : 0);
        dest.writeInt(recommendedPosition);
        dest.writeInt(isOwn ? 1 : 0);
        dest.writeString(name);
        dest.writeString(urlLq);
        dest.writeString(urlHq);
        dest.writeString(website);
        dest.writeString(info);
        dest.writeInt(favouriteOrder);
    }

    public String getName() {
        return name;
    }

    /**
     * Sets every field exactly as given. queryRadioSources uses it to rebuild loaded rows, and
     * each public name-based constructor fills in defaults through it.
     */
    private RadioSource(int id, String name, String urlLq, String urlHq, String website,
                        String info, boolean favourite, boolean recommended, int recommendedPosition,
                        boolean isOwn, int favouriteOrder) {
        this.id = id;
        this.urlLq = urlLq;
        this.urlHq = urlHq;
        this.website = website;
        this.name = name;
        this.info = info;
        this.favourite = favourite;
        this.recommended = recommended;
        this.recommendedPosition = recommendedPosition;
        this.isOwn = isOwn;
        this.favouriteOrder = favouriteOrder;
    }

    /**
     * Creates an unsaved station with id 0 that is neither a favourite nor user-added and has
     * favourite order 0. The caller chooses the info text and the recommendation fields.
     */
    public RadioSource(String name, String urlLq, String urlHq, String website,
                       String info, boolean recommended, int recommendedPosition) {
        this(0, name, urlLq, urlHq, website, info,
                false, recommended, recommendedPosition, false, 0);
    }

    /**
     * Uses the name as info and clears every flag. loadDefaults builds each built-in entry through
     * this constructor.
     */
    public RadioSource(String name, String urlLq, String urlHq, String website) {
        this(0, name, urlLq, urlHq, website, name, false, false, 0, false, 0);
    }

    /**
     * Same defaults as the four-argument form but lets the caller mark the station as user-added,
     * which affects equality and exclusion from loadNotOwn.
     */
    public RadioSource(String name, String urlLq, String urlHq, String website, boolean isOwn) {
        this(0, name, urlLq, urlHq, website, name, false, false, 0, isOwn, 0);
    }

    /**
     * id is assigned before load() because load looks up the row for this record's key. Every
     * other field keeps its Java default until load fills it.
     */
    public RadioSource(int id) {
        this.id = id;
        load();
    }

    /**
     * Must match the table name hard-coded in queryRadioSources, or records loaded one by one and
     * records listed by the static loaders would come from different tables.
     */
    @Override
    public String getTableName() {
        return "radio_sources";
    }

    /**
     * Key column matching the id_radio_source column that queryRadioSources parses into id and
     * that loadFavourites filters on.
     */
    @Override
    public String getIdColumn() {
        return "id_radio_source";
    }

}
