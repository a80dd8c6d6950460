package com.kakao.adfit.vast;

import android.text.TextUtils;

import com.kakao.adfit.runtime.AdFitLogger;

public class DurationParser {

	/**
	 * Converts "HH:MM:SS[.mmm]", "MM:SS" or "SS" to milliseconds, e.g. "01:02:03.5" gives 3600000
	 * + 120000 + 3000 + 5 = 3723005. The fraction is added as a plain integer count, so ".5" adds
	 * 5 ms, not 500. Returns 0 for null, empty or invalid input.
	 */
	public static long parse(String duration) {
		if (TextUtils.isEmpty(duration)) return 0;

		long timeInMilliseconds = 0;
		try {
			// A '.' at index 0 is not treated as a fraction separator, so ".5" fails parsing.
			if (duration.indexOf('.') > 0) {
				int periodIndex = duration.indexOf('.');
				String wholePart = duration.substring(0, periodIndex);
				timeInMilliseconds += Integer.parseInt(duration.substring(periodIndex + 1));
				duration = wholePart;
			}
			String[] durationParts = duration.split(":");
			switch (durationParts.length) {
				case 3:
					// The 60L makes the multiplication long, so large hour counts do not overflow
					// int.
					timeInMilliseconds += Integer.parseInt(durationParts[0]) * 60L * 60 * 1000;
					timeInMilliseconds += Integer.parseInt(durationParts[1]) * 60L * 1000;
					timeInMilliseconds += Integer.parseInt(durationParts[2]) * 1000L;
					break;
				case 2:
					timeInMilliseconds += Integer.parseInt(durationParts[0]) * 60L * 1000;
					timeInMilliseconds += Integer.parseInt(durationParts[1]) * 1000L;
					break;
				case 1:
					timeInMilliseconds += Integer.parseInt(durationParts[0]) * 1000L;
					break;
				// More than three colon-separated parts add nothing but any fraction already
				// counted.
				default:
					break;
			}
		} catch (Exception e) {
			AdFitLogger.error("Invalid Duration");
			timeInMilliseconds = 0;
		}

		return timeInMilliseconds;
	}
}
