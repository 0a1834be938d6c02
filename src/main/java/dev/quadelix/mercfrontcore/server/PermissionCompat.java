/*
 * Answers two questions: whether a player or command source may use the mod's management features,
 * and whether a named permission node is granted. Each public has…Access method ends in
 * hasAdminAccess, which allows operator level 4 or a UUID listed in AdminAccessStore.
 * hasPermission asks LuckPerms through reflection: first through its player adapter, then through
 * its user manager's cached data, and then through the user's raw node list. If LuckPerms gives no
 * answer, it falls back to the NeoForge PermissionAPI for the five nodes built here. Reflective
 * errors are swallowed, so without LuckPerms only the PermissionAPI is consulted.
 */
package dev.quadelix.mercfrontcore.server;

import dev.quadelix.mercfrontcore.data.AdminAccessStore;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

public final class PermissionCompat {
    /**
     * Full node strings accepted by hasPermission. getNode maps each one to the PermissionNode
     * built from the same path under the mercfrontcore namespace.
     */
    public static final String GUN_MODIFIER_NODE = "mercfrontcore.gun.modifier";
    public static final String GIVEAWAY_MANAGE_NODE = "mercfrontcore.giveaway.manage";
    public static final String COSMETICS_MANAGE_NODE = "mercfrontcore.cosmetics.manage";
    public static final String BOT_MANAGE_NODE = "mercfrontcore.bot.manage";
    public static final String PROFILE_MANAGE_NODE = "mercfrontcore.profile.manage";
    /**
     * Resolved by name at call time, so this class still loads when LuckPerms is absent.
     */
    private static final String PROVIDER_CLASS = "net.luckperms.api.LuckPermsProvider";

    public static final PermissionNode<Boolean> GUN_MODIFIER_PERMISSION = permission("gun.modifier");
    public static final PermissionNode<Boolean> GIVEAWAY_MANAGE_PERMISSION = permission("giveaway.manage");
    public static final PermissionNode<Boolean> COSMETICS_MANAGE_PERMISSION = permission("cosmetics.manage");
    public static final PermissionNode<Boolean> BOT_MANAGE_PERMISSION = permission("bot.manage");
    public static final PermissionNode<Boolean> PROFILE_MANAGE_PERMISSION = permission("profile.manage");
    /**
     * Holds all five node objects built by permission(), in declaration order.
     */
    public static final List<PermissionNode<?>> REGISTERED_NODES = List.of(
            GUN_MODIFIER_PERMISSION,
            GIVEAWAY_MANAGE_PERMISSION,
            COSMETICS_MANAGE_PERMISSION,
            BOT_MANAGE_PERMISSION,
            PROFILE_MANAGE_PERMISSION
    );

    private PermissionCompat() {
    }

