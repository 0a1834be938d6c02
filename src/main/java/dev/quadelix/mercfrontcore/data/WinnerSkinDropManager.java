package dev.quadelix.mercfrontcore.data;

import com.boehmod.blockfront.ip;

import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Winner drops: when a match ends, each winner may be given a random gun skin or pattern, at the
 * chance the config sets (winnerSkinDrops). The game's match end and its per-player match end both
 * call this, so a player is rolled once per game and match end.
 */
public final class WinnerSkinDropManager {
    /** Calls for one game and player this close together (server ticks) belong to one match end. */
    private static final int SAME_MATCH_END_TICKS = 20 * 60;
    private static final Map<Object, Map<UUID, Integer>> LAST_ROLL_TICKS = new WeakHashMap<>();

    private WinnerSkinDropManager() {
    }

    /**
     * The grant is stored and saved; an online winner also gets the new cosmetic state, the
     * cosmetic applied to the guns carried and a chat line. Skins and patterns are equally likely;
     * both prefer cosmetics the player does not own yet.
     */
    public static void maybeAwardWinnerSkin(Object game, ip<?, ?, ?> manager, UUID uuid, boolean won) {
        MercFrontCoreConfig.WinnerSkinDrops drops = MercFrontCoreConfigManager.get().winnerSkinDrops;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (!won || !drops.enabled || game == null || uuid == null || server == null) {
            return;
        }
        if (!firstRollOfMatchEnd(game, uuid, server.getTickCount())) {
            return;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (random.nextFloat() >= drops.chance) {
            return;
        }

        SkinReward skin = pickSkin(uuid);
        PatternRewardSelector.SelectedPatternReward pattern = PatternRewardSelector.pickRandomReward(uuid);
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (skin != null && (pattern == null || random.nextBoolean())) {
            PlayerGunSkinStore store = PlayerGunSkinStore.getInstance();
            store.grantPlayerSkin(uuid, skin.gunId().toString(), skin.skin());
            store.save(server);
            if (player != null) {
                PacketDistributor.sendToPlayer(player, store.toPacket(uuid));
                store.applyToPlayer(player);
                tell(player, "the " + skin.skin() + " skin for " + skin.gunId());
            }
        } else if (pattern != null) {
            PlayerGunPatternStore store = PlayerGunPatternStore.getInstance();
            store.grantPlayerPattern(uuid, pattern.gunId().toString(), pattern.pattern(), pattern.mint());
            store.save(server);
            if (player != null) {
                PacketDistributor.sendToPlayer(player, store.toPacket(uuid));
                store.applyToPlayer(player);
                tell(player, "the " + pattern.pattern() + " pattern for " + pattern.gunId());
            }
        }
    }

    private static synchronized boolean firstRollOfMatchEnd(Object game, UUID uuid, int tick) {
        Map<UUID, Integer> rolls = LAST_ROLL_TICKS.computeIfAbsent(game, ignored -> new HashMap<>());
        Integer last = rolls.get(uuid);
        if (last != null && tick - last < SAME_MATCH_END_TICKS) {
            return false;
        }
        rolls.put(uuid, tick);
        return true;
    }

    /** A random reward skin of any gun, among those the player does not own when there are any; null when no gun has one. */
    private static SkinReward pickSkin(UUID uuid) {
        Map<String, PlayerGunSkinStore.OwnedGunSkins> owned = PlayerGunSkinStore.getInstance().getPlayerSkins(uuid);
        List<SkinReward> all = new ArrayList<>();
        List<SkinReward> unowned = new ArrayList<>();
        for (ResourceLocation gunId : List.copyOf(BuiltInRegistries.ITEM.keySet())) {
            PlayerGunSkinStore.OwnedGunSkins gunSkins = owned.get(gunId.toString());
            for (String skin : SkinRewardSelector.getSelectableGunSkins(gunId)) {
                SkinReward reward = new SkinReward(gunId, skin);
                all.add(reward);
                if (gunSkins == null || !gunSkins.ownedSkins().contains(skin)) {
                    unowned.add(reward);
                }
            }
        }
        List<SkinReward> source = unowned.isEmpty() ? all : unowned;
        return source.isEmpty() ? null : source.get(ThreadLocalRandom.current().nextInt(source.size()));
    }

    private static void tell(ServerPlayer player, String reward) {
        player.displayClientMessage(Component.literal("Winner drop: you got " + reward + ".").withStyle(ChatFormatting.GOLD), false);
    }

    private record SkinReward(ResourceLocation gunId, String skin) {
    }
}
