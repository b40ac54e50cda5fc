/*
 * Runs the main radio screen: a swipeable pager of radio names, a sliding panel with a searchable
 * radio list, play/stop, volume, alarm and shutdown-timer controls, and dialogs for own streams,
 * favourites order, themes, ads consent and rating. Screen state lives in a RadioViewModel whose
 * LiveData values are observed here, while playback goes through a MediaBrowserHelper bound to
 * MusicService, using transport controls and custom actions such as "select_radio",
 * "change_quality" and "reorder_radios". MediaCallback carries metadata and playback state back
 * into the views. onCreate must inflate the binding and create the media browser before any setup
 * step runs. The browser connects in onStart and disconnects in onStop, and the system volume
 * observer lives from onResume to onPause.
 */
package com.cylerex.skradio.Activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;
import analytics.AnalyticsFactory;

import billing.BillingManager;
import billing.BillingManagerImpl;

import callbacks.ResultCallback;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.Activities.Alarm.AlarmSettingsActivity;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.UI.ColorOptions;
import com.cylerex.skradio.UI.CustomViews.SettingBasic;
import com.cylerex.skradio.ViewModel.RadioViewModel;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.slider.Slider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import consent.ConsentManager;
import consent.ConsentManagerBuilder;

import databinding.ActivityMainBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import media.MediaBrowserHelper;

import radio.AlarmSettings;
import radio.InAppPreference;
import radio.InAppProduct;
import radio.RadioSource;

import ui.ConsentPartnerAdapter;
import ui.DialogBuilder;
import ui.RadioListAdapter;
import ui.RatingDialogBuilder;
import ui.ReorderAdapter;
import ui.ReorderTouchCallback;

import utils.AdHelper;
import utils.AlarmPrefs;
import utils.AppPrefs;
import utils.AppUtils;
import utils.ViewUtils;
import utils.VolumeHelper;

/**
 * Most dialogs are stored in currentDialog when shown, so handlers that dismiss currentDialog
 * close whichever of those dialogs was built last. Toasts are likewise funnelled through
 * currentToast.
 */
public class MainActivity extends AppCompatActivity {

  // Stream URLs wrapped by the proxy are shown without this prefix
  private static final String PROXY_URL_PREFIX = "http://proxy.example/radio?url=";

  /**
   * Created in onCreate. Every use of getTransportControls or getMediaController is wrapped in a
   * catch of IllegalStateException, which covers calls made while the browser is not connected.
   */
  private MediaBrowserHelper mediaBrowser;
  /**
   * Only read through getViewModel(), which creates it on first use; ViewModelProvider hands back
   * the same activity-scoped instance after that.
   */
  private RadioViewModel viewModel;

  private RatingDialogBuilder ratingHelper;
  /**
   * Overwritten by each dialog-building method, including the consent, rating, themes, reorder and
   * radio-info dialogs.
   */
  private MaterialDialog currentDialog;

  /**
   * Built once, on the first refreshRadioPager call, with the list from getSliderRadios; later
   * calls reuse this adapter and the list it holds.
   */
  private RadioPagerAdapter pagerAdapter;
  /**
   * The launchers are registered in registerActivityLaunchers during onCreate; AndroidX requires
   * registerForActivityResult to run before the activity reaches STARTED.
   */
  private ActivityResultLauncher<Intent> settingsLauncher;
  private ActivityResultLauncher<Intent> alarmLauncher;
  private ConsentManager consentManager;
  private BillingManager billingManager;
  /**
   * Stays null when getBillingManager() returned null at registration time, so launching it
   * depends on billing being available then.
   */
  private ActivityResultLauncher<Intent> purchaseLauncher;
  private Analytics analytics;

  private RadioListAdapter radioListAdapter;
  /**
   * Non-null only between registerVolumeObserver in onResume and unregisterSettingsObserver in
   * onPause.
   */
  private ContentObserver settingsObserver;
  /**
   * Null until onCreateOptionsMenu runs, which is why onChristmasModeChanged checks it before
   * updating the menu title.
   */
  private Menu optionsMenu;
  /**
   * Written by MediaCallback.onPlaybackStateChanged and read by onClickPlayOrStop to choose
   * between stop and play.
   */
  private boolean isPlaying;
  /**
   * Kept so onCreateOptionsMenu can set the right title if the LiveData fires before the menu
   * exists.
   */
  private boolean isChristmasMode;
  private ActivityMainBinding binding;
  /**
   * The previous toast is cancelled before each new one, so rapid messages replace each other
   * instead of queueing.
   */
  private Toast currentToast;

  /**
   * Clearing the search text first makes the TextWatcher re-run the list filter with an empty
   * query, so the newly added radio is visible in the unfiltered list.
   */
  private void onOwnRadioAdded(RadioSource radio) {
    binding.searchPanel.searchInput.setText("");
    radioListAdapter.addOwnRadio(MainActivity.this, radio);
    radioListAdapter.notifyDataSetChanged();
    showToast(radio.getName() + " " + MainActivity.this.getString(R.string.own_add));
  }

  /**
   * Calling it twice is harmless: the field is nulled after unregistering and the null check skips
   * the second call.
   */
  private void unregisterSettingsObserver() {
    if (settingsObserver != null) {
      getContentResolver().unregisterContentObserver(settingsObserver);
      settingsObserver = null;
    }
  }

  /**
   * Records every purchased SKU, then dismisses currentDialog, the dialog most recently stored
   * there.
   */
  private void applyPurchases(List<String> skus) {
    for (String sku : skus) {
      onInAppPurchased(sku);
    }
    currentDialog.dismiss();
  }

  private View.OnClickListener getShareListener(RadioSource radio) {
    return v -> shareRadio(radio, v);
  }

