/*
 * Picks the offset PlaceBlockTask.resolveTarget applies to the player's position.
 */
package com.torvovo.task.impl;

public enum RelativePlacement {
    FRONT,
    UP,
    DOWN
}
