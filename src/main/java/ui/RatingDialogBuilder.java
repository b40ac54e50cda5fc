/*
 * Builds the rate-me dialog in two steps: prepare() creates a DialogBuilder with the title,
 * content and button texts, and a positive action that opens the store page from
 * AppUtils.getStoreLink. The listener setters then attach callbacks to the neutral ("never") and
 * negative ("close") buttons. prepare() must run before either setter or getDialogBuilder, because
 * builder stays null until then. The caller shows the dialog from the returned builder.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.bgradio.R;

import utils.AppUtils;

/**
 * The rate-me dialog: rate opens the app's store page, close and never go to their listeners.
 */
public class RatingDialogBuilder {
    private final Activity activity;
    private MaterialDialog.Builder builder;

    public RatingDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public RatingDialogBuilder prepare() {
        builder = new DialogBuilder(activity)
                .title(R.string.rate_title)
                .content(R.string.rate_content)
                .positiveText(R.string.rate)
                .onPositive((dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getStoreLink(activity)))))
                .negativeText(R.string.close)
                .neutralText(R.string.never);
        return this;
    }

    /**
     * Wires the "never" choice, which is the neutral button; builder is null here unless prepare()
     * ran first.
     */
    public RatingDialogBuilder setForeverListener(MaterialDialog.SingleButtonCallback listener) {
        builder.onNeutral(listener);
        return this;
    }

    public RatingDialogBuilder setCloseListener(MaterialDialog.SingleButtonCallback listener) {
        builder.onNegative(listener);
        return this;
    }

    public MaterialDialog.Builder getDialogBuilder() {
        return builder;
    }
}
