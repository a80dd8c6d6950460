/*
 * Tests VastParser on an inline ad and a wrapper ad, reading impression, error, duration, tracking
 * events, media files and click urls, plus DurationParser's time format and
 * TrackingEvent.fromName's name matching.
 */
package com.kakao.adfit.vast

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastParserTest {
    @Test
    fun parsesInlineAndWrapperAds() {
        val ad = VastParser(
            """<VAST version="3.0"><Ad id="1"><InLine><Impression>http://imp</Impression><Error>http://err</Error>
            <Creatives><Creative><Linear skipoffset="25%"><Duration>00:00:15.250</Duration>
            <TrackingEvents><Tracking event="start">http://s</Tracking>
            <Tracking event="progress" offset="00:00:05">http://p</Tracking><Tracking event="Bogus">http://b</Tracking></TrackingEvents>
            <MediaFiles><MediaFile type="video/webm" bitrate="9">http://w</MediaFile>
            <MediaFile type="video/mp4" bitrate="500" width="640" height="360"> http://m?a=1&amp;b=2 </MediaFile></MediaFiles>
            <VideoClicks><ClickThrough>http://click</ClickThrough><ClickTracking>http://ct</ClickTracking></VideoClicks>
            </Linear></Creative></Creatives></InLine></Ad></VAST>"""
        ).ad
        assertEquals("http://imp", ad.impression)
        assertEquals("http://err", ad.error)
        // "00:00:15.250" becomes 15 s plus 250 ms, i.e. 15250.
        assertEquals(15250L, DurationParser.parse(ad.duration))
        // An unrecognised event name becomes unknown, and an offset is kept as its raw string.
        assertEquals(
            listOf("start http://s null", "progress http://p 00:00:05", "unknown http://b null"),
            ad.trackingEvents.map { "${it.event} ${it.value} ${it.offset}" })
        // Only the mp4 file remains, so a single entry is expected.
        val media = ad.mediaFiles.single()
        assertEquals(listOf(500, 640, 360), listOf(media.bitrate, media.width, media.height))
        // The url is trimmed and the &amp; entity is unescaped.
        assertEquals("http://m?a=1&b=2", media.url)
        assertEquals("http://click", ad.clickThrough)
        assertEquals("http://ct", ad.clickTracking)

        val wrapper = VastParser(
            """<VAST><Ad><Wrapper><Impression>http://wi</Impression><VASTAdTagURI>http://next</VASTAdTagURI>
            <Creatives><Creative><Linear><TrackingEvents><Tracking event="complete">http://done</Tracking>
            </TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>"""
        ).ad
        assertEquals("http://wi", wrapper.impression)
        assertEquals(TrackingEvent.complete, wrapper.trackingEvents.single().event)
        // A wrapper without MediaFiles gives null rather than an empty list.
        assertNull(wrapper.mediaFiles)

        // A document with no VAST root yields no ad.
        assertNull(VastParser("<html><body/></html>").ad)
    }

    @Test
    fun durationAndEventNameRules() {
        // 1 h + 2 min + 3 s is 3723000 ms, and the ".5" fraction adds 5 ms, giving 3723005.
        assertEquals(3723005L, DurationParser.parse("01:02:03.5"))
        // Two fields are read as minutes and seconds: 2 × 60000 + 5000 = 125000.
        assertEquals(125000L, DurationParser.parse("02:05"))
        assertEquals(0L, DurationParser.parse(null))
        // Null or non-numeric input gives 0.
        assertEquals(0L, DurationParser.parse("x:y"))
        assertEquals(TrackingEvent.thirdQuartile, TrackingEvent.fromName("thirdQuartile"))
        // Names match case-sensitively, and null gives unknown.
        assertEquals(TrackingEvent.unknown, TrackingEvent.fromName("ThirdQuartile"))
        assertEquals(TrackingEvent.unknown, TrackingEvent.fromName(null))
    }
}
