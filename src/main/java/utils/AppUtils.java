/*
 * Static helpers the app calls from its screens: accent stripping for search keys, the contact
 * e-mail and store-page links, a network check and a duration formatter. None of them keep state;
 * each works only from its arguments and the given Context.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.bgradio.R;

import java.text.Normalizer;
import java.util.Locale;

public class AppUtils {

    /**
     * Drops the accents, so "Café" and "Cafe" give the same search key.
     */
    public static String normalize(String text) {
        // NFD splits "é" into "e" plus a combining accent, and \p{M} then removes every such mark.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Opens the e-mail apps, through a chooser, on a message to the app's contact address.
     */
    public static void sendEmail(Context context, String subject, String body, String chooserTitle) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle e-mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void showDialog(MaterialDialog dialog) {
        dialog.show();
    }

    public static String getStoreLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline.
        return network != null && network.isConnected();
    }

    /**
     * Whole seconds, rounded up: "04:05", or "1:02:03" from an hour on.
     */
    public static String formatDuration(long millis) {
        // Adding 999 before dividing rounds up: 1001 ms gives 2 s, 1000 ms gives 1 s, and 0 ms
        // gives 0.
        long seconds = (millis + 999) / 1000;
        if (seconds >= 3600) {
            // Hours take the rest, so minutes wrap at 60: 3723 s gives 1:02:03.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Below an hour, minutes are at most 59: 245 s gives 04:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
