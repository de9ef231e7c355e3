/*
 * Static helpers for the tasks. They aim the view at a point, block or entity, and probe the
 * blocks ahead for walls or drops. They also set movement controls to walk forward around gaps,
 * and test the blocks around a position. Aiming moves only halfway toward the wanted angles per
 * call, so callers that aim every tick converge over several ticks.
 */
package com.torvovo.task.impl;

import com.torvovo.control.ControlState;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_746;

public final class TaskUtil {
    private TaskUtil() {
    }

    /**
     * Yaw is atan2(dz, dx) in degrees minus 90, and pitch is the negated angle of dy over the
     * horizontal distance, both measured from method_5836(1.0f); a target straight along +z gives
     * yaw 0, along +x gives -90. Half of each difference is applied, so aiming from yaw 0 toward
     * 80 gives 40, 60, 70 on successive calls; pitch goes through method_15363 with bounds -89 and
     * 89.
     */
    public static void lookAt(class_746 player, class_243 target) {
        class_243 eye = player.method_5836(1.0f);
        class_243 diff = target.method_1020(eye);
        double horizontal = Math.sqrt(diff.field_1352 * diff.field_1352 + diff.field_1350 * diff.field_1350);
        float yaw = (float) (Math.toDegrees(Math.atan2(diff.field_1350, diff.field_1352)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(diff.field_1351, horizontal));

        float blendedYaw = player.method_36454() + class_3532.method_15393(yaw - player.method_36454()) * 0.5f;
        float blendedPitch = player.method_36455() + (pitch - player.method_36455()) * 0.5f;

        player.method_36456(blendedYaw);
        player.method_5847(blendedYaw);
        player.method_36457(class_3532.method_15363(blendedPitch, -89.0f, 89.0f));
    }

    public static void lookAtBlockCenter(class_746 player, class_2338 pos) {
        lookAt(player, class_243.method_24953(pos));
    }

    /**
     * Aims 0.7 of method_17682 above method_19538; for a height of 1.8 that is 1.26 up.
     */
    public static void lookAtEntity(class_746 player, class_1297 entity) {
        lookAt(player, entity.method_19538().method_1031(0.0, entity.method_17682() * 0.7, 0.0));
    }

    /**
     * Only x and z of the scaled method_5720 vector are used, at the player's own y; true when
     * either the feet block or the one above has a shape that fails method_1110.
     */
    public static boolean isBlockedAhead(class_746 player, double distance) {
        class_243 forward = player.method_5720().method_1021(distance);
        class_2338 feet = class_2338.method_49637(player.method_23317() + forward.field_1352, player.method_23318(), player.method_23321() + forward.field_1350);
        class_2338 head = feet.method_10084();
        class_2680 feetState = player.method_37908().method_8320(feet);
        class_2680 headState = player.method_37908().method_8320(head);
        return !feetState.method_26220(player.method_37908(), feet).method_1110() || !headState.method_26220(player.method_37908(), head).method_1110();
    }

    /**
     * Starts one block below the player's y at the forward point and checks checkDepth blocks
     * downward, so depth 3 from y 64 checks 63, 62 and 61; any block failing either test means no
     * gap. A depth of 0 or less still checks one block, and method_5799 being true gives false.
     */
    public static boolean isGapAhead(class_746 player, double distance, int depth) {
        class_243 forward = player.method_5720().method_1021(distance);
        class_2338 base = class_2338.method_49637(player.method_23317() + forward.field_1352, player.method_23318() - 1.0, player.method_23321() + forward.field_1350);
        int checkDepth = Math.max(1, depth);
        for (int i = 0; i < checkDepth; i++) {
            class_2338 pos = base.method_10087(i);
            class_2680 state = player.method_37908().method_8320(pos);
            if (!state.method_26220(player.method_37908(), pos).method_1110() || !state.method_26227().method_15769()) {
                return false;
            }
        }
        return !player.method_5799();
    }

    /**
     * Writes only true into jump, back, left and right, so those keep whatever they held before
     * the call; forward and sprint are the only fields set to false. The gap case returns early,
     * so sprint stays false.
     */
    public static void safeForward(class_746 player, ControlState controls, boolean sprint, boolean sidestepLeft) {
        if (isGapAhead(player, 0.95, 3)) {
            controls.forward = false;
            controls.sprint = false;
            controls.jump = true;
            controls.back = true;
            if (sidestepLeft) {
                controls.left = true;
            } else {
                controls.right = true;
            }
            return;
        }

        controls.forward = true;
        controls.sprint = sprint && !player.method_5799();
        if (player.method_5799() || isBlockedAhead(player, 0.85)) {
            controls.jump = true;
        }
    }

    /**
     * Adds delta straight to yaw with no per-call bound, unlike RotateTask's six-degree step.
     */
    public static void nudgeYaw(class_746 player, float delta) {
        float nextYaw = player.method_36454() + delta;
        player.method_36456(nextYaw);
        player.method_5847(nextYaw);
    }

    /**
     * True at the first class_2350.values() neighbour that passes method_26215 or method_45474;
     * false only when every neighbour fails both.
     */
    public static boolean hasExposedFace(class_746 player, class_2338 pos) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbor = pos.method_10093(direction);
            class_2680 neighborState = player.method_37908().method_8320(neighbor);
            if (neighborState.method_26215() || neighborState.method_45474()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A side counts only when both it and the block above it have shapes failing method_1110,
     * unlike isBlockedAhead where either is enough; three or more such sides give true.
     */
    public static boolean isPitLikeAround(class_746 player) {
        class_2338 origin = player.method_24515();
        int blockedWalls = 0;
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 side = origin.method_10093(direction);
            class_2338 sideHead = side.method_10084();
            class_2680 feet = player.method_37908().method_8320(side);
            class_2680 head = player.method_37908().method_8320(sideHead);
            boolean blocked = !feet.method_26220(player.method_37908(), side).method_1110() && !head.method_26220(player.method_37908(), sideHead).method_1110();
            if (blocked) {
                blockedWalls++;
            }
        }
        return blockedWalls >= 3;
    }
}
