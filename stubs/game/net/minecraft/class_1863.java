// Stand-in for Minecraft's class_1863 (RecipeManager): the recipes the host adds, listed by values() (the name the mod reflects on).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_1863 {
    private final List<class_1860> recipes = new ArrayList<>();

    public Collection<class_1860> values() {
        return recipes;
    }

    public void add(class_1860 recipe) {
        recipes.add(recipe);
    }
}
