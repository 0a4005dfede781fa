package de.veltatia.hook;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Fully reflective integration with the ExecutableItems plugin.
 *
 * - Caller may provide a set of known EI IDs; getEIIdFromKnownSet() matches PDC
 *   string values against that set without querying the EI manager.
 * - buildItem() uses the buildItem(int, Optional, Optional) overload when present.
 * - getEIId() is a fallback used when no known-set is available.
 */
public class EIHook {

    /**
     * Classes are looked up by name so this plugin loads and runs without ExecutableItems on the
     * classpath.
     */
    private static final String API_CLASS = "com.ssomar.score.api.executableitems.ExecutableItemsAPI";
    private static final String MANAGER_IFACE = "com.ssomar.score.api.executableitems.ExecutableItemsManagerInterface";
    private static final String EI_IFACE = "com.ssomar.score.api.executableitems.ExecutableItemInterface";
    private static final String EVENT_CLASS = "com.ssomar.score.api.executableitems.events.AddItemInPlayerInventoryEvent";

    private final Logger logger;
    private boolean available = false;
    /**
     * available marks success and initFailed a permanent failure. With both false, tryLazyInit
     * calls init() again.
     */
    private boolean initFailed = false;

    // Cached reflected methods
    private Method managerGetById;
    private Method managerGetByStack;
    private Method managerGetIdFromStack;
    private Method managerIsValidId;
    private Method eiBuildItem3; // buildItem(int, Optional, Optional)
    private Method eiBuildItem2; // buildItem(int, Optional)  (fallback)
    private Method eiGetId;

    private Method apiGetManager;

    public EIHook(Plugin plugin) {
        this.logger = plugin.getLogger();
        init();
    }

    private void init() {
        // EI not enabled yet leaves both flags false, so a later call through tryLazyInit can
        // still hook it.
        if (!Bukkit.getPluginManager().isPluginEnabled("ExecutableItems")) return;
        try {
            Class<?> apiClass = Class.forName(API_CLASS);
            Class<?> managerIface = Class.forName(MANAGER_IFACE);
            Class<?> eiIface = Class.forName(EI_IFACE);

            // These four lookups are required. A missing one throws NoSuchMethodException, which
            // ends in the generic catch below.
            apiGetManager = apiClass.getMethod("getExecutableItemsManager");
            managerGetById = managerIface.getMethod("getExecutableItem", String.class);
            managerGetByStack = managerIface.getMethod("getExecutableItem", ItemStack.class);
            managerIsValidId = managerIface.getMethod("isValidID", String.class);
            // Takes the first public zero-argument method named getId, whatever its return type.
            eiGetId = findMethod(eiIface, "getId");

            try {
                managerGetIdFromStack = managerIface.getMethod("getExecutableItemIdInItemStack", ItemStack.class);
            } catch (NoSuchMethodException ignored) {
                // not present — other identification strategies are used
            }

            try {
                eiBuildItem3 = eiIface.getMethod("buildItem", int.class, Optional.class, Optional.class);
            } catch (NoSuchMethodException ignored) { /* try 2-arg below */ }

            try {
                eiBuildItem2 = eiIface.getMethod("buildItem", int.class, Optional.class);
            } catch (NoSuchMethodException ignored) { /* checked below */ }

            // Must have at least getId + one buildItem
            if (eiGetId == null || (eiBuildItem3 == null && eiBuildItem2 == null)) {
                logger.warning("[VeltaTia] EI interface methods incomplete — EI support disabled.");
                initFailed = true;
                return;
            }

            available = true;
            logger.info("[VeltaTia] ExecutableItems hooked successfully.");
        } catch (ClassNotFoundException e) {
            initFailed = true;
            logger.warning("[VeltaTia] ExecutableItems API not compatible with this version ("
                    + e.getMessage() + "). /ei give fallback will be used.");
        } catch (Exception e) {
            logger.warning("[VeltaTia] EI hook init failed: " + e.getMessage());
        }
    }

    /** Retry init if EI was loaded after us (late plugin enable). */
    private void tryLazyInit() {
        if (available || initFailed) return;
        if (!Bukkit.getPluginManager().isPluginEnabled("ExecutableItems")) return;
        init(); // init() sets initFailed on permanent failure
    }

    public boolean isAvailable() {
        return available;
    }

    // -------------------------------------------------------------------------
    // Identification
    // -------------------------------------------------------------------------

