package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN for the ad network's banner, which is not served here: a plain placeholder that says
 * whether a personalised ad would be shown.
 */
public class AdBanner extends TextView {
    private final boolean personalised;

    public AdBanner(Context context, boolean personalised) {
        super(context);
        this.personalised = personalised;
        setText(personalised ? "Advertisement (personalised)" : "Advertisement");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFE082);
    }

    public boolean isPersonalised() {
        return personalised;
    }
}
