/*
 * Carries one recognition outcome: language, text, confidence and a partial flag.
 */
package com.torvovo.audio;

public record RecognitionResult(String language, String text, double confidence, boolean partial)
{
}
