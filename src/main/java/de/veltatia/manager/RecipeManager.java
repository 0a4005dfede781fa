/*
 * Builds the ingredient tables the compressor uses to decide what can be crafted, from the
 * server's registered recipes and from the plugin config. Vanilla results are keyed by material
 * and EI results by id string, and each table maps ingredient material to amount per craft. The
 * load methods fill the tables and the has/get accessors read them; loadExecutableCraftingRecipes
 * clears eiRecipeMap, so loadManualEIRecipes must run after it for manual entries to survive.
 * Several loads reset the cached union of EI ids so getCombinedEIIds rebuilds it on next use.
 */
package de.veltatia.manager;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.hook.EIHook;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public class RecipeManager {

    /**
     * Result material to ingredient amounts for recipes whose output is not an EI item.
     */
    private final Map<Material, Map<Material, Integer>> vanillaRecipeMap = new HashMap<>();
    private final Map<String, Map<Material, Integer>> eiRecipeMap = new HashMap<>();
    /**
     * Ingredient tables for ids in config ei-give-whitelist; CompressorManager checks these before
     * eiRecipeMap.
     */
    private final Map<String, Map<Material, Integer>> eiGiveWhitelistMap = new HashMap<>();
    /**
     * Config-driven fallback from a target's material to an EI id, used only when no id can be
     * read from the item.
     */
    private final Map<Material, String> eiMaterialMap = new HashMap<>();
    /**
     * Union of whitelist and EI recipe ids, built lazily; null means it must be rebuilt.
     */
    private Set<String> cachedCombinedEIIds = null;
    private final VeltaTiaPlugin plugin;

    public RecipeManager(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Skips recipes whose result is air, whose key is in the executablecrafting namespace, or
     * whose result the EI hook recognises, so EI outputs stay out of the vanilla table. An
     * exception from the iterator's next() skips only that entry.
     */
    public void loadVanillaRecipes() {
        vanillaRecipeMap.clear();
        int loaded = 0;
        EIHook eiHook = plugin.getEIHook();
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe recipe;
            try { recipe = it.next(); } catch (Exception e) { continue; }
            ItemStack result = recipe.getResult();
            if (result == null || result.getType() == Material.AIR) continue;
            String key = getRecipeNamespacedKey(recipe);
            if (key != null && key.startsWith("executablecrafting:")) continue;
            if (eiHook.getEIId(result) != null) continue;
            Map<Material, Integer> ingredients = extractIngredients(recipe);
            if (ingredients == null || ingredients.isEmpty()) continue;
            // putIfAbsent keeps the first recipe seen when several produce the same material.
            vanillaRecipeMap.putIfAbsent(result.getType(), ingredients);
            loaded++;
        }
        plugin.getLogger().info("[ItemCompressor] Loaded " + loaded + " vanilla craftable recipes.");
    }

    /**
     * Runs only when ExecutableCrafting or ExecutableItems is enabled. The id comes from the EI
     * hook on the result, otherwise from the recipe key with its namespace removed, so
     * executablecrafting:foo gives foo.
     */
    public void loadExecutableCraftingRecipes() {
        eiRecipeMap.clear();
        cachedCombinedEIIds = null;
        if (!Bukkit.getPluginManager().isPluginEnabled("ExecutableCrafting")
                && !Bukkit.getPluginManager().isPluginEnabled("ExecutableItems")) {
            plugin.getLogger().info("[ItemCompressor] Neither ExecutableCrafting nor ExecutableItems found, skipping EI recipes.");
            return;
        }
        EIHook eiHook = plugin.getEIHook();
        int loaded = 0;
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe recipe;
            try { recipe = it.next(); } catch (Exception e) { continue; }
            ItemStack result = recipe.getResult();
            if (result == null || result.getType() == Material.AIR) continue;
            String eiId = eiHook.getEIId(result);
            if (eiId == null || eiId.isEmpty()) {
                String key = getRecipeNamespacedKey(recipe);
                if (key != null && key.startsWith("executablecrafting:"))
                    eiId = key.substring("executablecrafting:".length());
            }
            if (eiId == null || eiId.isEmpty()) continue;
            Map<Material, Integer> ingredients = extractIngredients(recipe);
            if (ingredients == null || ingredients.isEmpty()) continue;
            // Counts only newly added ids; a later recipe for an id already present is ignored and
            // not counted.
            if (eiRecipeMap.putIfAbsent(eiId, ingredients) == null) loaded++;
        }
        plugin.getLogger().info("[ItemCompressor] Loaded " + loaded + " EI-producing recipes.");
    }

    /**
     * Adds to eiRecipeMap without clearing it and with put, so a manual entry replaces a server
     * recipe with the same id.
     */
    public void loadManualEIRecipes() {
        int loaded = loadIngredientMap("ei-manual-recipes", eiRecipeMap);
        cachedCombinedEIIds = null;
        if (loaded > 0) plugin.getLogger().info("[ItemCompressor] Loaded " + loaded + " manual EI recipe(s) from config.");
    }

    public void loadEIGiveWhitelist() {
        eiGiveWhitelistMap.clear();
        cachedCombinedEIIds = null;
        int loaded = loadIngredientMap("ei-give-whitelist", eiGiveWhitelistMap);
        if (loaded > 0) plugin.getLogger().info("[ItemCompressor] Loaded " + loaded + " EI give-whitelist entry/entries from config.");
    }

    /**
     * Config keys are material names matched through toUpperCase; an unknown name is logged and
     * skipped, and an empty id is skipped silently.
     */
    public void loadEIMaterialMap() {
        eiMaterialMap.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("ei-material-map");
        if (section == null) return;
        int loaded = 0;
        for (String matName : section.getKeys(false)) {
            Material mat = Material.getMaterial(matName.toUpperCase());
            if (mat == null) { plugin.getLogger().warning("[ItemCompressor] Unknown material in ei-material-map: " + matName); continue; }
            String eiId = section.getString(matName);
            if (eiId == null || eiId.isEmpty()) continue;
            eiMaterialMap.put(mat, eiId);
            loaded++;
        }
        if (loaded > 0) plugin.getLogger().info("[ItemCompressor] Loaded " + loaded + " material→EI ID mapping(s) from config.");
    }

    /**
     * Reads config of the form configKey.<id>.<MATERIAL>: amount, with amount defaulting to 1.
     * Unknown or air materials are logged and left out, and an id with no usable material is not
     * stored. Returns how many ids were stored.
     */
    private int loadIngredientMap(String configKey, Map<String, Map<Material, Integer>> target) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(configKey);
        if (section == null) return 0;
        int loaded = 0;
        for (String eiId : section.getKeys(false)) {
            ConfigurationSection ingSection = section.getConfigurationSection(eiId);
            if (ingSection == null) continue;
            Map<Material, Integer> ingredients = new HashMap<>();
            for (String matName : ingSection.getKeys(false)) {
                Material mat = Material.getMaterial(matName.toUpperCase());
                if (mat == null || mat == Material.AIR) {
                    plugin.getLogger().warning("[ItemCompressor] Unknown material in " + configKey + ": " + matName);
                    continue;
                }
                ingredients.put(mat, ingSection.getInt(matName, 1));
            }
            if (!ingredients.isEmpty()) { target.put(eiId, ingredients); loaded++; }
        }
        return loaded;
    }

    /**
     * Returns null for recipe types other than shaped and shapeless, and for recipes with no
     * non-air ingredient. A 3x3 shape of '#' mapped to one IRON_INGOT yields IRON_INGOT 9.
     */
    private Map<Material, Integer> extractIngredients(Recipe recipe) {
        Map<Material, Integer> ingredients = new HashMap<>();
        if (recipe instanceof ShapedRecipe shaped) {
            // The ingredient map has one entry per character, so each cell of the shape is counted.
            Map<Character, ItemStack> ingredientMap = shaped.getIngredientMap();
            for (String row : shaped.getShape()) for (char cell : row.toCharArray()) {
                ItemStack ing = ingredientMap.get(cell);
                if (ing != null && ing.getType() != Material.AIR)
                    ingredients.merge(ing.getType(), ing.getAmount(), Integer::sum);
            }
        } else if (recipe instanceof ShapelessRecipe shapeless) {
            for (ItemStack ing : shapeless.getIngredientList()) {
                if (ing != null && ing.getType() != Material.AIR)
                    ingredients.merge(ing.getType(), ing.getAmount(), Integer::sum);
            }
        } else return null;
        return ingredients.isEmpty() ? null : ingredients;
    }

    /**
     * Keyed recipes give namespace:key, which the load methods match against the
     * executablecrafting prefix; other recipes give null.
     */
    private String getRecipeNamespacedKey(Recipe recipe) {
        if (recipe instanceof Keyed keyed) return keyed.getKey().toString();
        return null;
    }

    public boolean hasRecipe(Material material) { return vanillaRecipeMap.containsKey(material); }
    public Map<Material, Integer> getRecipeFor(Material material) { return vanillaRecipeMap.get(material); }
    public boolean hasEiRecipe(String eiId) { return eiId != null && eiRecipeMap.containsKey(eiId); }
    public Map<Material, Integer> getEiRecipeFor(String eiId) { return eiRecipeMap.get(eiId); }
    public boolean isInEIGiveWhitelist(String eiId) { return eiId != null && eiGiveWhitelistMap.containsKey(eiId); }
    public Map<Material, Integer> getEIGiveWhitelistRecipe(String eiId) { return eiGiveWhitelistMap.get(eiId); }
    public String getEIIdForMaterial(Material mat) { return eiMaterialMap.get(mat); }

    /**
     * Returns the cached set itself, shared across calls until a load method resets it. Ids from
     * the material map are not included.
     */
    public Set<String> getCombinedEIIds() {
        if (cachedCombinedEIIds == null) {
            cachedCombinedEIIds = new HashSet<>();
            cachedCombinedEIIds.addAll(eiGiveWhitelistMap.keySet());
            cachedCombinedEIIds.addAll(eiRecipeMap.keySet());
        }
        return cachedCombinedEIIds;
    }
}
