/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.player;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    /** Stand-in hook: the client's chat box. */
    private final Consumer<String> chat;
    /** Set by the host when the player is connected; null before. */
    public ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, UUID uuid, String name, Consumer<String> chat) {
        super(level, uuid, name);
        this.chat = chat;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        chat.accept(message.getString());
    }
}
