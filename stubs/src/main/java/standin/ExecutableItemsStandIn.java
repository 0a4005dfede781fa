// Stand-in for the ExecutableItems plug-in (not the real one): the items defined in items.yml in its data
// folder (plugins/ExecutableItems/, "<id>: {material, name}"; a starting file is bundled). A built stack
// carries its id in its persistent data.
package standin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.ssomar.score.api.executableitems.ExecutableItemInterface;
import com.ssomar.score.api.executableitems.ExecutableItemsManagerInterface;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class ExecutableItemsStandIn extends JavaPlugin implements ExecutableItemsManagerInterface {

    private static final NamespacedKey ID_KEY = new NamespacedKey("executableitems", "ei-id");

    private final Map<String, ExecutableItemInterface> items = new HashMap<>();

    @Override
    public void onEnable() {
        saveResource("items.yml", false);
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "items.yml"));
        for (String id : data.getKeys(false))
            items.put(id, new Item(id, data.getString(id + ".material"), data.getString(id + ".name", id)));
    }

    @Override
    public Optional<ExecutableItemInterface> getExecutableItem(String id) { return Optional.ofNullable(items.get(id)); }

    @Override
    public Optional<ExecutableItemInterface> getExecutableItem(ItemStack item) {
        return getExecutableItemIdInItemStack(item).flatMap(this::getExecutableItem);
    }

    @Override
    public boolean isValidID(String id) { return items.containsKey(id); }

    @Override
    public Optional<String> getExecutableItemIdInItemStack(ItemStack item) {
        if (!item.hasItemMeta()) return Optional.empty();
        return Optional.ofNullable(item.getItemMeta().getPersistentDataContainer().get(ID_KEY, PersistentDataType.STRING));
    }

    private record Item(String id, String material, String name) implements ExecutableItemInterface {

        @Override
        public String getId() { return id; }

        /** An item whose material is unknown cannot be built: this throws. */
        @Override
        public ItemStack buildItem(int amount, Optional<Player> creator, Optional<Player> owner) {
            ItemStack stack = new ItemStack(Material.valueOf(material), amount);
            ItemMeta meta = stack.getItemMeta();
            meta.displayName(Component.text(name));
            meta.getPersistentDataContainer().set(ID_KEY, PersistentDataType.STRING, id);
            stack.setItemMeta(meta);
            return stack;
        }
    }
}