    /**
     * An operator at level 4 passes at once. Otherwise the source's player is checked, and a
     * source without a player ends as false, either through the null check or the catch.
     */
    public static boolean hasAdminAccess(CommandSourceStack source) {
        if (source.hasPermission(4)) {
            return true;
        }
        try {
            return hasAdminAccess(source.getPlayer());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The player's own operator level is checked first, then the admin store for their UUID. A
     * player with no server is denied.
     */
    public static boolean hasAdminAccess(@Nullable ServerPlayer player) {
        if (player == null) {
            return false;
        }
        if (player.hasPermissions(4)) {
            return true;
        }
        MinecraftServer server = player.getServer();
        return server != null && AdminAccessStore.getInstance().hasAccess(server, player.getUUID());
    }

    /**
     * With only a UUID there is no operator level to read, so only the admin store decides.
     */
    public static boolean hasAdminAccess(@Nullable UUID uuid, @Nullable MinecraftServer server) {
        return uuid != null && server != null && AdminAccessStore.getInstance().hasAccess(server, uuid);
    }

    public static boolean hasGunModifierAccess(CommandSourceStack source) {
        return hasAdminAccess(source);
    }

    public static boolean hasGunModifierAccess(@Nullable ServerPlayer player) {
        return hasAdminAccess(player);
    }

    public static boolean hasGiveawayManageAccess(CommandSourceStack source) {
        return hasAdminAccess(source);
    }

    public static boolean hasGiveawayManageAccess(@Nullable ServerPlayer player) {
        return hasAdminAccess(player);
    }

    public static boolean hasCosmeticsManageAccess(CommandSourceStack source) {
        return hasAdminAccess(source);
    }

    public static boolean hasCosmeticsManageAccess(@Nullable ServerPlayer player) {
        return hasAdminAccess(player);
    }

    public static boolean hasBotManageAccess(CommandSourceStack source) {
        return hasAdminAccess(source);
    }

    public static boolean hasProfileManageAccess(CommandSourceStack source) {
        return hasAdminAccess(source);
    }

    public static boolean hasProfileManageAccess(@Nullable ServerPlayer player) {
        return hasAdminAccess(player);
    }

    public static boolean hasBotManageAccess(@Nullable ServerPlayer player) {
        return hasAdminAccess(player);
    }

    public static boolean hasBotManageAccess(@Nullable UUID uuid) {
        // Uses the running server from NeoForge's lifecycle hooks. With no server running this is
        // null and the result is false.
        return hasAdminAccess(uuid, ServerLifecycleHooks.getCurrentServer());
    }

    public static boolean hasAnyManagementAccess(CommandSourceStack source) {
        return hasAdminAccess(source);
    }

    public static boolean hasAnyManagementAccess(@Nullable ServerPlayer player) {
        return hasAdminAccess(player);
    }

    public static boolean hasAnyManagementAccess(@Nullable UUID uuid) {
        return hasAdminAccess(uuid, ServerLifecycleHooks.getCurrentServer());
    }

    /**
     * A LuckPerms answer is final even when it is false. Only a null answer, meaning undecided or
     * not reachable, moves on to the next step. After LuckPerms, any node name unknown to getNode
     * is denied.
     */
    public static boolean hasPermission(@Nullable ServerPlayer player, String node) {
        if (player == null || node == null || node.isBlank()) {
            return false;
        }
        // LuckPerms is optional, so it is only reached through reflection.
        try {
            // LuckPermsProvider.get is static, so it is invoked with a null target. If LuckPerms
            // is not loaded, this throws into the empty catch.
            Object luckPerms = Class.forName(PROVIDER_CLASS).getMethod("get").invoke(null);

            Boolean viaPlayerAdapter = resolveViaPlayerAdapter(luckPerms, player, node);
            if (viaPlayerAdapter != null) {
                return viaPlayerAdapter;
            }

            Boolean viaUserManager = resolveViaUserManager(luckPerms, player, node);
            if (viaUserManager != null) {
                return viaUserManager;
            }
        } catch (Throwable ignored) {
        }

        PermissionNode<Boolean> permissionNode = getNode(node);
        if (permissionNode == null) {
            return false;
        }

        try {
            // Comparing with Boolean.TRUE turns a null result into false.
            return Boolean.TRUE.equals(PermissionAPI.getPermission(player, permissionNode));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * With only a UUID there is no player adapter and no context, so LuckPerms is queried with its
     * default permission data, and the fallback uses the offline lookup.
     */
    public static boolean hasPermission(@Nullable UUID uuid, String node) {
        if (uuid == null || node == null || node.isBlank()) {
            return false;
        }
        try {
            Object luckPerms = Class.forName(PROVIDER_CLASS).getMethod("get").invoke(null);
            Boolean viaUserManager = resolveViaUserManager(luckPerms, uuid, node);
            if (viaUserManager != null) {
                return viaUserManager;
            }
        } catch (Throwable ignored) {
        }

        PermissionNode<Boolean> permissionNode = getNode(node);
        if (permissionNode == null) {
            return false;
        }

        try {
            return Boolean.TRUE.equals(PermissionAPI.getOfflinePermission(uuid, permissionNode));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Operator level passes first. Otherwise the node is checked for the source's player, and a
     * missing player or any exception means false.
     */
    private static boolean hasAccess(CommandSourceStack source, int opLevel, String node) {
        if (source.hasPermission(opLevel)) {
            return true;
        }
        try {
            return hasPermission(source.getPlayer(), node);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasAccess(@Nullable ServerPlayer player, int opLevel, String node) {
        return player != null && (player.hasPermissions(opLevel) || hasPermission(player, node));
    }

    /**
     * The default resolver always returns false, so the PermissionAPI grants these nodes only when
     * a permission handler overrides that default.
     */
    private static PermissionNode<Boolean> permission(String path) {
        return new PermissionNode<>(
                "mercfrontcore",
                path,
                PermissionTypes.BOOLEAN,
                (player, uuid, contexts) -> false
        );
    }

    @Nullable
    private static PermissionNode<Boolean> getNode(String node) {
        // Exact, case-sensitive match. Callers have already rejected null, which a string switch
        // would throw on.
        return switch (node) {
            case GUN_MODIFIER_NODE -> GUN_MODIFIER_PERMISSION;
            case GIVEAWAY_MANAGE_NODE -> GIVEAWAY_MANAGE_PERMISSION;
            case COSMETICS_MANAGE_NODE -> COSMETICS_MANAGE_PERMISSION;
            case BOT_MANAGE_NODE -> BOT_MANAGE_PERMISSION;
            case PROFILE_MANAGE_NODE -> PROFILE_MANAGE_PERMISSION;
            default -> null;
        };
    }

    @Nullable
    private static Boolean resolveViaPlayerAdapter(Object luckPerms, ServerPlayer player, String node) throws ReflectiveOperationException {
        Method adapterMethod = luckPerms.getClass().getMethod("getPlayerAdapter", Class.class);
        for (Class<?> type : PlayerAdapterCandidateTypes.get(player.getClass())) {
            Object adapter;
            try {
                adapter = adapterMethod.invoke(luckPerms, type);
            } catch (Throwable ignored) {
                continue;
            }
            if (adapter == null) {
                continue;
            }
            for (Method method : adapter.getClass().getMethods()) {
                if (!method.getName().equals("getPermissionData") || method.getParameterCount() != 1) {
                    continue;
                }
                if (!method.getParameterTypes()[0].isAssignableFrom(player.getClass())) {
                    continue;
                }
                Object permissionData = method.invoke(adapter, player);
                Boolean result = checkPermissionData(permissionData, node);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    @Nullable
    private static Boolean resolveViaUserManager(Object luckPerms, ServerPlayer player, String node) throws ReflectiveOperationException {
        return resolveViaUserManager(luckPerms, player.getUUID(), node, resolveQueryOptions(luckPerms, player));
    }

    @Nullable
    private static Boolean resolveViaUserManager(Object luckPerms, UUID uuid, String node) throws ReflectiveOperationException {
        return resolveViaUserManager(luckPerms, uuid, node, null);
    }

    @Nullable
    private static Boolean resolveViaUserManager(Object luckPerms, UUID uuid, String node, @Nullable Object queryOptions) throws ReflectiveOperationException {
        Object userManager = luckPerms.getClass().getMethod("getUserManager").invoke(luckPerms);
        if (userManager == null) {
            return null;
        }

        Object user;
        try {
            user = userManager.getClass().getMethod("getUser", UUID.class).invoke(userManager, uuid);
        } catch (Throwable ignored) {
            return null;
        }

        if (user == null) {
            try {
                Object future = userManager.getClass().getMethod("loadUser", UUID.class).invoke(userManager, uuid);
                user = invokeNoArg(future, "join");
            } catch (Throwable ignored) {
                return null;
            }
            if (user == null) {
                return null;
            }
        }

        Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
        if (cachedData == null) {
            return null;
        }

        Object permissionData = resolvePermissionData(cachedData, queryOptions);
        Boolean cachedResult = checkPermissionData(permissionData, node);
        if (cachedResult != null) {
            return cachedResult;
        }

        return checkUserNodes(user, node);
    }

    @Nullable
    private static Object resolveQueryOptions(Object luckPerms, ServerPlayer player) throws ReflectiveOperationException {
        Object contextManager = luckPerms.getClass().getMethod("getContextManager").invoke(luckPerms);
        if (contextManager == null) {
            return null;
        }
        Object queryOptions = invokeSingleArg(contextManager, "getQueryOptions", player);
        if (queryOptions instanceof Optional<?> optional) {
            return optional.orElse(null);
        }
        return queryOptions;
    }

    @Nullable
    private static Object resolvePermissionData(Object cachedData, @Nullable Object queryOptions) throws ReflectiveOperationException {
        if (queryOptions != null) {
            for (Method method : cachedData.getClass().getMethods()) {
                if (!method.getName().equals("getPermissionData") || method.getParameterCount() != 1) {
                    continue;
                }
                if (!method.getParameterTypes()[0].isAssignableFrom(queryOptions.getClass())) {
                    continue;
                }
                return method.invoke(cachedData, queryOptions);
            }
        }
        return cachedData.getClass().getMethod("getPermissionData").invoke(cachedData);
    }

    @Nullable
    private static Boolean checkPermissionData(@Nullable Object permissionData, String node) throws ReflectiveOperationException {
        if (permissionData == null) {
            return null;
        }
        for (Method method : permissionData.getClass().getMethods()) {
            if (!method.getName().equals("checkPermission") || method.getParameterCount() != 1) {
                continue;
            }
            if (method.getParameterTypes()[0] != String.class) {
                continue;
            }
            Object result = method.invoke(permissionData, node);
            if (result instanceof Boolean bool) {
                return bool;
            }
            if (result != null) {
                for (Method resultMethod : result.getClass().getMethods()) {
                    if ((resultMethod.getName().equals("asBoolean") || resultMethod.getName().equals("getAsBoolean"))
                            && resultMethod.getParameterCount() == 0
                            && resultMethod.getReturnType() == boolean.class) {
                        return (Boolean) resultMethod.invoke(result);
                    }
                    if (resultMethod.getName().equals("value") && resultMethod.getParameterCount() == 0) {
                        Object value = resultMethod.invoke(result);
                        if (value instanceof Boolean boolValue) {
                            return boolValue;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private static Object invokeSingleArg(Object target, String methodName, Object arg) throws ReflectiveOperationException {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
                continue;
            }
            if (!method.getParameterTypes()[0].isAssignableFrom(arg.getClass())) {
                continue;
            }
            return method.invoke(target, arg);
        }
        return null;
    }

    @Nullable
    private static Boolean checkUserNodes(@Nullable Object user, String node) throws ReflectiveOperationException {
        if (user == null) {
            return null;
        }
        Object nodes = invokeNoArg(user, "getNodes");
        if (!(nodes instanceof Iterable<?> iterable)) {
            return null;
        }

        Boolean wildcardResult = null;
        for (Object entry : iterable) {
            if (entry == null) {
                continue;
            }
            String key = resolveNodeKey(entry);
            if (key == null || key.isBlank()) {
                continue;
            }
            Boolean value = resolveNodeValue(entry);
            if (value == null) {
                continue;
            }
            if (key.equalsIgnoreCase(node)) {
                return value;
            }
            if (matchesWildcard(key, node)) {
                // A later matching wildcard overwrites an earlier one instead of stopping the
                // loop.
                wildcardResult = value;
            }
        }
        return wildcardResult;
    }

    @Nullable
    private static String resolveNodeKey(Object entry) throws ReflectiveOperationException {
        for (String methodName : new String[]{"getKey", "getPermission", "getNodeName", "getNode"}) {
            Object value = invokeNoArg(entry, methodName);
            if (value instanceof String string && !string.isBlank()) {
                return string;
            }
        }
        return null;
    }

    @Nullable
    private static Boolean resolveNodeValue(Object entry) throws ReflectiveOperationException {
        for (String methodName : new String[]{"getValue", "value", "getBooleanValue"}) {
            Object value = invokeNoArg(entry, methodName);
            if (value instanceof Boolean bool) {
                return bool;
            }
        }
        return null;
    }

    /**
     * "*" matches everything. Otherwise only a trailing star counts: "mercfrontcore.*" gives the
     * prefix "mercfrontcore.", which matches "mercfrontcore.gun.modifier". Unlike the exact match,
     * this prefix test is case-sensitive.
     */
    private static boolean matchesWildcard(String grantedNode, String requestedNode) {
        if ("*".equals(grantedNode)) {
            return true;
        }
        if (!grantedNode.endsWith("*")) {
            return false;
        }
        String prefix = grantedNode.substring(0, grantedNode.length() - 1);
        return !prefix.isEmpty() && requestedNode.startsWith(prefix);
    }

    @Nullable
    private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == 0) {
                return method.invoke(target);
            }
        }
        return null;
    }

    static final class PlayerAdapterCandidateTypes {
        /**
         * Walks from the concrete class up to, but not including, Object, adding each class and
         * then its directly declared interfaces. The LinkedHashSet drops repeats but keeps
         * first-seen order, so subclasses come before their parents. Interfaces inherited only
         * through other interfaces are not added.
         */
        static List<Class<?>> get(Class<?> concreteType) {
            LinkedHashSet<Class<?>> types = new LinkedHashSet<>();
            for (Class<?> current = concreteType; current != null && current != Object.class; current = current.getSuperclass()) {
                types.add(current);
                for (Class<?> iface : current.getInterfaces()) {
                    types.add(iface);
                }
            }
            return new ArrayList<>(types);
        }
    }
}
