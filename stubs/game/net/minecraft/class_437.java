// Stand-in for Minecraft's class_437 (Screen): an open screen, no content.
package net.minecraft;

public class class_437 {
}
