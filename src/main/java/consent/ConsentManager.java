package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;
import android.view.ViewGroup;

import com.cylerex.bgradio.R;

import java.util.ArrayList;
import java.util.List;

import adnetwork.AdBanner;
import callbacks.ResultCallback;
import utils.AppPrefs;

/**
 * The user's consent to personalised ads, and the ads shown by it.
 */
public class ConsentManager {

    /**
     * Answers "true" or "false" from the stored consent, or "showConsentDialog" while there is
     * none.
     */
    public void requestConsent(Activity activity, ResultCallback callback) {
        SharedPreferences prefs = AppPrefs.get();
        callback.onResult(prefs.contains("ads_consent")
                ? String.valueOf(prefs.getBoolean("ads_consent", false)) : "showConsentDialog");
    }

    public void setConsent(Context context, boolean consent) {
        AppPrefs.get().edit().putBoolean("ads_consent", consent).apply();
    }

    public boolean hasConsent(Context context) {
        return AppPrefs.get().getBoolean("ads_consent", false);
    }

    /**
     * The ad partners as name and privacy link.
     */
    public List<Pair<String, String>> getPartners(Context context) {
        String[] names = context.getResources().getStringArray(R.array.consent_partner_names);
        String[] links = context.getResources().getStringArray(R.array.consent_partner_links);
        List<Pair<String, String>> partners = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            partners.add(new Pair<>(names[i], links[i]));
        }
        return partners;
    }

    public void showAds(Activity activity, ViewGroup container, Boolean consent) {
        container.removeAllViews();
        container.addView(new AdBanner(activity, Boolean.TRUE.equals(consent)));
    }
}
