/*
 * Runs a staged survival routine for the player. On each call to tick, once the task executor is
 * idle, it queues one of three things: a defensive attack, a pickup of nearby useful drops, or the
 * next batch from the planner for the current AutoplayStage. Each stage planner reads the
 * inventory and nearby blocks and queues the first unmet step with a status string. It calls
 * advanceTo once its checks pass, to fall back a stage when a needed tool is gone, or, in the last
 * two stages, after enough bursts. When a planner queues nothing and the stage stays the same,
 * tick substitutes a short exploration walk. Nothing happens until start sets enabled, and the
 * stage, status and both burst counters are shared by tick, the planners and advanceTo.
 */
package com.torvovo.autoplay;

import com.torvovo.TorvoVoClient;
import com.torvovo.task.Task;
import com.torvovo.task.TaskExecutor;
import com.torvovo.task.impl.AttackNearestTask;
import com.torvovo.task.impl.BaritoneMineTask;
import com.torvovo.task.impl.BaritoneMoveTask;
import com.torvovo.task.impl.ChopTreeTask;
import com.torvovo.task.impl.CollectNearbyDropsTask;
import com.torvovo.task.impl.CraftItemTask;
import com.torvovo.task.impl.HoldItemTask;
import com.torvovo.task.impl.MineBlockTask;
import com.torvovo.task.impl.MoveTask;
import com.torvovo.task.impl.MovementMode;
import com.torvovo.task.impl.PlaceBlockTask;
import com.torvovo.task.impl.RelativePlacement;
import com.torvovo.task.impl.SmeltItemTask;
import com.torvovo.task.impl.UseNearestBlockTask;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Staged survival autoplay planner.
 */
public final class AutoplayManager {
    /**
     * Gate for tick. It is set by start and cleared by stop and by the COMPLETE case in plan,
     * which is why tick checks it again after planning.
     */
    private boolean enabled;
    /**
     * Only start and advanceTo write this, so a later start after stop begins again from
     * BOOTSTRAP_WOOD.
     */
    private AutoplayStage stage = AutoplayStage.BOOTSTRAP_WOOD;
    /**
     * Overwritten on almost every path through tick and the planners, so it only reflects the
     * latest decision.
     */
    private String status = "idle";
    /**
     * Counts consecutive exploration fallbacks in one stage and serves as the seed that varies
     * each walk. It resets to 0 whenever a plan yields tasks or the stage changes.
     */
    private int explorationBursts;
    /**
     * Counts planning ticks since the last real stage change. Defense, drop pickup and waiting
     * ticks are not counted. advanceTo zeroes it and tick then increments it, so a fresh stage
     * starts at 1. planStrongholdSearch and planEndgame use it as their only exit condition.
     */
    private int stageBursts;

    /**
     * Discards all progress. The planners re-read the inventory, so steps that are already
     * satisfied fall through quickly, at most one stage change per tick.
     */
    public void start() {
        enabled = true;
        stage = AutoplayStage.BOOTSTRAP_WOOD;
        status = "autoplay started";
        explorationBursts = 0;
        stageBursts = 0;
    }

