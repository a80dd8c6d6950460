/*
 * Parses a VAST XML string into a VastAd with an Android XmlPullParser, and all of the work
 * happens in the constructor. parse checks that the root is VAST, then recursive descent goes from
 * Ad to InLine or Wrapper, to Creatives, Creative and Linear, and finally to Duration,
 * TrackingEvents, MediaFiles and VideoClicks. Each handler writes into the shared adBuilder. Every
 * loop relies on each child handler leaving the parser on that child's END_TAG, so the next call
 * to next() reaches the following sibling; skipElement consumes unknown elements for the same
 * reason. Any exception stops parsing and is only logged, and getAd then returns what was gathered
 * so far.
 */
package com.kakao.adfit.vast;

import android.text.TextUtils;
import android.util.Xml;

import com.kakao.adfit.runtime.AdFitLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastParser {

	/**
	 * Created only after the root element is confirmed to be VAST, so it stays null when the root
	 * check fails. With several Ad elements, later values overwrite earlier ones in this single
	 * builder.
	 */
	private VastAd.VastAdBuilder adBuilder;
	/**
	 * Replaced by the list from the most recent TrackingEvents element, and that same list is
	 * handed to adBuilder.
	 */
	private List<Tracking> trackingEvents = new ArrayList<>();

	/**
	 * Failures are swallowed after a debug log, so callers must check getAd for null or for
	 * missing fields.
	 */
	public VastParser(String xml) {
		try {
			parse(xml);
		} catch (Exception e) {
			AdFitLogger.debug("Error parsing VAST XML", e);
		}
	}

	private void parseAd(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Ad");
		// Loop shape shared by every handler: call next() until the END_TAG that closes this
		// element, and act only on START_TAG events, ignoring whitespace text between children.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			// As in the other loops, unrecognised children are skipped whole.
			if (name.equals("InLine")) {
				AdFitLogger.debug("VAST file contains inline ad information.");
				parseInLine(parser);
			} else if (name.equals("Wrapper")) {
				AdFitLogger.debug("VAST file contains wrapped ad information. [" + this + "]");
				parseWrapper(parser);
			} else {
				skipElement(parser);
			}

		}
	}

	private void parseCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Creative");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			// Linear is the only creative content that is read; NonLinearAds and any other child
			// are skipped whole.
			if (name != null && name.equals("Linear")) {
				String skipOffsetString = parser.getAttributeValue(null, "skipoffset");
				SkipOffset.SkipOffsetBuilder skipOffsetBuilder = new SkipOffset.SkipOffsetBuilder();

				// With no colon, the value is treated as a percentage: "25%" loses its last
				// character and becomes offset "25" with type 0. A value with a colon, such as
				// "00:00:05", is kept as it is with type 1.
				if (skipOffsetString != null && skipOffsetString.indexOf(":") < 0) {
					String formattedSkipOffset = skipOffsetString.substring(0, skipOffsetString.length() - 1);
					skipOffsetBuilder.setType(0);
					skipOffsetBuilder.setOffset(formattedSkipOffset);
					adBuilder.setSkipOffset(skipOffsetBuilder.build());
				} else if (skipOffsetString != null && skipOffsetString.indexOf(":") >= 0) {
					skipOffsetBuilder.setType(1);
					skipOffsetBuilder.setOffset(skipOffsetString);
					adBuilder.setSkipOffset(skipOffsetBuilder.build());
				}

				AdFitLogger.debug("Linear skip offset is " + adBuilder.build().toString());

				// The skipoffset attribute has to be read before this call, because parseLinear
				// moves the parser past the Linear start tag.
				parseLinear(parser);
			} else if (name != null && name.equals("NonLinearAds")) {
				skipElement(parser);
			} else {
				skipElement(parser);
			}
		}
	}

	private void parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Creatives");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("Creative")) {
				parseCreative(parser);
			} else {
				skipElement(parser);
			}
		}
	}

	private void parseInLine(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "InLine");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("Impression")) {

				adBuilder.setImpression(readTagText(parser, name));
				AdFitLogger.debug("Impression tracker url: " + adBuilder.build().getImpression());
			} else if (name != null && name.equals("Creatives")) {
				parseCreatives(parser);
			} else if (name != null && name.equals("Error")) {
				adBuilder.setError(readTagText(parser, name));
				AdFitLogger.debug("Error url: " + adBuilder.build().getError());
			} else {
				skipElement(parser);
			}
		}
	}

	private void parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Linear");
		String name = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			name = parser.getName();
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (name != null && name.equals("Duration")) {
				adBuilder.setDuration(readTagText(parser, name));
				AdFitLogger.debug("Video duration: " + adBuilder.build().getDuration());
			} else if (name != null && name.equals("TrackingEvents")) {
				// A second TrackingEvents element replaces the first list instead of adding to it.
				trackingEvents = parseTrackingEvents(parser);
				adBuilder.setTrackingEvents(trackingEvents);
			} else if (name != null && name.equals("MediaFiles")) {
				parseMediaFiles(parser);
			} else if (name != null && name.equals("VideoClicks")) {
				parseVideoClicks(parser);
			}
			else {
				skipElement(parser);
			}
		}
	}

	private void parseMediaFiles(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "MediaFiles");

		List<VastMediaFile> mediaFiles = new ArrayList<>();

		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("MediaFile")) {
				parser.require(XmlPullParser.START_TAG, null, "MediaFile");
				// Attributes must be read now, while the parser is still on the start tag, because
				// readText moves it on to the end tag.
				String type = parser.getAttributeValue(null, "type");
				String bitrate = parser.getAttributeValue(null, "bitrate");
				String width = parser.getAttributeValue(null, "width");
				String height = parser.getAttributeValue(null, "height");

				String videoUrl = readText(parser);
				// Undoes entities left escaped in URL text; &amp; must be handled here only once
				// so an already-decoded '&' is not altered.
				videoUrl = videoUrl.replaceAll("&amp;", "&");
				videoUrl = videoUrl.replaceAll("&lt;", "<");
				videoUrl = videoUrl.replaceAll("&gt;", ">");

				// Only video/mp4 entries are kept; other types are read and then dropped. A
				// non-numeric bitrate, width or height makes Integer.valueOf throw, which ends the
				// whole parse through the constructor's catch.
				if (type != null && "video/mp4".equals(type)) {
					VastMediaFile.VastMediaFileBuilder builder = new VastMediaFile.VastMediaFileBuilder();

					builder.setUrl(videoUrl);
					builder.setBitrate(bitrate != null ? Integer.valueOf(bitrate) : 0);
					builder.setWidth(width != null ? Integer.valueOf(width) : 0);
					builder.setHeight(height != null ? Integer.valueOf(height) : 0);

					AdFitLogger.debug("MediaFile: " + builder.toString());
					mediaFiles.add(builder.build());
				}
				parser.require(XmlPullParser.END_TAG, null, "MediaFile");
			} else {
				skipElement(parser);
			}
		}

		// Replaces any list from an earlier MediaFiles element.
		adBuilder.setMediaFiles(mediaFiles);
	}

	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = "";
		// For example, with <Duration> 00:00:30 </Duration> the TEXT event gives " 00:00:30 ",
		// nextTag moves to </Duration>, and trim returns "00:00:30". For an empty element, next()
		// already lands on the END_TAG. In both cases the parser ends on the end tag, which the
		// callers' require calls expect.
		if (parser.next() == XmlPullParser.TEXT) {
			text = parser.getText();
			parser.nextTag();
		} else {
			AdFitLogger.debug("No text: " + parser.getName());
		}
		return text.trim();
	}

    private ArrayList<Tracking> parseTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
		ArrayList<Tracking> trackingEvents = new ArrayList<>();
		String name = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name != null && name.equals("Tracking")) {
				String eventType = parser.getAttributeValue(null, "event");
				String offset = parser.getAttributeValue(null, "offset");

				AdFitLogger.debug("tracking event : " + eventType);

				parser.require(XmlPullParser.START_TAG, null, "Tracking");
				Tracking.TrackingBuilder trackingBuilder = new Tracking.TrackingBuilder();

				// fromName turns a missing or unknown event attribute into TrackingEvent.unknown,
				// so the entry is still kept.
				trackingBuilder.setEvent(TrackingEvent.fromName(eventType))
						.setValue(readText(parser)).setOffset(offset);
				Tracking trackingUrlObject = trackingBuilder.build();

				trackingEvents.add(trackingUrlObject);
				AdFitLogger.debug("Added VAST tracking \"" + trackingUrlObject.toString() + "\"");

				parser.require(XmlPullParser.END_TAG, null, "Tracking");
			} else {
				skipElement(parser);
			}
		}
		return trackingEvents;
	}

	private void parseVideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
		String name = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();

			if (name != null && name.equals("ClickThrough")) {
				adBuilder.setClickThrough(readTagText(parser, name));
				AdFitLogger.debug("Video clickthrough url: " + adBuilder.build().getClickThrough());
			} else if (name != null && name.equals("ClickTracking")) {
				adBuilder.setClickTracking(readTagText(parser, name));
				AdFitLogger.debug("Video clicktracking url: " + adBuilder.build().getClickTracking());
			} else {
				skipElement(parser);
			}
		}
	}


	private void parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Wrapper");
		String name = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name != null && name.equals("Impression")) {
				adBuilder.setImpression(readTagText(parser, name));
				AdFitLogger.debug("Impression tracker url: " + adBuilder.build().getImpression());
			} else if (name != null && name.equals("Creatives")) {
				parseCreatives(parser);
			} else if (name != null && name.equals("VASTAdTagURI")) {
				parseVastAdTagUri(parser);
			} else {
				skipElement(parser);
			}
		}
	}

	/**
	 * Counts nesting from the current START_TAG and ignores text events. For <A><B/></A>, depth
	 * starts at 1, goes to 2 on <B>, back to 1 on </B> and to 0 on </A>, leaving the parser on A's
	 * END_TAG as the callers' loops require.
	 */
	private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * Builds a fresh VastAd from the builder on every call, and returns null only when parsing
	 * never got past the VAST root check.
	 */
	public synchronized VastAd getAd() {
		if (adBuilder == null) {
			return null;
		}
		return adBuilder.build();
	}

	/**
	 * Reached only from inside a Wrapper; it stores the trimmed URI text.
	 */
	private void parseVastAdTagUri(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "VASTAdTagURI");
		String vastAdTagUri = readText(parser);
		adBuilder.setVastAdTagUri(vastAdTagUri);
		parser.require(XmlPullParser.END_TAG, null, "VASTAdTagURI");
	}

	/**
	 * Serves the text-only elements. A child element inside the tag leaves the parser on a
	 * START_TAG, so the final require throws and the parse stops.
	 */
	private String readTagText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
		if (TextUtils.isEmpty(tag)) return "";
		parser.require(XmlPullParser.START_TAG, null, tag);
		String text = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, tag);
		return text;
	}


    private void parse(String xmlString) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, prefixed names are matched as literal strings; each require call
		// passes null, which skips the namespace check.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xmlString));
		// nextTag skips leading whitespace to the first element, and require throws unless that
		// element is VAST, before adBuilder is created.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "VAST");
		String name = null;
		adBuilder = new VastAd.VastAdBuilder();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name.equals("Ad")) {
				// The id attribute is read before parseAd moves the parser off the Ad start tag.
				adBuilder.setId(parser.getAttributeValue(null, "id"));
				parseAd(parser);
			}
		}
	}


}
