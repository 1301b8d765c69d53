/*
 * Opens the settings as a user does, by button or by menu, catches the Intent to GameSettings and
 * builds that activity from it, then changes its preferences directly. Display options are checked
 * on the running table and on CardBitmapFactory. Game options are stored under keys prefixed with
 * the mode's name and are read into the model on the next start of that mode. The account and
 * demographics entries are driven through their click listeners.
 */
package com.allatra.android.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.allatra.android.cardgame.CardBitmapFactory;
import com.allatra.gameengine.PreferencesActivity;
import com.allatra.graphicsengine.ImageSprite;
import com.facebook.android.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The settings: opened from the menu, applied to the table, stored per game mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	SharedPreferences prefs = AppDriver.acceptedEula();
	AppDriver app = new AppDriver();

	GameSettings openSettings() {
		// Consumes the next started Intent, so each call pairs with one click or menu choice.
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(GameSettings.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GameSettings.class, intent).setup().get();
	}

	@Test
	public void settingsButtonAndOptionsMenuOpenTheSettings() {
		app.start();
		assertTrue(app.click("Settings"));
		assertNotNull(openSettings().findPreference("speed_preference"));
		assertTrue(app.menu("Options"));
		assertNotNull(openSettings().findPreference("background"));
	}

	@Test
	public void displayOptionsApplyToTheRunningTable() {
		app.start();
		assertTrue(app.click("startGame"));
		assertTrue(app.waitFor(() -> app.model().round == 1, 10000));
		app.menu("Options");
		GameSettings settings = openSettings();
		((ListPreference) settings.findPreference("speed_preference")).setValue("0.5");
		((ListPreference) settings.findPreference("background")).setValue("2");
		((CheckBoxPreference) settings.findPreference("descendingSort")).setChecked(false);
		((ListPreference) settings.findPreference("cardAppearence")).setValue("2");
		((CheckBoxPreference) settings.findPreference("upRightTrickCards")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("animateBids")).setChecked(true);
		((ListPreference) settings.findPreference("orientation")).setValue("2");
		// The sound switch lives on the general PreferencesActivity and not on GameSettings, so
		// that screen is built too.
		PreferencesActivity general = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		((CheckBoxPreference) general.findPreference("sound")).setChecked(false);
		// Gives the table time to react to the changed preferences before the checks.
		app.idle(1000);

		SpadesTableView table = app.table();
		assertEquals(0.5f, table.mSpeed, 0);
		assertFalse(table.mPlaySound);
		// The background is the first sprite, and background value 2 is expected to paint it rgb
		// 10, 20, 60 at pixel 1,1.
		ImageSprite background = (ImageSprite) table.spriteRenderer.mSprites.get(0);
		assertEquals(Color.rgb(10, 20, 60), background.mBitmap.getPixel(1, 1));
		assertFalse(table.mSortOrder);
		assertEquals(2, CardBitmapFactory.mDeck);
		// Card look 2 sets the deck to 2, which counts as a four-color deck.
		assertTrue(CardBitmapFactory.isFourColor());
		assertTrue(table.upRight);
		assertTrue(table.mAnimateBids);
		// Orientation value 2 asks for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
	}

	@Test
	public void gameOptionsAreKeptPerModeAndTheNextGameOfThatModeUsesThem() {
		app.start();
		app.click("Settings");
		GameSettings settings = openSettings();
		((CheckBoxPreference) settings.findPreference("whizPartner")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("whizmustBeat")).setChecked(true);
		((ListPreference) settings.findPreference("whizgameLength")).setValue("300");
		// Each mode has its own keys: the partner key exists alongside the whiz keys.
		assertTrue(((CheckBoxPreference) settings.findPreference("partnermustBeat")) != null);
		((Spinner) app.view("gametype_spinner")).setSelection(4);
		app.click("startGame");
		assertTrue(app.waitFor(() -> app.model().round == 1, 10000));
		// Whiz uses bid mode 3, and the stored whiz options become no partner, must beat, and a
		// game over score of 300.
		assertEquals(3, app.model().bidMode);
		assertFalse(app.model().partner);
		assertTrue(app.model().mustBeatOpton);
		assertEquals(300, app.model().gameOverScore);
		// Setting whizmustBeat leaves partnermustBeat unset.
		assertFalse(prefs.getBoolean("partnermustBeat", false));
	}

	@Test
	public void signOutForgetsTheUser() {
		// A stored uuid and online name make the account entry read as signed in.
		prefs.edit().putString("uuid", "42").putString("online_name", "Ann").commit();
		app.start();
		app.click("Settings");
		GameSettings settings = openSettings();
		assertEquals("Signed in as Ann", settings.signedIn.getSummary());
		settings.signedIn.getOnPreferenceClickListener().onPreferenceClick(settings.signedIn);
		// Signing out removes the uuid and resets the summary text.
		assertFalse(prefs.contains("uuid"));
		assertEquals("Not signed in", settings.signedIn.getSummary());
	}

	@Test
	public void demographicsDialogStoresSexAndBirthDateAndTellsTheAdEngine() {
		app.start();
		app.click("Settings");
		GameSettings settings = openSettings();
		settings.demographics.getOnPreferenceClickListener().onPreferenceClick(settings.demographics);
		AlertDialog dialog = app.dialog();
		((RadioGroup) dialog.findViewById(R.id.sexRadioGroup)).check(R.id.sexFemale);
		((DatePicker) dialog.findViewById(R.id.birthday)).updateDate(1965, 5, 15);
		// The negative button is the one that stores the choices, as the asserts below show.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.idle(100);

		// Female is stored as 1, both in demo_Sex and in the ad engine's Demographics.
		assertEquals(1, prefs.getInt("demo_Sex", -1));
		Calendar birth = new GregorianCalendar();
		birth.setTimeInMillis(prefs.getLong("demo_birthDate", 0));
		assertEquals(1965, birth.get(Calendar.YEAR));
		// DatePicker months count from 0, and the stored time keeps that month.
		assertEquals(5, birth.get(Calendar.MONTH));
		assertEquals(1, com.allatra.android.adengine.Demographics.getSex());
		int age = new GregorianCalendar().get(Calendar.YEAR) - 1965;
		// The age may be one less than the year difference when the birthday has not yet come this
		// year.
		assertTrue(com.allatra.android.adengine.Demographics.getAge() >= age - 1);

		settings.demographics.getOnPreferenceClickListener().onPreferenceClick(settings.demographics);
		// Opening the dialog again starts the picker on the saved date.
		assertEquals("reopened on the saved date", 1965, ((DatePicker) app.dialog().findViewById(R.id.birthday)).getYear());
	}

	@Test
	public void preferencesScreenHoldsTheKeysTheGameReads() {
		PreferencesActivity prefsActivity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		for (String key : new String[] {"sound", "speed_preference", "background", "playerCount", "cardAppearence"})
			assertNotNull(key, prefsActivity.findPreference(key));
	}
}
