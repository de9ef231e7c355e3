// Stand-in for Minecraft's class_2561 (Text): a chat component with a plain string.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }
}
