/*
 * Checks that LEFT and RIGHT moves map onto world X through the player's yaw. The Baritone move
 * sends a goto command, and the key-driven MoveTask presses the strafe key and jumps when two
 * stacked blocks are in its way.
 */
package com.torvovo.task.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import example.GameHost;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Facing south (yaw 0), the player's left is +X (east) and the right is -X.
 */
class LeftRightTest {
    private GameHost host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void leftAndRightFollowTheYaw() throws Exception {
        host = new GameHost();
        host.player.x = 0.0;
        host.player.z = 0.0;
        host.mod.enqueueTask(new BaritoneMoveTask(5, MoveTask.Direction.LEFT, MovementMode.WALK));
        host.tick();
        // From x 0, a left move of 5 targets x 5 and keeps y 64 and z 0.
        assertEquals("#goto 5 64 0", host.sent.get(host.sent.size() - 1));

        host.mod.stopAllTasks();
        Thread.sleep(200L); // past the bridge's command cooldown
        host.mod.enqueueTask(new BaritoneMoveTask(5, MoveTask.Direction.RIGHT, MovementMode.WALK));
        host.tick();
        assertEquals("#goto -5 64 0", host.sent.get(host.sent.size() - 1));

        // With Baritone off, the next move is read from pressed keys instead of sent commands.
        host.command("voice baritone off");
        host.mod.stopAllTasks();
        // Centred in block 0,0, so the stone at x 1, y 64 and y 65 stands in the next column to
        // the left.
        host.player.x = 0.5;
        host.player.z = 0.5;
        host.world.setBlock(1, 64, 0, "stone");
        host.world.setBlock(1, 65, 0, "stone");
        host.mod.enqueueTask(new MoveTask(5, MoveTask.Direction.LEFT, MovementMode.WALK));
        host.tick();
        // Blocked: the task jumps while stepping left.
        assertEquals(List.of("left", "jump"), host.pressedKeys());
    }
}
