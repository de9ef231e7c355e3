/*
 * Chooses the held modifier: RUN sprints, SNEAK sneaks, WALK neither.
 */
package com.torvovo.task.impl;

public enum MovementMode {
    WALK,
    RUN,
    SNEAK
}
