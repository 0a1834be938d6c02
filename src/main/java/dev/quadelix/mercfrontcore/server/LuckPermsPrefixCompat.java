package dev.quadelix.mercfrontcore.server;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;

/**
 * Reads a player's chat prefix from LuckPerms. LuckPerms is optional, so it is only reached
 * through reflection, as PermissionCompat reaches it; any failure, the plugin's absence included,
 * gives an empty prefix.
 */
public final class LuckPermsPrefixCompat {
    private static final String PROVIDER_CLASS = "net.luckperms.api.LuckPermsProvider";

    private LuckPermsPrefixCompat() {
    }

    public static String getPrefix(ServerPlayer player) {
        if (player == null) {
            return "";
        }
        try {
            Object luckPerms = Class.forName(PROVIDER_CLASS).getMethod("get").invoke(null);
            // The player adapter answers with the player's current contexts; the user manager is
            // the fallback for players the adapter does not know.
            Method adapterMethod = luckPerms.getClass().getMethod("getPlayerAdapter", Class.class);
            for (Class<?> type : PermissionCompat.PlayerAdapterCandidateTypes.get(player.getClass())) {
                Object adapter;
                try {
                    adapter = adapterMethod.invoke(luckPerms, type);
                } catch (Throwable ignored) {
                    continue;
                }
                String prefix = adapter == null ? null : prefixOf(invoke(adapter, "getMetaData", player));
                if (prefix != null) {
                    return prefix;
                }
            }
            Object userManager = invoke(luckPerms, "getUserManager", null);
            Object user = userManager == null ? null : userManager.getClass().getMethod("getUser", java.util.UUID.class).invoke(userManager, player.getUUID());
            Object cachedData = user == null ? null : invoke(user, "getCachedData", null);
            String prefix = cachedData == null ? null : prefixOf(invoke(cachedData, "getMetaData", null));
            return prefix == null ? "" : prefix;
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String prefixOf(Object metaData) throws ReflectiveOperationException {
        return metaData == null ? null : (String) invoke(metaData, "getPrefix", null);
    }

    /** Calls the public method of that name taking no argument, or the given one. */
    private static Object invoke(Object target, String name, Object argument) throws ReflectiveOperationException {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            if (argument == null && method.getParameterCount() == 0) {
                return method.invoke(target);
            }
            if (argument != null && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(argument)) {
                return method.invoke(target, argument);
            }
        }
        return null;
    }
}
