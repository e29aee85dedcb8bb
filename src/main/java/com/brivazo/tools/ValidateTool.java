/*
 * Static check of a mobile number; null returns false, and matches() needs the whole text to fit,
 * so padded input fails.
 */
package com.brivazo.tools;

import java.util.regex.Pattern;

public class ValidateTool {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * A mainland mobile number: 11 digits, starting with 13 to 19.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
