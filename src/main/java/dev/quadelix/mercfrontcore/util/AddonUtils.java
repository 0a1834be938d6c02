package dev.quadelix.mercfrontcore.util;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class AddonUtils {
    /**
     * The private constructor keeps this class from being instantiated.
     */
    private AddonUtils() {}

    /**
     * The string under that key in the stack's custom data, or "" when there is none.
     */
    public static String readCustomString(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? "" : data.copyTag().getString(key);
    }

    /**
     * An empty value removes the key, and custom data left empty is removed from the stack.
     * Returns whether the stack changed.
     */
    public static boolean writeCustomString(ItemStack stack, String key, String value) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        if (tag.getString(key).equals(value)) {
            return false;
        }
        if (value.isEmpty()) {
            tag.remove(key);
        } else {
            tag.putString(key, value);
        }
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return true;
    }
}
