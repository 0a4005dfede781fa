// Stand-in for Paper's NamespacedKey (not the real server API): "namespace:key", the namespace of a plug-in's
// keys being its lower-cased name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    /**
     * Text without a colon throws here, whereas Paper reads it as a key in the minecraft
     * namespace.
     */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        return new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
    }

    public String getNamespace() { return namespace; }

    @Override
    public String toString() { return namespace + ":" + key; }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && k.toString().equals(toString());
    }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
