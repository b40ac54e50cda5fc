/*
 * Hands out a new ConsentManager on each call to create.
 */
package consent;

import android.app.Activity;

public class ConsentManagerBuilder {

    public ConsentManager create(Activity activity) {
        return new ConsentManager();
    }
}
