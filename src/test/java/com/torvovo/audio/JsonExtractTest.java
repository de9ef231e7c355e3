/*
 * Checks JsonExtract on a recognizer result. extractField returns the value of a key, or an empty
 * string when the key or the input is missing. extractAverageConfidence averages the conf values,
 * or gives 0.0 when there are none.
 */
package com.torvovo.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JsonExtractTest {
    private static final String RESULT = "{\n  \"result\" : [{\n      \"conf\" : 0.500000,\n      \"word\" : \"mine\"\n    }, "
        + "{\n      \"conf\" : 1.000000,\n      \"word\" : \"stone\"\n    }],\n  \"text\" : \"mine stone\"\n}";

    @Test
    void extractsAFieldOrNothingWhenItIsMissing() {
        assertEquals("mine stone", JsonExtract.extractField(RESULT, "text"));
        assertEquals("", JsonExtract.extractField(RESULT, "partial"));
        assertEquals("", JsonExtract.extractField(null, "text"));
    }

    @Test
    void averagesTheWordConfidencesOrGivesZeroWithoutAny() {
        // (0.5 + 1.0) / 2 = 0.75. With no conf entries, or with empty input, the result is 0.0.
        assertEquals(0.75, JsonExtract.extractAverageConfidence(RESULT), 1e-9);
        assertEquals(0.0, JsonExtract.extractAverageConfidence("{\n  \"text\" : \"mine stone\"\n}"));
        assertEquals(0.0, JsonExtract.extractAverageConfidence(""));
    }
}
