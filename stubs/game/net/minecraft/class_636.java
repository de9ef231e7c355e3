// Stand-in for Minecraft's class_636 (ClientPlayerInteractionManager): records each call; use-clicks open tables/furnaces or place a held block.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_636 {
    public final List<String> calls = new ArrayList<>();
    private final class_310 client;
    private int syncId;

    public class_636(class_310 client) {
        this.client = client;
    }

    public void method_2918(class_1657 player, class_1297 target) {
        calls.add("attackEntity " + class_7923.field_41177.method_10221(target.method_5864()));
    }

    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {
        calls.add("clickSlot " + syncId + " " + slot + " " + button + " " + action);
        if (player.field_7512.field_7763 == syncId) {
            player.field_7512.method_7593(slot, button, action, player);
        }
    }

    /**
     * Opens table and furnace screens at once on the client, even when sneaking, where Minecraft's
     * server opens them; returns nothing, not an ActionResult.
     */
    public void method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        calls.add("interactBlock " + pos.method_23854() + " " + hit.method_17780());
        class_2680 state = player.method_37908().method_8320(pos);
        class_1799 held = player.method_6047();
        if (state.method_27852(class_7923.field_41175.get("crafting_table"))) {
            open(player, new CraftingScreenHandler(nextSyncId(), player.method_31548()));
        } else if (state.method_27852(class_7923.field_41175.get("furnace"))) {
            open(player, new class_1720(nextSyncId(), player.method_31548()));
        } else if (!held.method_7960() && held.method_7909() instanceof class_1747 blockItem) {
            class_2338 target = pos.method_10093(hit.method_17780());
            if (player.method_37908().method_8320(target).method_45474()) {
                // Places with no check for entities in the target space, unlike Minecraft.
                player.method_37908().setBlock(target, blockItem.method_7711());
                held.method_7934(1);
            }
        }
    }

    /** Looked up by this name through reflection; recorded only, nothing is crafted. */
    public void clickRecipe(int syncId, class_1860 recipe, boolean craftAll) {
        calls.add("clickRecipe " + syncId + " " + recipe + " " + craftAll);
    }

    private int nextSyncId() {
        syncId = syncId % 100 + 1;
        return syncId;
    }

    private void open(class_746 player, class_1703 handler) {
        player.field_7512 = handler;
        client.field_1755 = new class_437();
    }
}
