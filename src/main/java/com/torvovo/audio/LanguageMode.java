/*
 * Holds the language choice and maps free-form English or Russian words to it after trimming and
 * lowercasing; null or anything unrecognized becomes AUTO, and asHudString gives a short lowercase
 * code.
 */
package com.torvovo.audio;

public enum LanguageMode
{
    AUTO,
    RU,
    EN;

    public static LanguageMode fromString(String value)
    {
        if (value == null)
        {
            return AUTO;
        }

        return switch (value.trim().toLowerCase())
        {
            case "ru", "russian", "русский", "рус" -> RU;
            case "en", "english", "английский", "англ" -> EN;
            default -> AUTO;
        };
    }

    public String asHudString()
    {
        return switch (this)
        {
            case AUTO -> "auto";
            case RU -> "ru";
            case EN -> "en";
        };
    }
}
