/*
 * Tests the base behaviour of ItemParse through Parse, a subclass whose overrides do nothing: how
 * "result" and "result_string" tags set the flags, how relative urls resolve against the parser's
 * url, and how checkResult updates the command's progress.
 */
package app.parse

import app.core.ItemCommand
import app.core.ParseTag
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ItemParseTest {
    private class Parse(command: ItemCommand?) : ItemParse(command) {
        override fun onReset() {}
        override fun parseJson(json: JSONObject?) {}
    }

    @Test
    fun parsesTagsUrlsAndResults() {
        val ok = Parse(null)
        // "0" marks success; "1" marks failure and sets needLogin.
        ok.parseTag(null, ParseTag("result", "0"))
        assertTrue(ok.successful)
        ok.parseTag(null, ParseTag("result", "1"))
        assertFalse(ok.successful)
        assertTrue(ok.needLogin)
        val bad = Parse(null)
        // "null" leaves result empty, and neither flag is set.
        bad.parseTag(null, ParseTag("result", "null"))
        bad.parseTag(null, ParseTag("result_string", "denied"))
        assertFalse(bad.successful)
        assertFalse(bad.needLogin)
        assertEquals("", bad.result)
        assertEquals("denied", bad.resultString)

        val command = ItemCommand()
        val p = Parse(command)
        // Relative paths resolve against the url's directory: "../x.php" climbs out of /a/b to /a.
        p.url = "http://host/a/b/list.php"
        assertEquals("http://host/a/x.php", p.resolveRelativeUrl("../x.php"))
        assertEquals("http://host/a/b/x.php", p.resolveRelativeUrl("x.php"))
        // checkResult answers false for "0", leaving progress at 0, and true for "1", setting
        // progress to 50 and storing the message.
        assertFalse(p.checkResult(null, "0", "no"))
        assertEquals(0, command.progress)
        assertTrue(p.checkResult(null, "1", "yes"))
        assertEquals(50, command.progress)
        assertEquals("yes", p.resultString)
    }
}
