/*
 * Names four behaviour modes and maps English and Russian mode words to them, with null or any
 * unmatched text falling back to EXPLORE; asHudString gives each mode a lowercase English label.
 */
package com.torvovo.command;

public enum VoiceMode {
    EXPLORE,
    MINE,
    BUILD,
    FIGHT;

    public static VoiceMode fromString(String value) {
        if (value == null) {
            return EXPLORE;
        }
        // Trimming and lowercasing first let " Mining " select MINE.
        return switch (value.trim().toLowerCase()) {
            case "mine", "mining", "добыча", "добычи", "копай", "копать" -> MINE;
            case "build", "building", "строительство", "строить", "строй" -> BUILD;
            case "fight", "combat", "бой", "боевой", "сражение" -> FIGHT;
            default -> EXPLORE;
        };
    }

    public String asHudString() {
        return switch (this) {
            case EXPLORE -> "explore";
            case MINE -> "mine";
            case BUILD -> "build";
            case FIGHT -> "fight";
        };
    }
}
