package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TranslationsFormatTest {
    /**
     * res/lnxx (test resources) holds, UTF-8 with a byte order mark and CRLF endings:
     * first~One, path~a~b, a line without ~, after~x, ca^ret~x^y, and last~end with no final LF.
     */
    @Test
    public void linesAreKeyTildeValueWithCrlfEndings() {
        Translations.loadStrings("xx");
        assertEquals("the leading byte order mark is dropped", "One", Translations.strings.get("first"));
        assertEquals("the key ends at the first ~", "a~b", Translations.strings.get("path"));
        assertEquals("a line without ~ is skipped", "x", Translations.strings.get("after"));
        assertNull(Translations.strings.get("no separator here"));
        assertEquals("^ is dropped", "xy", Translations.strings.get("caret"));
        assertEquals("the last line needs no LF", "end", Translations.strings.get("last"));
        // Five keys: first, path, after, caret and last. The line without ~ adds none.
        assertEquals(5, Translations.strings.size());
    }
}
