// Stand-in for Paper's PersistentDataType (not the real server API): the value types the plug-in stores.
package org.bukkit.persistence;

public final class PersistentDataType<T> {

    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<PersistentDataContainer> TAG_CONTAINER =
            new PersistentDataType<>(PersistentDataContainer.class);

    /**
     * Keeps only the complex type; Bukkit's types also convert to primitives.
     */
    private final Class<T> complexType;

    private PersistentDataType(Class<T> complexType) {
        this.complexType = complexType;
    }

    public Class<T> getComplexType() { return complexType; }
}
