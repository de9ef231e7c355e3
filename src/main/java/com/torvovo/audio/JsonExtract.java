/*
 * Pulls values out of JSON text with regular expressions instead of a parser: the first string
 * value of a named field, and the mean of every numeric "conf" value anywhere in the text.
 */
package com.torvovo.audio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JsonExtract
{
    private static final Pattern FIELD_PATTERN = Pattern.compile("\"%s\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern CONF_PATTERN = Pattern.compile("\"conf\"\\s*:\\s*([0-9.]+)");

    private JsonExtract()
    {
    }

    public static String extractField(String json, String field)
    {
        if (json == null || json.isBlank())
        {
            return "";
        }

        // The field name is regex-quoted so characters such as dots match literally, then placed
        // in the template's %s slot.
        Pattern pattern = Pattern.compile(String.format(FIELD_PATTERN.pattern(), Pattern.quote(field)));
        Matcher matcher = pattern.matcher(json);

        if (!matcher.find())
        {
            return "";
        }

        return matcher.group(1).replace("\\n", " ").trim();
    }

    public static double extractAverageConfidence(String json)
    {
        if (json == null || json.isBlank())
        {
            return 0.0D;
        }

        Matcher matcher = CONF_PATTERN.matcher(json);
        double sum = 0.0D;
        int count = 0;

        while (matcher.find())
        {
            sum += Double.parseDouble(matcher.group(1));
            count++;
        }

        if (count == 0)
        {
            return 0.0D;
        }

        // For conf values 0.8 and 1.0 this returns 0.9.
        return sum / count;
    }
}
