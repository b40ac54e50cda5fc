/*
 * Finds the views of the main screen once, when the layout is inflated, and keeps them in public
 * final fields that the activity reads directly. The views of the search panel and of the radio
 * slider are looked up inside their own included roots, so each nested class only sees its own
 * subtree. The view from getRoot is what the activity passes to setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerex.bgradio.R;
import com.cylerex.skradio.UI.CustomViews.IconView;
import com.google.android.material.slider.Slider;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The views of layout/activity_main, with its two included layouts, written by hand in the form
 * of a generated view binding.
 */
public final class ActivityMainBinding {
    /**
     * The inflated activity_main tree that every lookup below searches.
     */
    private final View root;
    public final SearchPanel searchPanel;
    public final RadioSlider radioSlider;
    public final SlidingUpPanelLayout slidingPanel;
    public final View christmasDecoration;
    public final View themeDecoration;
    public final ViewGroup adContainer;
    public final TextView alarmTime;
    public final IconView alarmIcon;
    public final TextView timerTime;
    public final IconView timerIcon;
    public final View playStopButton;
    public final ImageView playStopIcon;
    public final View infoButton;
    public final ImageView likeButton;
    public final Slider volumeSlider;

    /**
     * Views of the included search panel, looked up under that include's root, not the whole
     * screen.
     */
    public static final class SearchPanel {
        public final EditText searchInput;
        public final RecyclerView radiosList;
        public final View clearSearchButton;

        /**
         * If a lookup's id is missing under this root, findViewById gives null and the field stays
         * null.
         */
        private SearchPanel(View root) {
            searchInput = root.findViewById(R.id.search_input);
            radiosList = root.findViewById(R.id.radios_list);
            clearSearchButton = root.findViewById(R.id.clear_search_button);
        }
    }

    /**
     * Views of the included radio slider, looked up under that include's root.
     */
    public static final class RadioSlider {
        public final ViewPager radioPager;
        public final View leftArrow;
        public final View rightArrow;
        public final TextView songTitle;

        private RadioSlider(View root) {
            radioPager = root.findViewById(R.id.radio_pager);
            leftArrow = root.findViewById(R.id.left_arrow);
            rightArrow = root.findViewById(R.id.right_arrow);
            songTitle = root.findViewById(R.id.song_title);
        }
    }

    /**
     * The two included roots must be found first, because their nested classes search only beneath
     * them.
     */
    private ActivityMainBinding(View root) {
        this.root = root;
        searchPanel = new SearchPanel(root.findViewById(R.id.search_panel));
        radioSlider = new RadioSlider(root.findViewById(R.id.radio_slider));
        slidingPanel = root.findViewById(R.id.sliding_panel);
        christmasDecoration = root.findViewById(R.id.christmas_decoration);
        themeDecoration = root.findViewById(R.id.theme_decoration);
        adContainer = root.findViewById(R.id.ad_container);
        alarmTime = root.findViewById(R.id.alarm_time);
        alarmIcon = root.findViewById(R.id.alarm_icon);
        timerTime = root.findViewById(R.id.timer_time);
        timerIcon = root.findViewById(R.id.timer_icon);
        playStopButton = root.findViewById(R.id.play_stop_button);
        playStopIcon = root.findViewById(R.id.play_stop_icon);
        infoButton = root.findViewById(R.id.info_button);
        likeButton = root.findViewById(R.id.like_button);
        volumeSlider = root.findViewById(R.id.volume_slider);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With no parent and no attaching, the root is returned on its own and the caller attaches
        // it, usually through setContentView.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return root;
    }
}