    /**
     * Leaves stage and explorationBursts untouched, yet start still restarts the route from
     * BOOTSTRAP_WOOD.
     */
    public void stop() {
        enabled = false;
        status = "autoplay stopped";
        stageBursts = 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStatus() {
        return status;
    }

    public AutoplayStage getStage() {
        return stage;
    }

    /**
     * Makes at most one decision per call. Danger comes before drops, and drops come before stage
     * planning. Nothing new is planned while the executor has work, so each planner sees the
     * inventory left by the previous batch.
     */
    public void tick(class_310 client, TaskExecutor executor) {
        // Returns before touching any state when disabled or when client, field_1724 or field_1687
        // is null, so status keeps its last value.
        if (!enabled || client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        // Only status changes while tasks run. The counters stay put, so waiting does not count as
        // a burst.
        if (!executor.isIdle()) {
            status = "running tasks";
            return;
        }

        // Skips stage planning this tick. The hold step is added only when preferredWeapon finds a
        // sword id.
        if (hasNearbyDanger(client.field_1724)) {
            String preferredWeapon = preferredWeapon(client.field_1724);
            if (preferredWeapon != null) {
                executor.enqueue(new HoldItemTask(preferredWeapon));
            }
            executor.enqueue(new AttackNearestTask(null, 1, 220));
            status = "defense: hostile mob nearby";
            return;
        }

        // Like defense, this pickup leaves the stage and both counters unchanged.
        if (hasNearbyDrops(client.field_1724, 10.0d)) {
            executor.enqueue(new CollectNearbyDropsTask(90, 10.0d));
            status = "collecting nearby drops";
            return;
        }

        // A snapshot taken before plan can call advanceTo. Comparing against it tells a stage
        // change apart from a planner that had nothing to do.
        AutoplayStage planned = stage;
        List<Task> next = plan(client.field_1724);
        // The COMPLETE case in plan clears enabled. Returning here keeps the exploration fallback
        // from queuing moves after the route ends.
        if (!enabled) {
            return;
        }
        // A stage change with nothing queued plans again next tick, keeping its status.
        if (next.isEmpty() && stage == planned) {
            // Example: three empty plans in a row give seeds 1, 2 and 3, so the sideways leg goes
            // right, left, right.
            explorationBursts++;
            status = "exploring for next objective";
            next = explorationBurst(explorationBursts);
            stageBursts++;
        } else {
            // A real plan or stage change ends the streak, so the seeds restart at 1 next time.
            explorationBursts = 0;
            // Incremented even right after advanceTo reset it, which is why a new stage sees 1 on
            // its first planning call.
            stageBursts++;
        }

        // The list is empty only when the stage changed without queuing anything, because
        // explorationBurst always returns two moves. The next idle tick then plans for the new
        // stage.
        if (!next.isEmpty()) {
            executor.enqueueAll(next);
        }
    }

    /**
     * Each planner appends tasks, calls advanceTo, or does both. COMPLETE queues nothing and turns
     * autoplay off. The default branch returns an empty list, which tick treats as a cue to
     * explore.
     */
    private List<Task> plan(class_746 player) {
        List<Task> tasks = new ArrayList<>();
        switch (stage) {
            case BOOTSTRAP_WOOD -> planBootstrap(player, tasks);
            case STONE_AGE -> planStoneAge(player, tasks);
            case IRON_AGE -> planIronAge(player, tasks);
            case NETHER_PREP -> planNetherPrep(player, tasks);
            case BLAZE_HUNT -> planBlazeHunt(player, tasks);
            case ENDERMAN_HUNT -> planEndermanHunt(player, tasks);
            case EYE_CRAFT -> planEyeCraft(player, tasks);
            case STRONGHOLD_SEARCH -> planStrongholdSearch(tasks);
            case ENDGAME -> planEndgame(tasks);
            case COMPLETE -> {
                status = "complete";
                enabled = false;
            }
            default -> {
            }
        }
        return tasks;
    }

    /**
     * Checks needs in a fixed order and returns after queuing the first unmet one, so each idle
     * tick handles a single step against the inventory produced by earlier steps. It reaches
     * STONE_AGE only when every check passes.
     */
    private void planBootstrap(class_746 player, List<Task> tasks) {
        int logs = count(player, stack -> stack.method_31573(class_3489.field_15539));
        int planks = count(player, stack -> stack.method_31573(class_3489.field_15537));
        int sticks = count(player, class_1802.field_8600);
        int table = count(player, class_1802.field_8465);
        boolean tableNearby = hasNearbyBlock(player, "minecraft:crafting_table", 8);
        // Logs weigh 4 so crafted planks and planks still obtainable from logs compare in one
        // unit. Example: 2 logs and 5 planks give 13.
        int woodPotential = planks + logs * 4;

        if (woodPotential < 24) {
            // The ceiling of the log shortfall, never below 3. Example: woodPotential 13 gives (24
            // - 13 + 3) / 4 = 3, and woodPotential 0 gives 27 / 4 = 6.
            int needLogs = Math.max(3, (24 - woodPotential + 3) / 4);
            tasks.add(chopTask(needLogs, "#minecraft:logs"));
            tasks.add(new CollectNearbyDropsTask(80, 9.0d, "#minecraft:logs"));
            status = "bootstrap: collecting logs";
            return;
        }

        if (planks < 20) {
            // Reached only when woodPotential is at least 24 while planks is under 20, so logs * 4
            // covers at least 5, meaning at least 2 logs are on hand.
            tasks.add(new CraftItemTask("minecraft:planks", 20, false, CraftItemTask.MatchMode.ANY_PLANKS));
            status = "bootstrap: crafting planks";
            return;
        }

        if (sticks < 8) {
            tasks.add(new CraftItemTask("minecraft:stick", 8, false));
            status = "bootstrap: crafting sticks";
            return;
        }

        // A table in the inventory or a table block within 8 is enough. The later steps place or
        // open it through queueOpenCraftingTable.
        if (table < 1 && !tableNearby) {
            tasks.add(new CraftItemTask("minecraft:crafting_table", 1, false));
            status = "bootstrap: crafting table";
            return;
        }

        if (!hasAnyPickaxe(player)) {
            // A false result adds nothing, so the list stays empty and tick falls back to an
            // exploration burst.
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "bootstrap: no crafting table available";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:wooden_pickaxe", 1, true));
            tasks.add(new HoldItemTask("minecraft:wooden_pickaxe"));
            status = "bootstrap: wooden pickaxe";
            return;
        }

        if (!hasAnySword(player)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "bootstrap: no crafting table available";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:wooden_sword", 1, true));
            status = "bootstrap: wooden sword";
            return;
        }

        // A table block within 5 that is not carried gets mined and collected, so later stages can
        // place it again from the inventory through queueOpenWorkstation.
        if (count(player, class_1802.field_8465) < 1 && hasNearbyBlock(player, "minecraft:crafting_table", 5)) {
            queueRecoverStation(tasks, "minecraft:crafting_table");
            status = "bootstrap: picking up crafting table";
            return;
        }

        // The empty list plus the stage change makes tick plan STONE_AGE on its next idle call.
        advanceTo(AutoplayStage.STONE_AGE, "stage -> stone age");
    }

    /**
     * Follows the same first-unmet-need pattern as planBootstrap. Losing every pickaxe sends the
     * route back to BOOTSTRAP_WOOD.
     */
    private void planStoneAge(class_746 player, List<Task> tasks) {
        int cobble = count(player, class_1802.field_20412);
        if (!hasAnyPickaxe(player)) {
            advanceTo(AutoplayStage.BOOTSTRAP_WOOD, "stone age: missing any pickaxe");
            return;
        }

        if (cobble < 24) {
            // Never null here, because hasAnyPickaxe above checked the same five items.
            String pickaxe = preferredPickaxe(player);
            if (pickaxe != null) {
                tasks.add(new HoldItemTask(pickaxe));
            }
            // Asks for the shortfall but never fewer than 8. Example: 20 cobble gives max(8, 4) =
            // 8, and 0 gives 24.
            tasks.add(mineTask("minecraft:stone", Math.max(8, 24 - cobble)));
            status = "stone age: mining stone";
            return;
        }

        if (!hasStoneOrBetterPickaxe(player)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "stone age: no crafting table available";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:stone_pickaxe", 1, true));
            tasks.add(new HoldItemTask("minecraft:stone_pickaxe"));
            status = "stone age: crafting stone pickaxe";
            return;
        }

        if (!hasStoneOrBetterSword(player)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "stone age: no crafting table available";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:stone_sword", 1, true));
            status = "stone age: crafting stone sword";
            return;
        }

        // A carried furnace item or a furnace block within 8 both count, so crafting happens only
        // when neither exists.
        if (!hasAccessibleWorkstation(player, class_1802.field_8732, "minecraft:furnace", 8)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "stone age: need crafting table for furnace";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:furnace", 1, true));
            status = "stone age: crafting furnace";
            return;
        }

        if (count(player, class_1802.field_8465) < 1 && hasNearbyBlock(player, "minecraft:crafting_table", 5)) {
            queueRecoverStation(tasks, "minecraft:crafting_table");
            status = "stone age: picking up crafting table";
            return;
        }

        // The table is recovered before the furnace, and each recovery takes its own tick.
        if (count(player, class_1802.field_8732) < 1 && hasNearbyBlock(player, "minecraft:furnace", 5)) {
            queueRecoverStation(tasks, "minecraft:furnace");
            status = "stone age: picking up furnace";
            return;
        }
        advanceTo(AutoplayStage.IRON_AGE, "stage -> iron age");
    }

    /**
     * Falls back to STONE_AGE without a stone-or-better pickaxe. Otherwise it gathers coal and
     * iron, smelts, crafts iron gear and recovers stations before NETHER_PREP.
     */
    private void planIronAge(class_746 player, List<Task> tasks) {
        // Stacks of either of the two items add into one total.
        int coal = count(player, stack -> stack.method_31574(class_1802.field_8713) || stack.method_31574(class_1802.field_8665));
        int rawIron = count(player, class_1802.field_33400);
        int ironIngots = count(player, class_1802.field_8620);

        if (!hasStoneOrBetterPickaxe(player)) {
            advanceTo(AutoplayStage.STONE_AGE, "iron age: missing stone-tier pickaxe");
            return;
        }

        if (coal < 12) {
            String pickaxe = preferredPickaxe(player);
            if (pickaxe != null) {
                tasks.add(new HoldItemTask(pickaxe));
            }
            tasks.add(mineTask("minecraft:coal_ore", Math.max(6, 12 - coal)));
            status = "iron age: mining coal";
            return;
        }

        // Raw iron and ingots are pooled, so ingots already smelted count toward the 18. Example:
        // 10 raw and 5 ingots give 15, so max(6, 3) = 6 more are mined.
        if (rawIron + ironIngots < 18) {
            String pickaxe = preferredPickaxe(player);
            if (pickaxe != null) {
                tasks.add(new HoldItemTask(pickaxe));
            }
            tasks.add(mineTask("minecraft:iron_ore", Math.max(6, 18 - (rawIron + ironIngots))));
            status = "iron age: mining iron";
            return;
        }

        if (!hasAccessibleWorkstation(player, class_1802.field_8732, "minecraft:furnace", 8)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "iron age: need crafting table for furnace";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:furnace", 1, true));
            status = "iron age: crafting furnace";
            return;
        }

        if (ironIngots < 10) {
            // The smelt task is queued after queueOpenFurnace has added a use step, or a
            // place-and-use sequence, to the same batch.
            if (!queueOpenFurnace(player, tasks)) {
                status = "iron age: furnace unavailable";
                return;
            }
            tasks.add(new SmeltItemTask("minecraft:raw_iron", "minecraft:iron_ingot", 10));
            status = "iron age: smelting iron";
            return;
        }

        if (!hasIronOrBetterPickaxe(player)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "iron age: no crafting table available";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:iron_pickaxe", 1, true));
            tasks.add(new HoldItemTask("minecraft:iron_pickaxe"));
            status = "iron age: crafting iron pickaxe";
            return;
        }

        if (!has(player, class_1802.field_8255)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "iron age: no crafting table available";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:shield", 1, true));
            status = "iron age: crafting shield";
            return;
        }

        if (!hasIronOrBetterSword(player)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "iron age: no crafting table available";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:iron_sword", 1, true));
            status = "iron age: crafting sword";
            return;
        }
        if (count(player, class_1802.field_8465) < 1 && hasNearbyBlock(player, "minecraft:crafting_table", 5)) {
            queueRecoverStation(tasks, "minecraft:crafting_table");
            status = "iron age: picking up crafting table";
            return;
        }

        if (count(player, class_1802.field_8732) < 1 && hasNearbyBlock(player, "minecraft:furnace", 5)) {
            queueRecoverStation(tasks, "minecraft:furnace");
            status = "iron age: picking up furnace";
            return;
        }
        advanceTo(AutoplayStage.NETHER_PREP, "stage -> nether prep");
    }

    /**
     * Needs a pickaxe from the same three items that hasIronOrBetterPickaxe checks. It then works
     * through diamonds, the minecraft:diamond_pickaxe craft, obsidian and gold, in that order.
     */
    private void planNetherPrep(class_746 player, List<Task> tasks) {
        int diamonds = count(player, class_1802.field_8477);
        int obsidian = count(player, class_1802.field_8281);
        int gold = count(player, stack -> stack.method_31574(class_1802.field_8695) || stack.method_31574(class_1802.field_33402));

        if (!(has(player, class_1802.field_8403) || has(player, class_1802.field_8377) || has(player, class_1802.field_22024))) {
            advanceTo(AutoplayStage.IRON_AGE, "nether prep: iron pickaxe required");
            return;
        }

        if (diamonds < 3) {
            String pickaxe = preferredPickaxe(player);
            if (pickaxe != null) {
                tasks.add(new HoldItemTask(pickaxe));
            }
            // Example: 2 diamonds give max(2, 1) = 2, and 0 give 3.
            tasks.add(mineTask("minecraft:diamond_ore", Math.max(2, 3 - diamonds)));
            status = "nether prep: mining diamonds";
            return;
        }

        if (!has(player, class_1802.field_8377)) {
            if (!queueOpenCraftingTable(player, tasks)) {
                status = "nether prep: no crafting table available";
                return;
            }
            tasks.add(new CraftItemTask("minecraft:diamond_pickaxe", 1, true));
            tasks.add(new HoldItemTask("minecraft:diamond_pickaxe"));
            status = "nether prep: crafting diamond pickaxe";
            return;
        }

        if (obsidian < 10) {
            String pickaxe = preferredPickaxe(player);
            if (pickaxe != null) {
                tasks.add(new HoldItemTask(pickaxe));
            }
            // Example: 7 obsidian gives max(4, 3) = 4.
            tasks.add(mineTask("minecraft:obsidian", Math.max(4, 10 - obsidian)));
            status = "nether prep: mining obsidian";
            return;
        }

        // Two items are pooled, as with iron. Example: 12 gives max(6, 4) = 6 more to mine.
        if (gold < 16) {
            String pickaxe = preferredPickaxe(player);
            if (pickaxe != null) {
                tasks.add(new HoldItemTask(pickaxe));
            }
            tasks.add(mineTask("minecraft:gold_ore", Math.max(6, 16 - gold)));
            status = "nether prep: mining gold";
            return;
        }
        // Only the table is recovered in this stage; no furnace step follows.
        if (count(player, class_1802.field_8465) < 1 && hasNearbyBlock(player, "minecraft:crafting_table", 5)) {
            queueRecoverStation(tasks, "minecraft:crafting_table");
            status = "nether prep: picking up crafting table";
            return;
        }

        advanceTo(AutoplayStage.BLAZE_HUNT, "stage -> blaze hunt");
    }

    /**
     * Exits once 7 rods are held. Otherwise every idle tick queues a forward run of 30.0 followed
     * by two attack tasks for the named mobs.
     */
    private void planBlazeHunt(class_746 player, List<Task> tasks) {
        int rods = count(player, class_1802.field_8894);
        if (rods >= 7) {
            advanceTo(AutoplayStage.ENDERMAN_HUNT, "stage -> enderman hunt");
            return;
        }
        tasks.add(moveTask(30.0d, MoveTask.Direction.FORWARD, MovementMode.RUN));
        tasks.add(new AttackNearestTask("minecraft:blaze", 3, 8));
        tasks.add(new AttackNearestTask("minecraft:wither_skeleton", 2, 6));
        status = "blaze hunt: searching fortress mobs";
    }

    /**
     * Same shape as planBlazeHunt, exiting at 12 pearls.
     */
    private void planEndermanHunt(class_746 player, List<Task> tasks) {
        int pearls = count(player, class_1802.field_8634);
        if (pearls >= 12) {
            advanceTo(AutoplayStage.EYE_CRAFT, "stage -> eye crafting");
            return;
        }
        tasks.add(moveTask(26.0d, MoveTask.Direction.FORWARD, MovementMode.RUN));
        tasks.add(new AttackNearestTask("minecraft:enderman", 4, 10));
        status = "enderman hunt: farming pearls";
    }

    /**
     * Crafts powder while rods remain, then eyes while pearls and powder both remain. It advances
     * once both checks fail, even with fewer than 12 eyes, so running out of inputs ends the stage
     * with whatever was made.
     */
    private void planEyeCraft(class_746 player, List<Task> tasks) {
        int powder = count(player, class_1802.field_8183);
        int rods = count(player, class_1802.field_8894);
        int pearls = count(player, class_1802.field_8634);
        int eyes = count(player, class_1802.field_8449);

        if (powder < 12 && rods > 0) {
            tasks.add(new CraftItemTask("minecraft:blaze_powder", 12, false));
            status = "eye craft: blaze powder";
            return;
        }
        if (eyes < 12 && pearls > 0 && powder > 0) {
            tasks.add(new CraftItemTask("minecraft:ender_eye", 12, false));
            status = "eye craft: crafting eyes";
            return;
        }
        advanceTo(AutoplayStage.STRONGHOLD_SEARCH, "stage -> stronghold search");
    }

    /**
     * Has no inventory goal. Each idle tick queues a forward stride and then a left stride, and
     * the stage ends once stageBursts exceeds 8. Because the first call sees 1, strides are queued
     * on 9 ticks, the last of them together with the switch to ENDGAME.
     */
    private void planStrongholdSearch(List<Task> tasks) {
        tasks.add(moveTask(64.0d, MoveTask.Direction.FORWARD, MovementMode.RUN));
        tasks.add(moveTask(24.0d, MoveTask.Direction.LEFT, MovementMode.RUN));
        status = "stronghold search: exploring by long strides";
        if (stageBursts > 8) {
            advanceTo(AutoplayStage.ENDGAME, "stage -> endgame");
        }
    }

    /**
     * Also ends by count alone. Attacks are queued on calls with stageBursts 1 to 7, and the
     * seventh also moves to COMPLETE, which plan handles by disabling autoplay.
     */
    private void planEndgame(List<Task> tasks) {
        tasks.add(new AttackNearestTask("minecraft:ender_dragon", 6, 18));
        tasks.add(new AttackNearestTask("minecraft:enderman", 2, 6));
        status = "endgame: fighting in the end";
        if (stageBursts > 6) {
            advanceTo(AutoplayStage.COMPLETE, "autoplay finished best-effort route");
        }
    }

    /**
     * Forward distance is 18 + seed % 12, from 18 to 29, and sideways distance is 8 + seed % 6,
     * from 8 to 13. Even seeds go left and odd seeds go right. Example: seed 5 gives 23 forward
     * and 13 to the right.
     */
    private List<Task> explorationBurst(int seed) {
        List<Task> tasks = new ArrayList<>();
        MoveTask.Direction lateral = (seed % 2 == 0) ? MoveTask.Direction.LEFT : MoveTask.Direction.RIGHT;
        tasks.add(moveTask(18 + (seed % 12), MoveTask.Direction.FORWARD, MovementMode.RUN));
        tasks.add(moveTask(8 + (seed % 6), lateral, MovementMode.RUN));
        return tasks;
    }

    private boolean queueOpenCraftingTable(class_746 player, List<Task> tasks) {
        return queueOpenWorkstation(player, tasks, "minecraft:crafting_table", class_1802.field_8465);
    }

    private boolean queueOpenFurnace(class_746 player, List<Task> tasks) {
        return queueOpenWorkstation(player, tasks, "minecraft:furnace", class_1802.field_8732);
    }

    /**
     * Prefers a block already within 8. Otherwise it holds the carried item, places it in front
     * and uses the nearest one. It returns false with nothing added when neither exists, so
     * callers can set a status and leave exploration to tick.
     */
    private boolean queueOpenWorkstation(class_746 player, List<Task> tasks, String blockId, class_1792 portableItem) {
        if (hasNearbyBlock(player, blockId, 8)) {
            tasks.add(new UseNearestBlockTask(blockId));
            return true;
        }
        if (!has(player, portableItem)) {
            return false;
        }
        tasks.add(new HoldItemTask(blockId));
        tasks.add(new PlaceBlockTask(blockId, RelativePlacement.FRONT));
        tasks.add(new UseNearestBlockTask(blockId));
        return true;
    }

    /**
     * Mines one block of the id and passes the same id to the collect step with radius 6.0.
     * Callers use it only when the block is within 5.
     */
    private void queueRecoverStation(List<Task> tasks, String blockId) {
        tasks.add(new MineBlockTask(blockId, 1, false));
        tasks.add(new CollectNearbyDropsTask(80, 6.0d, blockId));
    }

    /**
     * The exact-item overload, built on the predicate version.
     */
    private int count(class_746 player, class_1792 item) {
        return count(player, stack -> stack.method_31574(item));
    }

    /**
     * Scans slot indices 0 up to method_5439 and adds method_7947 of each stack that passes the
     * predicate, skipping stacks where method_7960 holds. Stacks of the same item add up; for
     * example, slots of 16 and 8 give 24.
     */
    private int count(class_746 player, StackPredicate predicate) {
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960() || !predicate.test(stack)) {
                continue;
            }
            total += stack.method_7947();
        }
        return total;
    }