    /**
     * Identifies the EI id of the given item stack.
     *
     * This is a fallback for when no known-ID set is available.
     * Strategy order:
     * 1. EI manager -- official API (getExecutableItemIdInItemStack)
     * 2. EI manager -- getExecutableItem(ItemStack) then getId()
     * 3. PDC scan -- checks all NamespacedKey values in item meta for valid EI ids
     * 4. Display name converted to an id and validated
     *
     * For bulk scanning, prefer {@link #getEIIdFromKnownSet} with a pre-built Set.
     */
    public String getEIId(ItemStack item) {
        // The manager strategies come first. Strategy 3 calls isValidEIId for every string value
        // it finds, and strategy 4 is the weakest guess.
        if (item == null) return null;
        tryLazyInit();
        if (!available) return null;

        Object manager = getManager();
        if (manager != null && managerGetIdFromStack != null) {
            try {
                @SuppressWarnings("unchecked")
                Optional<String> result = (Optional<String>) managerGetIdFromStack.invoke(manager, item);
                // An empty id counts as not found. Exceptions here fall through to the next
                // strategy silently, unlike strategy 2, which logs at fine level.
                if (result != null && result.isPresent() && !result.get().isEmpty()) return result.get();
            } catch (Exception ignored) {
            }
        }

        if (manager != null && managerGetByStack != null && eiGetId != null) {
            try {
                @SuppressWarnings("unchecked")
                Optional<Object> eiOpt = (Optional<Object>) managerGetByStack.invoke(manager, item);
                if (eiOpt != null && eiOpt.isPresent()) {
                    Object id = eiGetId.invoke(eiOpt.get());
                    if (id instanceof String s && !s.isEmpty()) return s;
                }
            } catch (Exception e) {
                logger.fine("[VeltaTia] getEIId strategy 2 failed: " + e.getMessage());
            }
        }

        String pdcResult = scanPDCForEIId(item);
        if (pdcResult != null) return pdcResult;

        String candidate = displayNameToId(item);
        if (candidate != null && isValidEIId(candidate)) return candidate;

        return null;
    }

    /**
     * Identifies the EI id using a pre-built Set of known EI ids.
     *
     * Cheaper than {@link #getEIId}: PDC string values are matched against the
     * given set instead of reflectively querying the EI manager.
     *
     * @param item     The item to identify (may have no meta).
     * @param knownIds Pre-built set of valid EI ids. Null or empty = no-op.
     * @return Matching EI id, or null if none found.
     */
    public String getEIIdFromKnownSet(ItemStack item, Set<String> knownIds) {
        // Unlike getEIId, this needs no EI hook and never calls tryLazyInit.
        if (item == null || !item.hasItemMeta()) return null;
        if (knownIds == null || knownIds.isEmpty()) return null;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return scanContainerForKnownId(pdc, knownIds);
    }

