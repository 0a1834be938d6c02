/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.network.chat.Component;

/** A payload that shows the player a message (the class screen's error line). */
public record th(Component message) {
}
