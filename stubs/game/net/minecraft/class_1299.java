// Stand-in for Minecraft's class_1299 (EntityType): identity only; its id comes from the ENTITY_TYPE registry.
package net.minecraft;

public final class class_1299<T> {
}
