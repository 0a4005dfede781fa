/*
 * Keeps per-compressor settings keyed by an id string stored on the compressor item, and runs a
 * repeating task that turns a player's loose ingredients into compressed items. The three maps
 * hold slot arrays, slot counts and on/off flags for each id, and saveData and loadData round-trip
 * them through compressordata.yml. On each run of the task started by startTask, each online
 * player's active compressors are found and each filled slot names a target item. tryCompress then
 * picks a recipe source from RecipeManager and the EI hook, counts how many times the recipe fits,
 * removes the ingredients and gives the result.
 */
package de.veltatia.manager;

import de.veltatia.VeltaTiaPlugin;
import de.veltatia.hook.EIHook;
import de.veltatia.model.CompressorItem;
import de.veltatia.model.CompressorSlot;
import de.veltatia.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

public class CompressorManager {

    /**
     * Slot arrays per compressor id, where a null element is an empty slot; arrays are created
     * lazily by getSlots or resized by setSlotCount.
     */
    private final Map<String, CompressorSlot[]> compressorSlots = new HashMap<>();
    /**
     * Slot counts set explicitly for an id; ids absent here fall back to the config value slots
     * (default 1).
     */
    private final Map<String, Integer> compressorSlotCounts = new HashMap<>();
    /**
     * On/off flags per id; an id with no entry counts as enabled.
     */
    private final Map<String, Boolean> compressorEnabled = new HashMap<>();

    private final VeltaTiaPlugin plugin;
    /**
     * Handle of the repeating compression task, assigned by startTask.
     */
    private BukkitTask compressTask;

    public CompressorManager(VeltaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    public String getActiveId(Player player) {
        return CompressorItem.getHelmetCompressorId(player);
    }

    /**
     * Returns the id already stored on the item; for a compressor item without one, writes a fresh
     * random UUID into its persistent data container, and any other item yields null. The meta is
     * written back with setItemMeta because getItemMeta hands out a copy, so without it the id
     * would not reach the item.
     */
    public String getOrCreateId(ItemStack item) {
        String id = CompressorItem.getCompressorId(item);
        if (id != null) return id;
        if (!CompressorItem.isCompressorItem(item)) return null;
        id = UUID.randomUUID().toString();
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(CompressorItem.getIdKey(), PersistentDataType.STRING, id);
        item.setItemMeta(meta);
        return id;
    }

    public CompressorSlot[] getSlots(String id) {
        // Creates the array on first access with the current slot count but does not record that
        // count in compressorSlotCounts, so the array keeps the length it was created with even if
        // the configured slots value changes later.
        return compressorSlots.computeIfAbsent(id, k -> new CompressorSlot[getSlotCount(id)]);
    }

    public int getSlotCount(String id) {
        return compressorSlotCounts.getOrDefault(id, plugin.getConfig().getInt("slots", 1));
    }

    /**
     * Records the count and resizes the array, keeping the leading slots. Shrinking from 3 to 2
     * keeps indices 0 and 1 and drops index 2, while growing adds empty (null) slots at the end.
     * An id with no array yet gets an empty one of the new size.
     */
    public void setSlotCount(String id, int count) {
        compressorSlotCounts.put(id, count);

        CompressorSlot[] current = compressorSlots.get(id);
        if (current == null || current.length != count) {
            CompressorSlot[] newSlots = new CompressorSlot[count];
            if (current != null)
                System.arraycopy(current, 0, newSlots, 0, Math.min(current.length, count));
            compressorSlots.put(id, newSlots);
        }
    }

    /**
     * Creates the slot array if needed; an index outside 0..length-1 is ignored without error.
     */
    public void setSlot(String id, int index, CompressorSlot slot) {
        CompressorSlot[] slots = getSlots(id);
        if (index >= 0 && index < slots.length) {
            slots[index] = slot;
        }
    }

    /**
     * Same bounds rule as setSlot; clearing stores null, which the compression cycle skips.
     */
    public void clearSlot(String id, int index) {
        CompressorSlot[] slots = getSlots(id);
        if (index >= 0 && index < slots.length) {
            slots[index] = null;
        }
    }

    public boolean isEnabled(String id) {
        return compressorEnabled.getOrDefault(id, true);
    }

    public void setEnabled(String id, boolean enabled) {
        compressorEnabled.put(id, enabled);
    }

    /**
     * Flips the effective state, so an id with no entry (enabled by default) becomes disabled on
     * the first call.
     */
    public void toggleEnabled(String id) {
        compressorEnabled.put(id, !isEnabled(id));
    }

    /**
     * The config value check-interval (default 20) is in server ticks and serves as both the
     * initial delay and the period; each run happens on the main server thread.
     */
    public void startTask() {
        int interval = plugin.getConfig().getInt("check-interval", 20);
        compressTask = Bukkit.getScheduler().runTaskTimer(plugin, this::runCompressionCycle, interval, interval);
    }

    private void runCompressionCycle() {
        // Read on every cycle, so a change to helmet-mode in the loaded config takes effect
        // without restarting the task.
        boolean helmetMode = plugin.getConfig().getBoolean("helmet-mode", true);
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (helmetMode) {
                // Helmet mode: only a compressor worn on the head runs.
                if (!CompressorItem.isWornAsHelmet(player)) continue;
                String id = CompressorItem.getHelmetCompressorId(player);
                if (id == null || !isEnabled(id)) continue;
                for (CompressorSlot slot : getSlots(id))
                    if (slot != null) tryCompress(player, slot);
            } else {
                // Other mode: every compressor in the helmet or storage slots runs, but several
                // items sharing one id run its slots only once per cycle, because processed.add
                // returns false for a repeat.
                Set<String> processed = new HashSet<>();
                for (ItemStack item : getAllCompressorItems(player)) {
                    String id = CompressorItem.getCompressorId(item);
                    if (id == null || !processed.add(id) || !isEnabled(id)) continue;
                    for (CompressorSlot slot : getSlots(id))
                        if (slot != null) tryCompress(player, slot);
                }
            }
        }
    }

