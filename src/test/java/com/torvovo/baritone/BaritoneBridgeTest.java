/*
 * Uses the BaritoneBridge of a GameHost's mod. Commands appear in host.sent as chat lines starting
 * with '#'. A command sent within the cooldown after the previous one is dropped and returns
 * false, so these tests sleep 170 ms between sends. isDriving is true after a command or
 * keepDriving, until its window runs out or stop is called.
 */
package com.torvovo.baritone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.GameHost;

/** The bridge the mod joins, sending through the stand-in client; the 160 ms cooldown runs on the real clock. */
class BaritoneBridgeTest {
    private GameHost host;
    private BaritoneBridge bridge;

    @BeforeEach
    void setUp() throws Exception {
        host = new GameHost();
        bridge = host.mod.getBaritoneBridge();
    }

    @AfterEach
    void tearDown() {
        host.stop();
    }

    @Test
    void gotoMineAndStopGoOutAsHashCommandsWithTheMineExpansions() throws Exception {
        // Each accepted command starts the cooldown, so each one is followed by a 170 ms sleep.
        assertTrue(bridge.gotoBlock(new class_2338(3, 64, -2)));
        Thread.sleep(170);
        assertTrue(bridge.mine("minecraft:coal_ore"));
        Thread.sleep(170);
        assertTrue(bridge.mine("#minecraft:logs"));
        Thread.sleep(170);
        assertTrue(bridge.mine("minecraft:obsidian"));
        Thread.sleep(170);
        // "#minecraft:wool" is refused and sends nothing, so the stop right after it is not inside
        // a cooldown.
        assertFalse(bridge.mine("#minecraft:wool"));
        assertTrue(bridge.stop());

        // The quiet setup goes first, once.
        assertEquals(11, host.sent.indexOf("#goto 3 64 -2"));
        assertEquals(List.of("#goto 3 64 -2", "#mine coal_ore deepslate_coal_ore",
            "#mine oak_log birch_log spruce_log jungle_log acacia_log dark_oak_log mangrove_log cherry_log",
            "#mine obsidian", "#stop"), host.sent.subList(11, host.sent.size()));
    }

    @Test
    void aCommandInsideTheCooldownIsDroppedAndDrivingLastsItsWindow() throws Exception {
        assertTrue(bridge.mine("minecraft:iron_ore"));
        assertTrue(bridge.isDriving());
        // Sent inside the cooldown, so it is dropped, and the last line is still the #mine.
        assertFalse(bridge.gotoBlock(new class_2338(0, 64, 0)));
        assertEquals("#mine iron_ore deepslate_iron_ore", host.sent.get(host.sent.size() - 1));

        Thread.sleep(170);
        assertTrue(bridge.stop());
        assertFalse(bridge.isDriving());
        // A kept-driving window is at least 500 ms and then runs out.
        bridge.keepDriving(0);
        assertTrue(bridge.isDriving());
        Thread.sleep(600);
        assertFalse(bridge.isDriving());
    }
}
