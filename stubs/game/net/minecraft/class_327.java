// Stand-in for Minecraft's class_327 (TextRenderer): only passed through.
package net.minecraft;

public class class_327 {
}
