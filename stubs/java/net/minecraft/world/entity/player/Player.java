/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, UUID uuid, String name) {
        super(level);
        this.uuid = uuid;
        this.name = name;
        this.inventoryMenu = new InventoryMenu(this);
        this.containerMenu = inventoryMenu;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    /**
     * Player declares isCreative abstract in the game; this stub gives false, so only subclasses
     * that override it report creative mode.
     */
    public boolean isCreative() {
        return false;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }
}