    private String scanContainerForKnownId(PersistentDataContainer pdc, Set<String> knownIds) {
        for (NamespacedKey key : pdc.getKeys()) {
            // Hard-skip common non-EI namespaces before any PDC access
            String ns = key.getNamespace();
            // This plugin's own namespace is skipped here as well, so its button tags never match
            // a known id.
            if (ns.equals("minecraft") || ns.equals("bukkit") || ns.equals("paper")
                    || ns.equals("spigot") || ns.equals("waterfall")
                    || ns.equals("veltatia")) continue;
            try {
                // Nested containers are searched first, depth-first. The first match in key
                // iteration order wins.
                if (pdc.has(key, PersistentDataType.TAG_CONTAINER)) {
                    PersistentDataContainer nested = pdc.get(key, PersistentDataType.TAG_CONTAINER);
                    if (nested != null) {
                        String inner = scanContainerForKnownId(nested, knownIds);
                        if (inner != null) return inner;
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                // A key whose value has another type is skipped. The try blocks keep one
                // unreadable key from ending the scan.
                if (!pdc.has(key, PersistentDataType.STRING)) continue;
                String val = pdc.get(key, PersistentDataType.STRING);
                if (val != null && knownIds.contains(val)) return val;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    /**
     * Builds an EI item using the available API overload.
     *
     * Priority:
     * 1. buildItem(int, Optional, Optional) — most complete overload
     * 2. buildItem(int, Optional)           — fallback
     *
     * If both fail, null is returned and the caller's fallback handles item
     * delivery instead.
     *
     * @param eiId   EI id as defined in the ExecutableItems plugin.
     * @param amount Stack size.
     * @param player Recipient passed to the 3-arg overload.
     */
    public ItemStack buildItem(String eiId, int amount, Player player) {
        tryLazyInit();
        if (!available || eiId == null) return null;

        Object manager = getManager();
        if (manager == null) return null;

        // Unknown ids are logged and return null, so the caller's fallback delivers the item.
        Object ei = resolveEI(manager, eiId);
        if (ei == null) {
            logger.warning("[VeltaTia] EI id not found: " + eiId);
            return null;
        }

        // Try 3-arg variant first
        if (eiBuildItem3 != null) {
            try {
                // A null player becomes Optional.empty(). Only an exception falls through to the
                // 2-arg variant; a null result is returned as is.
                return (ItemStack) eiBuildItem3.invoke(ei, amount, Optional.empty(), Optional.ofNullable(player));
            } catch (Exception e) {
                logger.warning("[VeltaTia] buildItem(3) failed for '" + eiId + "': " + e.getMessage());
            }
        }

        // Fallback 2-arg variant
        if (eiBuildItem2 != null) {
            try {
                Object raw = eiBuildItem2.invoke(ei, amount, Optional.empty());
                if (raw instanceof ItemStack is) return is;
                // The result may also be an Optional<ItemStack>
                if (raw instanceof Optional<?> o && o.isPresent()) return (ItemStack) o.get();
                return null;
            } catch (Exception e) {
                logger.warning("[VeltaTia] buildItem(2) failed for '" + eiId + "': " + e.getMessage());
                return null;
            }
        }

        // Last resort -> caller's fallback (e.g. /ei give)
        return null;
    }

    /**
     * Raises an AddItemInPlayerInventoryEvent so EI can react to the added item.
     * Safe: swallows all exceptions if EI version doesn't support this event.
     */
    public void fireAddItemEvent(Player player, ItemStack item) {
        // Unlike the other public methods, this does not call tryLazyInit and fires only once
        // another call has hooked EI.
        if (!available || player == null || item == null) return;
        try {
            Class<?> eventClass = Class.forName(EVENT_CLASS);
            // (Player, ItemStack, int slot)
            int firstEmpty = player.getInventory().firstEmpty();
            Object event = eventClass
                    .getConstructor(Player.class, ItemStack.class, int.class)
                    .newInstance(player, item, firstEmpty);
            Bukkit.getPluginManager().callEvent((Event) event);
        } catch (Exception ignored) {
            // EI version may not expose this event — harmless
        }
    }

    // -------------------------------------------------------------------------
    // Validation
    // -------------------------------------------------------------------------

    /**
     * Returns true if the given id is a real EI id in this server's EI config.
     * Uses manager.isValidID() for validation.
     */
    public boolean isValidEIId(String eiId) {
        if (eiId == null || eiId.isEmpty()) return false;
        tryLazyInit();
        // available implies managerIsValidId was resolved, so this returns true exactly when EI is
        // not hooked.
        if (!available || managerIsValidId == null) return true; // can't verify -> trust caller
        Object manager = getManager();
        // From here EI is hooked, so any failure means "not valid" rather than "trust".
        if (manager == null) return false;
        try {
            return (boolean) managerIsValidId.invoke(manager, eiId);
        } catch (Exception ignored) {
            return false; // EI present but call failed
        }
    }

    // Private helpers

    private Object getManager() {
        try {
            // Static API method, hence the null receiver. Called on every lookup; the manager is
            // not cached.
            return apiGetManager.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private Object resolveEI(Object manager, String eiId) {
        if (managerGetById == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Optional<Object> opt = (Optional<Object>) managerGetById.invoke(manager, eiId);
            return (opt != null && opt.isPresent()) ? opt.get() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Method findMethod(Class<?> iface, String name) {
        for (Method m : iface.getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == 0) return m;
        return null;
    }

    /**
     * Scans every NamespacedKey in the item's PDC for a String value that is a
     * valid EI id per the EI manager. Nested TAG_CONTAINER values are scanned too.
     */
    private String scanPDCForEIId(ItemStack item) {
        if (!item.hasItemMeta()) return null;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return scanContainer(pdc);
    }

    private String scanContainer(PersistentDataContainer pdc) {
        for (NamespacedKey key : pdc.getKeys()) {
            // Hard-skip common non-EI namespaces before any PDC access
            String ns = key.getNamespace();
            // Unlike scanContainerForKnownId, the "veltatia" namespace is scanned here
            // too.
            if (ns.equals("minecraft") || ns.equals("bukkit") || ns.equals("paper")
                    || ns.equals("spigot") || ns.equals("waterfall")) continue;
            try {
                if (pdc.has(key, PersistentDataType.TAG_CONTAINER)) {
                    PersistentDataContainer nested = pdc.get(key, PersistentDataType.TAG_CONTAINER);
                    if (nested != null) {
                        String inner = scanContainer(nested);
                        if (inner != null) return inner;
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                if (!pdc.has(key, PersistentDataType.STRING)) continue;
                String val = pdc.get(key, PersistentDataType.STRING);
                // Each candidate costs one reflective isValidID call, so the cost of the scan
                // grows with the number of string values.
                if (val != null && !val.isEmpty() && isValidEIId(val)) return val;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private String displayNameToId(ItemStack item) {
        if (!item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta.displayName() == null) return null;
        try {
            String plain = PlainTextComponentSerializer.plainText().serialize(meta.displayName());
            if (plain.isBlank()) return null;
            // Worked example: display name "Fire Sword!" gives "fire sword!", then "fire_sword!",
            // then "fire_sword". The result is only a candidate that getEIId still validates.
            return plain.trim().toLowerCase()
                    .replace(' ', '_')
                    .replaceAll("[^a-z0-9_-]", "");
        } catch (Exception e) {
            return null;
        }
    }
}
