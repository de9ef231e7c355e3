/*
 * Intercepts each class_309.onKey call at its head. An F8 press toggles the emergency state on the
 * TorvoVoClient instance and is consumed; any other key event is cancelled while
 * shouldBlockRawInput returns true.
 */
package com.torvovo.mixin;

import com.torvovo.TorvoVoClient;

import net.minecraft.class_309;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardMixin {
    @Inject(method = "onKey", at = @At("HEAD"), cancellable = true)
    private void torvovo$onKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // F8 is toggle key for emergency stop
        if (key == GLFW.GLFW_KEY_F8 && action == GLFW.GLFW_PRESS) {
            TorvoVoClient client = TorvoVoClient.getInstance();
            if (client != null) {
                client.toggleEmergency();
            }
            // F8 is cancelled even when no client instance exists, so the original handler never
            // receives that press.
            ci.cancel();
            return;
        }

        if (TorvoVoClient.shouldBlockRawInput()) {
            ci.cancel();
        }
    }
}
