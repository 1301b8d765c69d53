/*
 * Builds the whole settings tree in code when the activity is created. The root holds a General
 * Settings category with a nested display screen and some top-level gameplay options. It also
 * holds a Games category with one nested screen per spades variant, made by makeGameScreen, and an
 * Online category. Each keyed preference stores its value in the default shared preferences under
 * its key. The sign-out entry clears "uuid" and then relies on updateSignedInPref to rewrite its
 * summary, so signedIn must be assigned before that method runs.
 */
package com.allatra.android.spades;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.facebook.android.R;

public class GameSettings extends PreferenceActivity {
	/**
	 * Kept as a field so updateSignedInPref can change its summary; it is null until
	 * createPreferenceHierarchy assigns it.
	 */
	Preference signedIn;

	/**
	 * Entry that opens the demographics dialog; it has no key and stores nothing itself.
	 */
	Preference demographics;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tree is rebuilt on every onCreate, and stored values are looked up again by key.
		setPreferenceScreen(createPreferenceHierarchy());

	}

	/**
	 * Returns the root screen. Items are shown in the order they are added, so autoPlay,
	 * animateBids and the speed list follow the Display Settings screen under the General Settings
	 * header.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root

		PreferenceScreen root = getPreferenceManager()
				.createPreferenceScreen(this);
		{
			PreferenceCategory displayCat = new PreferenceCategory(this);
			displayCat.setTitle("General Settings");

			root.addPreference(displayCat);

			PreferenceScreen displayPref = getPreferenceManager()
					.createPreferenceScreen(this);
			displayPref.setKey("screen_preference");
			displayPref.setTitle(" Display Settings");
			displayPref.setSummary("Settings to customize the appearence of the game");

			displayCat.addPreference(displayPref);

			{

				// A ListPreference stores the entry value at the same index as the chosen label,
				// so "Simplified" is saved as "1".
				CharSequence[] trickCardlabels = { "Traditional",
						"Simplified", "Four Color" };

				CharSequence[] trickCardvalues = { "0", "1", "2", "3" };

				ListPreference cardOption = new ListPreference(this);
				cardOption.setEntries(trickCardlabels);
				cardOption.setEntryValues(trickCardvalues);
				cardOption.setDialogTitle("Card Appearence");
				cardOption.setKey("cardAppearence");
				cardOption.setTitle("Card Appearence");
				cardOption.setSummary("Choose what cards look like");

				// "0" is the first label, Traditional.
				cardOption.setDefaultValue("0");
				displayPref.addPreference(cardOption);
			}
			{
				CheckBoxPreference isSortedDesending = new CheckBoxPreference(
						this);
				isSortedDesending.setKey("descendingSort");
				isSortedDesending.setTitle("Descending Sort");
				isSortedDesending
						.setSummary("Sort cards from high to low");
				isSortedDesending.setDefaultValue(true);
				displayPref.addPreference(isSortedDesending);

			}

			{
				CheckBoxPreference upRightTrickCards = new CheckBoxPreference(
						this);
				upRightTrickCards.setKey("upRightTrickCards");
				upRightTrickCards.setTitle("Upright Trick ");
				upRightTrickCards
						.setSummary(" trick cards are not rotated");
				upRightTrickCards.setDefaultValue(false);
				displayPref.addPreference(upRightTrickCards);

			}
			{
				// Each label shows the four suit symbols in a hand order. The value at the same
				// index is saved, so picking the third label stores "2"; default "0" is the first
				// order.
				CharSequence[] suitOrderLabels = {
						"\u2660\u2666\u2663\u2665  ",
						"\u2660\u2665\u2663\u2666",
						"\u2663\u2666\u2660\u2665  ",
						"\u2663\u2665\u2660\u2666",
						"\u2666\u2660\u2665\u2663  ",
						"\u2666\u2663\u2665\u2660",
						"\u2665\u2660\u2666\u2663  ",
						"\u2665\u2663\u2666\u2660" };
				CharSequence[] suitOrderValues = { "0", "1", "2", "3", "4",
						"5", "6", "7" };

				ListPreference suitOrder = new ListPreference(this);
				suitOrder.setEntries(suitOrderLabels);
				suitOrder.setEntryValues(suitOrderValues);
				suitOrder.setDialogTitle("Suit Sort order");
				suitOrder.setKey("suitOrder");
				suitOrder.setTitle("Sort Suit order");
				suitOrder.setSummary("order of suits in your hand");
				suitOrder.setDefaultValue("0");

				displayPref.addPreference(suitOrder);

			}
			{

				// The stored value is the position of the label, so "0" is Sensor, "1" Portrait
				// and "2" Landscape.
				CharSequence[] orientaion_labels = { "Sensor", "Potrait",
						"Landscape" };
				CharSequence[] orientation_values = { "0", "1", "2", "3",
						"4", "5", "6", "7" };

				ListPreference orientationPref = new ListPreference(this);
				orientationPref.setEntries(orientaion_labels);
				orientationPref.setEntryValues(orientation_values);
				orientationPref.setDialogTitle("Screen Orientation");
				orientationPref.setKey("orientation");
				orientationPref.setTitle("Screen Orientation");
				orientationPref
						.setSummary("Set orienation of game");
				orientationPref.setDefaultValue("0");
				displayPref.addPreference(orientationPref);

			}
			{
				// Added to root rather than the display screen, so it shows on the main settings
				// page.
				CheckBoxPreference autoPlay = new CheckBoxPreference(this);
				autoPlay.setKey("autoPlay");
				autoPlay.setTitle("Auto Play");
				autoPlay.setSummary("Play automatically if there is only one legal move.");

				autoPlay.setDefaultValue(true);
				root.addPreference(autoPlay);

			}
			{
				CheckBoxPreference animateBids = new CheckBoxPreference(this);
				animateBids.setKey("animateBids");
				animateBids.setTitle("Animate Bids");
				animateBids
						.setSummary("animate bids during bidding phase");
				animateBids.setDefaultValue(false);
				root.addPreference(animateBids);

			}

			{
				// Labels and values come from array resources; the value is saved as a string such
				// as the default "1.0", so whatever reads it must parse a number.
				ListPreference speedPref = new ListPreference(this);

				speedPref.setEntries(R.array.speed_entries_list_preference);
				speedPref.setEntryValues(R.array.speed_entryvalues_list_preference);

				speedPref.setDialogTitle("Game Speed");
				speedPref.setKey("speed_preference");
				speedPref.setTitle("Game Speed");
				speedPref.setSummary("Speed of game animations");
				speedPref.setDefaultValue("1.0");
				root.addPreference(speedPref);

				// No default value is set here, so the "background" key stays absent until the
				// user picks an image.
				ListPreference imagePref = new ListPreference(this);

				imagePref
						.setEntries(R.array.background_entries_list_preference);
				imagePref
						.setEntryValues(R.array.background_entryvalues_list_preference);

				imagePref.setDialogTitle("Background");
				imagePref.setKey("background");
				imagePref.setTitle("Background");
				imagePref.setSummary("Select Background Image");

				displayPref.addPreference(imagePref);

			}
			PreferenceCategory gamesCat = new PreferenceCategory(this);
			gamesCat.setTitle("Games");

			root.addPreference(gamesCat);
			{
				// Arguments after the key prefix are hasBlindNil, hasWildCards and
				// hasPartnerOption. Partners, Cut Throat and Suicide get wild-card options,
				// Partners and Cut Throat also get blind nil, and only Mirror and Whiz get the
				// partner checkbox. Each prefix is distinct, so every variant keeps its own copy
				// of each setting, for example "partnerbagPenalty" and "mirrorbagPenalty".
				gamesCat.addPreference(makeGameScreen("Partners", "Traditional partner spades", "partner", true,
						true, false));
				gamesCat.addPreference(makeGameScreen("Cut Throat", "everyone for themselves", "cuthroat", true,
						true, false));

				gamesCat.addPreference(makeGameScreen("Mirror", "Bid is number of spades", "mirror", false, false,
						true));
				gamesCat.addPreference(makeGameScreen("Whiz", "Like mirror but nil is also an option", "whiz", false,
						false, true));
				gamesCat.addPreference(makeGameScreen("Suicide", "One player must bid nil", "suicide", false, true,
						false));
			}

			PreferenceCategory onlineCat = new PreferenceCategory(this);
			onlineCat.setTitle("Online");

			root.addPreference(onlineCat);

			{
				// The vibrate and sound toggles both default to on.
				CheckBoxPreference chkPref = new CheckBoxPreference(this);
				chkPref.setKey("vibrateWhenTurn");
				chkPref.setTitle("Vibrate");
				chkPref.setSummary("Vibrate when your turn and not in the app");

				chkPref.setDefaultValue(true);
				onlineCat.addPreference(chkPref);

			}

			{
				CheckBoxPreference chkPref = new CheckBoxPreference(this);
				chkPref.setKey("soundWhenTurn");
				chkPref.setTitle("Sound");
				chkPref.setSummary("Plays a sound when your turn and not in the app");

				chkPref.setDefaultValue(true);
				onlineCat.addPreference(chkPref);

			}

			{
				CheckBoxPreference chkPref = new CheckBoxPreference(this);
				chkPref.setKey("allowCaht");
				chkPref.setTitle("Chat");
				chkPref.setSummary("Show chat when playing");

				chkPref.setDefaultValue(true);
				onlineCat.addPreference(chkPref);

			}

			{
				// Has no key, so its summary is worked out from "uuid" and "online_name" rather
				// than stored.
				signedIn = new Preference(this);
				signedIn.setTitle("Sign Out");

				signedIn.setSummary("Signed in as ");
				signedIn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					// Putting null for "uuid" removes that key from SharedPreferences, so
					// updateSignedInPref then shows "Not signed in". Returning false lets the
					// framework's default click handling continue.
					public boolean onPreferenceClick(Preference preference) {

						SharedPreferences p = PreferenceManager
								.getDefaultSharedPreferences(GameSettings.this);
						SharedPreferences.Editor e = p.edit();
						e.putString("uuid", null);

						e.commit();
						updateSignedInPref();
						return false;
					}

				});

				// Runs once signedIn exists, replacing the placeholder summary set above with the
				// current sign-in state.
				updateSignedInPref();
				onlineCat.addPreference(signedIn);

			}

			{
				// The dialog it opens saves to the same default preferences under the "demo_"
				// keys.
				demographics = new Preference(this);
				demographics.setTitle("Demographics");

				demographics.setSummary("Tell us a bit about yourself");
				demographics
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

							public boolean onPreferenceClick(
									Preference preference) {
								Demographics.showDemographics(GameSettings.this);

								return false;
							}

						});

				onlineCat.addPreference(demographics);

			}


		}

		return root;
	}

	/**
	 * Builds one variant's screen with Game Options, Play Options and Scoring Options categories.
	 * Every key is the prefix followed by a fixed suffix, so prefix "cuthroat" stores its length
	 * under "cuthroatgameLength". The three flags decide whether the partner, blind-nil and
	 * wild-card items are added.
	 */
	PreferenceScreen makeGameScreen(String name, String description, String prefix, boolean hasBlindNIl,
			boolean hasWildCards, boolean hasPartnerOption) {
		PreferenceScreen gamePref = getPreferenceManager()
				.createPreferenceScreen(this);
		gamePref.setKey("screen_preference");
		gamePref.setTitle(name);
		gamePref.setSummary(description);
		{

			{
				PreferenceCategory gameOptionsCat = new PreferenceCategory(this);
				gameOptionsCat.setTitle("Game Options");
				gamePref.addPreference(gameOptionsCat);
				// The partner checkbox is added only for variants that ask for it, and it defaults
				// to playing with partners.
				if (hasPartnerOption) {
					CheckBoxPreference partners = new CheckBoxPreference(this);
					partners.setKey(prefix + "Partner");
					partners.setTitle("Partners");
					partners.setSummary("Play game with the player across from you");
					partners.setDefaultValue(true);
					gameOptionsCat.addPreference(partners);
				}

				// Values follow label order: "0" never allows blind nil, "1" allows it when down
				// by 100, "2" when down by 200, and "3" always.
				CharSequence[] blindNIl_Labels = { "Never", "Down by 100",
						"Down by 200", "Always" };
				CharSequence[] blindNil_Values = { "0", "1", "2", "3" };

				if (hasBlindNIl) {
					ListPreference blindNilOption = new ListPreference(this);
					blindNilOption.setEntries(blindNIl_Labels);
					blindNilOption.setEntryValues(blindNil_Values);
					blindNilOption.setDialogTitle("Blind Nil Setting");
					blindNilOption.setKey(prefix + "blindNIl");
					blindNilOption.setTitle("Blind Nil");
					blindNilOption.setSummary("when blind nils are allowed");
					blindNilOption.setDefaultValue("0");
					gameOptionsCat.addPreference(blindNilOption);
				}

				// The stored value is either a point target ("500", "300") or a count of hands
				// ("4", "8"), so choosing "4 hands" stores "4" and the reader must tell the two
				// kinds apart by value.
				CharSequence[] gameLengthLabels = { "500 pts", "300 pts",
						"4 hands", "8 hands" };
				CharSequence[] gameLengthValues = { "500", "300", "4", "8" };

				ListPreference gameLengthOption = new ListPreference(this);
				gameLengthOption.setEntries(gameLengthLabels);
				gameLengthOption.setEntryValues(gameLengthValues);
				gameLengthOption.setDialogTitle("Game Length");
				gameLengthOption.setKey(prefix + "gameLength");
				gameLengthOption.setTitle("Game Length");
				gameLengthOption.setSummary("how long is a game");
				gameLengthOption.setDefaultValue("500");
				gameOptionsCat.addPreference(gameLengthOption);

			}
			// Declared outside the block so the blocks that follow can add their items to it.
			PreferenceCategory playOptionsCat;
			{

				playOptionsCat = new PreferenceCategory(this);
				playOptionsCat.setTitle("Play Options");
				gamePref.addPreference(playOptionsCat);

			}
			{
				// Initial lead
				CharSequence[] leadLabels = { "Left of Dealer",
						"Low Club Leads", "Everyone plays lowest club" };
				// "0" makes the player left of the dealer lead, "1" lets the lowest club lead, and
				// "2" makes everyone play their lowest club.
				CharSequence[] leadValues = { "0", "1", "2" };

				ListPreference initialLead = new ListPreference(this);
				initialLead.setEntries(leadLabels);
				initialLead.setEntryValues(leadValues);
				initialLead.setDialogTitle("Initial Lead");
				initialLead.setKey(prefix + "lead");
				initialLead.setTitle("Initial Lead");
				initialLead.setSummary("Who plays the first trick");
				initialLead.setDefaultValue("0");

				playOptionsCat.addPreference(initialLead);

			}
			{
				// Wild Card Options
				
				if (hasWildCards) {
					CharSequence[] cardLabels = { "Standard", "Jokers High",
							"Dueces High" };
					CharSequence[] cardValues = { "0", "1", "2" };

					ListPreference cardOptions = new ListPreference(this);
					cardOptions.setEntries(cardLabels);
					cardOptions.setEntryValues(cardValues);
					cardOptions.setDialogTitle("Wild Card Options");
					cardOptions.setKey(prefix + "deck");
					cardOptions.setTitle("Wild Cards");
					cardOptions.setSummary("Enable Jokers or 2's High");
					cardOptions.setDefaultValue("0");

					playOptionsCat.addPreference(cardOptions);
				}

			}

			{
				// Defaults to on, so spades cannot be led until broken unless the user turns it
				// off.
				CheckBoxPreference brokenSpades = new CheckBoxPreference(this);
				brokenSpades.setKey(prefix + "breakSpades");
				brokenSpades.setTitle("Require Spades to be Broken");
				brokenSpades
						.setSummary("Spades must be broken before they can be lead");
				brokenSpades.setDefaultValue(true);

				playOptionsCat.addPreference(brokenSpades);

			}
			{
				// must beat the winning card if able
				CheckBoxPreference mustBeat = new CheckBoxPreference(this);
				mustBeat.setKey(prefix + "mustBeat");
				mustBeat.setTitle("Must  Beat");
				mustBeat.setSummary("A player must beat the winning card if able");
				mustBeat.setDefaultValue(false);

				playOptionsCat.addPreference(mustBeat);

			}
			PreferenceCategory scoringOptionsCat;
			{
				scoringOptionsCat = new PreferenceCategory(this);
				scoringOptionsCat.setTitle("Scoring Options");
				gamePref.addPreference(scoringOptionsCat);

				{

					// The bag penalty and one-point bags are separate keys and both default to on.
					CheckBoxPreference bagPenalty = new CheckBoxPreference(this);
					bagPenalty.setKey(prefix + "bagPenalty");
					bagPenalty.setTitle("Bag Penalty");
					bagPenalty
							.setSummary("Players lose 100 points for 10 bags");
					bagPenalty.setDefaultValue(true);
					scoringOptionsCat.addPreference(bagPenalty);
				}
				{

					CheckBoxPreference bagsAPoint = new CheckBoxPreference(this);
					bagsAPoint.setKey(prefix + "bagsAPoint");
					bagsAPoint.setTitle("Bag value");
					bagsAPoint
							.setSummary("Bags are worth 1 point");
					bagsAPoint.setDefaultValue(true);
					scoringOptionsCat.addPreference(bagsAPoint);
				}
				{
					// One key covers both bonus cases named in the title; it defaults to on.
					CheckBoxPreference bonus200 = new CheckBoxPreference(this);
					bonus200.setKey(prefix + "trickBonus");
					bonus200.setTitle("10 for 200 (or 7 for 140)");
					bonus200.setSummary(" bonus points for 10 tricks (partner) or 7 (solo)");
					
					bonus200.setDefaultValue(true);

					scoringOptionsCat.addPreference(bonus200);
				}

				{
					// Scoring policies

					CharSequence[] nilScoringLabels = { "Books count towards Bid",
							"Books are bags", "Books don't count" };
					// "0" counts a nil bidder's tricks toward the bid, "1" counts them as bags,
					// and "2" ignores them.
					CharSequence[] nilcoringValues = { "0", "1", "2" };

					ListPreference nilScoringOption = new ListPreference(this);
					nilScoringOption.setEntries(nilScoringLabels);
					nilScoringOption.setEntryValues(nilcoringValues);
					nilScoringOption.setDialogTitle("Nil Scoring Options");
					nilScoringOption.setKey(prefix + "nilScoringPolicy");
					nilScoringOption.setTitle("Nil Scoring");
					nilScoringOption
							.setSummary("How are tricks taken by a nil bidder counted");
					nilScoringOption.setDefaultValue("0");
					scoringOptionsCat.addPreference(nilScoringOption);

				}
			}

   }

		return gamePref;
	}

	/**
	 * Any stored "uuid" counts as signed in. A missing "online_name" then falls back to an empty
	 * string, which gives the summary "Signed in as " with no name after it. This needs signedIn
	 * to be assigned first.
	 */
	void updateSignedInPref() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);

		String uuid = p.getString("uuid", null);
		if (uuid != null) {
			String name = p.getString("online_name", "");
			signedIn.setSummary("Signed in as " + name);
		} else {
			signedIn.setSummary("Not signed in");
		}
	}
	
}
