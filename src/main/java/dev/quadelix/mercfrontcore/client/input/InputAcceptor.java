/*
 * Receives mouse button press and release events. Both default to doing nothing.
 */
package dev.quadelix.mercfrontcore.client.input;

public interface InputAcceptor {

    default void mousePressed(MouseButton mouseButton) {}

    default void mouseReleased(MouseButton mouseButton) {}
}
