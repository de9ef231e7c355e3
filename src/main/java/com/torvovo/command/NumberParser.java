/*
 * Pulls one whole number out of a phrase, trying a standalone group of one to four digits first
 * and then English or Russian number words. firstOrDefault runs the digit search, and if it finds
 * nothing it lowercases the text, splits it on whitespace and passes the tokens to
 * parseFromTokens. parseFromTokens looks each token up in the shared word table, which the static
 * block fills once through add.
 */
package com.torvovo.command;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NumberParser {
    /**
     * The word boundaries stop a longer digit run from matching at all, so "dig 12345" finds no
     * digits here and parseInt never gets more than four digits.
     */
    private static final Pattern DIGITS = Pattern.compile("\\b(\\d{1,4})\\b");
    private static final Map<String, Integer> MAP = new HashMap<>();

    static {
        add(List.of("zero", "ноль"), 0);
        add(List.of("one", "один", "одна", "раз"), 1);
        add(List.of("two", "два", "две"), 2);
        add(List.of("three", "три"), 3);
        add(List.of("four", "четыре"), 4);
        add(List.of("five", "пять"), 5);
        add(List.of("six", "шесть"), 6);
        add(List.of("seven", "семь"), 7);
        add(List.of("eight", "восемь"), 8);
        add(List.of("nine", "девять"), 9);
        add(List.of("ten", "десять"), 10);
        add(List.of("eleven", "одиннадцать"), 11);
        add(List.of("twelve", "двенадцать"), 12);
        add(List.of("thirteen", "тринадцать"), 13);
        add(List.of("fourteen", "четырнадцать"), 14);
        add(List.of("fifteen", "пятнадцать"), 15);
        add(List.of("sixteen", "шестнадцать"), 16);
        add(List.of("seventeen", "семнадцать"), 17);
        add(List.of("eighteen", "восемнадцать"), 18);
        add(List.of("nineteen", "девятнадцать"), 19);
        add(List.of("twenty", "двадцать"), 20);
        add(List.of("thirty", "тридцать"), 30);
        add(List.of("forty", "сорок"), 40);
        add(List.of("fifty", "пятьдесят"), 50);
        add(List.of("sixty", "шестьдесят"), 60);
        add(List.of("seventy", "семьдесят"), 70);
        add(List.of("eighty", "восемьдесят"), 80);
        add(List.of("ninety", "девяносто"), 90);
        add(List.of("hundred", "сто", "сотня"), 100);
    }

    private NumberParser() {
    }

    public static int firstOrDefault(String text, int fallback) {
        if (text == null || text.isBlank()) {
            return fallback;
        }

        Matcher matcher = DIGITS.matcher(text);
        // Only the first digit group counts: "go 5 then 20" gives 5, and "0" gives 0 rather than
        // the fallback.
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }

        // Punctuation stays attached to its word, so a token such as "five," misses the table.
        String[] tokens = text.toLowerCase(Locale.ROOT).split("\\s+");
        int parsed = parseFromTokens(tokens);
        // A word result of 0 means no number word was found, so "zero" on its own returns
        // fallback.
        return parsed > 0 ? parsed : fallback;
    }

    /**
     * Returns the largest value among the tokens, not the first one, so "three twenty" gives 20.
     */
    private static int parseFromTokens(String[] tokens) {
        int best = 0;
        for (int i = 0; i < tokens.length; i++) {
            Integer current = MAP.get(tokens[i]);
            if (current == null) {
                continue;
            }

            int value = current;
            // A value of 20 or more followed by a word worth under 10 is summed: "twenty five"
            // gives 25 and "hundred two" gives 102.
            if (current >= 20 && i + 1 < tokens.length) {
                Integer next = MAP.get(tokens[i + 1]);
                if (next != null && next < 10) {
                    value += next;
                }
            }
            best = Math.max(best, value);
        }
        return best;
    }

    private static void add(List<String> keys, int value) {
        for (String key : keys) {
            MAP.put(key, value);
        }
    }
}
