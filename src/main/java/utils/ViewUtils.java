/*
 * Static view helpers. The status bar colour and the night check read the stored theme number from
 * AppPrefs. The others wire a RecyclerView as a vertical list, stack views as an activity's
 * content, and open the soft keyboard on a view.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.skradio.UI.ColorOptions;

public class ViewUtils {

    public static void styleWindow(Window window, Context context) {
        // Looks up the colour resource through the ColorOptions name that the current theme maps,
        // then resolves it to a colour value.
        window.setStatusBarColor(ContextCompat.getColor(context,
                AppPrefs.getColorResource(ColorOptions.primary_regular_color.toString())));
    }

    /**
     * The two night themes, AMOLED and LCD.
     */
    public static boolean isNightMode(Context context) {
        // Theme numbers follow the THEMES order in AppPrefs, where 3 and 4 are the two night
        // themes.
        return AppPrefs.getTheme() == 3 || AppPrefs.getTheme() == 4;
    }

    public static void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter,
                                         Context context) {
        // A RecyclerView lays out no rows without a layout manager, so one is set before the
        // adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the views one under another as the activity's content.
     */
    public static LinearLayout setContentViews(Activity activity, View... views) {
        // Views are added in argument order, so the first one is on top; the layout replaces any
        // earlier content view and is returned for further changes.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            layout.addView(view);
        }
        activity.setContentView(layout);
        return layout;
    }

    public static void showKeyboard(View view, Context context) {
        // Focus is requested first, because showSoftInput acts on the view that has focus.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
