/*
 * Carries what was parsed from one VAST ad: impression, error and click URLs, the duration text,
 * the tracking events and the MP4 media files. VastAdBuilder gathers values while VastParser walks
 * the XML. Each build() copies the builder's current references into a new VastAd, so a later
 * setter call does not change an ad that was already built. The lists themselves are shared by
 * reference, not copied. Any value the XML never supplied stays null.
 */
package com.kakao.adfit.vast;

import java.util.List;

public class VastAd {

	private String clickThrough;

	private String error;

	private String impression;

	/**
	 * Raw duration text such as "00:00:30"; DurationParser.parse can turn it into milliseconds,
	 * here 30000.
	 */
	private String duration;

	/**
	 * Holds only the list from the last TrackingEvents element the parser saw, because each one
	 * replaces the previous list.
	 */
	private List<Tracking> trackingEvents;

	private String clickTracking;

	/**
	 * Contains only entries whose type was video/mp4. It is an empty list if a MediaFiles element
	 * had none, and null if there was no MediaFiles element at all.
	 */
	private List<VastMediaFile> mediaFiles;

	public String getClickThrough() {
		return clickThrough;
	}

	public String getClickTracking() {
		return this.clickTracking;
	}

	public String getDuration() {
		return duration;
	}

	public String getError() {
		return error;
	}

	public String getImpression() {
		return impression;
	}

	public List<VastMediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public List<Tracking> getTrackingEvents() {
		return trackingEvents;
	}

	/**
	 * Reads each builder field through the static getters, which give this private constructor
	 * access to the builder's private state.
	 */
	private VastAd(VastAdBuilder builder) {
		String id = VastAdBuilder.getId(builder);
		error = VastAdBuilder.getError(builder);
		impression = VastAdBuilder.getImpression(builder);
		duration = VastAdBuilder.getDuration(builder);
		trackingEvents = VastAdBuilder.getTrackingEvents(builder);
		clickThrough = VastAdBuilder.getClickThrough(builder);
		clickTracking = VastAdBuilder.getClickTracking(builder);

		SkipOffset skipOffset = VastAdBuilder.getSkipOffset(builder);
		mediaFiles = VastAdBuilder.getMediaFiles(builder);

		String vastAdTagUri = VastAdBuilder.getVastAdTagUri(builder);
		VastExtension extension = VastAdBuilder.getExtension(builder);

	}

	/**
	 * Has no members. VastAdBuilder has no setter for its extension field, so getExtension always
	 * returns null.
	 */
	public static class VastExtension {

	}

	/**
	 * Mutable and not synchronized. build() has no side effects, which lets VastParser call it
	 * again and again, including just to log values, without disturbing the builder.
	 */
	public static final class VastAdBuilder {

		private String id;
		private String error;
		private String impression;
		private String duration;
		private List<Tracking> trackingEvents;
		private String clickTracking;

        /**
         * Set only when the Linear element has a skipoffset attribute; otherwise it stays null.
         */
        private SkipOffset skipOffset;

		private String clickThrough;
		private List<VastMediaFile> mediaFiles;
		private String vastAdTagUri;

		private VastExtension extension;

		public VastAdBuilder() {
		}

		public static String getId(VastAdBuilder instance) {
			return instance.id;
		}

		public static String getError(VastAdBuilder builder) {
			return builder.error;
		}
		public static VastExtension getExtension(VastAdBuilder builder) {
			return builder.extension;
		}

		public static String getImpression(VastAdBuilder builder) {
			return builder.impression;
		}


		public static String getDuration(VastAdBuilder builder) {
			return builder.duration;
		}


		public static List<Tracking> getTrackingEvents(VastAdBuilder builder) {
			return builder.trackingEvents;
		}


		public static String getClickThrough(VastAdBuilder builder) {
			return builder.clickThrough;
		}

		public static String getClickTracking(VastAdBuilder builder) {
			return builder.clickTracking;
		}

		public static SkipOffset getSkipOffset(VastAdBuilder builder) {
			return builder.skipOffset;
		}

		public static List<VastMediaFile> getMediaFiles(VastAdBuilder builder) {
			return builder.mediaFiles;
		}


		public static String getVastAdTagUri(VastAdBuilder builder) {
			return builder.vastAdTagUri;
		}


		public VastAdBuilder setClickThrough(String clickThrough) {
			this.clickThrough = clickThrough;
			return this;
		}

		public VastAdBuilder setTrackingEvents(List<Tracking> trackingEvents) {
			this.trackingEvents = trackingEvents;
			return this;
		}

		public VastAdBuilder setDuration(String duration) {
			this.duration = duration;
			return this;
		}

		public VastAdBuilder setError(String error) {
			this.error = error;
			return this;
		}

		public VastAdBuilder setId(String id) {
			this.id = id;
			return this;
		}

		public VastAdBuilder setImpression(String impression) {
			this.impression = impression;
			return this;
		}

		public VastAdBuilder setVastAdTagUri(String vastAdTagUri) {
			this.vastAdTagUri = vastAdTagUri;
			return this;
		}

		public VastAdBuilder setClickTracking(String clickTracking) {
			this.clickTracking = clickTracking;
			return this;
		}

		public VastAdBuilder setSkipOffset(SkipOffset skipOffset) {
			this.skipOffset = skipOffset;
			return this;
		}


		public VastAdBuilder setMediaFiles(List<VastMediaFile> mediaFiles) {
			this.mediaFiles = mediaFiles;
			return this;
		}

		public VastAd build() {
			return new VastAd(this);
		}

	}


}
