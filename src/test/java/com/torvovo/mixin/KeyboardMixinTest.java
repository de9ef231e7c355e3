/*
 * Sends key presses through the host game's keyboard to check that F8 toggles emergency mode and
 * that turning it on leaves no pressed keys. A raw W reaches the game's key log only while
 * emergency is on, and each toggle posts one chat line.
 */
package com.torvovo.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import example.GameHost;

/** F8 and raw keys through the game's keyboard, with the mixins of torvovo.mixins.json applied by the host. */
class KeyboardMixinTest {
    private GameHost host;

    @BeforeEach
    void setUp() throws Exception {
        host = new GameHost();
    }

    @AfterEach
    void tearDown() {
        host.stop();
    }

    @Test
    void f8TogglesEmergencyReleasingAllKeysAndRawKeysPassOnlyWhileTheModDoesNotDrive() throws Exception {
        // Emergency is off, so the mod drives and W is swallowed.
        host.key(GLFW.GLFW_KEY_W);
        assertEquals(List.of(), host.keys);

        // Both members get method_23481(true) before F8, so the empty pressedKeys right after the
        // toggle shows that enabling emergency cleared them.
        host.client.field_1690.field_1894.method_23481(true);
        host.client.field_1690.field_1886.method_23481(true);
        host.key(GLFW.GLFW_KEY_F8);
        assertTrue(host.mod.isEmergencyEnabled());
        assertEquals(List.of(), host.pressedKeys());
        host.key(GLFW.GLFW_KEY_W);
        assertEquals(List.of("key 87 action 1"), host.keys);

        // Turning emergency off drops the next W again, so the log keeps its single entry.
        host.key(GLFW.GLFW_KEY_F8);
        assertFalse(host.mod.isEmergencyEnabled());
        host.key(GLFW.GLFW_KEY_W);
        assertEquals(List.of("key 87 action 1"), host.keys);
        assertEquals(List.of("[TorvoVo] Emergency enabled", "[TorvoVo] Emergency disabled"), host.chat);
    }
}
