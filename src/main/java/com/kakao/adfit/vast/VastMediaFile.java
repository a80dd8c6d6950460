/*
 * Describes one playable media file: its URL plus bitrate, width and height as ints. VastParser
 * fills a VastMediaFileBuilder from a MediaFile element's attributes and text, then calls build().
 * build() copies the four values into the private constructor through the builder's static
 * getters. A missing attribute arrives as 0, because the parser substitutes 0 for it.
 */
package com.kakao.adfit.vast;

public class VastMediaFile {

	/**
	 * Taken as the attribute's integer value, with no unit conversion.
	 */
	private int bitrate;

	private int width;

	private int height;

	private String url;

	public int getBitrate() {
		return bitrate;
	}

	public int getHeight() {
		return height;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public String toString() {
		return "VastMediaFile [britrate=" + bitrate + ", width=" + width + ", height=" + height + ",url=" + url + "]";
	}

	private VastMediaFile(VastMediaFileBuilder builder) {
		bitrate = VastMediaFileBuilder.getBitrate(builder);
		width = VastMediaFileBuilder.getWidth(builder);
		height = VastMediaFileBuilder.getHeight(builder);
		url = VastMediaFileBuilder.getUrl(builder);

	}


	public static final class VastMediaFileBuilder {

		private int bitrate;
		private int width;
		private int height;
		private String url;

		public VastMediaFileBuilder() {
		}

		public static int getBitrate(VastMediaFileBuilder builder) {
			return builder.bitrate;
		}

		public static int getWidth(VastMediaFileBuilder builder) {
			return builder.width;
		}

		public static int getHeight(VastMediaFileBuilder builder) {
			return builder.height;
		}

		public static String getUrl(VastMediaFileBuilder builder) {
			return builder.url;
		}

		public VastMediaFileBuilder setBitrate(int bitrate) {
			this.bitrate = bitrate;
			return this;
		}

		public VastMediaFileBuilder setHeight(int height) {
			this.height = height;
			return this;
		}

		public VastMediaFileBuilder setWidth(int width) {
			this.width = width;
			return this;
		}

		public VastMediaFileBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		public VastMediaFile build() {
			return new VastMediaFile(this);

		}
	}
}
