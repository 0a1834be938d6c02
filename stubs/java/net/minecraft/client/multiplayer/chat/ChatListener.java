/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.multiplayer.chat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Where the client's incoming chat goes: into the chat box. */
public class ChatListener {
    private final Minecraft minecraft;

    public ChatListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A system message from the server: shown in the chat box (or above the hotbar). */
    public void handleSystemMessage(Component message, boolean overlay) {
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(message, overlay);
        }
    }
}
