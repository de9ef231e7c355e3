/*
 * Drives the client player, one tick at a time, until the inventory holds at least targetCount of
 * the target item, crafting through recipe clicks. start resolves the item id once, in EXACT mode
 * only. Each tick recounts owned items, opens a crafting table or the inventory screen as needed,
 * picks the best-scoring recipe from the world's recipe manager, clicks it, and then clicks slot
 * 0. Recipe lookup, result extraction, ingredient checks and the recipe click all use reflection
 * by method name, so a missing method gives a fallback value instead of an exception. One
 * idleTicks counter bounds every waiting phase and fails the task once it passes that phase's
 * limit.
 */
package com.torvovo.task.impl;

import com.torvovo.task.TaskContext;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_490;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class CraftItemTask extends BaseTask {
    /**
     * The registry id as given. EXACT mode must parse it as a full id in start, while ANY_PLANKS
     * uses it only in status and failure text.
     */
    private final String targetId;
    /**
     * Clamped in the constructor, so a request of 0 or -5 behaves as 1.
     */
    private final int targetCount;
    /**
     * When true, recipes of any size are allowed and a table must be open. When false, only
     * recipes reporting at most 2x2 are considered and the inventory screen is used.
     */
    private final boolean requiresCraftingTable;
    private final MatchMode matchMode;

    /**
     * EXACT matches only targetItem. ANY_PLANKS matches any stack for which
     * method_31573(class_3489.field_15537) holds, both when counting owned items and when choosing
     * a recipe.
     */
    public enum MatchMode {
        EXACT,
        ANY_PLANKS
    }

    /**
     * Null until start runs, and always null in ANY_PLANKS mode. EXACT matching checks it for null
     * before use.
     */
    private class_1792 targetItem;
    /**
     * One tick counter shared by the table, inventory and crafting phases. It is never reset, so
     * ticks spent opening a table also count toward the 220-tick crafting limit.
     */
    private int idleTicks;

    public CraftItemTask(String targetId, int targetCount, boolean requiresCraftingTable) {
        this(targetId, targetCount, requiresCraftingTable, MatchMode.EXACT);
    }

    public CraftItemTask(String targetId, int targetCount, boolean requiresCraftingTable, MatchMode matchMode) {
        this.targetId = targetId;
        this.targetCount = Math.max(1, targetCount);
        this.requiresCraftingTable = requiresCraftingTable;
        this.matchMode = matchMode;
    }

    @Override
    public void start(TaskContext context) {
        // Only EXACT needs a concrete item; ANY_PLANKS matches by the check in countOwned and
        // matchesResult.
        if (this.matchMode == MatchMode.EXACT) {
            class_2960 id = class_2960.method_12829(this.targetId);
            if (id == null) {
                fail("craft failed: bad item id " + this.targetId);
                return;
            }
            this.targetItem = class_7923.field_41178.method_10223(id);
        }
        this.status = "crafting " + targetId + " to " + targetCount;
    }

    @Override
    public void tick(TaskContext context) {
        // Ticks that arrive after finish or fail do nothing.
        if (done || failed) {
            return;
        }

        class_310 client = context.client();
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null || client.field_1761 == null) {
            fail("craft failed: no world");
            return;
        }

        // Completion is checked first on every tick, so items owned before start can finish the
        // task without any crafting.
        int currentCount = countOwned(player);
        if (currentCount >= targetCount) {
            // Closes whichever screen is open, table or inventory, before finishing; method_1507
            // is also what opens the inventory further down.
            if (client.field_1755 != null) {
                client.method_1507(null);
            }
            finish("crafted " + targetId + " " + currentCount + "/" + targetCount);
            return;
        }

        // Vanilla requires crafting table for 3x3 recipes; 2x2 can be crafted from inventory screen.
        if (requiresCraftingTable && !isCraftingTableOpen(player)) {
            // A true result means a use-click on a table was sent. The screen may open on a later
            // tick, where isCraftingTableOpen will see it.
            if (!openNearestCraftingTable(context)) {
                this.status = "searching crafting table...";
            } else {
                this.status = "opening crafting table";
            }
            // Gives up after more than 100 ticks without a table opened (none found, or one out of
            // reach, whose click opens no screen).
            if (++idleTicks > 100) {
                fail("craft failed: crafting table not reachable");
            }
            return;
        }

        // Sets the inventory screen on each tick until isInventoryOpen sees it; more than 80
        // counted ticks fails the task.
        if (!requiresCraftingTable && !isInventoryOpen(client)) {
            client.method_1507(new class_490(player));
            idleTicks++;
            this.status = "opening inventory";
            if (idleTicks > 80) {
                fail("craft failed: inventory did not open");
            }
            return;
        }

        // The recipe is looked up again on every tick. Null means no crafting recipe yields the
        // target within the current size limit, or reflection failed.
        Object recipeRef = findMatchingRecipe(client);
        if (recipeRef == null) {
            fail("craft failed: recipe not found for " + targetId);
            return;
        }

        class_1703 handler = player.field_7512;
        if (!invokeClickRecipe(client, handler.field_7763, recipeRef)) {
            fail("craft failed: clickRecipe unsupported");
            return;
        }

        // Move recipe output to inventory.
        client.field_1761.method_2906(handler.field_7763, 0, 0, class_1713.field_7794, player);
        // Adds one for each craft attempt, whether or not output was produced; past 220 attempts
        // the task fails.
        idleTicks++;
        this.status = "crafting " + targetId + " " + currentCount + "/" + targetCount;

        if (idleTicks > 220) {
            fail("craft failed: missing ingredients for " + targetId);
        }
    }

    /**
     * Sums stack counts over every slot index that method_5439 reports, not just the hotbar. For
     * example, stacks of 3 and 4 matching items give 7; in ANY_PLANKS mode different matching
     * items add together.
     */
    private int countOwned(class_746 player) {
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (this.matchMode == MatchMode.ANY_PLANKS) {
                if (stack.method_31573(class_3489.field_15537)) {
                    total += stack.method_7947();
                }
            } else if (this.targetItem != null && stack.method_31574(this.targetItem)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Matches when the simple name of the handler's runtime class contains
     * "CraftingScreenHandler"; any other handler class counts as not open.
     */
    private boolean isCraftingTableOpen(class_746 player) {
        return player.field_7512.getClass().getSimpleName().contains("CraftingScreenHandler");
    }

    /**
     * Returns true once a use-click on the nearest table within 10 blocks has been sent, not once
     * its screen is open. Returns false when there is no player or interaction manager, or no
     * table was found.
     */
    private boolean openNearestCraftingTable(TaskContext context) {
        class_746 player = context.client().field_1724;
        if (player == null || context.client().field_1761 == null) {
            return false;
        }

        class_2338 target = findNearestCraftingTable(player, 10);
        if (target == null) {
            return false;
        }

        // Turns the player toward the block, then aims the hit at the block centre on face
        // class_2350.field_11036, so the use-click targets that table.
        TaskUtil.lookAtBlockCenter(player, target);
        class_3965 hit = new class_3965(class_243.method_24953(target), class_2350.field_11036, target, false);
        context.client().field_1761.method_2896(player, class_1268.field_5808, hit);
        return true;
    }

    /**
     * Scans a cube of side 2*radius+1 around the player's block position; for radius 10 that is 21
     * per side, or 9261 positions. Keeps the table whose centre is closest to the player by
     * squared distance, and on a tie the first one found stays. Returns null if no table is found
     * or the id fails to parse.
     */
    private class_2338 findNearestCraftingTable(class_746 player, int radius) {
        class_2960 tableId = class_2960.method_12829("minecraft:crafting_table");
        if (tableId == null) {
            return null;
        }
        class_2248 targetBlock = class_7923.field_41175.method_10223(tableId);
        class_2338 best = null;
        double bestDistSq = Double.MAX_VALUE;

        class_2338 origin = player.method_24515();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    if (!player.method_37908().method_8320(pos).method_27852(targetBlock)) {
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

    private boolean isInventoryOpen(class_310 client) {
        return client.field_1755 instanceof class_490;
    }

    /**
     * Scores every crafting recipe whose result matches. The base score is the result count, plus
     * 10 for a recipe larger than 2x2 when a table is required, plus 100 in ANY_PLANKS mode when
     * the player holds its ingredients. For example, a recipe yielding 4 whose ingredients are
     * held scores 104 against 4 for one whose ingredients are not. The highest score wins and
     * equal scores keep the earlier entry. Returns the entry as stored in the collection, not the
     * unwrapped recipe, and null on any reflection error.
     */
    private Object findMatchingRecipe(class_310 client) {
        try {
            Object recipeManager = client.field_1687.method_8433();
            Method valuesMethod = recipeManager.getClass().getMethod("values");
            Object valuesObj = valuesMethod.invoke(recipeManager);
            // values() must return a Collection; anything else means no recipe.
            if (!(valuesObj instanceof Collection<?> values)) {
                return null;
            }

            Object best = null;
            int bestScore = Integer.MIN_VALUE;
            for (Object ref : values) {
                // Entries may wrap the recipe; the score checks need the recipe itself, while best
                // keeps the wrapper.
                Object recipe = unwrapRecipe(ref);
                if (recipe == null || !isCraftingRecipe(recipe)) {
                    continue;
                }
                class_1799 result = extractRecipeResult(recipe, client);
                if (result == null || result.method_7960()) {
                    continue;
                }
                if (!matchesResult(result)) {
                    continue;
                }

                boolean fits2x2 = fitsIn2x2(recipe);
                // Without a table, only recipes whose reported width and height are both at most 2
                // qualify.
                if (!requiresCraftingTable && !fits2x2) {
                    continue;
                }

                int score = result.method_7947();
                if (requiresCraftingTable && !fits2x2) {
                    score += 10;
                }
                // Many recipes make planks: one whose ingredients the player holds ranks first.
                if (this.matchMode == MatchMode.ANY_PLANKS && holdsIngredients(recipe, client.field_1724)) {
                    score += 100;
                }
                if (score > bestScore) {
                    bestScore = score;
                    best = ref;
                }
            }
            return best;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Applies the same matching rule as countOwned, here to a recipe's result.
     */
    private boolean matchesResult(class_1799 result) {
        if (this.matchMode == MatchMode.ANY_PLANKS) {
            return result.method_31573(class_3489.field_15537);
        }
        return this.targetItem != null && result.method_31574(this.targetItem);
    }

    /**
     * Each of the reflected getIngredients() predicates must match a stack in the inventory; a
     * recipe without that method counts as held.
     */
    @SuppressWarnings("unchecked")
    private boolean holdsIngredients(Object recipe, class_746 player) {
        try {
            Object ingredients = recipe.getClass().getMethod("getIngredients").invoke(recipe);
            class_1661 inventory = player.method_31548();
            for (Object ingredient : (Collection<?>) ingredients) {
                // Each ingredient is cast to a predicate on stacks and tested against every slot,
                // empty ones included. A non-predicate element throws, and the catch then turns
                // that into true; an empty ingredient list also gives true.
                Predicate<class_1799> test = (Predicate<class_1799>) ingredient;
                if (IntStream.range(0, inventory.method_5439()).noneMatch(i -> test.test(inventory.method_5438(i)))) {
                    return false;
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Accepts any recipe whose getType() value, as a lowercased string, contains "craft". A
     * missing method, a throwing call or a null type rejects it.
     */
    private boolean isCraftingRecipe(Object recipe) {
        try {
            Method typeMethod = recipe.getClass().getMethod("getType");
            Object type = typeMethod.invoke(recipe);
            if (type == null) {
                return false;
            }
            String typeName = String.valueOf(type).toLowerCase();
            return typeName.contains("craft");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A recipe without getWidth or getHeight falls back to 1 through invokeInt and so counts as
     * fitting. A 3x1 recipe does not fit.
     */
    private boolean fitsIn2x2(Object recipe) {
        try {
            int width = invokeInt(recipe, "getWidth", 1);
            int height = invokeInt(recipe, "getHeight", 1);
            return width <= 2 && height <= 2;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * Returns fallback when the method is missing, throws, or returns something other than a
     * Number.
     */
    private int invokeInt(Object target, String methodName, int fallback) {
        try {
            Method m = target.getClass().getMethod(methodName);
            Object out = m.invoke(target);
            if (out instanceof Number number) {
                return number.intValue();
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * Tries each public method named getResult or getOutput. One-argument forms receive the
     * world's method_30349 value and zero-argument forms receive nothing. Returns the first result
     * that is a stack; otherwise, or if a call throws and stops the loop, returns
     * class_1799.field_8037, and the caller skips any result for which method_7960 holds.
     */
    private class_1799 extractRecipeResult(Object recipe, class_310 client) {
        try {
            Object registryManager = client.field_1687.method_30349();
            for (Method method : recipe.getClass().getMethods()) {
                if (!method.getName().equals("getResult") && !method.getName().equals("getOutput")) {
                    continue;
                }
                Object out;
                if (method.getParameterCount() == 1) {
                    out = method.invoke(recipe, registryManager);
                } else if (method.getParameterCount() == 0) {
                    out = method.invoke(recipe);
                } else {
                    continue;
                }
                if (out instanceof class_1799 stack) {
                    return stack;
                }
            }
        } catch (Exception ignored) {
        }
        return class_1799.field_8037;
    }

    /**
     * Tries every three-parameter clickRecipe on the interaction manager, passing the sync id, a
     * recipe argument and false. The second parameter's type decides whether the stored entry or
     * the unwrapped recipe is passed. The first overload whose call succeeds wins, and false means
     * none accepted either form.
     */
    private boolean invokeClickRecipe(class_310 client, int syncId, Object recipeRef) {
        Object interactionManager = client.field_1761;
        if (interactionManager == null) {
            return false;
        }

        Object recipe = unwrapRecipe(recipeRef);
        for (Method method : interactionManager.getClass().getMethods()) {
            if (!method.getName().equals("clickRecipe") || method.getParameterCount() != 3) {
                continue;
            }

            Class<?> recipeType = method.getParameterTypes()[1];
            Object arg = null;
            if (recipeType.isInstance(recipeRef)) {
                arg = recipeRef;
            } else if (recipeType.isInstance(recipe)) {
                arg = recipe;
            }

            if (arg != null) {
                try {
                    method.invoke(interactionManager, syncId, arg, false);
                    return true;
                } catch (Exception ignored) {
                }
            }
        }

        return false;
    }

    /**
     * Returns the result of value(), or else recipe(), called on the object. If neither exists or
     * both throw, the object itself comes back, so a bare recipe passes through unchanged.
     */
    private Object unwrapRecipe(Object recipeRef) {
        if (recipeRef == null) {
            return null;
        }
        for (String methodName : new String[] {"value", "recipe"}) {
            try {
                Method m = recipeRef.getClass().getMethod(methodName);
                return m.invoke(recipeRef);
            } catch (Exception ignored) {
            }
        }
        return recipeRef;
    }
}
