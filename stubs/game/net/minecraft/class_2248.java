// Stand-in for Minecraft's class_2248 (Block): solid or not (only air is not), tool needed, block tags; one state each.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_2248 {
    final boolean solid;
    final boolean toolRequired;
    public final Set<class_6862<class_2248>> tags = new HashSet<>();
    private final class_2680 state = new class_2680(this);

    public class_2248(boolean solid, boolean toolRequired) {
        this.solid = solid;
        this.toolRequired = toolRequired;
    }

    /**
     * Each block has one state here, unlike Minecraft's blocks with property-based states.
     */
    public class_2680 method_9564() {
        return state;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41175.method_10221(this));
    }
}