    /**
     * Each call rescans the whole inventory, so the tier helpers below can scan it up to five
     * times.
     */
    private boolean has(class_746 player, class_1792 item) {
        return count(player, item) > 0;
    }

    private boolean hasNearbyBlock(class_746 player, String blockId, int radius) {
        return findNearestBlock(player, blockId, radius) != null;
    }

    /**
     * A carried item counts even with no block placed, because queueOpenWorkstation places it when
     * needed.
     */
    private boolean hasAccessibleWorkstation(class_746 player, class_1792 portableItem, String blockId, int radius) {
        return has(player, portableItem) || hasNearbyBlock(player, blockId, radius);
    }

    /**
     * Returns null when the id does not parse or the registry lookup yields null. Otherwise it
     * scans a cube of side 2 * radius + 1 around method_24515, which for radius 8 is 17^3 = 4913
     * positions, so the range is a cube, not a sphere. Distances are squared, from method_19538 to
     * method_24953 of each position. Only a strictly smaller distance replaces the best, so ties
     * keep the first position in x, y, z loop order.
     */
    private class_2338 findNearestBlock(class_746 player, String blockId, int radius) {
        class_2960 id = class_2960.method_12829(blockId);
        if (id == null) {
            return null;
        }
        class_2248 target = class_7923.field_41175.method_10223(id);
        if (target == null) {
            return null;
        }

        class_2338 origin = player.method_24515();
        class_2338 best = null;
        double bestDistSq = Double.MAX_VALUE;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    if (!player.method_37908().method_8320(pos).method_27852(target)) {
                        continue;
                    }
                    double distSq = player.method_19538().method_1025(class_243.method_24953(pos));
                    if (distSq < bestDistSq) {
                        bestDistSq = distSq;
                        best = pos.method_10062();
                    }
                }
            }
        }
        return best;
    }

    /**
     * hasStoneOrBetterPickaxe and hasIronOrBetterPickaxe test successively shorter tails of this
     * same five-item list.
     */
    private boolean hasAnyPickaxe(class_746 player) {
        return has(player, class_1802.field_8647)
                || has(player, class_1802.field_8387)
                || has(player, class_1802.field_8403)
                || has(player, class_1802.field_8377)
                || has(player, class_1802.field_22024);
    }

    private boolean hasStoneOrBetterPickaxe(class_746 player) {
        return has(player, class_1802.field_8387)
                || has(player, class_1802.field_8403)
                || has(player, class_1802.field_8377)
                || has(player, class_1802.field_22024);
    }

    private boolean hasIronOrBetterPickaxe(class_746 player) {
        return has(player, class_1802.field_8403) || has(player, class_1802.field_8377) || has(player, class_1802.field_22024);
    }

    /**
     * hasStoneOrBetterSword and hasIronOrBetterSword test successively shorter tails of this
     * five-item list.
     */
    private boolean hasAnySword(class_746 player) {
        return has(player, class_1802.field_8091)
                || has(player, class_1802.field_8528)
                || has(player, class_1802.field_8371)
                || has(player, class_1802.field_8802)
                || has(player, class_1802.field_22022);
    }

    private boolean hasStoneOrBetterSword(class_746 player) {
        return has(player, class_1802.field_8528)
                || has(player, class_1802.field_8371)
                || has(player, class_1802.field_8802)
                || has(player, class_1802.field_22022);
    }

    private boolean hasIronOrBetterSword(class_746 player) {
        return has(player, class_1802.field_8371) || has(player, class_1802.field_8802) || has(player, class_1802.field_22022);
    }

    /**
     * Checks the five items of hasAnyPickaxe in reverse order and returns the id string of the
     * first one held. Null means none is carried, and callers then skip the hold step.
     */
    private String preferredPickaxe(class_746 player) {
        if (has(player, class_1802.field_22024)) {
            return "minecraft:netherite_pickaxe";
        }
        if (has(player, class_1802.field_8377)) {
            return "minecraft:diamond_pickaxe";
        }
        if (has(player, class_1802.field_8403)) {
            return "minecraft:iron_pickaxe";
        }
        if (has(player, class_1802.field_8387)) {
            return "minecraft:stone_pickaxe";
        }
        if (has(player, class_1802.field_8647)) {
            return "minecraft:wooden_pickaxe";
        }
        return null;
    }

    /**
     * stageBursts resets only on a real change, so a planner re-asserting its own stage keeps the
     * count. Status is replaced every time.
     */
    private void advanceTo(AutoplayStage nextStage, String nextStatus) {
        if (stage != nextStage) {
            stageBursts = 0;
        }
        stage = nextStage;
        status = nextStatus;
    }

    /**
     * Readiness is checked when each task is created, and the same id or tag string goes to either
     * task type.
     */
    private Task mineTask(String blockIdOrTag, int count) {
        if (isBaritonePathing()) {
            return new BaritoneMineTask(blockIdOrTag, count);
        }
        return new MineBlockTask(blockIdOrTag, count);
    }

    /**
     * The tag string such as "#minecraft:logs" goes to the Baritone mine task or to ChopTreeTask
     * unchanged.
     */
    private Task chopTask(int count, String logTarget) {
        if (isBaritonePathing()) {
            return new BaritoneMineTask(logTarget, count);
        }
        return new ChopTreeTask(count, logTarget);
    }

    private Task moveTask(double distance, MoveTask.Direction direction, MovementMode mode) {
        if (isBaritonePathing()) {
            return new BaritoneMoveTask(distance, direction, mode);
        }
        return new MoveTask(distance, direction, mode);
    }

    /**
     * False while no TorvoVoClient instance exists, so the plain tasks are used.
     */
    private boolean isBaritonePathing() {
        TorvoVoClient client = TorvoVoClient.getInstance();
        return client != null && client.isBaritoneReady();
    }

    /**
     * Queries class_1588 entities in the player's method_5829 box passed through method_1014 with
     * 6.0, keeping those where method_5805 holds. Any match sends tick into its defense branch.
     */
    private boolean hasNearbyDanger(class_746 player) {
        return !player.method_37908().method_8390(class_1588.class,
                player.method_5829().method_1014(6.0d),
                entity -> entity.method_5805()
        ).isEmpty();
    }

    /**
     * Same query shape for class_1542 entities with the given radius. It counts only those whose
     * method_6983 stack is not method_7960 and passes isUsefulDrop.
     */
    private boolean hasNearbyDrops(class_746 player, double radius) {
        return !player.method_37908().method_8390(class_1542.class,
                player.method_5829().method_1014(radius),
                entity -> !entity.method_6983().method_7960() && isUsefulDrop(entity.method_6983())
        ).isEmpty();
    }

    /**
     * Returns the id of the first sword found, in the order checked here. Null makes tick queue
     * the attack without a hold step.
     */
    private String preferredWeapon(class_746 player) {
        if (has(player, class_1802.field_8802)) {
            return "minecraft:diamond_sword";
        }
        if (has(player, class_1802.field_8371)) {
            return "minecraft:iron_sword";
        }
        if (has(player, class_1802.field_8528)) {
            return "minecraft:stone_sword";
        }
        if (has(player, class_1802.field_8091)) {
            return "minecraft:wooden_sword";
        }
        return null;
    }

    /**
     * Covers the two tags and the item constants behind the planners' material counts. It leaves
     * out field_8465, field_8732, field_8183 and field_8449, so loose drops of those never trigger
     * the pickup branch.
     */
    private boolean isUsefulDrop(class_1799 stack) {
        return stack.method_31573(class_3489.field_15539)
                || stack.method_31573(class_3489.field_15537)
                || stack.method_31574(class_1802.field_8600)
                || stack.method_31574(class_1802.field_20412)
                || stack.method_31574(class_1802.field_8713)
                || stack.method_31574(class_1802.field_8665)
                || stack.method_31574(class_1802.field_33400)
                || stack.method_31574(class_1802.field_8620)
                || stack.method_31574(class_1802.field_33402)
                || stack.method_31574(class_1802.field_8695)
                || stack.method_31574(class_1802.field_8477)
                || stack.method_31574(class_1802.field_8281)
                || stack.method_31574(class_1802.field_8634)
                || stack.method_31574(class_1802.field_8894);
    }

    /**
     * Lets count take lambdas over class_1799, both for tag tests and for pooling two items into
     * one total.
     */
    @FunctionalInterface
    private interface StackPredicate {
        boolean test(class_1799 stack);
    }
}
