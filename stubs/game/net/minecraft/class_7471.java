// Stand-in for Minecraft's class_7471 (SignedMessage): a parameter type only.
package net.minecraft;

public interface class_7471 {
}
