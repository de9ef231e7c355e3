// Stand-in for Minecraft's class_5321 (RegistryKey): a registry's id.
package net.minecraft;

public record class_5321<T>(class_2960 id) {
}
