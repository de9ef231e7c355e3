/*
 * Runs each task kind through the mod against the host game's world. Each test checks the pressed
 * keys, the game calls recorded in host.calls, the commands in host.sent and the status strings.
 * Setup turns Baritone off, so most tests use the key-driven tasks. Several tests run tasks one
 * after another on the same host, so later assertions depend on inventory slots, screens and
 * host.calls indexes left by earlier steps.
 */
package com.torvovo.task.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvovo.task.Task;

import example.GameHost;

import java.util.List;

import net.minecraft.class_1720;
import net.minecraft.class_2338;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each task kind, queued through the mod, acts on the stand-in world and reports its status. */
class TaskKindsTest {
    private GameHost host;
    /**
     * Alias of host.player, so tests can move, turn and equip it directly.
     */
    private class_746 player;

    @BeforeEach
    void start() throws Exception {
        host = new GameHost();
        player = host.player;
        host.command("voice baritone off");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Queues the task through the mod and runs the given ticks. */
    private <T extends Task> T run(T task, int ticks) {
        host.mod.enqueueTask(task);
        host.ticks(ticks);
        return task;
    }

    /**
     * Status of the mod's current task, which moves on as soon as a task finishes; finished tasks
     * are read through their own getStatus.
     */
    private String status() {
        return host.mod.getCurrentTaskStatus();
    }

    private void give(int slot, String id, int count) {
        // Replaces one inventory slot by index. The tests use 40 and 39 for slots whose items must
        // not be taken.
        player.method_31548().method_5447(slot, GameHost.stack(id, count));
    }

    private int slot() {
        // The selected hotbar index, read straight from field_7545.
        return player.method_31548().field_7545;
    }

    /** Ticks with the screen closed before and after each, as when the block clicked is out of reach. */
    private void ticksOutOfReach(int count) {
        for (int i = 0; i < count; i++) {
            host.client.method_1507(null);
            host.tick();
        }
        host.client.method_1507(null);
    }

    private String block(int x, int y, int z) {
        return host.world.method_8320(new class_2338(x, y, z)).method_26204().toString();
    }

    @Test
    void moveAndViewTasksFinishWithTheirStatus() {
        MoveTask move = run(new MoveTask(3, MoveTask.Direction.FORWARD, MovementMode.WALK), 1);
        // One tick pressed forward but the player has not moved yet, so progress is 0/3.
        assertEquals("moving forward 0/3", status());
        assertEquals(List.of("forward"), host.pressedKeys());
        // Moving 3.2 on z passes the 3 asked, so the next tick finishes the task and releases
        // forward.
        player.z += 3.2;
        host.tick();
        assertEquals("move done", move.getStatus());
        assertEquals(List.of(), host.pressedKeys());

        // At most 6 degrees a tick, snapping to the exact target.
        RotateTask rotate = run(new RotateTask(-40), 1);
        assertEquals("turning: 40 deg left", status());
        // Negative yaw turns left. The turn steps through -6, -12 and on to -36, then snaps 4
        // degrees to -40 within the following seven ticks.
        assertEquals(-6f, player.yaw);
        host.ticks(7);
        assertEquals("rotate done", rotate.getStatus());
        assertEquals(-40f, player.yaw);

        // The pitch target is clamped to 89.
        player.pitch = 80;
        // The look is relative: 80 + 30 = 110, which is clamped to 89.
        LookTask look = run(new LookTask(30), 3);
        assertEquals("look done", look.getStatus());
        assertEquals(89f, player.pitch);

        // From -170 to 170 it turns the short way, through -180.
        player.yaw = -170;
        FaceDirectionTask face = run(new FaceDirectionTask(170), 1);
        // One tick gives -170 - 6 = -176. Since 170 is the same heading as -190, the remaining 14
        // degrees end at 170.
        assertEquals(-176f, player.yaw);
        host.ticks(4);
        assertEquals("face done", face.getStatus());
        assertEquals(170f, player.yaw);
    }

    @Test
    void baritoneTasksSendCommandsAndFinishOnTheGamesAnswer() throws Exception {
        host.command("voice baritone on");
        // Each 200 ms sleep waits out the bridge's command cooldown before the next command is
        // due.
        Thread.sleep(200);
        BaritoneMoveTask move = run(new BaritoneMoveTask(10, MoveTask.Direction.FORWARD, MovementMode.RUN), 2);
        assertEquals("baritone moving forward (10m left, run)", status());
        // At z 9 the player is still 1 m short of the 10 asked. The task already counts that as
        // done and sends #stop.
        player.z = 9;
        Thread.sleep(200);
        host.tick();
        assertEquals("move done", move.getStatus());
        assertEquals("#stop", host.sent.get(host.sent.size() - 1));

        Thread.sleep(200);
        BaritoneMineTask mine = run(new BaritoneMineTask("minecraft:coal_ore", 2), 1);
        // The namespace is dropped and the deepslate variant is added to the same mine command.
        assertEquals("#mine coal_ore deepslate_coal_ore", host.sent.get(host.sent.size() - 1));
        give(11, "coal", 1);
        host.tick();
        // Progress counts what reaches the inventory: one coal in slot 11 makes 1/2.
        assertEquals("baritone mine minecraft:coal_ore 1/2", status());
        give(12, "coal", 1);
        Thread.sleep(200);
        // A second coal in slot 12 makes 2/2, and the task ends with #stop.
        host.tick();
        assertEquals("mine done", mine.getStatus());
        assertEquals("#stop", host.sent.get(host.sent.size() - 1));

        host.command("voice baritone off");
        // With Baritone off, both tasks fail at once and send nothing, so the count of sent
        // commands is unchanged.
        int sent = host.sent.size();
        assertEquals("baritone move unavailable", run(new BaritoneMoveTask(5, MoveTask.Direction.BACK, MovementMode.WALK), 1).getStatus());
        assertEquals("baritone mine unavailable", run(new BaritoneMineTask("minecraft:stone", 1), 1).getStatus());
        assertEquals(sent, host.sent.size());
    }

    @Test
    void mineAndChopCountWhatReachesTheInventory() {
        // The best hotbar tool is taken; the nearer ore is mined first.
        player.method_31548().field_7545 = 1;
        MineBlockTask mine = run(new MineBlockTask("minecraft:coal_ore", 2), 1);
        assertEquals(0, slot());
        assertEquals("mining minecraft:coal_ore 0/2", status());
        assertEquals(List.of("attack"), host.pressedKeys());
        host.world.setBlock(2, 63, -2, "air");
        // Each coal added to slot 1 counts as one mined block, taking progress to 1/2 and then
        // 2/2.
        give(1, "coal", 9);
        host.tick();
        assertEquals("mining minecraft:coal_ore 1/2", status());
        host.world.setBlock(3, 63, -2, "air");
        give(1, "coal", 10);
        host.tick();
        assertEquals("mine done", mine.getStatus());

        // Any item under #minecraft:logs counts. Clearing the logs at 2,64,2 and 2,65,2 with a
        // gain of one log each brings the task to 2/2.
        ChopTreeTask chop = run(new ChopTreeTask(2), 1);
        assertEquals("chopping #minecraft:logs 0/2", status());
        host.world.setBlock(2, 64, 2, "air");
        give(11, "oak_log", 1);
        host.tick();
        assertEquals("chopping #minecraft:logs 1/2", status());
        host.world.setBlock(2, 65, 2, "air");
        give(11, "oak_log", 2);
        host.tick();
        assertEquals("chop done 2/2", chop.getStatus());
    }

    @Test
    void mineWaitsForABetterToolThenFails() {
        // A typo names no block: air is never mined.
        run(new MineBlockTask("minecraft:coal_or", 1), 1);
        // No block matches the typo, so the task keeps searching until stopAllTasks ends it.
        assertEquals("searching minecraft:coal_or...", status());
        host.mod.stopAllTasks();

        // The golden pickaxe is faster, but only the stone one harvests iron ore.
        give(4, "golden_pickaxe", 1);
        MineBlockTask mine = run(new MineBlockTask("minecraft:iron_ore", 1), 1);
        assertEquals("mining minecraft:iron_ore 0/1", status());
        // The stone pickaxe breaks: a wooden one cannot harvest iron ore.
        give(0, "wooden_pickaxe", 1);
        host.tick();
        // With no tool that harvests iron ore, the task stops attacking and waits with all keys
        // released.
        assertEquals("need better tool for minecraft:iron_ore", status());
        assertEquals(List.of(), host.pressedKeys());
        // After 80 more ticks of waiting, the task gives up.
        host.ticks(80);
        assertEquals("mine failed: missing required tool for minecraft:iron_ore", mine.getStatus());
    }

    @Test
    void craftOpensTheTableClicksTheRecipeAndTakesTheOutput() {
        CraftItemTask craft = run(new CraftItemTask("minecraft:wooden_pickaxe", 1, true), 1);
        assertEquals("opening crafting table", status());
        // With the table flag set, the task first clicks the top face of the crafting table at
        // -2,64,2.
        assertEquals(List.of("interactBlock -2, 64, 2 up"), host.calls);
        // The game answers with the crafted pickaxe in the result slot.
        player.field_7512.method_7611(0).method_7673(GameHost.stack("wooden_pickaxe", 1));
        host.tick();
        // The first argument of clickRecipe is 1 with the table open and 0 on the inventory
        // screen, as the stick recipe below shows. The output is then shift-moved out of slot 0.
        assertEquals(List.of("clickRecipe 1 minecraft:wooden_pickaxe false", "clickSlot 1 0 0 QUICK_MOVE"), host.calls.subList(1, 3));
        host.tick();
        assertEquals("crafted minecraft:wooden_pickaxe 1/1", craft.getStatus());
        // After the output is taken, the task closes the screen, so field_1755 is null.
        assertNull(host.client.field_1755);

        // 2x2 recipes use the inventory screen; 3x3 ones are not found there.
        run(new CraftItemTask("minecraft:stick", 4, false), 2);
        // Indexes into host.calls count every earlier call in this test, so adding or removing a
        // call above shifts them.
        assertEquals("clickRecipe 0 minecraft:stick false", host.calls.get(3));
        host.mod.stopAllTasks();
        assertEquals("craft failed: recipe not found for minecraft:stone_sword",
            run(new CraftItemTask("minecraft:stone_sword", 1, false), 1).getStatus());
        // Of the planks recipes, the one whose logs are held.
        give(11, "birch_log", 1);
        run(new CraftItemTask("minecraft:planks", 4, false, CraftItemTask.MatchMode.ANY_PLANKS), 1);
        assertEquals("clickRecipe 0 minecraft:birch_planks false", host.calls.get(5));
        host.mod.stopAllTasks();

        CraftItemTask farTable = run(new CraftItemTask("minecraft:iron_sword", 1, true), 1);
        assertEquals("opening crafting table", status());
        // The table still stands, but every screen it opens is closed, so after 100 ticks the task
        // reports the table as unreachable.
        ticksOutOfReach(100);
        assertEquals("craft failed: crafting table not reachable", farTable.getStatus());

        host.world.setBlock(-2, 64, 2, "air");
        CraftItemTask noTable = run(new CraftItemTask("minecraft:iron_sword", 1, true), 1);
        // With the table removed, the task searches instead and ends with the same reachability
        // failure after 100 ticks.
        assertEquals("searching crafting table...", status());
        host.ticks(100);
        assertEquals("craft failed: crafting table not reachable", noTable.getStatus());
    }

    @Test
    void smeltLoadsFuelAndInputThenCollectsTheOutput() {
        SmeltItemTask smelt = run(new SmeltItemTask("minecraft:raw_iron", "minecraft:iron_ingot", 2), 4);
        // Over four ticks the task opens the furnace at -2,64,-2 and makes two shift-clicks from
        // slots 31 and 3, leaving 8 coal in the furnace's slot 1.
        assertEquals(List.of("interactBlock -2, 64, -2 up", "clickSlot 1 31 0 QUICK_MOVE", "clickSlot 1 3 0 QUICK_MOVE"), host.calls);
        assertEquals("smelting minecraft:iron_ingot 0/2", status());
        class_1720 furnace = (class_1720) player.field_7512;
        assertEquals("8 minecraft:coal", furnace.method_7611(1).method_7677().toString());
        // Two ingots in the output slot make the task collect them on the next tick, finish at 2/2
        // and close the screen.
        furnace.method_7611(2).method_7673(GameHost.stack("iron_ingot", 2));
        host.tick();
        assertEquals("collecting smelted output", status());
        host.tick();
        assertEquals("smelt done 2/2", smelt.getStatus());
        assertNull(host.client.field_1755);

        SmeltItemTask farFurnace = run(new SmeltItemTask("minecraft:raw_iron", "minecraft:iron_ingot", 3), 1);
        // 120 ticks with the screen closed each time end the three-ingot task as unreachable.
        ticksOutOfReach(120);
        assertEquals("smelt failed: furnace not reachable", farFurnace.getStatus());

        host.world.setBlock(-2, 64, -2, "air");
        // With the furnace gone, 121 ticks of searching end in the same failure.
        SmeltItemTask noFurnace = run(new SmeltItemTask("minecraft:raw_iron", "minecraft:iron_ingot", 3), 121);
        assertEquals("smelt failed: furnace not reachable", noFurnace.getStatus());
    }

    @Test
    void attackApproachesHitsAndCountsTheKill() {
        // With no filter, the nearest mob is taken. The zombie starts 8.0 m away, so the task
        // walks forward first.
        AttackNearestTask attack = run(new AttackNearestTask(null), 1);
        assertEquals("approaching minecraft:zombie 8.0m", status());
        assertTrue(host.pressedKeys().contains("forward"), host.pressedKeys().toString());
        // At z 2.5 the zombie is in reach, so the next tick attacks once and swings the main hand.
        host.zombie.z = 2.5;
        host.tick();
        assertEquals("attacking minecraft:zombie (0/1)", status());
        assertEquals(List.of("attackEntity minecraft:zombie"), host.calls);
        assertEquals(List.of("swing main_hand"), player.actions);
        // The kill count defaults to one, so a dead zombie completes the task at 1/1.
        host.zombie.alive = false;
        host.tick();
        assertEquals("attack done 1/1", attack.getStatus());
    }

    @Test
    void inventoryTasksSelectHoldDropAndPlace() {
        HoldItemTask hold = run(new HoldItemTask("furnace"), 1);
        assertEquals("holding minecraft:furnace", hold.getStatus());
        // The SWAP click with button 3 moves the furnace from slot 10 into hotbar position 3,
        // which then becomes the selected slot.
        assertEquals(List.of("clickSlot 0 10 3 SWAP"), host.calls);
        assertEquals(3, slot());
        // Off-hand and armour slots are not taken from; a typo is no item, not the empty slot.
        give(40, "diamond_sword", 1);
        assertEquals("hold failed: item not in inventory", run(new HoldItemTask("minecraft:diamond_sword"), 1).getStatus());
        assertEquals("hold failed: bad item id", run(new HoldItemTask("furnac"), 1).getStatus());

        // Slots are numbered from 1 and 12 is clamped to 9, which is index 8.
        assertEquals("slot 9 selected", run(new SelectSlotTask(12), 1).getStatus());
        assertEquals(8, slot());
        run(new SelectSlotTask(1), 1);
        // SelectSlotTask(1) selects index 0, and the drop throws one coal from it.
        assertEquals("drop done", run(new DropSelectedTask(), 1).getStatus());
        assertEquals(List.of("drop 1 minecraft:coal"), player.actions);

        // With a hole below the front block, the placement leans on a side neighbour.
        host.world.setBlock(0, 63, 1, "air");
        host.world.setBlock(1, 64, 1, "stone");
        assertEquals("placed minecraft:crafting_table", run(new PlaceBlockTask("minecraft:crafting_table", RelativePlacement.FRONT), 1).getStatus());
        assertEquals("interactBlock 1, 64, 1 west", host.calls.get(1));
        assertEquals("minecraft:crafting_table", block(0, 64, 1));
        // The table just placed now fills the front block.
        assertEquals("place failed: target occupied", run(new PlaceBlockTask("minecraft:furnace", RelativePlacement.FRONT), 1).getStatus());
        // Coal is not a block, so nothing is clicked.
        assertEquals("place failed: item is not placeable", run(new PlaceBlockTask("minecraft:coal", RelativePlacement.UP), 1).getStatus());
        // Obsidian held only in slot 39 is not used. Only two calls are recorded, the hold swap
        // and the one placement.
        give(39, "obsidian", 1);
        assertEquals("place failed: block not in inventory", run(new PlaceBlockTask("minecraft:obsidian", RelativePlacement.UP), 1).getStatus());
        assertEquals(2, host.calls.size());
    }

    @Test
    void shieldAndCollectHoldTheirKeysUntilDone() {
        // With nothing in slot 40, the task fails at once.
        assertEquals("shield failed: shield not equipped", run(new RaiseShieldTask(), 1).getStatus());
        give(40, "shield", 1);
        RaiseShieldTask shield = run(new RaiseShieldTask(), 1);
        assertEquals("shield up", status());
        assertEquals(List.of("use"), host.pressedKeys());
        // Use stays held for 20 ticks, after which the task reports the shield as raised.
        host.ticks(20);
        assertEquals("shield raised", shield.getStatus());

        // A filter that the shield on the ground does not match: scanning until the area counts as cleared.
        CollectNearbyDropsTask logs = run(new CollectNearbyDropsTask(60, 6, "#minecraft:logs"), 18);
        assertEquals("scanning for drops", status());
        host.tick();
        assertEquals("collect done", logs.getStatus());

        // Without a filter the drop is a target, so the task walks forward. Removing the drop from
        // the world lets the task finish within 19 ticks.
        CollectNearbyDropsTask any = run(new CollectNearbyDropsTask(60, 6), 1);
        assertEquals("collecting drops", status());
        assertTrue(host.pressedKeys().contains("forward"), host.pressedKeys().toString());
        host.world.entities.remove(host.drop);
        host.ticks(19);
        assertEquals("collect done", any.getStatus());
    }

    @Test
    void useAttackAndUnsupportedReportTheirOutcome() {
        // A mistyped id matches no block nearby.
        assertEquals("use failed: no minecraft:furnac nearby", run(new UseNearestBlockTask("minecraft:furnac"), 1).getStatus());
        // Using the furnace opens its screen, which is closed before the player moves away.
        assertEquals("used minecraft:furnace", run(new UseNearestBlockTask("minecraft:furnace"), 1).getStatus());
        assertTrue(player.field_7512 instanceof class_1720);
        host.client.method_1507(null);
        // At 9.5, -9.5 the furnace is no longer found as nearby.
        player.x = 9.5;
        player.z = -9.5;
        assertEquals("use failed: no minecraft:furnace nearby", run(new UseNearestBlockTask("minecraft:furnace"), 1).getStatus());

        // No blaze is present, so the task fails within 91 ticks.
        AttackNearestTask blaze = run(new AttackNearestTask("minecraft:blaze"), 91);
        assertEquals("attack failed: target missing", blaze.getStatus());

        UnsupportedTask unsupported = run(new UnsupportedTask("craft boat: unsupported"), 1);
        assertTrue(unsupported.isFailed());
        // An unsupported task fails at once with its own text as status and leaves the mod idle.
        // host.calls still holds only the furnace use.
        assertEquals("craft boat: unsupported", unsupported.getStatus());
        assertEquals("idle", status());
        assertEquals(1, host.calls.size());
    }
}