    /**
     * The helmet is checked separately because getStorageContents covers the main storage slots,
     * not armor; the helmet comes first in the result.
     */
    private List<ItemStack> getAllCompressorItems(Player player) {
        List<ItemStack> result = new ArrayList<>();
        ItemStack helmet = player.getInventory().getHelmet();
        if (CompressorItem.isCompressorItem(helmet)) result.add(helmet);
        for (ItemStack item : player.getInventory().getStorageContents())
            if (CompressorItem.isCompressorItem(item)) result.add(item);
        return result;
    }

    /**
     * Resolves the executable-item id for the slot's target, trying in order the id cached on the
     * slot, the id the EI hook reads from the target item, a match against known recipe and
     * whitelist ids, and the config material map. A found id is cached on the slot, so later
     * cycles skip the lookup.
     */
    private void tryCompress(Player player, CompressorSlot slot) {
        if (slot.getTargetItem() == null) return;
        RecipeManager rm = plugin.getRecipeManager();
        EIHook eiHook = plugin.getEIHook();
        String eiId = slot.getExecutableItemId();
        if (eiId == null) {
            eiId = eiHook.getEIId(slot.getTargetItem());
            if (eiId == null)
                eiId = eiHook.getEIIdFromKnownSet(slot.getTargetItem(), rm.getCombinedEIIds());
            if (eiId == null)
                eiId = rm.getEIIdForMaterial(slot.getTargetItem().getType());
            if (eiId != null) slot.setExecutableItemId(eiId);
        }
        // With an id, a give-whitelist entry takes precedence over an EI recipe. An id the hook
        // rejects as invalid ends the attempt here and does not reach the vanilla path.
        if (eiId != null) {
            if (!eiHook.isValidEIId(eiId)) return;
            if (rm.isInEIGiveWhitelist(eiId)) { tryCompressEIViaGive(player, rm.getEIGiveWhitelistRecipe(eiId), eiId); return; }
            if (rm.hasEiRecipe(eiId)) { tryCompressEI(player, rm.getEiRecipeFor(eiId), eiId); return; }
            // No EI recipe known for this id; fall back to the vanilla recipe for the material
            Material mat = slot.getTargetItem().getType();
            if (rm.hasRecipe(mat)) tryCompressVanilla(player, rm.getRecipeFor(mat), mat);
        } else {
            // Without any id, only a vanilla recipe for the material can apply.
            Material mat = slot.getTargetItem().getType();
            if (rm.hasRecipe(mat)) tryCompressVanilla(player, rm.getRecipeFor(mat), mat);
        }
    }

