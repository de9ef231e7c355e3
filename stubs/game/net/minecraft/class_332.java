// Stand-in for Minecraft's class_332 (DrawContext): records one frame's text and fills.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** The text drawn, in order. */
    public final List<String> texts = new ArrayList<>();
    /** Every call with its coordinates: "text x,y ..." and "fill x1,y1 x2,y2 argb". */
    public final List<String> draws = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draws.add("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " " + Integer.toHexString(color));
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        draws.add("text " + x + "," + y + " " + text);
        // Always 0 here; Minecraft returns the x where the drawn text ends.
        return 0;
    }
}
