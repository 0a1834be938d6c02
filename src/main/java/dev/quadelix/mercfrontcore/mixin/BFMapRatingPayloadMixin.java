/*
 * Intercepts the hd_0.sendPacket call inside static method a of the targeted class to record a map
 * rating locally before the packet is forwarded. All parameters are coerced to Object, so the
 * player, server, UUID and vote fields are read by reflection. Every path, including each early
 * exit, ends by forwarding the original packet, so the outgoing send still happens when recording
 * is skipped. On a static target, the redirect handler receives the call's receiver and argument
 * first, then the target method's own parameters, payload and context.
 */
package dev.quadelix.mercfrontcore.mixin;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.data.MapRatingStore;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.boehmod.blockfront.tn", remap = false)
public abstract class BFMapRatingPayloadMixin {
    @Redirect(
        method = "a",
        at = @At(value = "INVOKE", target = "Lcom/boehmod/blockfront/hd_0;sendPacket(Lcom/boehmod/bflib/cloud/packet/IPacket;)V"),
        remap = false,
        require = 0
    )
    private static void mercfrontcore$recordMapRating(@Coerce Object sender,
                                                      @Coerce Object cloudPacket,
                                                      @Coerce Object payload,
                                                      @Coerce Object context) {
        // Each early exit logs at info level and still forwards the packet.
        if (payload == null || context == null) {
            MercFrontCore.LOGGER.info("FrontCore map rating trace: hook entered with null packet/context");
            mercfrontcore$invokeSendPacket(sender, cloudPacket);
            return;
        }

        // invokeObject returns null on any failure, so a missing method and a null result are
        // handled the same way.
        Object player = mercfrontcore$invokeObject(context, "player");
        if (player == null) {
            MercFrontCore.LOGGER.info("FrontCore map rating trace: no player on payload context");
            mercfrontcore$invokeSendPacket(sender, cloudPacket);
            return;
        }

        Object server = mercfrontcore$invokeObject(player, "getServer");
        if (server == null) {
            MercFrontCore.LOGGER.info("FrontCore map rating trace: no server for player {}", player);
            mercfrontcore$invokeSendPacket(sender, cloudPacket);
            return;
        }

        Object uuidObject = mercfrontcore$invokeObject(player, "getUUID");
        // The pattern also rejects a null result.
        if (!(uuidObject instanceof UUID uuid)) {
            MercFrontCore.LOGGER.info("FrontCore map rating trace: invalid player uuid {}", uuidObject);
            mercfrontcore$invokeSendPacket(sender, cloudPacket);
            return;
        }

        // Unreadable fields become an empty string or 0.0F rather than aborting. For example, if
        // bf cannot be read, a rating of 0.0 is recorded.
        String mapName = mercfrontcore$invokeString(payload, "T");
        String gameType = mercfrontcore$invokeString(payload, "U");
        String teamName = mercfrontcore$invokeString(payload, "V");
        float rating = mercfrontcore$invokeFloat(payload, "bf");
        MercFrontCore.LOGGER.info("FrontCore map rating trace: captured vote player={} map={} mode={} team={} rating={}", uuid, mapName, gameType, teamName, rating);
        // Recording happens before forwarding, so the vote is stored even if the later send fails.
        MapRatingStore.getInstance().recordRating((MinecraftServer) server, mapName, gameType, rating, uuid);
        mercfrontcore$invokeSendPacket(sender, cloudPacket);
    }

    /**
     * Catches Throwable, so errors thrown inside the invoked method also produce null instead of
     * propagating.
     */
    private static Object mercfrontcore$invokeObject(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Both a null value and a failure give an empty string; any other value goes through toString.
     */
    private static String mercfrontcore$invokeString(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value == null ? "" : value.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Accepts any Number. For example, an Integer 4 becomes 4.0F, and a non-numeric value gives
     * 0.0F.
     */
    private static float mercfrontcore$invokeFloat(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value instanceof Number number ? number.floatValue() : 0.0F;
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * If either the sender or the packet is null, nothing is sent and nothing is logged.
     */
    private static void mercfrontcore$invokeSendPacket(Object sender, Object cloudPacket) {
        if (sender == null || cloudPacket == null) {
            return;
        }

        try {
            // Uses the first public method named sendPacket that takes one parameter, in the order
            // getMethods returns them. If none is found a warning is logged; any exception is
            // logged as an error and not rethrown.
            for (Method method : sender.getClass().getMethods()) {
                if (method.getName().equals("sendPacket") && method.getParameterCount() == 1) {
                    method.invoke(sender, cloudPacket);
                    return;
                }
            }
            MercFrontCore.LOGGER.warn("FrontCore map rating trace: sendPacket method not found on {}", sender.getClass().getName());
        } catch (Throwable t) {
            MercFrontCore.LOGGER.error("FrontCore map rating trace: failed forwarding PacketMMMapRating", t);
        }
    }
}
