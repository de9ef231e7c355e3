/*
 * Runs the autoplay planner on a GameHost. Tests put items into inventory slots and clear the
 * queue so the next tick plans again, then read the stage, the planner status and the first task's
 * status from the HUD. The tests follow the stage order with each stage's tasks, show that danger
 * and nearby drops come before stage work, and show longer bursts of exploration when nothing can
 * be planned. The last two check that a full inventory runs every stage to complete, where
 * autoplay turns off and nothing more is queued.
 */
package com.torvovo.autoplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.GameHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1542;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The planner queues each stage's tasks from the inventory held and advances through the stages. */
class AutoplayStagesTest {
    private GameHost host;
    /**
     * Each item given takes the next slot from 11 upward. A new test instance per test method
     * starts this at 11 again.
     */
    private int nextSlot = 11;

    @BeforeEach
    void start() throws Exception {
        host = new GameHost();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Items as "id count id count ...", each into the next free main-inventory slot. */
    private void give(String items) {
        String[] part = items.split(" ");
        // Reads the tokens in pairs and ignores an odd trailing token. An empty string splits into
        // one token, so it gives nothing.
        for (int i = 0; i + 1 < part.length; i += 2) {
            host.player.method_31548().method_5447(nextSlot++, GameHost.stack(part[i], Integer.parseInt(part[i + 1])));
        }
    }

    /** Clears the queue so the planner plans on this tick. */
    private void plan() {
        host.mod.stopAllTasks();
        host.tick();
    }

    private String hud(String prefix) {
        // The first HUD line with the prefix, or an empty string if there is none.
        return host.hud().stream().filter(line -> line.startsWith(prefix)).findFirst().orElse("");
    }

    /** Ticks until a queued task has started and shows its own status. */
    private String firstTaskStatus() {
        // Up to five ticks while the Queue line still reads "queued". Then the "Queue: N | Task: "
        // prefix is stripped off.
        for (int i = 0; i < 5 && hud("Queue:").contains("queued"); i++) {
            host.tick();
        }
        return hud("Queue:").replaceFirst("Queue: \\d+ \\| Task: ", "");
    }

    @Test
    void eachStageQueuesItsTasksAndAdvancesOnTheItemsHeld() throws Exception {
        host.command("voice autoplay on");
        plan();
        assertEquals("Autoplay: on | Stage: bootstrap_wood", hud("Autoplay:"));
        assertEquals("Queue: 2 | Task: queued: 2", hud("Queue:"));
        // With Baritone ready the logs are gathered through it.
        Thread.sleep(200);
        assertEquals("baritone mine #minecraft:logs 0/6", firstTaskStatus());
        // The last line sent is the expanded #mine for logs.
        assertTrue(host.sent.get(host.sent.size() - 1).startsWith("#mine oak_log birch_log"), host.sent.toString());

        // Each row: items given | stage | planner status | the first queued task's status once started. The tick
        // that advances a stage queues nothing and keeps its status; screens the crafting tasks opened stay
        // open into the next rows.
        host.command("voice baritone off");
        // Baritone is off from here on, so each row's tasks are the mod's own.
        String[] steps = {
            "|bootstrap_wood|bootstrap: collecting logs|chopping #minecraft:logs 0/6",
            "oak_log 6|bootstrap_wood|bootstrap: crafting planks|opening inventory",
            "oak_planks 20|bootstrap_wood|bootstrap: crafting sticks|crafting minecraft:stick 0/8",
            "stick 8|bootstrap_wood|bootstrap: wooden sword|crafting minecraft:wooden_sword 0/1",
            "wooden_sword 1|stone_age|stage -> stone age|idle",
            "|stone_age|stone age: mining stone|mining minecraft:stone 0/24",
            "cobblestone 24|stone_age|stone age: crafting stone sword|crafting minecraft:stone_sword 0/1",
            "stone_sword 1|iron_age|stage -> iron age|idle",
            "|iron_age|iron age: mining coal|mining minecraft:coal_ore 0/6",
            "coal 12|iron_age|iron age: mining iron|mining minecraft:iron_ore 0/15",
            "raw_iron 15|iron_age|iron age: smelting iron|loading fuel",
            // Smelting put a coal stack into the furnace as fuel, so coal is topped up again.
            "iron_ingot 10 coal 12|iron_age|iron age: crafting iron pickaxe|crafting minecraft:iron_pickaxe 0/1",
            "iron_pickaxe 1|iron_age|iron age: crafting shield|crafting minecraft:shield 0/1",
            "shield 1|iron_age|iron age: crafting sword|crafting minecraft:iron_sword 0/1",
            "iron_sword 1|nether_prep|stage -> nether prep|idle",
            "|nether_prep|nether prep: mining diamonds|searching minecraft:diamond_ore...",
            "diamond 3|nether_prep|nether prep: crafting diamond pickaxe|crafting minecraft:diamond_pickaxe 0/1",
            "diamond_pickaxe 1|nether_prep|nether prep: mining obsidian|searching minecraft:obsidian...",
            "obsidian 10|nether_prep|nether prep: mining gold|searching minecraft:gold_ore...",
            "gold_ingot 16|blaze_hunt|stage -> blaze hunt|idle",
            "|blaze_hunt|blaze hunt: searching fortress mobs|moving forward 0/30",
            "blaze_rod 7|enderman_hunt|stage -> enderman hunt|idle",
            "|enderman_hunt|enderman hunt: farming pearls|moving forward 0/26",
            "ender_pearl 12|eye_craft|stage -> eye crafting|idle",
            "|eye_craft|eye craft: blaze powder|opening inventory",
            "blaze_powder 12|eye_craft|eye craft: crafting eyes|crafting minecraft:ender_eye 0/12",
            "ender_eye 12|stronghold_search|stage -> stronghold search|idle",
            "|stronghold_search|stronghold search: exploring by long strides|moving forward 0/64"};
        for (String step : steps) {
            // Split on a literal pipe. For example, "oak_log 6|bootstrap_wood|..." gives six oak
            // logs, and a row whose first field is empty gives nothing.
            String[] part = step.split("\\|");
            give(part[0]);
            plan();
            assertEquals("Autoplay: on | Stage: " + part[1], hud("Autoplay:"), step);
            assertEquals("AutoplayStatus: " + part[2], hud("AutoplayStatus:"), step);
            assertEquals(part[3], firstTaskStatus(), step);
        }
    }

    @Test
    void dangerAndUsefulDropsComeFirstAndExplorationFillsEmptyPlans() throws Exception {
        host.command("voice baritone off");
        host.command("voice autoplay on");
        // The zombie is moved close, so defense comes before bootstrap work.
        host.zombie.z = 4.5;
        plan();
        assertEquals("AutoplayStatus: defense: hostile mob nearby", hud("AutoplayStatus:"));
        assertEquals("approaching minecraft:zombie 4.0m", firstTaskStatus());
        give("wooden_sword 1");
        plan();
        // Even with a sword held, the zombie is still the first of two tasks.
        assertEquals("Queue: 2 | Task: queued: 2", hud("Queue:"));
        assertEquals("approaching minecraft:zombie 4.0m", firstTaskStatus());
        assertEquals(3, host.player.method_31548().field_7545);

        host.zombie.alive = false;
        // An item entity holding two oak logs close by, so collecting it comes before the stage.
        class_1542 logs = host.world.addEntity(new class_1542(host.world, 3.5, 64, 0.5, GameHost.stack("oak_log", 2)));
        plan();
        assertEquals("AutoplayStatus: collecting nearby drops", hud("AutoplayStatus:"));
        assertEquals("collecting drops", firstTaskStatus());
        // Once the drop is gone, the planner is back at the stage's own work.
        host.world.entities.remove(logs);
        plan();
        assertEquals("AutoplayStatus: bootstrap: collecting logs", hud("AutoplayStatus:"));

        // In the stone age with no crafting table anywhere, nothing can be planned: bursts of
        // exploration, each one longer.
        give("oak_planks 24 stick 8 cobblestone 24");
        plan();
        host.world.setBlock(-2, 64, 2, "air");
        host.player.method_31548().method_5447(2, GameHost.stack("air", 0));
        plan();
        assertEquals("Autoplay: on | Stage: stone_age", hud("Autoplay:"));
        assertEquals("AutoplayStatus: exploring for next objective", hud("AutoplayStatus:"));
        // The first burst of exploration is 19 steps, and the next plan makes it 20.
        assertEquals("moving forward 0/19", firstTaskStatus());
        plan();
        assertEquals("moving forward 0/20", firstTaskStatus());
    }

    /** Starts autoplay holding every stage's items and plans until the stage stops changing; returns the stages seen. */
    private List<String> runWithEverything() throws Exception {
        host.command("voice baritone off");
        give("oak_planks 24 stick 8 iron_sword 1 diamond_pickaxe 1 cobblestone 24 coal 12 iron_ingot 18 shield 1 diamond 3 "
            + "obsidian 10 gold_ingot 16 blaze_rod 7 ender_pearl 12 blaze_powder 12 ender_eye 12");
        host.command("voice autoplay on");
        List<String> stages = new ArrayList<>(List.of(host.mod.getAutoplayStage()));
        // At most 40 plans, ending early once autoplay turns itself off. A stage is recorded only
        // when it differs from the last one recorded.
        for (int i = 0; i < 40 && host.mod.isAutoplayEnabled(); i++) {
            plan();
            if (!stages.get(stages.size() - 1).equals(host.mod.getAutoplayStage())) {
                stages.add(host.mod.getAutoplayStage());
            }
        }
        return stages;
    }

    @Test
    void aFullInventoryWalksEveryStageInOrderToComplete() throws Exception {
        assertEquals(List.of("bootstrap_wood", "stone_age", "iron_age", "nether_prep", "blaze_hunt", "enderman_hunt", "eye_craft",
            "stronghold_search", "endgame", "complete"), runWithEverything());
        // Reaching complete turns autoplay off.
        assertEquals("Autoplay: off | Stage: complete", hud("Autoplay:"));
    }

    @Test
    void completingQueuesNothingMore() throws Exception {
        runWithEverything();
        assertEquals("AutoplayStatus: complete", hud("AutoplayStatus:"));
        assertEquals(0, host.mod.getQueueSize());
    }
}
