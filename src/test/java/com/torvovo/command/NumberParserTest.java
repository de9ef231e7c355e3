/*
 * Checks NumberParser.firstOrDefault: digits are taken before number words in English or Russian,
 * tens and units are joined, and zero, blank, null or number-free text gives the fallback.
 */
package com.torvovo.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumberParserTest {
    @Test
    void digitsComeFirstThenTheLargestNumberWordWithTensAndUnitsJoined() {
        assertEquals(5, NumberParser.firstOrDefault("mine 5 three", 1));
        // The first digit group wins, so 12 is taken and 7 is not.
        assertEquals(12, NumberParser.firstOrDefault("go 12 blocks then 7", 1));
        assertEquals(3, NumberParser.firstOrDefault("mine stone three", 1));
        assertEquals(5, NumberParser.firstOrDefault("добудь пять камней", 1));
        assertEquals(25, NumberParser.firstOrDefault("twenty five", 1));
        assertEquals(32, NumberParser.firstOrDefault("иди вперёд тридцать два", 1));
        // Gives 21, not 2: "twenty" and "one" join into the larger number.
        assertEquals(21, NumberParser.firstOrDefault("two twenty one", 1));
    }

    @Test
    void zeroOrNoNumberGivesTheFallback() {
        assertEquals(4, NumberParser.firstOrDefault("zero", 4));
        assertEquals(4, NumberParser.firstOrDefault("ноль блоков", 4));
        assertEquals(4, NumberParser.firstOrDefault("go forward", 4));
        assertEquals(4, NumberParser.firstOrDefault(" ", 4));
        assertEquals(4, NumberParser.firstOrDefault(null, 4));
    }
}
