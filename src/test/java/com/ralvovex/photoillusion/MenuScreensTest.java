/*
 * Exercises the main screen's options menu. choose builds a RoboMenu, lets the activity fill it,
 * and selects an item by its visible title. When a screen class is given, it checks that the
 * started intent targets that class and builds the screen from it. The settings test checks
 * AppConfig right after each preference change, then again after relaunching the main screen,
 * which must read the stored values back. The other tests check the help text, the promo list and
 * its store links, and that Exit finishes the main activity.
 */
package com.ralvovex.photoillusion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovex.photoillusion.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The options menu of the main screen: Settings, Help, More and Exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Main-screen helpers; its activity owns the menu under test and is launched fresh in setUp.
     */
    PhotoActivityTest main = new PhotoActivityTest();

    @Before
    public void setUp() {
        Device.setUp();
        main.launch();
    }

    /** Chooses the menu item with this title; returns the screen it starts, if any. */
    <T extends Activity> T choose(String title, Class<T> screen) {
        // A new menu each call, filled by onCreateOptionsMenu as the system would fill it.
        RoboMenu menu = new RoboMenu(main.activity);
        main.activity.onCreateOptionsMenu(menu);
        MenuItem item = null;
        // Keeps the last item whose title matches; if none matches, item stays null and
        // onOptionsItemSelected is called with null.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title))
                item = menu.getItem(i);
        main.activity.onOptionsItemSelected(item);
        Intent started = shadowOf(main.activity).getNextStartedActivity();
        // Exit starts no screen, so a null class returns before the started intent is read.
        if (screen == null)
            return null;
        // Checks that the item started exactly the expected screen before building it from that
        // intent.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void settingsChangeAppConfigAtOnceAndTheMainScreenReadsThem() {
        // Each preference change below must reach AppConfig's static fields at once, with no
        // restart.
        SettingsActivity settings = choose("Settings", SettingsActivity.class);
        ((CheckBoxPreference) settings.findPreference("remember")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("statusbar")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("ascii")).setChecked(true);
        ListPreference quality = (ListPreference) settings.findPreference("qualityquestion");
        // The quality summary follows the value: Ask before the change, HD after the value is set
        // to hd.
        assertEquals("Ask", quality.getSummary().toString());
        quality.setValue("hd");
        assertTrue(AppConfig.rememberChoices && AppConfig.hideStatusBar && AppConfig.saveAscii);
        assertEquals("hd", AppConfig.saveQuality);
        assertEquals("HD", quality.getSummary().toString());
        // The version preference shows the app name and version as its summary.
        assertEquals("Photo Illusion 1.0", settings.findPreference("version").getSummary().toString());

        Preference feedback = settings.findPreference("feedback");
        // Feedback starts a chooser whose inner intent is an email send carrying the app name and
        // version as its subject.
        feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "feedback@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Photo Illusion 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Clearing the static field first shows that relaunching reads the stored preference back
        // and applies FLAG_FULLSCREEN to the window.
        AppConfig.hideStatusBar = false;
        main.launch();
        assertTrue(AppConfig.hideStatusBar);
        assertTrue((main.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("hd", AppConfig.saveQuality);
    }

    @Test
    public void helpShowsTheHelpText() {
        HelpActivity help = choose("Help", HelpActivity.class);
        // The help screen's content view holds the text as its first child.
        TextView text = (TextView) ((ViewGroup) shadowOf(help).getContentView()).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }

    @Test
    public void moreListsTheOtherAppsAndATapOpensTheirStorePage() {
        PromoActivity more = choose("More", PromoActivity.class);
        ListView list = more.getListView();
        ListAdapter rows = list.getAdapter();
        // Six rows: row 0 is the PRO entry, and row 1 is a free app with an icon, a description
        // and a FREE price label.
        assertEquals(6, rows.getCount());
        View pro = rows.getView(0, null, list);
        assertEquals("Photo Illusion PRO", ((TextView) pro.findViewById(R.id.title)).getText().toString());
        assertEquals("PRO", ((TextView) pro.findViewById(R.id.price)).getText().toString());
        View free = rows.getView(1, null, list);
        assertEquals("Videocam Illusion", ((TextView) free.findViewById(R.id.title)).getText().toString());
        assertEquals("Illusion effects on video.", ((TextView) free.findViewById(R.id.description)).getText().toString());
        assertEquals("FREE", ((TextView) free.findViewById(R.id.price)).getText().toString());
        assertNotNull(((ImageView) free.findViewById(R.id.icon)).getDrawable());
        // Tapping a row opens its store page with ACTION_VIEW and that app's market string as the
        // data.
        free.performClick();
        Intent store = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(more.getString(R.string.market_videocam_illusion), store.getDataString());
    }

    @Test
    public void exitFinishesTheMainScreen() {
        // Exit starts no screen; it only finishes the main activity.
        choose("Exit", null);
        assertTrue(main.activity.isFinishing());
    }
}
