// Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler): records the chat messages the client sends.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_634 {
    public final List<String> sent = new ArrayList<>();

    public void method_45729(String message) {
        sent.add(message);
    }
}