    /**
     * Counts and removes only plain (non-EI) items of each ingredient material, then builds the
     * result one tick later on the main thread. If the hook cannot build the item, a console ei
     * give command for the same amount is issued instead; either way the ingredients are already
     * gone by then.
     */
    private void tryCompressEIViaGive(Player player, Map<Material, Integer> ingredients, String eiId) {
        if (ingredients == null || ingredients.isEmpty()) return;
        int times = calculateCraftTimesVanilla(player, ingredients);
        if (times <= 0) return;
        removeVanillaIngredients(player, ingredients, times);
        Bukkit.getScheduler().runTask(plugin, () -> {
            ItemStack built = plugin.getEIHook().buildItem(eiId, times, player);
            if (built != null) {
                HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(built);
                plugin.getEIHook().fireAddItemEvent(player, built);
                for (ItemStack drop : leftover.values())
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
            } else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "ei give " + player.getName() + " " + eiId + " " + times);
            }
        });
    }

    /**
     * Ingredients are taken before the build. If buildItem returns null they are handed back as
     * new plain stacks of each material (amount per craft times crafts), not as the original
     * items.
     */
    private void tryCompressEI(Player player, Map<Material, Integer> ingredients, String eiId) {
        if (ingredients == null || ingredients.isEmpty()) return;
        int times = calculateCraftTimes(player, ingredients);
        if (times <= 0) return;
        removeIngredients(player, ingredients, times);
        ItemStack result = plugin.getEIHook().buildItem(eiId, times, player);
        if (result == null) { refundIngredients(player, ingredients, times); return; }
        giveItems(player, result, true);
    }

    /**
     * Gives one item of the target material per craft, whatever the recipe's own output amount is:
     * a recipe needing 9 of one material with 27 in the inventory gives times 3 and a stack of 3.
     */
    private void tryCompressVanilla(Player player, Map<Material, Integer> ingredients, Material mat) {
        if (ingredients == null || ingredients.isEmpty()) return;
        int times = calculateCraftTimes(player, ingredients);
        if (times <= 0) return;
        removeIngredients(player, ingredients, times);
        giveItems(player, new ItemStack(mat, times), false);
    }

    /**
     * Returns how many whole crafts the inventory can cover, the minimum over all ingredients of
     * have divided by need; for needs {A:4, B:1} with 10 A and 1 B that is min(2, 1) = 1. An
     * ingredient short of one craft returns 0 at once, and the MAX_VALUE check turns an empty
     * ingredient map into 0.
     */
    private int calculateCraftTimes(Player player, Map<Material, Integer> ingredients) {
        int times = Integer.MAX_VALUE;
        for (Map.Entry<Material, Integer> e : ingredients.entrySet()) {
            int have = Utils.countMaterial(player, e.getKey());
            if (have < e.getValue()) return 0;
            times = Math.min(times, have / e.getValue());
        }
        return times == Integer.MAX_VALUE ? 0 : times;
    }

    /**
     * Same calculation as calculateCraftTimes but counting through countVanillaMaterial, so EI
     * items of an ingredient material don't count toward the crafts.
     */
    private int calculateCraftTimesVanilla(Player player, Map<Material, Integer> ingredients) {
        int times = Integer.MAX_VALUE;
        for (Map.Entry<Material, Integer> e : ingredients.entrySet()) {
            int have = countVanillaMaterial(player, e.getKey());
            if (have < e.getValue()) return 0;
            times = Math.min(times, have / e.getValue());
        }
        return times == Integer.MAX_VALUE ? 0 : times;
    }

    /**
     * Sums stack amounts of the material in storage slots, leaving out items that carry an EI id.
     * When the EI hook is unavailable no item is recognised as EI, so every stack of the material
     * counts.
     */
    private int countVanillaMaterial(Player player, Material mat) {
        EIHook eiHook = plugin.getEIHook();
        boolean canDetect = eiHook.isAvailable();
        int count = 0;
        for (ItemStack i : player.getInventory().getStorageContents())
            if (i != null && i.getType() == mat && (!canDetect || eiHook.getEIId(i) == null))
                count += i.getAmount();
        return count;
    }

    /**
     * Works on the array from getStorageContents and writes it back with one setStorageContents
     * call at the end. For each ingredient it takes need times crafts from slots in order: needing
     * 27 from stacks of 20 and 16 empties the first slot and leaves 9 in the second.
     */
    private void removeIngredients(Player player, Map<Material, Integer> ingredients, int times) {
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (Map.Entry<Material, Integer> e : ingredients.entrySet()) {
            int toRemove = e.getValue() * times;
            for (int i = 0; i < contents.length && toRemove > 0; i++) {
                ItemStack item = contents[i];
                if (item == null || item.getType() != e.getKey()) continue;
                int remove = Math.min(item.getAmount(), toRemove);
                toRemove -= remove;
                int remaining = item.getAmount() - remove;
                contents[i] = remaining <= 0 ? null : item;
                if (remaining > 0) item.setAmount(remaining);
            }
        }
        player.getInventory().setStorageContents(contents);
    }

    /**
     * Same removal as removeIngredients but skips items with an EI id when the hook can detect
     * them, matching what countVanillaMaterial counted.
     */
    private void removeVanillaIngredients(Player player, Map<Material, Integer> ingredients, int times) {
        EIHook eiHook = plugin.getEIHook();
        boolean canDetect = eiHook.isAvailable();
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (Map.Entry<Material, Integer> e : ingredients.entrySet()) {
            int toRemove = e.getValue() * times;
            for (int i = 0; i < contents.length && toRemove > 0; i++) {
                ItemStack item = contents[i];
                if (item == null || item.getType() != e.getKey()) continue;
                if (canDetect && eiHook.getEIId(item) != null) continue;
                int remove = Math.min(item.getAmount(), toRemove);
                toRemove -= remove;
                int remaining = item.getAmount() - remove;
                contents[i] = remaining <= 0 ? null : item;
                if (remaining > 0) item.setAmount(remaining);
            }
        }
        player.getInventory().setStorageContents(contents);
    }

    private void refundIngredients(Player player, Map<Material, Integer> ingredients, int times) {
        for (Map.Entry<Material, Integer> e : ingredients.entrySet())
            giveItems(player, new ItemStack(e.getKey(), e.getValue() * times), false);
    }

    /**
     * Adds the item and drops whatever did not fit at the player's location; for EI items the
     * hook's add-item event fires after the inventory add.
     */
    private void giveItems(Player player, ItemStack item, boolean isEI) {
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        if (isEI) plugin.getEIHook().fireAddItemEvent(player, item);
        for (ItemStack drop : leftover.values())
            player.getWorld().dropItemNaturally(player.getLocation(), drop);
    }

    /**
     * Saves the union of ids from all three maps, so an id that only has an enabled flag or a slot
     * count is still written. Each id gets slotCount and enabled, then a slot.<index>.item entry
     * per filled slot, plus slot.<index>.eiId when the slot is marked as an executable item. The
     * file is rebuilt from a fresh configuration on each save; a write error is logged, not
     * rethrown.
     */
    public void saveData() {
        File file = new File(plugin.getDataFolder(), "compressordata.yml");
        YamlConfiguration config = new YamlConfiguration();
        Set<String> allIds = new HashSet<>();
        allIds.addAll(compressorSlots.keySet());
        allIds.addAll(compressorSlotCounts.keySet());
        allIds.addAll(compressorEnabled.keySet());
        for (String id : allIds) {
            config.set(id + ".slotCount", getSlotCount(id));
            config.set(id + ".enabled", isEnabled(id));
            CompressorSlot[] slots = compressorSlots.get(id);
            if (slots == null) continue;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    config.set(id + ".slot." + i + ".item", slots[i].getTargetItem());
                    if (slots[i].isExecutableItem())
                        config.set(id + ".slot." + i + ".eiId", slots[i].getExecutableItemId());
                }
            }
        }
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("[ItemCompressor] Could not save compressordata.yml: " + e.getMessage());
        }
    }

    /**
     * Does nothing without a data file, and entries are merged into the current maps without
     * clearing them. setSlotCount runs before slots are filled so the array has exactly slotCount
     * entries, and indices at or beyond it are not read. A failure for one id is logged and the
     * loop moves on, so count includes only ids that loaded without error.
     */
    public void loadData() {
        File file = new File(plugin.getDataFolder(), "compressordata.yml");
        if (!file.exists()) return;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        int count = 0;
        for (String id : config.getKeys(false)) {
            try {
                int slotCount = config.getInt(id + ".slotCount", plugin.getConfig().getInt("slots", 1));
                boolean enabled = config.getBoolean(id + ".enabled", true);
                setSlotCount(id, slotCount);
                compressorEnabled.put(id, enabled);
                CompressorSlot[] slots = getSlots(id);
                for (int i = 0; i < slotCount; i++) {
                    String path = id + ".slot." + i;
                    if (config.contains(path + ".item")) {
                        ItemStack item = config.getItemStack(path + ".item");
                        String eiId = config.getString(path + ".eiId", null);
                        // A slot whose stored item cannot be read as an ItemStack stays empty.
                        if (item != null) slots[i] = new CompressorSlot(item, eiId);
                    }
                }
                count++;
            } catch (Exception e) {
                plugin.getLogger().warning("[ItemCompressor] Could not load data for id " + id + ": " + e.getMessage());
            }
        }
        plugin.getLogger().info("[ItemCompressor] Loaded data for " + count + " compressor(s).");
    }
}
