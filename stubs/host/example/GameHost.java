// Example host: plays the game's part (a small stand-in world, the mod loaded as Fabric loads it, ticks, input) for the start and the tests.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.torvovo.TorvoVoClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

public final class GameHost {
    /** Output count, grid width and height (then ingredients, where listed) of each crafting recipe in the world. */
    private static final String[] RECIPES = {"oak_planks 4 1 1 oak_log", "birch_planks 4 1 1 birch_log", "stick 4 1 2",
        "crafting_table 1 2 2", "wooden_pickaxe 1 3 3",
        "wooden_sword 1 1 3", "stone_pickaxe 1 3 3", "stone_sword 1 1 3", "furnace 1 3 3", "iron_pickaxe 1 3 3", "iron_sword 1 1 3",
        "shield 1 3 3", "diamond_pickaxe 1 3 3", "blaze_powder 2 1 1", "ender_eye 1 2 1"};
    private static final String[] PICKAXES = {"wooden_pickaxe", "stone_pickaxe", "iron_pickaxe", "diamond_pickaxe", "netherite_pickaxe"};
    /** The lowest pickaxe tier (index in PICKAXES) that harvests each block; a golden pickaxe, fastest, harvests as tier 0. */
    private static final Map<String, Integer> HARVEST_TIER = Map.of("stone", 0, "coal_ore", 0, "furnace", 0, "iron_ore", 1,
        "gold_ore", 2, "diamond_ore", 2, "obsidian", 3);

    public final class_310 client;
    public final class_309 keyboard;
    public final TorvoVoClient mod;
    public final class_638 world = new class_638();
    public final class_746 player;
    public final class_1588 zombie;
    public final class_1542 drop;
    public final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    /** Chat shown to the player; sent chat (Baritone "#..."); interaction-manager calls; keys that reached the game. */
    public final List<String> chat;
    public final List<String> sent;
    public final List<String> calls;
    public final List<String> keys;
    /** The last HUD frame. */
    public class_332 frame = new class_332();

    /** A host whose game folder is target/game (config/ is written there). */
    public GameHost() throws Exception {
        this(Path.of("target", "game"));
    }

    public GameHost(Path gameDir) throws Exception {
        Event.clearAll();
        FabricLoader.getInstance().setGameDir(gameDir.toAbsolutePath());
        client = new class_310();
        String mic = System.getenv("TORVOVO_MIC");
        if (mic != null && !Files.exists(Path.of(mic))) {
            Files.createDirectories(Path.of(mic).toAbsolutePath().getParent());
            Files.createFile(Path.of(mic));
        }

        // As Fabric does: mixins first, then the client entrypoint; commands are registered on joining a world.
        JsonObject modJson = readJson("fabric.mod.json");
        List<Class<?>> mixins = new ArrayList<>();
        // Each entry must be a plain config name; Fabric also accepts objects naming a config and
        // environment.
        for (JsonElement config : modJson.getAsJsonArray("mixins")) {
            JsonObject mixinJson = readJson(config.getAsString());
            // Only the client list is loaded; Fabric also applies a config's common mixins list.
            for (JsonElement name : mixinJson.getAsJsonArray("client")) {
                mixins.add(Class.forName(mixinJson.get("package").getAsString() + "." + name.getAsString()));
            }
        }
        keyboard = new class_309(mixins);
        // Only the first client entrypoint runs; Fabric runs every one listed.
        String entrypoint = modJson.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        ClientModInitializer initializer = (ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance();
        initializer.onInitializeClient();
        mod = (TorvoVoClient) initializer;

        player = world.addEntity(new class_746(world, 0.5, 64, 0.5));
        zombie = world.addEntity(new class_1588(class_7923.field_41177.get("zombie"), world, 0.5, 64, 8.5));
        drop = world.addEntity(new class_1542(world, -1.5, 64, 4.5, stack("shield", 1)));
        buildWorld();
        client.field_1687 = world;
        client.field_1724 = player;
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() { });

        chat = player.chat;
        sent = client.method_1562().sent;
        calls = client.field_1761.calls;
        keys = keyboard.passed;
    }

    /** Stone ground at y 63, a tree, a crafting table, a furnace, coal and iron ore, the player's items, recipes and pickaxe data. */
    private void buildWorld() {
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                world.setBlock(x, 63, z, "stone");
            }
        }
        for (int y = 64; y <= 68; y++) {
            world.setBlock(2, y, 2, "oak_log");
        }
        world.setBlock(-2, 64, 2, "crafting_table");
        world.setBlock(-2, 64, -2, "furnace");
        world.setBlock(2, 63, -2, "coal_ore");
        world.setBlock(3, 63, -2, "coal_ore");
        world.setBlock(0, 63, -3, "iron_ore");
        world.setBlock(-1, 63, -3, "iron_ore");

        class_1661 inventory = player.method_31548();
        inventory.method_5447(0, stack("stone_pickaxe", 1));
        inventory.method_5447(1, stack("coal", 8));
        inventory.method_5447(2, stack("crafting_table", 1));
        inventory.method_5447(9, stack("raw_iron", 3));
        inventory.method_5447(10, stack("furnace", 1));

        for (String recipe : RECIPES) {
            String[] part = recipe.split(" ");
            world.method_8433().add(new class_1860("crafting", stack(part[0], Integer.parseInt(part[1])),
                Integer.parseInt(part[2]), Integer.parseInt(part[3]),
                Arrays.stream(part).skip(4).map(class_7923.field_41178::get).toArray(class_1792[]::new)));
        }
        class_1792 golden = class_7923.field_41178.get("golden_pickaxe");
        for (Map.Entry<String, Integer> entry : HARVEST_TIER.entrySet()) {
            class_2248 block = class_7923.field_41175.get(entry.getKey());
            for (int tier = entry.getValue(); tier < PICKAXES.length; tier++) {
                class_1792 pickaxe = class_7923.field_41178.get(PICKAXES[tier]);
                pickaxe.miningSpeeds.put(block, 2.0f + 2 * tier);
                pickaxe.harvests.add(block);
            }
            golden.miningSpeeds.put(block, 12.0f);
            if (entry.getValue() == 0) {
                golden.harvests.add(block);
            }
        }
    }

    public static class_1799 stack(String id, int count) {
        return new class_1799(class_7923.field_41178.get(id), count);
    }

    /** Runs what the mod posted, fires the client tick, then renders the HUD. */
    public void tick() {
        client.runTasks();
        // END_CLIENT_TICK is never fired here, unlike Fabric, which fires both each tick.
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        frame = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(frame, 1.0f);
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** The last frame's HUD text lines (empty when the HUD was not drawn). */
    public List<String> hud() {
        return frame.texts;
    }

    /** A client command, with or without the leading "/". */
    public int command(String line) throws CommandSyntaxException {
        String input = line.startsWith("/") ? line.substring(1) : line;
        return dispatcher.execute(input, new FabricClientCommandSource() { });
    }

    /** A key press (GLFW code) through the game's keyboard. */
    public void key(int glfwCode) {
        keyboard.onKey(1L, glfwCode, 0, GLFW.GLFW_PRESS, 0);
    }

    /** An incoming game message; shown (added to chat) unless a listener hides it. */
    public boolean message(String text) {
        boolean shown = ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(class_2561.method_43470(text), false);
        if (shown) {
            chat.add(text);
        }
        return shown;
    }

    /** Names of the key bindings held now, e.g. [forward, sprint]. */
    public List<String> pressedKeys() {
        return client.field_1690.keys.stream().filter(class_304::method_1434).map(key -> key.name).toList();
    }

    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (Reader reader = new InputStreamReader(GameHost.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }
}
