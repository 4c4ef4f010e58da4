/*
 * Checks that the tokenizer splits on whitespace except inside double quotes or nested brackets,
 * and that a token ending in a comma absorbs the next one. The helper drains the tokenizer into a
 * list so each test compares the whole token sequence.
 */
package com.renritor.randomizer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class QuotesAwareStringTokenizerTest {
    private static ArrayList tokens(String line) throws Exception {
        QuotesAwareStringTokenizer st = new QuotesAwareStringTokenizer(line);
        ArrayList result = new ArrayList();
        while (st.hasMoreTokens()) {
            result.add(st.nextToken());
        }
        return result;
    }

    @Test
    public void quotedValuesStayWholeAndDoubledQuotesStayInside() throws Exception {
        assertEquals(Arrays.asList("1", "\"big  dog\"", "x"), tokens("1 \"big  dog\" x"));
        assertEquals(Arrays.asList("\"say \"\"hi\"\"\"", "2"), tokens("\"say \"\"hi\"\"\" 2"));
        // An unclosed quote is not an error: its token runs to the end of the line.
        assertEquals(Arrays.asList("a", "\"open end"), tokens("a \"open end"));
    }

    @Test
    public void bracketsNestAndKeepTheirSpacing() throws Exception {
        assertEquals(Arrays.asList("a", "[b [c  d]]", "(e f)", "g"), tokens("a [b [c  d]] (e f)\tg"));
    }

    @Test
    public void aWordEndingInACommaJoinsTheNext() throws Exception {
        // "1," absorbs "2," which absorbs "3", and the spaces are dropped, giving "1,2,3".
        assertEquals(Arrays.asList("1,2,3", "4"), tokens("1, 2, 3 4"));
        assertEquals(2, new QuotesAwareStringTokenizer("a, b c").countTokens());
        // A trailing comma with nothing after it stays on its token.
        assertEquals(Arrays.asList("1", "2,"), tokens("1 2,"));
    }

    @Test
    public void anUnclosedBracketFails() {
        try {
            tokens("a [b c");
            fail();
        } catch (Exception e) {
            assertEquals("Failed to parse string", e.getMessage());
        }
    }
}
