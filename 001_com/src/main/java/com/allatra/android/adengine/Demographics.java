package com.allatra.android.adengine;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * What the user told of himself, for the ad requests: sex (0 male, 1 female, -1 unknown) and age.
 */
public class Demographics {
	static int sSex = -1;
	static long sBirthDate = -1;

	public static void setSex(int sex) {
		sSex = sex;
	}

	/** @param birthDate the birth date in ms */
	public static void setAge(long birthDate) {
		sBirthDate = birthDate;
	}

	public static int getSex() {
		return sSex;
	}

	/** Age in whole years, -1 when the birth date is unknown. */
	public static int getAge() {
		if (sBirthDate == -1)
			return -1;
		Calendar birth = new GregorianCalendar();
		birth.setTimeInMillis(sBirthDate);
		Calendar now = new GregorianCalendar();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR))
			age--;
		return age;
	}
}
