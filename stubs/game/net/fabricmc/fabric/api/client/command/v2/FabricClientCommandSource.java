// Stand-in for Fabric API's FabricClientCommandSource: a type argument only.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
