package ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.skradio.UI.ColorOptions;

import utils.AppPrefs;

/**
 * A MaterialDialog builder whose buttons and widgets take the current theme's foreground colour.
 */
public class DialogBuilder extends MaterialDialog.Builder {

    public DialogBuilder(Context context) {
        super(context);
        int color = ContextCompat.getColor(context,
                AppPrefs.getColorResource(ColorOptions.main_foreground_color.toString()));
        positiveColor(color);
        negativeColor(color);
        neutralColor(color);
        widgetColor(color);
    }
}
