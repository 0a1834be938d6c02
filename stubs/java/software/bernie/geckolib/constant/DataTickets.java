/* Stand-in for GeckoLib (stubs/, not part of the mod): only the members the mod calls. */
package software.bernie.geckolib.constant;

import net.minecraft.world.level.block.entity.BlockEntity;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    public static final DataTicket<Double> TICK = new DataTicket<>("tick", Double.class);
    public static final DataTicket<BlockEntity> BLOCK_ENTITY = new DataTicket<>("block_entity", BlockEntity.class);

    private DataTickets() {
    }
}
