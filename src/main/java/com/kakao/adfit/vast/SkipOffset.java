/*
 * Immutable pair of a skip offset string and an int type, built through SkipOffsetBuilder.
 * VastParser uses type 0 for a percentage offset whose last character has been removed and type 1
 * for a clock-style offset, and toString appends "%" only for type 0.
 */
package com.kakao.adfit.vast;

public class SkipOffset {
	
	private int type;
	private String offset;

	public String toString() {
		String unit = "";
		if (type == 0) unit = "%";
		return "SkipOffset [offset =" + offset + unit + "]";
	}

	private SkipOffset(SkipOffsetBuilder builder) {
		type = SkipOffsetBuilder.getType(builder);
		offset = SkipOffsetBuilder.getOffset(builder);

	}
	
	public static final class SkipOffsetBuilder {
		private int type;
		private String offset;

		public SkipOffsetBuilder() {}
		public static int getType(SkipOffsetBuilder builder) {
			return builder.type;
		}

		public static String getOffset(SkipOffsetBuilder builder) {
			return builder.offset;
		}

		public SkipOffsetBuilder setType(int type) {
			this.type = type;
			return this;
		}

		public SkipOffsetBuilder setOffset(String offset) {
			this.offset = offset;
			return this;
		}

		public SkipOffset build() {
			return new SkipOffset(this);
		}
	}
}
