// Stand-in for Paper's InventoryClickEvent (not the real server API): a click on a raw slot of the open view;
// raw slots below the top inventory's size are the top inventory's.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {

    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public boolean isRightClick() { return click == ClickType.RIGHT; }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT; }
}
