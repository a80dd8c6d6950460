/*
 * Holds one entry from a VAST TrackingEvents list: the event kind, the element's trimmed text and
 * the optional offset attribute. A Tracking can only be made through TrackingBuilder.build(),
 * because the constructor is private. The builder's static getters let that constructor read the
 * builder's private fields.
 */
package com.kakao.adfit.vast;

public class Tracking {
	
	private TrackingEvent event;
	private String value;
	private String offset;

	public TrackingEvent getEvent() {
		return event;
	}
	
	public String getOffset() {
		return offset;
	}

	public String getValue() {
		return value;
	}
	
	public String toString() {
		return "Tracking [event=" + event + ", value=" + value + ", offset =" + offset + "]";
	}

	private Tracking(TrackingBuilder builder) {
		event = TrackingBuilder.getEvent(builder);
		value = TrackingBuilder.getValue(builder);
		offset = TrackingBuilder.getOffset(builder);

	}
	
	/**
	 * Setters return the builder for chaining, and any field left unset stays null.
	 * TrackingBuilder does not map event names itself; the caller passes in the result of
	 * TrackingEvent.fromName.
	 */
	public static final class TrackingBuilder {
		private TrackingEvent event;
		private String value;
		private String offset;

		public TrackingBuilder() {}
		public static TrackingEvent getEvent(TrackingBuilder builder) {
			return builder.event;
		}

		public static String getValue(TrackingBuilder builder) {
			return builder.value;
		}

		public static String getOffset(TrackingBuilder builder) {
			return builder.offset;
		}

		public TrackingBuilder setEvent(TrackingEvent event) {
			this.event = event;
			return this;
		}

		public TrackingBuilder setValue(String value) {
			this.value = value;
			return this;
		}

		public TrackingBuilder setOffset(String offset) {
			this.offset = offset;
			return this;
		}

		public Tracking build() {
			return new Tracking(this);
		}
	}
}
