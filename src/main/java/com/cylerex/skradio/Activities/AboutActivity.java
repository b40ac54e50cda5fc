/*
 * Shows the app name with its version, and a privacy policy line that opens its link in whichever
 * app the system picks. Both views are laid out by ViewUtils.
 */
package com.cylerex.skradio.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerex.bgradio.R;

import utils.AppPrefs;
import utils.ViewUtils;

/**
 * The app's name and version, and the privacy policy link.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPrefs.applyTheme(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.about);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version shows as empty instead of the screen
            // failing.
            version = "";
        }
        TextView name = new TextView(this);
        name.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, version));
        TextView privacy = new TextView(this);
        privacy.setText(R.string.privacy_policy);
        // ACTION_VIEW on the link's URI lets the system choose the app that opens it.
        privacy.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.privacy_policy_link)))));
        ViewUtils.setContentViews(this, name, privacy);
    }
}
