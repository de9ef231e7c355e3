// Stand-in for Minecraft's class_5455 (DynamicRegistryManager): only passed to class_1860.getOutput.
package net.minecraft;

public class class_5455 {
}
