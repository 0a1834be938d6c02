/*
 * Validates and hands out Discord giveaway cosmetics. claimForDiscordUser turns a Discord id into
 * the linked Minecraft account and asks GiveawayStore to claim the code for that UUID. On success
 * it validates the stored gun id and reward name again through validateReward, and then
 * grantReward writes the skin or pattern into the matching player store and saves it. A player who
 * is online is also sent the updated cosmetics at once. Results are reported as ValidationResult
 * and ClaimOutcome records, and the giveaway store is saved only after the reward has been
 * granted.
 */
package dev.quadelix.mercfrontcore.server;

import dev.quadelix.mercfrontcore.data.DiscordVerificationStore;
import dev.quadelix.mercfrontcore.data.GiveawayStore;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.data.SkinRewardSelector;
import dev.quadelix.mercfrontcore.setup.GunPatternIndex;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GiveawayService {
    private GiveawayService() {
    }

    /**
     * Checks run in a fixed order: null gun id, unregistered item, blank name, then the
     * kind-specific lookup. The first failure's message is returned. On success the trimmed name
     * is returned, so " Gold " for a known skin "Gold" validates as "Gold".
     */
    public static ValidationResult validateReward(GiveawayStore.RewardKind kind, ResourceLocation gunId, String rewardValue) {
        if (gunId == null) {
            return ValidationResult.invalid("Unknown gun id.");
        }
        Item item = BuiltInRegistries.ITEM.get(gunId);
        // The item registry resolves an unregistered id to air, so air counts as an unknown gun.
        if (item == null || item == Items.AIR) {
            return ValidationResult.invalid("Unknown gun item: " + gunId);
        }

        // A null reward becomes empty, so it fails the blank check below instead of throwing.
        String normalizedReward = rewardValue == null ? "" : rewardValue.trim();
        if (normalizedReward.isBlank()) {
            return ValidationResult.invalid("Reward name cannot be blank.");
        }

        if (kind == GiveawayStore.RewardKind.SKIN) {
            // The skin index is initialised before the selectable skins for this gun are looked
            // up.
            GunSkinIndex.ensureInitialized();
            var skins = SkinRewardSelector.getSelectableGunSkins(gunId);
            if (!skins.contains(normalizedReward)) {
                return ValidationResult.invalid("Unknown skin '" + normalizedReward + "' for " + gunId + ".");
            }
        } else if (kind == GiveawayStore.RewardKind.PATTERN) {
            GunPatternIndex.ensureInitialized();
            var patterns = GunPatternIndex.getPatternNames(item);
            // getPatternNames yields an Optional, so both a gun with no pattern list and a list
            // without the name are rejected.
            if (patterns.filter(values -> values.contains(normalizedReward)).isEmpty()) {
                return ValidationResult.invalid("Unknown pattern '" + normalizedReward + "' for " + gunId + ".");
            }
        } else {
            // A null kind, or any kind other than SKIN or PATTERN, ends here.
            return ValidationResult.invalid("Unsupported giveaway reward type.");
        }

        return ValidationResult.valid(normalizedReward);
    }

    /**
     * An unlinked Discord id gets NOT_VERIFIED before the giveaway store is touched. Otherwise
     * each claim status from the store maps onto the outcome of the same name.
     */
    public static ClaimOutcome claimForDiscordUser(MinecraftServer server, String discordUserId, String code) {
        DiscordVerificationStore.DiscordLink link = DiscordVerificationStore.getInstance().getLinkByDiscordId(discordUserId);
        if (link == null) {
            return ClaimOutcome.notVerified();
        }

        var store = GiveawayStore.getInstance();
        var claim = store.claim(code, link.minecraftUuid());
        return switch (claim.status()) {
            case INVALID -> ClaimOutcome.invalid();
            case ALREADY_CLAIMED -> ClaimOutcome.alreadyClaimed();
            case EXHAUSTED -> ClaimOutcome.exhausted();
            case CLOSED -> ClaimOutcome.closed();
            case SUCCESS -> {
                var entry = claim.entry();
                // tryParse gives null for a malformed id, which validateReward reports as "Unknown
                // gun id.".
                ResourceLocation gunId = ResourceLocation.tryParse(entry.gunId());
                ValidationResult validation = validateReward(entry.kind(), gunId, entry.rewardValue());
                if (!validation.valid()) {
                    yield ClaimOutcome.invalid(validation.message());
                }
                grantReward(server, link.minecraftUuid(), entry.kind(), gunId, validation.normalizedReward());
                store.save(server);
                // remainingClaims is read from the entry the store returned for this claim.
                yield ClaimOutcome.success(entry.kind(), link.minecraftName(), gunId, validation.normalizedReward(), entry.remainingClaims());
            }
            default -> ClaimOutcome.invalid();
        };
    }

    /**
     * Any kind other than SKIN is granted as a pattern, so callers must pass an already validated
     * kind. The reward is saved first. If the player is offline, the lookup returns null and only
     * the saved grant remains.
     */
    public static void grantReward(MinecraftServer server, UUID minecraftUuid, GiveawayStore.RewardKind kind, ResourceLocation gunId, String rewardValue) {
        if (kind == GiveawayStore.RewardKind.SKIN) {
            PlayerGunSkinStore store = PlayerGunSkinStore.getInstance();
            store.grantPlayerSkin(minecraftUuid, gunId.toString(), rewardValue);
            store.save(server);
            syncSkinReward(server.getPlayerList().getPlayer(minecraftUuid), store);
        } else {
            PlayerGunPatternStore store = PlayerGunPatternStore.getInstance();
            store.grantPlayerPattern(minecraftUuid, gunId.toString(), rewardValue);
            store.save(server);
            syncPatternReward(server.getPlayerList().getPlayer(minecraftUuid), store);
        }
    }

    /**
     * For an online player, the full cosmetic packet for their UUID is sent before the store
     * applies the data to the player and a green chat notice is shown.
     */
    private static void syncSkinReward(ServerPlayer player, PlayerGunSkinStore store) {
        if (player == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, store.toPacket(player.getUUID()));
        store.applyToPlayer(player);
        player.displayClientMessage(Component.literal("A Discord giveaway skin was added to your cosmetics.").withStyle(ChatFormatting.GREEN), false);
    }

    private static void syncPatternReward(ServerPlayer player, PlayerGunPatternStore store) {
        if (player == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, store.toPacket(player.getUUID()));
        store.applyToPlayer(player);
        player.displayClientMessage(Component.literal("A Discord giveaway pattern was added to your cosmetics.").withStyle(ChatFormatting.GREEN), false);
    }

    /**
     * normalizedReward is filled only when valid is true, and message is empty only then.
     */
    public record ValidationResult(boolean valid, String normalizedReward, String message) {
        public static ValidationResult valid(String normalizedReward) {
            return new ValidationResult(true, normalizedReward, "");
        }

        public static ValidationResult invalid(String message) {
            return new ValidationResult(false, "", message);
        }
    }

    public enum Status {
        SUCCESS,
        NOT_VERIFIED,
        INVALID,
        ALREADY_CLAIMED,
        EXHAUSTED,
        CLOSED
    }

    /**
     * Every non-success factory leaves kind and gunId null, the strings empty and remainingClaims
     * zero. Only invalid(String) carries a message.
     */
    public record ClaimOutcome(Status status, GiveawayStore.RewardKind kind, String minecraftName, ResourceLocation gunId, String rewardValue, int remainingClaims, String message) {
        public static ClaimOutcome success(GiveawayStore.RewardKind kind, String minecraftName, ResourceLocation gunId, String rewardValue, int remainingClaims) {
            return new ClaimOutcome(Status.SUCCESS, kind, minecraftName, gunId, rewardValue, remainingClaims, "");
        }

        public static ClaimOutcome notVerified() {
            return new ClaimOutcome(Status.NOT_VERIFIED, null, "", null, "", 0, "");
        }

        public static ClaimOutcome invalid() {
            return new ClaimOutcome(Status.INVALID, null, "", null, "", 0, "");
        }

        public static ClaimOutcome invalid(String message) {
            return new ClaimOutcome(Status.INVALID, null, "", null, "", 0, message);
        }

        public static ClaimOutcome alreadyClaimed() {
            return new ClaimOutcome(Status.ALREADY_CLAIMED, null, "", null, "", 0, "");
        }

        public static ClaimOutcome exhausted() {
            return new ClaimOutcome(Status.EXHAUSTED, null, "", null, "", 0, "");
        }

        public static ClaimOutcome closed() {
            return new ClaimOutcome(Status.CLOSED, null, "", null, "", 0, "");
        }
    }
}