  /**
   * Returning true marks the long click as consumed, so no ordinary click is delivered for the
   * same touch.
   */
  private boolean copyTextOnLongClick(String website, View view) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("text", website);
    clipboard.setPrimaryClip(clip);
    showToast(getString(R.string.value_copied));
    return true;
  }

  /**
   * Receives the stream URL with the proxy prefix already stripped by showRadioInfoDialog.
   */
  private boolean copyRadioUrlOnLongClick(String url, View v) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("text", url);
    clipboard.setPrimaryClip(clip);
    showToast(getString(R.string.value_copied));
    return true;
  }

  private RadioViewModel getViewModel() {
    if (viewModel == null) {
      viewModel = new ViewModelProvider(this).get(RadioViewModel.class);
    }
    return viewModel;
  }

  /**
   * Used by the "No" answer to the did-you-mean question: the name and question rows disappear and
   * the website row appears, moving the suggest dialog to its last step.
   */
  private static void hideSuggestionPanels(LinearLayout llRadioName, LinearLayout llDidYouMean, LinearLayout llWebsite, View view) {
    llRadioName.setVisibility(View.GONE);
    llDidYouMean.setVisibility(View.GONE);
    llWebsite.setVisibility(View.VISIBLE);
  }

  /**
   * Names of fewer than 3 characters, including empty ones, skip the lookup and leave the rows
   * unchanged; in every case the soft keyboard is hidden afterwards. Example: "Ra" only hides the
   * keyboard; "Radio" is looked up, and a match shows the did-you-mean row while no match shows
   * the website row.
   */
  private void checkSearchSuggestions(LinearLayout llRadioName, LinearLayout llDidYouMean, LinearLayout llWebsite, MaterialEditText metRadioName, TextView tvDidYouMean) {
    //CHECK IF IS ALREADY ON LIST
    String radioName = metRadioName.getText().toString();
    if (!radioName.isEmpty() && radioName.length() >= 3) {
      RadioSource suggestion = getViewModel().findSimilarRadio(radioName, 3);
      if (suggestion != null) {
        tvDidYouMean.setText(getString(R.string.did_you_mean, suggestion.getName()));

        llRadioName.setVisibility(View.GONE);
        llDidYouMean.setVisibility(View.VISIBLE);
        llWebsite.setVisibility(View.GONE);
      } else {
        llRadioName.setVisibility(View.GONE);
        llDidYouMean.setVisibility(View.GONE);
        llWebsite.setVisibility(View.VISIBLE);
      }
    }
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(metRadioName.getWindowToken(), 0);
  }

  /**
   * Always expands the panel; it does not collapse an already expanded one. The home menu item is
   * the handler that toggles.
   */
  private void onToggleSheet(View view) {
    binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
  }

  /**
   * The alarm views are reset before the view model cancels the alarm, so the label reads "no
   * time" even if cancelling takes longer.
   */
  private void cancelAlarm() {
    resetAlarmView();
    getViewModel().cancelAlarm();
  }

  /**
   * Only layouts whose params support margins are changed; all four margins become 0 and
   * requestLayout applies them. Called whenever the ad container is hidden.
   */
  private void clearBottomMargin(RecyclerView rvRadios) {
    if (rvRadios.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rvRadios.getLayoutParams();
      params.setMargins(0, 0, 0, 0);
      rvRadios.requestLayout();
    }
  }

  private void onBlackThemeClick(View view) {
    selectThemeAndExit("black_theme");
  }

  private void onGreenThemeIconClick(View view) {
    selectThemeAndExit("green_theme");
  }

  /**
   * Adds the permission to the list only when it is not granted, and returns true only when it is
   * missing and the system says a rationale should be shown. A granted permission returns false
   * and leaves the list unchanged.
   */
  private boolean addPermissionIfNeeded(List<String> permissions, String permission) {
    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
      permissions.add(permission);
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        return true;
      }
    }
    return false;
  }

  private ConsentManager getConsentManager() {
    if (consentManager == null) {
      consentManager = new ConsentManagerBuilder().create(this);
    }
    return consentManager;
  }

  /**
   * A null setting counts as off. The menu title is only updated once the menu exists; otherwise
   * onCreateOptionsMenu reads isChristmasMode later.
   */
  private void onChristmasModeChanged(Boolean christmasModeSetting) {
    isChristmasMode = christmasModeSetting != null && christmasModeSetting.equals(Boolean.TRUE);
    if (optionsMenu != null) {
      optionsMenu.findItem(R.id.action_christmas)
          .setTitle(isChristmasMode ? R.string.christmas_off : R.string.christmas_on);
    }
    if (isChristmasMode) {
      binding.christmasDecoration.setVisibility(View.VISIBLE);
    } else {
      binding.christmasDecoration.setVisibility(View.GONE);
    }
  }

  private void showWebsiteUnavailable(View view) {
    Toast.makeText(MainActivity.this, R.string.website_not_available, Toast.LENGTH_SHORT).show();
  }

  /**
   * Only acts on RESULT_OK with data. A null quality setting skips the comparison. Example:
   * setting true and returned extra false differ, so the static MusicService.qualityChanged flag
   * is raised and the view model's current stream quality (not the extra) is sent to the service.
   * onChildrenLoaded reads and clears that flag.
   */
  private void onSettingsResult(ActivityResult result) {
    if (result.getResultCode() == RESULT_OK) {
      Intent data = result.getData();
      if (data != null) {
        boolean selectedQuality = data.getBooleanExtra("extras_quality", false);
        if (getViewModel().getQualitySetting().getValue() != null && getViewModel().getQualitySetting().getValue() != selectedQuality) {
          MusicService.qualityChanged = true;
          sendQualityChange(getViewModel().getStreamQuality());
        }
      }
    }
  }

  /**
   * While the transport controls throw IllegalStateException, the send is re-posted every 100 ms
   * on this thread's Handler with no retry limit, so it repeats until the call succeeds.
   */
  private void sendQualityChange(boolean quality) {
    try {
      Bundle bundle = new Bundle();
      bundle.putBoolean("quality", quality);
      mediaBrowser.getTransportControls().sendCustomAction("change_quality", bundle);
    } catch (IllegalStateException e) {
      new Handler().postDelayed(() -> sendQualityChange(quality), 100);
    }
  }

  private static void dismissEditRadioDialog(MaterialDialog dialog, DialogAction which) {
    dialog.dismiss();
  }

  private static void dismissAddRadioDialog(MaterialDialog dialog, DialogAction which) {
    dialog.dismiss();
  }

  /**
   * Mirrors onOwnRadioAdded: the search text is cleared so the list refilters, then the adapter
   * drops the radio and redraws.
   */
  private void onOwnRadioRemoved(RadioSource radio) {
    binding.searchPanel.searchInput.setText("");
    radioListAdapter.removeOwnRadio(radio);
    radioListAdapter.notifyDataSetChanged();
    showToast(radio.getName() + " " + MainActivity.this.getString(R.string.own_remove));
  }

  /**
   * Created on first use. Callers such as registerActivityLaunchers and showConsentDialog treat a
   * null result as billing being unavailable.
   */
  private BillingManager getBillingManager() {
    if (billingManager == null) {
      billingManager = new BillingManagerImpl().create(this);
    }
    return billingManager;
  }

  private Analytics getAnalytics() {
    if (analytics == null) {
      analytics = new AnalyticsFactory().create(this);
    }
    return analytics;
  }

  private void onGreenThemeClick(View view) {
    selectThemeAndExit("green_theme");
  }

  /**
   * A null or empty key sends no extra; otherwise the key is passed under the key_first_inapp_item
   * string as the first product to show. Purchases are refreshed before the products screen opens.
   */
  private void openEnhancements(String firstItemKey) {
    getViewModel().refreshPurchases();
    getViewModel().onEnhancementsOpened();
    Intent intentInApp = new Intent(MainActivity.this, ProductsActivity.class);
    if (firstItemKey != null && !firstItemKey.isEmpty()) {
      intentInApp.putExtra(this.getString(R.string.key_first_inapp_item), firstItemKey);
    }
    startActivity(intentInApp);
    getAnalytics().logEvent(this, "screen_enhancements");
  }

  /**
   * Starts the web screen first and then dismisses currentDialog, the radio-info dialog that holds
   * the website row.
   */
  private void openWebView(String website, String radioName, View view) {
    Intent intentWeb = new Intent(MainActivity.this, WebViewActivity.class);
    intentWeb.putExtra("extra_url", website);
    intentWeb.putExtra("extra_radio_name", radioName);
    startActivity(intentWeb);
    currentDialog.dismiss();
  }

  /**
   * Purchase flow result path: purchaseLauncher result, then the billing manager, then
   * onPurchasesConfirmed, then applyPurchases.
   */
  private void onPurchasesUpdated(ActivityResult result) {
    getBillingManager().handlePurchaseResult(this, result, this::onPurchasesConfirmed);
  }

  /**
   * Anything other than a List is ignored; list elements are treated as SKU strings.
   */
  private void onPurchasesConfirmed(Object object) {
    if (object instanceof List<?>) {
      applyPurchases((List<String>) object);
    }
  }

  private void onNightAmoledThemeIconClick(View view) {
    restartWithTheme(3);
  }

  /**
   * Stores "1" under "key_inapp_" plus the SKU, which is the key format showThemesDialog reads
   * back. Example: "green_theme" becomes "key_inapp_green_theme" and unlocks the forest theme.
   * "ads_removal" also hides the ad container and removes the list's bottom margin at once.
   */
  private void onInAppPurchased(String purchasedSku) {
    String preferenceKey = "key_inapp_" + purchasedSku;
    new InAppPreference(preferenceKey, "1").save();

    getViewModel().refreshPurchases();

    if ("ads_removal".equals(purchasedSku)) {
      binding.adContainer.setVisibility(View.GONE);
      clearBottomMargin(binding.searchPanel.radiosList);
    }
  }

  /**
   * A List means purchases already confirmed; an Intent starts the purchase flow through
   * purchaseLauncher. Other result types do nothing.
   */
  private void onResultReceived(Object result) {
    if (result instanceof List<?>) {
      applyPurchases((List<String>) result);
    } else if (result instanceof Intent) {
      purchaseLauncher.launch((Intent) result);
    }
  }

  private void onDaylightThemeIconClick(View view) {
    restartWithTheme(5);
  }

  /**
   * The share text is the formatted share_radio_text, a blank line, and the store link. The
   * subject is the app name, and the system chooser picks the target app.
   */
  private void shareRadio(RadioSource radio, View v) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
    String shareMessage = getString(R.string.share_radio_text, radio) + "\n\n";
    shareMessage = shareMessage + AppUtils.getStoreLink(this);
    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
    startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    getAnalytics().logEvent(this, "shared_radio");
  }

  /**
   * Any exception from the launch is dropped, for example when no app can open the URL, so a tap
   * on such a URL does nothing.
   */
  private void openUrlOnClick(String url, View view) {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (Exception ignored) {
    }
  }

  /**
   * Setting the adapter resets the pager to page 0; the current item is then moved to the selected
   * position without animation. For position 0 the page index does not change, so no page-selected
   * callback fires, and this method updates the arrows and sends "select_radio" itself. That
   * branch expects at least one slider radio, since it reads item 0.
   */
  private void refreshRadioPager() {
    if (pagerAdapter == null) {
      pagerAdapter = new RadioPagerAdapter(getViewModel().getSliderRadios());
    }
    binding.radioSlider.radioPager.setAdapter(pagerAdapter);
    final int initialSelectedRadioPosition = getViewModel().getSelectedRadioPosition();
    binding.radioSlider.radioPager.setCurrentItem(initialSelectedRadioPosition, false);
    if (initialSelectedRadioPosition == 0) {
      updatePageArrows(initialSelectedRadioPosition, getViewModel().getSliderRadios().size());
      try {
        Bundle bundle = new Bundle();
        bundle.putInt("id_radio", pagerAdapter.getItems().get(0).getId());
        mediaBrowser.getTransportControls().sendCustomAction("select_radio", bundle);
      } catch (IllegalStateException e) {
      }
    }
  }

  /**
   * INVISIBLE keeps the arrows' space in the layout. Example with 5 radios: position 0 shows only
   * the right arrow, 4 only the left, 2 both; with 0 or 1 radios neither shows.
   */
  private void updatePageArrows(int position, int totalRadios) {
    if (totalRadios <= 1) {
      setLeftArrowVisible(false);
      setRightArrowVisible(false);
    } else if (position == 0) {
      setLeftArrowVisible(false);
      setRightArrowVisible(true);
    } else if (position == totalRadios - 1) {
      setLeftArrowVisible(true);
      setRightArrowVisible(false);
    } else {
      setLeftArrowVisible(true);
      setRightArrowVisible(true);
    }
  }

  private void setLeftArrowVisible(boolean visible) {
    binding.radioSlider.leftArrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  private void onOceanIconClick(View view) {
    restartWithTheme(1);
  }

  private void onOceanTextClick(View view) {
    restartWithTheme(1);
  }

  /**
   * setSupportActionBar must run before getSupportActionBar, which returns the toolbar's action
   * bar only after that call. Tapping anywhere on the toolbar expands the radio panel.
   */
  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.t_main_toolbar);
    toolbar.setOnClickListener(this::onToggleSheet);
    toolbar.setLogo(R.drawable.ic_menu);
    toolbar.setFocusable(true);
    toolbar.setContentDescription(getString(R.string.accessibility_show_radios));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    ViewUtils.styleWindow(getWindow(), getApplicationContext());
  }

  /**
   * Observing with this activity as owner stops updates when the activity is destroyed.
   */
  private void observeCurrentRadio() {
    getViewModel().getCurrentRadio().observe(this, this::onCurrentRadioChanged);
  }

  /**
   * A null or empty label counts as no alarm: the text becomes "no time", the description asks to
   * set an alarm, and the icon is disabled.
   */
  private void refreshAlarmLabel() {
    String time = AlarmSettings.getAlarmLabel();
    boolean alarmSet = !TextUtils.isEmpty(time);
    binding.alarmTime.setText(alarmSet ? time : getString(R.string.no_time));
    binding.alarmTime.setContentDescription(alarmSet
        ? getString(R.string.accessibility_alarm_after_days, time)
        : getString(R.string.accessibility_set_radio_alarm));
    binding.alarmIcon.setIconEnabled(alarmSet);
  }

  /**
   * Icon and label share one handler in each pair, so both act as the same button.
   */
  private void setupButtonListeners() {
    binding.radioSlider.leftArrow.setOnClickListener(this::onClickLeftArrow);
    binding.radioSlider.rightArrow.setOnClickListener(this::onClickRightArrow);
    binding.playStopButton.setOnClickListener(this::onClickPlayOrStop);
    binding.playStopIcon.setOnClickListener(this::onClickPlayOrStop);
    binding.infoButton.setOnClickListener(this::showRadioInfoDialog);
    binding.alarmIcon.setOnClickListener(this::onClickShowAlarmTimePicker);
    binding.alarmTime.setOnClickListener(this::onClickShowAlarmTimePicker);
    binding.timerIcon.setOnClickListener(this::onClickTimerPicker);
    binding.timerTime.setOnClickListener(this::onClickTimerPicker);
  }

  /**
   * Used as the list's long-click handler for favourites.
   */
  private View.OnLongClickListener createReorderListener() {
    return this::showReorderDialog;
  }

  /**
   * Only favourites are offered, sorted by favouriteComparator when there are at least two. The
   * dialog also opens with zero or one favourite. ItemTouchHelper with ReorderTouchCallback
   * provides drag reordering inside the dialog. Returns true to consume the long click.
   */
  private boolean showReorderDialog(View view) {
    RecyclerView rvDialog = (RecyclerView) LayoutInflater.from(this)
        .inflate(R.layout.dialog_reorder, null);
    List<RadioSource> listItems = new ArrayList<>();
    for (RadioSource value : getViewModel().getRadios()) {
      if (value.isFavourite()) {
        listItems.add(value);
      }
    }

    if (listItems.size() > 1) {
      Collections.sort(listItems, RadioSource.favouriteComparator());
    }

    ReorderAdapter adapter = new ReorderAdapter(listItems);

    rvDialog.setNestedScrollingEnabled(true);
    rvDialog.setHasFixedSize(true);
    rvDialog.setLayoutManager(new LinearLayoutManager(this));
    rvDialog.setAdapter(adapter);

    ReorderTouchCallback ithCallback = new ReorderTouchCallback(adapter);
    ItemTouchHelper mIth = new ItemTouchHelper(ithCallback);
    mIth.attachToRecyclerView(rvDialog);

    MaterialDialog.Builder reorderBuilder = new DialogBuilder(this)
        .customView(rvDialog, true)
        .positiveText(R.string.ok)
        .onPositive((dialog, which) -> saveRadioOrder(adapter, dialog, which))
        .title(getString(R.string.reorder_favourite_radios));

    currentDialog = reorderBuilder.build();
    AppUtils.showDialog(currentDialog);
    return true;
  }

  /**
   * Numbers the favourites 1, 2, 3, ... in the order shown in the dialog and writes each to the
   * database. Example: three items dragged into B, A, C give B=1, A=2, C=3. The list adapter, view
   * model radios and pager are rebuilt after the writes, so they read the new order. The service
   * is then told to reorder; the call is skipped without error if it is not connected.
   */
  private void saveRadioOrder(ReorderAdapter adapter, MaterialDialog dialog, DialogAction which) {
    int order = 1;
    for (RadioSource radio : adapter.getItems()) {
      radio.setFavouriteOrder(order);
      MyApplication.getDatabase().update(radio);
      order++;
    }
    setupRadioSlider();
    getViewModel().reloadRadios();
    refreshRadioPager();
    try {
      mediaBrowser.getTransportControls().sendCustomAction("reorder_radios", null);
    } catch (IllegalStateException e) {
    }
  }

  private View.OnClickListener createRadioClickListener() {
    return this::onRadioItemClick;
  }

  private View.OnClickListener createAddRadioListener() {
    return this::showAddRadioDialog;
  }

  private View.OnClickListener createEditRadioListener() {
    return this::showEditRadioDialog;
  }

  private View.OnClickListener createSuggestListener() {
    return this::showSuggestRadioDialog;
  }

  /**
   * Expects the clicked view's tag to hold its RadioListAdapter.RadioViewHolder; selecting also
   * collapses the panel so the player is visible.
   */
  private void onRadioItemClick(View view) {
    RadioListAdapter.RadioViewHolder vh = (RadioListAdapter.RadioViewHolder) view.getTag();
    getViewModel().selectRadio(vh.getRadio());
    binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
  }

  /**
   * Opens an email request whose subject includes the radio name.
   */
  private void sendRadioInfoRequest(String radioName, View view) {
    AppUtils.sendEmail(this, getString(R.string.radio_info_request_subject, radioName),
        getString(R.string.email_message), getString(R.string.send_via_email));
  }

  private void onSaveRadioDialogClick(MaterialEditText metRadioName, MaterialEditText metRadioWebsite, View view) {
    currentDialog.dismiss();
    sendAddRadioRequest(metRadioName, metRadioWebsite);
  }

  /**
   * An empty website becomes "-". Example: name "X" with no website gives a body of two lines, the
   * localized radio label with "X" and the website label with "-". The name is not checked here,
   * so an empty name is sent as is.
   */
  private void sendAddRadioRequest(MaterialEditText metRadioName, MaterialEditText metRadioWebsite) {

    String radioName = metRadioName.getText().toString();
    String radioWebsite;
    if (TextUtils.isEmpty(metRadioWebsite.getText())) {
      radioWebsite = "-";
    } else {
      radioWebsite = metRadioWebsite.getText().toString();
    }

    String additionalInfo = getString(R.string.radio) + ": " + radioName + "\n";
    additionalInfo += getString(R.string.website) + ": " + radioWebsite;

    AppUtils.sendEmail(this, getString(R.string.add_radio_request), additionalInfo, getString(R.string.send_via_email));
  }

  /**
   * An empty name shows a required-field error but still calls checkSearchSuggestions, which for
   * names under 3 characters only hides the keyboard.
   */
  private void onNameFieldNext(MaterialEditText metRadioName, LinearLayout llRadioName, LinearLayout llDidYouMean, LinearLayout llWebsite, TextView tvDidYouMean, View view) {
    if (metRadioName.getText() == null || TextUtils.isEmpty(metRadioName.getText().toString())) {
      metRadioName.setError(getString(R.string.field_required));
    }
    checkSearchSuggestions(llRadioName, llDidYouMean, llWebsite, metRadioName, tvDidYouMean);
  }

  /**
   * Looks the current name up again and selects the match, then logs the approved name.
   */
  private void onSearchSuggestionApproved(MaterialEditText metRadioName, View view) {
    currentDialog.dismiss();
    String name = metRadioName.getText().toString();
    getViewModel().selectRadio(getViewModel().findSimilarRadio(name, 3));
    showToast(getString(R.string.radio_selected));
    getAnalytics().logEventWithText(this, "search_approved", "suggestion", name);
  }

  /**
   * Any slide hides the keyboard. Collapsing clears the search text, which through the TextWatcher
   * resets the list filter.
   */
  private SlidingUpPanelLayout.SimplePanelSlideListener createPanelListener() {
    return new SlidingUpPanelLayout.SimplePanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {
        hideKeyboard();
      }

      @Override
      public void onPanelExpanded(View panel) {
      }

      @Override
      public void onPanelCollapsed(View panel) {
        binding.searchPanel.searchInput.getText().clear();
      }
    };
  }

  /**
   * The icon's tag stores the drawable resource last set. Only a change swaps the drawable and
   * starts its animation, so repeated playback callbacks with the same state do not replay it. The
   * tag must already be set, which updatePlayButtonState does before this is called.
   */
  private void setPlayIcon(boolean playing) {
    int newIconRes = playing
        ? R.drawable.animation_play_to_stop
        : R.drawable.animation_stop_to_play;

    if ((int) binding.playStopIcon.getTag() != newIconRes) {
      binding.playStopIcon.setImageResource(newIconRes);
      binding.playStopIcon.setTag(newIconRes);

      Drawable drawable = binding.playStopIcon.getDrawable();
      if (drawable instanceof Animatable) {
        ((Animatable) drawable).start();
      }
    }
  }

  /**
   * Passes the current consent value to the consent manager, which decides what to show in the ad
   * container.
   */
  private void onAdsDisplayChanged(Boolean areAdsDisplayed) {
    getConsentManager().showAds(this, binding.adContainer, areAdsDisplayed);
  }

  /**
   * Returns without showing anything when no radio is current. The builder uses
   * autoDismiss(false), so the close button handler dismisses the dialog itself.
   */
  private void showRadioInfoDialog(View view) {
    RadioSource radio = getViewModel().getCurrentRadio().getValue();
    if (radio == null) {
      return;
    }

    currentDialog = new DialogBuilder(this)
        .title(radio.getName())
        .customView(R.layout.dialog_radio_info, true)
        .positiveText(R.string.close)
        .onPositive((dialog, which) -> dismissRadioInfoDialog(dialog, which))
        .autoDismiss(false)
        .build();

    SettingBasic sbWebsite = (SettingBasic) currentDialog.findViewById(R.id.sb_website);
    SettingBasic sbUrl = (SettingBasic) currentDialog.findViewById(R.id.sb_url);
    SettingBasic sbSong = (SettingBasic) currentDialog.findViewById(R.id.sb_song);
    SettingBasic sbContactUs = (SettingBasic) currentDialog.findViewById(R.id.sb_contact_us);
    SettingBasic sbShare = (SettingBasic) currentDialog.findViewById(R.id.sb_share);

    String url;

    // The URL shown follows the high-quality setting: the HQ URL when enabled, otherwise the LQ
    // URL.
    if (getViewModel().isHighQualityEnabled()) {
      url = radio.getUrlHq();
    } else {
      url = radio.getUrlLq();
    }
    // Example: a URL made of the proxy prefix followed by a stream address is shown and used as
    // that stream address alone; URLs without the prefix pass unchanged.
    if (url.startsWith(PROXY_URL_PREFIX)) {
      url = url.substring(PROXY_URL_PREFIX.length());
    }
    String radioName = radio.getName();

    // Without a website the row reads "not available", a tap shows a toast, and long-click copying
    // is removed.
    if (radio.getWebsite() != null && !radio.getWebsite().isEmpty()) {
      String website = radio.getWebsite();
      sbWebsite.setCaption(website);
      sbWebsite.setOnClickListener(view1 -> openWebView(website, radioName, view1));
      sbWebsite.setOnLongClickListener(view12 -> copyTextOnLongClick(website, view12));
    } else {
      sbWebsite.setCaption(getString(R.string.not_available));
      sbWebsite.setOnClickListener(this::showWebsiteUnavailable);
      sbWebsite.setOnLongClickListener(null);
    }

    // url is reassigned above, so lambdas cannot capture it; this effectively final copy is what
    // the click and long-click handlers capture.
    String urlWithoutPrefix = url;
    sbUrl.setCaption(url);
    sbUrl.setOnClickListener(view1 -> openUrlOnClick(urlWithoutPrefix, view1));
    sbUrl.setOnLongClickListener(view1 -> copyRadioUrlOnLongClick(urlWithoutPrefix, view1));

    // The song row uses whatever the slider's song title currently shows; an empty title hides the
    // row.
    final String song = binding.radioSlider.songTitle.getText().toString();
    if (!TextUtils.isEmpty(song)) {
      sbSong.setVisibility(View.VISIBLE);
      sbSong.setCaption(song);
      sbSong.setOnLongClickListener(view1 -> copySongOnLongClick(song, view1));
    } else {
      sbSong.setVisibility(View.GONE);
    }

    // Own radios hide the contact row, so only listed radios get an info request.
    if (radio.isOwn()) {
      sbContactUs.setVisibility(View.GONE);
    } else {
      sbContactUs.setOnClickListener(view1 -> sendRadioInfoRequest(radioName, view1));
    }

    sbShare.setOnClickListener(getShareListener(radio));

    AppUtils.showDialog(currentDialog);
  }

  private void setRightArrowVisible(boolean visible) {
    binding.radioSlider.rightArrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Passed to querySkuDetails in showConsentDialog as the result callback.
   */
  private ResultCallback createConsentListener() {
    return this::onResultReceived;
  }

  /**
   * Only the strings "true", "false" and "showConsentDialog" have an effect; any other value is
   * ignored. Setting the LiveData notifies onAdsDisplayChanged when it is observed.
   */
  private void onConsentChanged(Object newVal) {
    if (newVal.equals("true")) {
      getViewModel().getAdsConsent().setValue(Boolean.TRUE);
    } else if (newVal.equals("false")) {
      getViewModel().getAdsConsent().setValue(Boolean.FALSE);
    } else if (newVal.equals("showConsentDialog")) {
      showConsentDialog();
    }
  }

  /**
   * The result code is ignored: the label is reread from alarm settings whatever the alarm screen
   * returned.
   */
  private void onAlarmResult(ActivityResult result) {
    refreshAlarmLabel();
  }

  private void onBlackThemeLcdClick(View view) {
    selectThemeAndExit("black_theme");
  }

  /**
   * Called from onCreate. The purchase launcher is only registered when a billing manager can be
   * created.
   */
  private void registerActivityLaunchers() {
    settingsLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));
    alarmLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> onAlarmResult(result));
    if (getBillingManager() != null) {
      purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          result -> onPurchasesUpdated(result));
    }
  }

  private void onBlackThemeIconClick(View view) {
    selectThemeAndExit("black_theme");
  }

  /**
   * The picker is restored by the fragment manager with the same tag as in showAlarmTimePicker,
   * but its listener is not, so the listener is attached again here.
   */
  private void restoreTimePickerCallback() {
    TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager()
        .findFragmentByTag("RadioStartTimepicker");
    if (tpd != null) {
      tpd.setOnTimeSetListener(getTimePickerListener());
    }
  }

  /**
   * Switches the consent dialog from its consent page to its privacy page without opening a new
   * dialog.
   */
  private void onPrivacyClick(LinearLayout llConsent, LinearLayout llPrivacy, View view) {
    llConsent.setVisibility(View.GONE);
    llPrivacy.setVisibility(View.VISIBLE);
    getAnalytics().logEvent(MainActivity.this, "cd_privacy");
  }

  /**
   * Only the first element of a List gets wired, since the loop breaks after it. An empty list or
   * a non-list result leaves the button without a click handler. Elements are treated as
   * InAppProduct.
   */
  private void setupAdsRemovalButton(Button buttonRemoveAds, Object o) {
    if (o instanceof List<?>) {
      for (Object purchase : (List<?>) o) {
        InAppProduct purchaseToRemoveAds = (InAppProduct) purchase;
        buttonRemoveAds.setOnClickListener(view -> onAdsRemovalClick(purchaseToRemoveAds, view));
        break;
      }
    }
  }

  /**
   * Starts the product's purchase action with no input and logs the tap.
   */
  private void onAdsRemovalClick(InAppProduct purchaseToRemoveAds, View view) {
    purchaseToRemoveAds.getPurchaseAction().launch(null);
    getAnalytics().logEvent(this, "cd_ads_removal");
  }

  /**
   * The shown flag is saved before the dialog is built, so the dialog is not offered again even
   * when isFinishing() stops it from being shown now. The dialog cannot be cancelled by back or
   * outside touch and does not auto-dismiss; only the accept and decline handlers dismiss it.
   */
  public void showConsentDialog() {
    // only shown once
    if (getViewModel().wasConsentDialogShown()) {
      return;
    }
    // set consent shown property
    getViewModel().setConsentDialogShown(true);

    View dialogView = LayoutInflater.from(this)
        .inflate(R.layout.dialog_consent, null);

    LinearLayout llConsent = dialogView.findViewById(R.id.ll_consent);
    LinearLayout llPrivacy = dialogView.findViewById(R.id.ll_privacy);

    llConsent.setVisibility(View.VISIBLE);
    llPrivacy.setVisibility(View.GONE);

    TextView tvPrivacyAndSecurity = dialogView.findViewById(R.id.tv_privacy_and_security);
    Button bActionPersonalized = dialogView.findViewById(R.id.b_action_personalized);
    TextView tvActionNonPersonalized = dialogView.findViewById(R.id.tv_action_non_personalized);
    TextView tvOr = dialogView.findViewById(R.id.tv_or);
    Button bActionRemoveAds = dialogView.findViewById(R.id.b_action_remove_ads);
    TextView tvBack = dialogView.findViewById(R.id.tv_back);
    TextView tvDataUsage = dialogView.findViewById(R.id.tv_data_usage);
    RecyclerView rvConsentPartners = dialogView.findViewById(R.id.rv_partners);

    bActionPersonalized.setOnClickListener(view -> onConsentAccept(view));
    tvActionNonPersonalized.setOnClickListener(view -> onConsentDecline(view));
    // Without billing, the "or" text and the remove-ads button are hidden, leaving only the two
    // consent choices.
    if (getBillingManager() != null) {
      List<String> adsRemoval = new ArrayList<>();
      adsRemoval.add("ads_removal");
      getBillingManager().querySkuDetails(this, adsRemoval,
          o -> setupAdsRemovalButton(bActionRemoveAds, o), createConsentListener());
    } else {
      tvOr.setVisibility(View.GONE);
      bActionRemoveAds.setVisibility(View.GONE);
    }
    tvPrivacyAndSecurity.setOnClickListener(
        view -> onPrivacyClick(llConsent, llPrivacy, view));
    tvBack.setOnClickListener(
        view -> showConsentMain(llConsent, llPrivacy, view));
    tvDataUsage.setOnClickListener(view -> openPrivacyPolicy(view));

    rvConsentPartners.setLayoutManager(new LinearLayoutManager(this));
    ConsentPartnerAdapter consentPartnersAdapter = new ConsentPartnerAdapter(this);
    consentPartnersAdapter.setItems(getConsentManager().getPartners(this));
    rvConsentPartners.setAdapter(consentPartnersAdapter);

    MaterialDialog.Builder builder = new DialogBuilder(this)
        .customView(dialogView, true)
        .cancelable(false)
        .autoDismiss(false)
        .canceledOnTouchOutside(false);

    if (!isFinishing()) {
      currentDialog = builder.build();
      AppUtils.showDialog(currentDialog);
    }
  }

  private void onDaylightThemeClick(View view) {
    restartWithTheme(5);
  }

  /**
   * Reverses onPrivacyClick, showing the consent page again.
   */
  private static void showConsentMain(LinearLayout llConsent, LinearLayout llPrivacy, View view) {
    llConsent.setVisibility(View.VISIBLE);
    llPrivacy.setVisibility(View.GONE);
  }

  /**
   * Used as the neutral (delete) button handler of the edit dialog.
   */
  public MaterialDialog.SingleButtonCallback getDeleteRadioCallback() {
    return this::onDeleteRadioConfirmed;
  }

  /**
   * The name field gets no tag here, so onAddRadioConfirmed treats the entry as a new radio.
   * autoDismiss(false) keeps the dialog open when validation fails.
   */
  private void showAddRadioDialog(View view) {
    currentDialog = new DialogBuilder(this)
        .title(R.string.add_radio)
        .customView(R.layout.dialog_own_stream, true)
        .positiveText(R.string.ok)
        .onPositive(getAddRadioCallback())
        .negativeText(R.string.back)
        .onNegative((dialog, which) -> dismissAddRadioDialog(dialog, which))
        .autoDismiss(false)
        .build();
    AppUtils.showDialog(currentDialog);
  }

  /**
   * The radio being edited is stored as the tag of the name field; onAddRadioConfirmed and
   * onDeleteRadioConfirmed read it back. Only the HQ URL is prefilled.
   */
  private void showEditRadioDialog(View view) {
    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_own_stream, null);
    RadioListAdapter.RadioViewHolder vh = (RadioListAdapter.RadioViewHolder) view.getTag();
    ((MaterialEditText) dialogView.findViewById(R.id.met_radio_name)).setText(vh.getRadio().getName());
    dialogView.findViewById(R.id.met_radio_name).setTag(vh.getRadio());
    ((MaterialEditText) dialogView.findViewById(R.id.met_url)).setText(vh.getRadio().getUrlHq());
    currentDialog = new DialogBuilder(this)
        .title(R.string.edit_radio)
        .customView(dialogView, true)
        .positiveText(R.string.ok)
        .onPositive(getAddRadioCallback())
        .negativeText(R.string.back)
        .onNegative((dialog, which) -> dismissEditRadioDialog(dialog, which))
        .neutralText(R.string.delete)
        .onNeutral(getDeleteRadioCallback())
        .autoDismiss(false)
        .build();
    AppUtils.showDialog(currentDialog);
  }

  /**
   * Request code 2 is the one handleStoragePermissionResult checks.
   */
  private void requestPermissionsFromDialog(List<String> permissions, MaterialDialog dialog,
                                            DialogAction which) {
    ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2);
  }

  private void onShutdownTimeClick(MaterialEditText metShutdownMin, View view) {
    ViewUtils.showKeyboard(metShutdownMin, this);
  }

  /**
   * With no focused view, a new View is used so the hide call and clearFocus still have a view to
   * act on.
   */
  private void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager)
        getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = getCurrentFocus();
    if (v == null) {
      v = new View(this);
    }
    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    v.clearFocus();
  }

  /**
   * The edit already changed the radio in place, so only a redraw is needed, unlike add and
   * remove.
   */
  private void onOwnRadioEdited(RadioSource radio) {
    binding.searchPanel.searchInput.setText("");
    radioListAdapter.notifyDataSetChanged();
    showToast(radio.getName() + " " + MainActivity.this.getString(R.string.own_edit));
  }

  /**
   * Only the edit dialog has a delete button, so the name field's tag holds the radio set by
   * showEditRadioDialog.
   */
  private void onDeleteRadioConfirmed(MaterialDialog dialog, DialogAction which) {
    View dialogView = dialog.getCustomView();

    MaterialEditText metRadioName = dialogView.findViewById(R.id.met_radio_name);
    RadioSource radio = (RadioSource) metRadioName.getTag();
    getViewModel().deleteOwnRadio(radio);
    onOwnRadioRemoved(radio);
    dialog.dismiss();
  }

  /**
   * Icon and accessibility text both follow the favourite state.
   */
  private void setLikeIcon(boolean like) {
    binding.likeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
        like ? R.drawable.ic_heart : R.drawable.ic_heart_o,
        getApplicationContext().getTheme()));
    binding.likeButton.setContentDescription(getString(like
        ? R.string.accessibility_remove_favourite_radio
        : R.string.accessibility_add_favourite_radio));
  }

  private boolean copySongOnLongClick(String song, View view) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("text", song);
    clipboard.setPrimaryClip(clip);
    showToast(getString(R.string.value_copied));
    return true;
  }

  private void onNightAmoledThemeClick(View view) {
    restartWithTheme(3);
  }

  /**
   * Returning false leaves the editor action to the default handling after the check.
   */
  private boolean onSearchEditorAction(LinearLayout llRadioName, LinearLayout llDidYouMean, LinearLayout llWebsite, MaterialEditText metRadioName, TextView tvDidYouMean, TextView view, int actionId, KeyEvent keyEvent) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      checkSearchSuggestions(llRadioName, llDidYouMean, llWebsite, metRadioName, tvDidYouMean);
    }
    return false;
  }

  /**
   * The theme is stored as its index. As wired in showThemesDialog, 1 is ocean, 2 forest, 3
   * night AMOLED, 4 night LCD and 5 daylight.
   */
  private void restartWithTheme(int theme) {
    // The new theme index is saved before SplashActivity is started, so the restart reads the new
    // value.
    AppPrefs.setTheme(theme);
    // Because finish() is overridden below, this only sends the task back. SplashActivity is then
    // started on top.
    finish();
    Intent intent = new Intent(this, SplashActivity.class);
    startActivity(intent);
  }

  private void onNightLcdThemeIconClick(View view) {
    restartWithTheme(4);
  }

  /**
   * Puts the keyboard on the radio search field.
   */
  public void onClickFocusRadioSearch(View view) {
    ViewUtils.showKeyboard(binding.searchPanel.searchInput, this);
  }

  private void onBlackThemeLcdIconClick(View view) {
    selectThemeAndExit("black_theme");
  }

  /**
   * Dismisses the themes dialog, then opens the products screen with the theme key as its first
   * item. Example: tapping the locked forest theme passes "green_theme".
   */
  private void selectThemeAndExit(String theme) {
    if (currentDialog != null) {
      currentDialog.dismiss();
    }
    openEnhancements(theme);
  }

  /**
   * Clearing the text also triggers the TextWatcher, which refilters the list and would hide the
   * button too.
   */
  public void onClickClearRadioSearch(View view) {
    binding.searchPanel.searchInput.setText("");
    binding.searchPanel.clearSearchButton.setVisibility(View.GONE);
  }

  private void onNightLcdThemeClick(View view) {
    restartWithTheme(4);
  }

  /**
   * Each call builds a new list adapter from the view model's current radios, so saveRadioOrder
   * calling it again gives the list the new order. scrollSliderIfNeeded runs 300 ms later on this
   * thread's Handler.
   */
  private void setupRadioSlider() {
    new Handler().postDelayed(this::scrollSliderIfNeeded, 300);
    binding.slidingPanel.setPanelSlideListener(createPanelListener());
    radioListAdapter = new RadioListAdapter(this, getViewModel().getRadios(),
        createRadioClickListener(), createSuggestListener(), createAddRadioListener(), createEditRadioListener(),
        createReorderListener(), false);
    ViewUtils.setupRecyclerView(binding.searchPanel.radiosList, radioListAdapter, this);
  }

  /**
   * Same idle state as refreshAlarmLabel shows for an empty label.
   */
  private void resetAlarmView() {
    binding.alarmIcon.setIconEnabled(false);
    binding.alarmTime.setText(getString(R.string.no_time));
    binding.alarmTime.setContentDescription(getString(R.string.accessibility_set_radio_alarm));
  }

  /**
   * arrowScroll moves one page, which triggers onPageSelected and from there radio selection.
   */
  public void onClickLeftArrow(View view) {
    binding.radioSlider.radioPager.arrowScroll(View.FOCUS_LEFT);
  }

  /**
   * A null result from toggleCurrentFavourite, when nothing can be toggled, leaves every view
   * unchanged. Otherwise the icon, list and toast all follow the new favourite state.
   */
  public void onClickLikeRadio(View view) {
    RadioSource radio = getViewModel().toggleCurrentFavourite();
    if (radio != null) {
      setLikeIcon(radio.isFavourite());
      if (radio.isFavourite()) {
        radioListAdapter.addFavourite(this, radio);
      } else {
        radioListAdapter.removeFavourite(radio);
      }
      radioListAdapter.notifyDataSetChanged();
      showToast(radio.getName() + " " + MainActivity.this.getString(radio.isFavourite() ? R.string.favourites_add : R.string.favourites_remove));
    }
  }

  /**
   * A null radio removes the like handler so taps do nothing. A non-null radio rebuilds the pager
   * selection and rebinds the like button.
   */
  private void onCurrentRadioChanged(RadioSource radioSource) {
    if (radioSource != null) {
      refreshRadioPager();
      setLikeIcon(radioSource.isFavourite());
      binding.likeButton.setOnClickListener(this::onClickLikeRadio);
      getViewModel().refreshCurrentRadio();
    } else {
      binding.likeButton.setOnClickListener(null);
    }
  }

  /**
   * The dialog runs in steps: the name row first; Next or the Done key looks for a similar radio;
   * Yes selects it; No or no match shows the website row; Finish emails the request. The panel is
   * collapsed first so the dialog is not shown over the open list.
   */
  private void showSuggestRadioDialog(View view) {
    binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    View dialogViewSuggest = LayoutInflater.from(this).inflate(R.layout.dialog_suggest_radio, null);

    LinearLayout llRadioName = dialogViewSuggest.findViewById(R.id.ll_suggest_radio_name);
    LinearLayout llDidYouMean = dialogViewSuggest.findViewById(R.id.ll_suggest_question);
    LinearLayout llWebsite = dialogViewSuggest.findViewById(R.id.ll_suggest_website);

    llRadioName.setVisibility(View.VISIBLE);
    llDidYouMean.setVisibility(View.GONE);
    llWebsite.setVisibility(View.GONE);

    MaterialEditText metRadioName = dialogViewSuggest.findViewById(R.id.met_radio_name);
    MaterialEditText metRadioWebsite = dialogViewSuggest.findViewById(R.id.met_website);
    TextView tvDidYouMean = dialogViewSuggest.findViewById(R.id.tv_did_you_mean);
    Button bNext = dialogViewSuggest.findViewById(R.id.b_next);
    Button bYes = dialogViewSuggest.findViewById(R.id.b_yes);
    Button bNo = dialogViewSuggest.findViewById(R.id.b_no);
    Button bFinish = dialogViewSuggest.findViewById(R.id.b_finish);

    metRadioName.setOnEditorActionListener(
        (textView, actionId, keyEvent) -> onSearchEditorAction(llRadioName, llDidYouMean, llWebsite, metRadioName, tvDidYouMean, textView, actionId, keyEvent));
    bFinish.setOnClickListener(view1 -> onSaveRadioDialogClick(metRadioName, metRadioWebsite, view1));
    bNext.setOnClickListener(v -> onNameFieldNext(metRadioName, llRadioName, llDidYouMean, llWebsite, tvDidYouMean, v));
    bYes.setOnClickListener(view1 -> onSearchSuggestionApproved(metRadioName, view1));
    bNo.setOnClickListener(view1 -> hideSuggestionPanels(llRadioName, llDidYouMean, llWebsite, view1));

    currentDialog = new DialogBuilder(this)
        .customView(dialogViewSuggest, true)
        .build();

    AppUtils.showDialog(currentDialog);
  }

  public MaterialDialog.SingleButtonCallback getShutdownCallback() {
    return this::onShutdownDialogOk;
  }

  /**
   * Reads the minutes from the dialog's custom view.
   */
  private void onShutdownDialogOk(MaterialDialog dialog, DialogAction which) {
    setShutdownMinutes(dialog.getCustomView());
  }

  /**
   * Only values above 0 are stored; 0 or negative are ignored. Text that does not parse, such as
   * an empty field or a number too large for int like "99999999999", throws NumberFormatException,
   * which is reported to Crashlytics and otherwise ignored. Example: "15" logs and sets 15
   * minutes.
   */
  private void setShutdownMinutes(View dialogView) {
    MaterialEditText metShutdownMin = dialogView.findViewById(R.id.met_shutdown_min);
    try {
      int selectedMinute = Integer.parseInt(metShutdownMin
          .getText().toString());
      if (selectedMinute > 0) {
        getAnalytics().logEventWithNumber(this, "timer_minutes",
            "minutes", selectedMinute);
        getViewModel().setShutdownMinutes(selectedMinute);
      }
    } catch (NumberFormatException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * On API 23 and above, a missing READ_EXTERNAL_STORAGE permission starts the request and
   * returns; a later grant calls this method again with a null view, which it does not use. Then
   * either the alarm settings screen opens, or the cancel dialog or time picker shows depending on
   * whether an alarm is set.
   */
  public void onClickShowAlarmTimePicker(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        requestStoragePermission();
        return;
      }
    }
    if (getViewModel().useAlarmSettingsScreen()) {
      if (alarmLauncher != null) {
        alarmLauncher.launch(new Intent(MainActivity.this, AlarmSettingsActivity.class));
      }
    } else {
      if (getViewModel().isAlarmSet()) {
        showCancelAlarmDialog();
      } else {
        showAlarmTimePicker();
      }
    }
  }

  /**
   * Shows a rationale dialog first when the system asks for one; otherwise the request goes out at
   * once with request code 2. A granted permission leaves the list empty and nothing happens.
   */
  private void requestStoragePermission() {
    List<String> permissions = new ArrayList<>();
    boolean shouldShowStorageDialog = addPermissionIfNeeded(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
    if (permissions.size() > 0) {
      if (shouldShowStorageDialog) {
        showPermissionRationale(getString(R.string.permission_external_storage_info),
            (dialog, which) -> requestPermissionsFromDialog(permissions, dialog, which));
      } else {
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2);
      }
    }
  }

  /**
   * The OK callback passed in performs the actual permission request.
   */
  private void showPermissionRationale(String message, MaterialDialog.SingleButtonCallback callback) {
    currentDialog = new DialogBuilder(this)
        .content(message)
        .title(R.string.permission_request_title)
        .positiveText(R.string.ok)
        .onPositive(callback)
        .build();
    AppUtils.showDialog(currentDialog);
  }

  /**
   * Runs on every dismissal, including OK and Cancel.
   */
  private void onShutdownDialogDismissed(MaterialEditText metShutdownMin, DialogInterface dialogInterface) {
    ViewUtils.showKeyboard(metShutdownMin, this);
  }

  /**
   * Only the positive button cancels; the negative button just closes.
   */
  private void showCancelAlarmDialog() {
    currentDialog = new DialogBuilder(this)
        .title(R.string.cancel_alarm_question)
        .content(R.string.cancel_alarm_confirmation)
        .positiveText(R.string.cancel_alarm)
        .negativeText(R.string.back)
        .onPositive((dialog, which) -> onCancelAlarmConfirmed(dialog, which))
        .onNegative((dialog, which) -> dismissCancelAlarmDialog(dialog, which))
        .build();
    AppUtils.showDialog(currentDialog);
  }

  private void onCancelAlarmConfirmed(MaterialDialog dialog, DialogAction which) {
    cancelAlarm();
  }

  /**
   * Prefills the field only with a positive stored value. The Done key saves and closes; taps on
   * either label show the keyboard.
   */
  private void showShutdownTimePicker() {
    View dialogViewShutdown = LayoutInflater.from(this).inflate(R.layout.shutdown_time_picker, null);
    MaterialEditText metShutdownMin = dialogViewShutdown.findViewById(R.id.met_shutdown_min);
    int shutdownMinute = getViewModel().getShutdownMinutes();
    if (shutdownMinute > 0) {
      metShutdownMin.setText(String.valueOf(shutdownMinute));
    }
    metShutdownMin.setOnEditorActionListener(
        (textView, actionId,
         keyEvent) -> onShutdownEditorAction(
            dialogViewShutdown, textView, actionId, keyEvent));

    TextView tvShutdownMinText = dialogViewShutdown.findViewById(R.id.tv_shutdown_label);
    TextView tvShutdownMinEdit = dialogViewShutdown.findViewById(R.id.tv_shutdown_min);
    View.OnClickListener onShutdownTimeClick = view -> onShutdownTimeClick(metShutdownMin, view);
    tvShutdownMinEdit.setOnClickListener(onShutdownTimeClick);
    tvShutdownMinText.setOnClickListener(onShutdownTimeClick);

    currentDialog = new DialogBuilder(this)
        .title(R.string.shutdown_dialog_title)
        .customView(dialogViewShutdown, true)
        .positiveText(R.string.ok)
        .negativeText(R.string.cancel)
        .onPositive(getShutdownCallback())
        .onNegative((dialog, which) -> dismissShutdownDialog(dialog, which))
        .dismissListener(dialogInterface -> onShutdownDialogDismissed(metShutdownMin, dialogInterface))
        .build();

    AppUtils.showDialog(currentDialog);
  }

  private static void dismissShutdownDialog(MaterialDialog dialog, DialogAction which) {
    dialog.dismiss();
  }

  private void showCancelTimerDialog() {
    currentDialog = new DialogBuilder(this)
        .title(R.string.cancel_timer_question)
        .content(R.string.cancel_timer_confirmation)
        .positiveText(R.string.cancel_timer)
        .negativeText(R.string.back)
        .onPositive((dialog, which) -> onCancelTimerConfirmed(dialog, which))
        .onNegative((dialog, which) -> dismissCancelTimerDialog(dialog, which))
        .build();
    AppUtils.showDialog(currentDialog);
  }

  private static void dismissCancelTimerDialog(MaterialDialog dialog, DialogAction which) {
    dialog.dismiss();
  }

  /**
   * A running timer offers to cancel it; otherwise the minutes picker opens.
   */
  public void onClickTimerPicker(View view) {
    if (getViewModel().isTimerSet()) {
      showCancelTimerDialog();
    } else {
      showShutdownTimePicker();
    }
  }

  /**
   * Saves the minutes and dismisses currentDialog, the shutdown dialog, then returns false so
   * default editor handling continues.
   */
  private boolean onShutdownEditorAction(
      View v,
      TextView textView, int actionId, KeyEvent keyEvent) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      setShutdownMinutes(v);
      currentDialog.dismiss();
    }
    return false;
  }

  private static void dismissThemesDialog(MaterialDialog dialog, DialogAction which) {
    dialog.dismiss();
  }

  private static void dismissCancelAlarmDialog(MaterialDialog dialog, DialogAction which) {
    dialog.dismiss();
  }

  public void onClickRightArrow(View v) {
    binding.radioSlider.radioPager.arrowScroll(View.FOCUS_RIGHT);
  }

  private void onCancelTimerConfirmed(MaterialDialog dialog, DialogAction which) {
    getViewModel().cancelTimer();
  }

  /**
   * Logs the choice and tells the view model not to show the rating dialog again.
   */
  private void onRateMeForever(
      MaterialDialog dialog, DialogAction which) {
    getAnalytics().logEvent(this, "rateme_close_forever");
    getViewModel().disableRateMe();
  }

  private void onRateMeClose(MaterialDialog dialog, DialogAction which) {
    getAnalytics().logEvent(this, "rateme_close");
    dialog.dismiss();
  }

  private MaterialDialog.SingleButtonCallback getAddRadioCallback() {
    return this::onAddRadioConfirmed;
  }

  /**
   * Both fields are checked before returning so both errors can show at once. The duplicate-name
   * check receives the tag, which is the edited radio or null for a new one. A tag holding a
   * RadioSource means edit, anything else means add. Failures leave the dialog open because it
   * does not auto-dismiss.
   */
  private void onAddRadioConfirmed(MaterialDialog dialog, DialogAction which) {
    View dialogView = dialog.getCustomView();

    MaterialEditText metRadioName = dialogView.findViewById(R.id.met_radio_name);
    String name = metRadioName.getText().toString();
    if (name.isEmpty()) {
      metRadioName.setError(getString(R.string.field_required));
    }
    MaterialEditText metUrl = dialogView.findViewById(R.id.met_url);
    String url = metUrl.getText().toString();
    if (url.isEmpty()) {
      metUrl.setError(getString(R.string.field_required));
    }
    if (!name.isEmpty() && !url.isEmpty()) {
      Object tag = metRadioName.getTag();

      if (getViewModel().radioNameExists(name, tag)) {
        metRadioName.setError(getString(R.string.already_exists));
        return;
      }

      if (tag instanceof RadioSource) {
        RadioSource radioNew = getViewModel().editOwnRadio((RadioSource) tag, name, url);
        onOwnRadioEdited(radioNew);
      } else {
        RadioSource radio = getViewModel().addOwnRadio(name, url);
        onOwnRadioAdded(radio);
      }
      dialog.dismiss();
    }
  }

  /**
   * Without a network only a long toast appears. With one, isPlaying chooses stop or play, and a
   * disconnected browser makes the tap do nothing.
   */
  public void onClickPlayOrStop(View v) {
    if (AppUtils.isNetworkAvailable(this)) {
      try {
        if (isPlaying) {
          mediaBrowser.getTransportControls().stop();
        } else {
          mediaBrowser.getTransportControls().play();
        }
      } catch (IllegalStateException e) {
      }
    } else {
      showToastLong(getString(R.string.no_connection));
    }
  }

  /**
   * Acts only when the panel is expanded, setting it collapsed and then expanded again in the same
   * call.
   */
  private void scrollSliderIfNeeded() {
    if (binding.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
      binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
  }

  /**
   * radioListAdapter is read on each text change, so the watcher always filters the adapter most
   * recently built by setupRadioSlider.
   */
  private void setupSearchWatcher() {
    binding.searchPanel.searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        radioListAdapter.getFilter().filter(text);
        binding.searchPanel.clearSearchButton.setVisibility(
            text.isEmpty() ? View.GONE : View.VISIBLE);

      }
    });
  }

  /**
   * Persists consent and then sets the LiveData, which notifies onAdsDisplayChanged when it is
   * observed.
   */
  private void onConsentAccept(View view) {
    currentDialog.dismiss();
    getConsentManager().setConsent(this, true);
    getViewModel().getAdsConsent().setValue(Boolean.TRUE);
    getAnalytics().logEvent(MainActivity.this, "consent_given");
  }

  private void setupVolumeSlider() {
    binding.volumeSlider.addOnChangeListener(this::onSliderChanged);
  }

  /**
   * The float value is rounded to whole volume steps. fromUser is not checked, so values set
   * through setSliderValue also reach setVolume.
   */
  private void onSliderChanged(Slider slider, float value, boolean fromUser) {
    getViewModel().setVolume(Math.round(value));
  }

  private void openPrivacyPolicy(View v) {
    startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse(getString(R.string.privacy_policy_link))));
  }

  /**
   * Watches all of Settings.System with descendants included. Changes arriving while
   * RadioViewModel.isSettingVolume is set are skipped, so the app's own volume writes are not fed
   * back. Otherwise the music stream volume is converted to the slider's scale and handed to the
   * view model.
   */
  private void registerVolumeObserver() {
    settingsObserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (!RadioViewModel.isSettingVolume) {
          AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
          getViewModel().onSystemVolumeChanged(
              VolumeHelper.toSliderValue(audioManager, audioManager.getStreamVolume(
                  AudioManager.STREAM_MUSIC), AudioManager.STREAM_MUSIC)
          );
        }
      }
    };

    this.getContentResolver().registerContentObserver(
        Settings.System.CONTENT_URI, true, settingsObserver);
  }

  private static void dismissRadioInfoDialog(MaterialDialog dialog, DialogAction which) {
    dialog.dismiss();
  }

  /**
   * Only request code 2 is handled. An empty result array, as when the request is interrupted,
   * does nothing. A grant reopens the alarm flow, a denial shows a long toast.
   */
  private void handleStoragePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 2) {
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        onClickShowAlarmTimePicker(null);
      } else if (grantResults.length > 0
          && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        showToastLong(getString(R.string.permission_missing));
      }
    }
  }

  /**
   * The stored time is split on ':'; when either part is exactly "0", or nothing is stored, the
   * current hour and minute are used. Example: "07:30" opens at 7:30; nothing stored at 14:05
   * gives "14" and "05". A stored value without ':' yields one part, and reading time[1] throws.
   */
  private void showAlarmTimePicker() {
    String prefTime = AlarmPrefs.getAlarmTime();
    String[] time = {"0", "0"};
    if (prefTime != null) {
      time = prefTime.split(":");
    }
    if (time[0].equals("0")
        || time[1].equals("0")) {
      Calendar now = Calendar.getInstance();
      time[0] = String.format("%02d", now.get(Calendar.HOUR_OF_DAY));
      time[1] = String.format("%02d", now.get(Calendar.MINUTE));

    }

    // The picker is in 24-hour mode; its seconds argument is ignored by onAlarmPicked.
    TimePickerDialog tpd = TimePickerDialog.newInstance(
        getTimePickerListener(),
        Integer.parseInt(time[0]),
        Integer.parseInt(time[1]), true);

    if (ViewUtils.isNightMode(this)) {
      tpd.setThemeDark(true);
    }
    tpd.setAccentColor(ContextCompat.getColor(this, AppPrefs.getColorResource(ColorOptions.primary_regular_color.toString()))
    );
    tpd.setOkColor(ContextCompat.getColor(this, R.color.daynight_text));
    tpd.setCancelColor(ContextCompat.getColor(this, R.color.daynight_text));
    tpd.setTitle(getString(R.string.alarm));
    // The tag must match the one restoreTimePickerCallback looks up after recreation.
    tpd.show(getSupportFragmentManager(), "RadioStartTimepicker");
  }

  /**
   * Mirrors onConsentAccept with consent set to false.
   */
  private void onConsentDecline(View view) {
    currentDialog.dismiss();
    getConsentManager().setConsent(this, false);
    getViewModel().getAdsConsent().setValue(Boolean.FALSE);
    getAnalytics().logEvent(MainActivity.this, "consent_not_given");
  }

  /**
   * Method to handle themes options menu item
   */
  private void showThemesDialog() {
    // Each paid theme is unlocked when its stored preference parses to 1; the value must be
    // numeric or parseInt throws. Locked themes open the products screen with their key, unlocked
    // ones restart with their index. The black-theme purchase unlocks both night variants, and
    // ocean has no purchase check.
    View viewTheme = LayoutInflater.from(this).inflate(R.layout.dialog_themes, null);

    TextView tvGreenTheme = viewTheme.findViewById(R.id.tv_forest);
    TextView tvBlackTheme = viewTheme.findViewById(R.id.tv_night_amoled);
    TextView tvBlueTheme = viewTheme.findViewById(R.id.tv_night_lcd);
    TextView tvWhiteTheme = viewTheme.findViewById(R.id.tv_daylight);

    viewTheme.findViewById(R.id.iv_ocean).setOnClickListener(view -> onOceanIconClick(view));
    viewTheme.findViewById(R.id.tv_ocean).setOnClickListener(view -> onOceanTextClick(view));

    InAppPreference iapGreenTheme = new InAppPreference("key_inapp_green_theme");
    boolean greenThemePurchased = Integer.parseInt(iapGreenTheme.getValue()) == 1;
    if (!greenThemePurchased) {
      tvGreenTheme.setText(getString(R.string.theme_for_purchase, getString(R.string.theme_forest), getString(R.string.more)));
      tvGreenTheme.setOnClickListener(this::onGreenThemeClick);
      viewTheme.findViewById(R.id.iv_forest).setOnClickListener(view -> onGreenThemeIconClick(view));
    } else {
      tvGreenTheme.setText(getString(R.string.theme_forest));
      tvGreenTheme.setOnClickListener(this::onForestThemeClick);
      viewTheme.findViewById(R.id.iv_forest).setOnClickListener(view -> onForestThemeIconClick(view));
    }

    InAppPreference iapBlackTheme = new InAppPreference("key_inapp_black_theme");
    boolean blackThemePurchased = Integer.parseInt(iapBlackTheme.getValue()) == 1;
    if (!blackThemePurchased) {
      tvBlackTheme.setText(getString(R.string.theme_for_purchase, getString(R.string.theme_night_amoled), getString(R.string.more)));
      tvBlackTheme.setOnClickListener(this::onBlackThemeClick);
      viewTheme.findViewById(R.id.iv_night_amoled).setOnClickListener(view -> onBlackThemeIconClick(view));
      tvBlueTheme.setText(getString(R.string.theme_for_purchase, getString(R.string.theme_night_lcd), getString(R.string.more)));
      tvBlueTheme.setOnClickListener(this::onBlackThemeLcdClick);
      viewTheme.findViewById(R.id.iv_night_lcd).setOnClickListener(view -> onBlackThemeLcdIconClick(view));
    } else {
      tvBlackTheme.setText(getString(R.string.theme_night_amoled));
      tvBlackTheme.setOnClickListener(this::onNightAmoledThemeClick);
      viewTheme.findViewById(R.id.iv_night_amoled).setOnClickListener(view -> onNightAmoledThemeIconClick(view));
      tvBlueTheme.setText(getString(R.string.theme_night_lcd));
      tvBlueTheme.setOnClickListener(this::onNightLcdThemeClick);
      viewTheme.findViewById(R.id.iv_night_lcd).setOnClickListener(view -> onNightLcdThemeIconClick(view));
    }

    InAppPreference iapWhiteTheme = new InAppPreference("key_inapp_light_theme");
    boolean whiteThemePurchased = Integer.parseInt(iapWhiteTheme.getValue()) == 1;
    if (!whiteThemePurchased) {
      tvWhiteTheme.setText(getString(R.string.theme_for_purchase, getString(R.string.theme_daylight), getString(R.string.more)));
      tvWhiteTheme.setOnClickListener(this::onLightThemeClick);
      viewTheme.findViewById(R.id.iv_daylight).setOnClickListener(view -> onLightThemeIconClick(view));
    } else {
      tvWhiteTheme.setText(getString(R.string.theme_daylight));
      tvWhiteTheme.setOnClickListener(this::onDaylightThemeClick);
      viewTheme.findViewById(R.id.iv_daylight).setOnClickListener(view -> onDaylightThemeIconClick(view));
    }

    MaterialDialog.Builder builderTheme = new DialogBuilder(this)
        .title(R.string.themes)
        .customView(viewTheme, true)
        .negativeText(R.string.back)
        .onNegative((dialog, which) -> dismissThemesDialog(dialog, which));

    currentDialog = builderTheme.build();
    AppUtils.showDialog(currentDialog);
  }

  private void onForestThemeClick(View view) {
    restartWithTheme(2);
  }

  private void onForestThemeIconClick(View view) {
    restartWithTheme(2);
  }

  private void onLightThemeClick(View view) {
    selectThemeAndExit("light_theme");
  }

  private void onLightThemeIconClick(View view) {
    selectThemeAndExit("light_theme");
  }

  /**
   * Short toast; replaces any toast still shown by this activity.
   */
  public void showToast(final String message) {
    if (currentToast != null) {
      currentToast.cancel();
    }
    currentToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    currentToast.show();
  }

  /**
   * Same as showToast with the long duration.
   */
  public void showToastLong(final String message) {
    if (currentToast != null) {
      currentToast.cancel();
    }
    currentToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
    currentToast.show();
  }

  /**
   * Back sends the whole task to the background instead of destroying the activity.
   */
  @Override
  public void onBackPressed() {
    moveTaskToBack(true);
  }

  /**
   * This never calls super.finish(), so every finish() call, including the one in restartWithTheme,
   * only moves the task to the background and keeps this activity alive.
   */
  @Override
  public void finish() {
    moveTaskToBack(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // getCastContext runs before super.onCreate; onCreateOptionsMenu calls it again and only sets
    // up the cast button when it returns non-null.
    AdHelper.getCastContext(this);

    super.onCreate(savedInstanceState);
    // Runs before the layout is inflated, so the inflated views are created under whatever it
    // applies.
    AppPrefs.applyTheme(this);

    binding = ActivityMainBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    // The callback is registered right after creation, before onStart connects the browser.
    mediaBrowser = new MediaBrowserConnection(this);
    mediaBrowser.registerCallback(new MediaCallback());

    binding.themeDecoration.setVisibility(AppPrefs.hasThemeDecoration() ? View.VISIBLE : View.INVISIBLE);

    // Order matters: refreshRadioPager uses the binding and mediaBrowser created above, and the
    // launchers must be registered while still in onCreate.
    setupToolbar();
    refreshRadioPager();
    setupRadioSlider();
    observeCurrentRadio();
    refreshAlarmLabel();
    observeTimer();
    observeSliderValue();
    setupButtonListeners();
    registerActivityLaunchers();
    restoreTimePickerCallback();
    setupSearchWatcher();

    // The rating dialog is only offered when the view model says so.
    if (getViewModel().shouldShowRateMe()) {
      showRateMeDialog();
    }

    // With ads enabled, consent changes drive the ad container; otherwise it is hidden and the
    // list's bottom margin cleared.
    if (getViewModel().displayAds()) {
      getViewModel().getAdsConsent().observe(this, this::onAdsDisplayChanged);
    } else {
      binding.adContainer.setVisibility(View.GONE);
      clearBottomMargin(binding.searchPanel.radiosList);
    }

    getViewModel().getChristmasMode().observe(this, this::onChristmasModeChanged);

  }

  /**
   * The builder is only turned into a dialog when the activity is not finishing. The forever and
   * close buttons log analytics.
   */
  private void showRateMeDialog() {
    ratingHelper = new RatingDialogBuilder(this);
    MaterialDialog.Builder builderRateFirst = ratingHelper.prepare()
        .setForeverListener(this::onRateMeForever)
        .setCloseListener(this::onRateMeClose)
        .getDialogBuilder();

    if (!isFinishing()) {
      currentDialog = builderRateFirst.build();
      AppUtils.showDialog(currentDialog);
    }
  }

  private void observeTimer() {
    getViewModel().getTimerRemaining().observe(this, this::onTimerChanged);
  }

  /**
   * The value is unboxed, so it must not be null. Zero or negative shows "no time" and disables
   * the icon; otherwise the formatted duration and a matching description are shown.
   */
  private void onTimerChanged(Long millis) {
    if (millis <= 0) {
      binding.timerTime.setText(getString(R.string.no_time));
      binding.timerTime.setContentDescription(getString(R.string.accessibility_set_timer));
      binding.timerIcon.setIconEnabled(false);
    } else {
      String timeText = AppUtils.formatDuration(millis);
      binding.timerTime.setText(timeText);
      binding.timerTime.setContentDescription(getString(R.string.accessibility_shutdown_after, timeText));
      binding.timerIcon.setIconEnabled(true);
    }
  }

  /**
   * The listener is attached before observing, so the first volume value from LiveData also
   * reaches setVolume.
   */
  private void observeSliderValue() {
    setupVolumeSlider();
    getViewModel().getVolume().observe(this, this::setSliderValue);
  }

  /**
   * Material Slider rejects values outside its range, so the volume must lie within the slider's
   * bounds.
   */
  private void setSliderValue(Integer newVolume) {
    binding.volumeSlider.setValue(newVolume);
  }

  /**
   * The like-us and get-pro items are hidden when their string resources are empty. The christmas
   * title follows isChristmasMode, and the menu is kept for later title updates.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    getMenuInflater().inflate(R.menu.menu, menu);
    if (AdHelper.getCastContext(this) != null) {
      CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
    }
    menu.findItem(R.id.action_like_us).setVisible(!TextUtils.isEmpty(getString(R.string.fb_link)));
    menu.findItem(R.id.action_get_pro).setVisible(!TextUtils.isEmpty(getString(R.string.store_pro_location)));
    menu.findItem(R.id.action_christmas).setTitle(isChristmasMode ? R.string.christmas_off : R.string.christmas_on);
    optionsMenu = menu;

    return true;
  }

  /**
   * The home item toggles the panel between expanded and collapsed. Settings opens only when its
   * launcher exists. Unknown items go to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    if (itemId == android.R.id.home) {
      if (binding.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
        binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      } else {
        binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
      }
      return true;
    }
    if (itemId == R.id.action_enhancements) {
      openEnhancements(null);
      return true;
    }
    if (itemId == R.id.action_get_pro) {
      getAnalytics().logEvent(this, "get_pro");
      startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse(getString(R.string.store_pro_location))));
      return true;
    }
    if (itemId == R.id.action_themes) {
      showThemesDialog();
      return true;
    }
    if (itemId == R.id.action_like_us) {
      getAnalytics().logEvent(this, "go_to_fb_page");
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_link))));
      return true;
    }
    if (itemId == R.id.action_about) {
      startActivity(new Intent(MainActivity.this, AboutActivity.class));
      return true;
    }
    if (itemId == R.id.action_settings) {
      if (settingsLauncher != null) {
        settingsLauncher.launch(new Intent(MainActivity.this, SettingsActivity.class));
      }
      return true;
    }
    if (itemId == R.id.action_christmas) {
      getViewModel().toggleChristmasMode();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Forwards every result to the storage-permission handler, which filters by request code.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    handleStoragePermissionResult(requestCode, permissions, grantResults);
  }

  /**
   * Three cases: ads disabled hides the container; unknown consent (null LiveData) asks the
   * consent manager, which answers through onConsentChanged; known consent is synced with the
   * stored value, setting the LiveData only when it differs to avoid a redundant notification. The
   * volume observer is then registered, paired with the unregister in onPause.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (!getViewModel().displayAds()) {
      binding.adContainer.setVisibility(View.GONE);
      clearBottomMargin(binding.searchPanel.radiosList);
    } else if (getViewModel().getAdsConsent().getValue() == null) {
      getConsentManager().requestConsent(this, this::onConsentChanged);
    } else {
      // The Boolean LiveData value is compared with the primitive after unboxing, so the
      // comparison is by value.
      final boolean consent = getConsentManager().hasConsent(this);
      if (getViewModel().getAdsConsent().getValue() != consent) {
        getViewModel().getAdsConsent().setValue(consent);
      }
    }
    registerVolumeObserver();
  }

  /**
   * Connection to MusicService follows the visible lifetime: connect in onStart, disconnect in
   * onStop.
   */
  @Override
  protected void onStart() {
    super.onStart();
    mediaBrowser.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    mediaBrowser.onStop();
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterSettingsObserver();
  }

  /**
   * Browses MusicService and keeps the media controller's queue in line with the children the
   * service reports.
   */
  private class MediaBrowserConnection extends MediaBrowserHelper {
    private MediaBrowserConnection(Context context) {
      super(context, MusicService.class);
    }

    @Override
    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
      super.onChildrenLoaded(parentId, children);

      final MediaControllerCompat mediaController;
      try {
        // A disconnected browser makes getMediaController throw, and the update is skipped.
        mediaController = getMediaController();
      } catch (IllegalStateException ise) {
        return;
      }

      if (mediaController.getQueue() != null) {
        for (MediaSessionCompat.QueueItem queueItem : mediaController.getQueue()) {
          boolean updatedQueue = false;
          MediaBrowserCompat.MediaItem found = null;
          // only the first media item with the same id is compared
          for (MediaBrowserCompat.MediaItem mediaItem : children) {
            // A queue entry is matched to a child by queueItem.getDescription().getMediaId() equal to mediaItem.getMediaId(). The
            // first match decides. If the titles or the media URIs differ, the child
            // replaces the entry; if they are equal, the entry is kept as is.
            if (queueItem.getDescription().getMediaId().equals(mediaItem.getMediaId())
                && (!queueItem.getDescription().getTitle().equals(mediaItem.getDescription().getTitle())
                || !queueItem.getDescription().getMediaUri().equals(mediaItem.getDescription().getMediaUri()))) {
              found = mediaItem;
              break;
            } else if (queueItem.getDescription().getMediaId().equals(mediaItem.getMediaId())) {
              updatedQueue = true;
              break;
            }
          }
          if (found != null) {
            // While the quality flag is set, changed entries are left as they are; the flag is
            // cleared at the end of this method.
            if (!MusicService.qualityChanged) {
              mediaController.removeQueueItem(queueItem.getDescription());
              mediaController.addQueueItem(found.getDescription());
            }
          } else if (!updatedQueue) {
            mediaController.removeQueueItem(queueItem.getDescription());
          }
        }
      }

      // Second pass: any child whose id is not in the queue is added. The queue is read again for
      // each child, so entries added in this pass count as present.
      for (MediaBrowserCompat.MediaItem media : children) {
        boolean missing = true;
        if (mediaController.getQueue() != null) {
          for (MediaSessionCompat.QueueItem queueItem : mediaController.getQueue()) {
            if (queueItem.getDescription().getMediaId().equals(media.getMediaId())) {
              missing = false;
              break;
            }
          }
        }
        if (missing) {
          mediaController.addQueueItem(media.getDescription());
        }
      }

      if (MusicService.qualityChanged) {
        MusicService.qualityChanged = false;
      }
    }

    @Override
    protected void onSessionChanged(MediaControllerCompat mediaController) {
    }
  }

  /**
   * Registers its page listener on the pager in the constructor; refreshRadioPager builds the
   * adapter only once, so one listener is added.
   */
  public class RadioPagerAdapter extends PagerAdapter {

    private final List<RadioSource> items;

    public RadioPagerAdapter(List<RadioSource> items) {
      this.items = items;
      binding.radioSlider.radioPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageSelected(int i) {
          updatePageArrows(i, items.size());
          getViewModel().onRadioPageSelected(getItems().get(i));
          try {
            Bundle bundle = new Bundle();
            bundle.putInt("id_radio", getItems().get(i).getId());
            mediaBrowser.getTransportControls().sendCustomAction("select_radio", bundle);
          } catch (IllegalStateException e) {
          }
        }

        @Override
        public void onPageScrollStateChanged(int i) {}
      });
    }

    public List<RadioSource> getItems() {
      return items;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // getCount returns the list size, so position is already in range and the modulo leaves it
      // unchanged.
      position = position % items.size();
      LinearLayout view = createPageView(items.get(position).getName());
      container.addView(view);
      return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Each page's key object is its own view, as returned by instantiateItem.
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
      container.removeView((LinearLayout) object);
    }

    /**
     * Builds a centred single-line label. Marquee scrolling needs single-line text and a selected
     * view; a repeat limit of -1 scrolls without end.
     */
    private LinearLayout createPageView(String pageTitle) {
      TextView tv = new TextView(MainActivity.this);
      tv.setTextColor(ContextCompat.getColor(MainActivity.this.getApplicationContext(),
          AppPrefs.getColorResource(ColorOptions.main_foreground_color.toString())));
      tv.setTextSize(MainActivity.this.getResources().getInteger(R.integer.slider_text_size));
      int padding = MainActivity.this.getResources().getDimensionPixelSize(R.dimen.padding_lr_radio_slider_item);
      tv.setPadding(padding, 0, padding, 0);
      tv.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      tv.setGravity(Gravity.CENTER_HORIZONTAL);
      tv.setText(pageTitle);
      tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      tv.setMarqueeRepeatLimit(-1);
      tv.setSingleLine();
      tv.setSelected(true);
      LinearLayout layout = new LinearLayout(MainActivity.this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      layout.setGravity(Gravity.CENTER);
      layout.addView(tv);
      return layout;
    }
  }

  /**
   * Receives session events from the connected media controller.
   */
  private class MediaCallback extends MediaControllerCompat.Callback {

    @Override
    public void onExtrasChanged(Bundle extras) {
      super.onExtrasChanged(extras);
      if (!extras.getString("com.cylerex.radio.EXTRA.TOAST_ERROR", "").isEmpty()) {
        showToastLong(extras.getString("com.cylerex.radio.EXTRA.TOAST_ERROR"));
      }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
      if (metadata != null && binding != null) {
        // The media id must parse as an integer. Otherwise parseInt throws.
        getViewModel().selectRadio(getViewModel().getRadioById(Integer.parseInt(metadata.getDescription().getMediaId())));
        binding.radioSlider.songTitle.setSelected(true);
        binding.radioSlider.songTitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
      }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
      isPlaying = state != null &&
          state.getState() == PlaybackStateCompat.STATE_PLAYING;
      if (isPlaying && MusicService.autoplayStarted) {
        showToast(getString(R.string.autoplay_toast));
        MusicService.autoplayStarted = false;
      }
      updatePlayButtonState(isPlaying);
      if (state == null || state.getState() != PlaybackStateCompat.STATE_NONE) {
        if (isPlaying) {
          setPlayIcon(true);
          binding.playStopIcon.setContentDescription(getString(R.string.accessibility_stop));
          binding.playStopButton.setContentDescription(getString(R.string.accessibility_stop));
        } else {
          setPlayIcon(false);
          binding.playStopIcon.setContentDescription(getString(R.string.accessibility_play));
          binding.playStopButton.setContentDescription(getString(R.string.accessibility_play));
          getViewModel().onPlaybackStopped();
        }
      }
    }
  }

  /**
   * Only acts on the first call, while the tag is null. Example: playing true sets the image
   * stop_to_play and the tag play_to_stop, so the following setPlayIcon(true) sees an equal tag
   * and starts no animation.
   */
  private void updatePlayButtonState(boolean isPlaying) {
    if (binding.playStopIcon.getTag() == null) {
      binding.playStopIcon.setImageResource(isPlaying
          ? R.drawable.animation_stop_to_play
          : R.drawable.animation_play_to_stop);
      binding.playStopIcon.setTag(isPlaying
          ? R.drawable.animation_play_to_stop
          : R.drawable.animation_stop_to_play);
    }
  }

  /**
   * Also used by restoreTimePickerCallback to reattach the listener to a restored picker.
   */
  public TimePickerDialog.OnTimeSetListener getTimePickerListener() {
    return this::onAlarmPicked;
  }

  /**
   * Seconds are dropped. A null result from setAlarm leaves the label unchanged and shows no
   * toast.
   */
  private void onAlarmPicked(TimePickerDialog view, int hourOfDay, int minute, int second) {
    AlarmSettings settings = getViewModel().setAlarm(hourOfDay, minute);
    if (settings != null) {
      refreshAlarmLabel();
      showToast(settings.getConfirmationMessage(this));
    }
  }
}
