// Stand-in for Paper's ShapelessRecipe (not the real server API): one list entry per ingredient item.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    /**
     * Takes any count; Bukkit rejects a shapeless recipe with more than nine ingredients in all.
     */
    public ShapelessRecipe addIngredient(int count, Material material) {
        for (int i = 0; i < count; i++) ingredients.add(new ItemStack(material));
        return this;
    }

    public List<ItemStack> getIngredientList() {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack item : ingredients) copy.add(item.clone());
        return copy;
    }

    @Override
    public ItemStack getResult() { return result.clone(); }

    @Override
    public NamespacedKey getKey() { return key; }
}
