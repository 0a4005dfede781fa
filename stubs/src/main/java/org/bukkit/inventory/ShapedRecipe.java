// Stand-in for Paper's ShapedRecipe (not the real server API): rows of characters, each character naming one
// ingredient.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public ShapedRecipe shape(String... rows) {
        shape = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        ingredients.put(symbol, new ItemStack(material));
        return this;
    }

    public String[] getShape() { return shape.clone(); }

    /** One entry per character, however often it stands in the shape. */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> copy = new HashMap<>();
        ingredients.forEach((symbol, item) -> copy.put(symbol, item.clone()));
        return copy;
    }

    @Override
    public ItemStack getResult() { return result.clone(); }

    @Override
    public NamespacedKey getKey() { return key; }
}
