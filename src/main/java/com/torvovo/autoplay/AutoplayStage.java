/*
 * Lists autoplay stages from wood bootstrap to completion; asHud returns each constant's lowercase
 * name, e.g. iron_age.
 */
package com.torvovo.autoplay;

public enum AutoplayStage
{
    BOOTSTRAP_WOOD,
    STONE_AGE,
    IRON_AGE,
    NETHER_PREP,
    BLAZE_HUNT,
    ENDERMAN_HUNT,
    EYE_CRAFT,
    STRONGHOLD_SEARCH,
    ENDGAME,
    COMPLETE;

    public String asHud()
    {
        return this.name().toLowerCase();
    }
}
