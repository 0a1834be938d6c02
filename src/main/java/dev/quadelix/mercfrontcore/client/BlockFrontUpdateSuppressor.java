package dev.quadelix.mercfrontcore.client;

import dev.quadelix.mercfrontcore.MercFrontCore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class BlockFrontUpdateSuppressor {
    private BlockFrontUpdateSuppressor() {
    }

    /**
     * Makes the host's version checker report no update by clearing its instance flags. Takes an
     * Object because callers reach the checker both typed and by reflection.
     */
    public static void suppress(Object checker) {
        if (checker == null) {
            return;
        }
        for (Class<?> type = checker.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != boolean.class || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.setBoolean(checker, false);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        MercFrontCore.LOGGER.info("BlockFront update check suppressed.");
    }
}
