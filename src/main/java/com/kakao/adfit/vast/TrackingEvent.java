package com.kakao.adfit.vast;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public enum TrackingEvent {

	creativeView,
	start,
	complete,
	firstQuartile,
	midpoint,
	thirdQuartile,
	progress,
	mute,
	unmute,
	pause,
	resume,
	rewind,
	skip,
	thirtySeconds,

	/**
	 * Used when an unrecognized event name is encountered.
	 */
	unknown;

	/**
	 * Returns the TrackingEvent for the given event name. If there is no tracking event with the
	 * supplied name, TrackingEvent.unknown is returned.
	 */
	public static TrackingEvent fromName(@Nullable String name) {
		// Null and empty names both map to unknown rather than throwing.
		if (TextUtils.isEmpty(name)) return unknown;
		for (TrackingEvent event : TrackingEvent.values()) {
			// Matching is exact and case-sensitive against the constant names, so "FirstQuartile"
			// maps to unknown.
			if (TextUtils.equals(event.name(), name)) return event;
		}
		return unknown;
	}
}
