// Stand-in for Minecraft's class_1937 (World): blocks by position (air by default), entities, recipes.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class class_1937 implements class_1922 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    public final List<class_1297> entities = new ArrayList<>();
    private final class_1863 recipeManager = new class_1863();
    private final class_5455 registryManager = new class_5455();

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_7923.field_41175.get("air").method_9564();
    }

    public void setBlock(class_2338 pos, class_2248 block) {
        blocks.put(pos, block.method_9564());
    }

    /** Host side: setBlock(x, y, z, "oak_log"); "air" clears the block. */
    public void setBlock(int x, int y, int z, String id) {
        setBlock(new class_2338(x, y, z), class_7923.field_41175.get(id));
    }

    public <T extends class_1297> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && entity.method_5829().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public class_1863 method_8433() {
        return recipeManager;
    }

    public class_5455 method_30349() {
        return registryManager;
    }
}
