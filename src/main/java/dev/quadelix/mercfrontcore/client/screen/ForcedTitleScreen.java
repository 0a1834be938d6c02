/*
 * Title screen subclass that adds nothing to the vanilla TitleScreen.
 */
package dev.quadelix.mercfrontcore.client.screen;

import net.minecraft.client.gui.screens.TitleScreen;

public class ForcedTitleScreen extends TitleScreen {
}
