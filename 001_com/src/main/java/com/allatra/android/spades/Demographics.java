/*
 * Shows a dialog where the user picks a sex and a birth date, prefilled from the default shared
 * preferences. Pressing Done saves the choices under "demo_Sex" and "demo_birthDate" and then
 * calls updateAdEngine. updateAdEngine reads the same keys back and passes only the values that
 * are set to the ad engine's Demographics class.
 */
package com.allatra.android.spades;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import com.facebook.android.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Demographics {
	
	/**
	 * Builds the dialog, fills the radio group and date picker from stored preferences, then shows
	 * it; nothing is stored until Done is pressed.
	 */
	static void showDemographics(final Activity activity) {

		AlertDialog.Builder adb = new AlertDialog.Builder(activity);

		adb.setIcon(17301659);

		adb.setTitle("Demographic Info");
		
		

		LayoutInflater factory = LayoutInflater.from(activity);
		final View demo = factory.inflate(R.layout.demographics, null);
		// Done is the dialog's only button and its listener is the only place the values are
		// saved, so cancelling the dialog leaves the stored values as they were.
		adb.setNegativeButton("Done", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences p = PreferenceManager
						.getDefaultSharedPreferences(activity);
				RadioGroup sex = (RadioGroup) demo
						.findViewById(com.facebook.android.R.id.sexRadioGroup);
				int checked = sex.getCheckedRadioButtonId();

				// -1 records that neither radio button is checked, which is the same sentinel that
				// the readers below treat as unset.
				int sexNo = -1;
				if (checked == com.facebook.android.R.id.sexMale)
					sexNo = 0;
				if (checked == com.facebook.android.R.id.sexFemale)
					sexNo = 1;

				SharedPreferences.Editor e = p.edit();
				e.putInt("demo_Sex", sexNo);

				DatePicker date = (DatePicker) demo.findViewById(com.facebook.android.R.id.birthday);

				// The calendar starts at the current moment, so only day, month and year come from
				// the picker and the time of day is the time of saving.
				GregorianCalendar cal = new GregorianCalendar();
				cal.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
				cal.set(Calendar.YEAR, date.getYear());
				cal.set(Calendar.MONTH, date.getMonth());

				long dob = cal.getTimeInMillis();
				e.putLong("demo_birthDate", dob);
				// Commits before updateAdEngine runs, because that method reads the values back
				// from the same preferences.
				e.commit();

				updateAdEngine(activity);

			}

		});

		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(activity);
		adb.setView(demo);
		final Dialog d = adb.create();

		int sexPref = p.getInt("demo_Sex", -1);

		long dobPref = p.getLong("demo_birthDate", -1);

		if (sexPref >= 0) {
			RadioGroup sex = (RadioGroup) demo.findViewById(com.facebook.android.R.id.sexRadioGroup);

			if (sexPref == 0)
				sex.check(com.facebook.android.R.id.sexMale);

			if (sexPref == 1)
				sex.check(com.facebook.android.R.id.sexFemale);

		}

		GregorianCalendar c = new GregorianCalendar();
		int cYear = 1980;
		int cDay = 1;
		int cMonth = 0;
		// -1 counts as unset, and the picker then shows 1 January 1980 (month 0).
		if (dobPref != -1) {
			c.setTimeInMillis(dobPref);
			cYear = c.get(Calendar.YEAR);
			cDay = c.get(Calendar.DAY_OF_MONTH);
			cMonth = c.get(Calendar.MONTH);

		}
		DatePicker date = (DatePicker) demo.findViewById(com.facebook.android.R.id.birthday);
		date.updateDate(cYear, cMonth, cDay);
		d.show();

	}

	/**
	 * Called after each save and usable on its own; a sex of 0 (male) or 1 (female) and a birth
	 * date in epoch milliseconds are forwarded, and unset values are skipped.
	 */
	public static void updateAdEngine(Activity activity) {

		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(activity);
		int sexPref = p.getInt("demo_Sex", -1);
		long dobPref = p.getLong("demo_birthDate", -1);

		if (sexPref >= 0)
			com.allatra.android.adengine.Demographics.setSex(sexPref);

		if (dobPref != -1)
			com.allatra.android.adengine.Demographics.setAge(dobPref);

	}

}
