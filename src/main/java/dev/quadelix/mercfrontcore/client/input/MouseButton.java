package dev.quadelix.mercfrontcore.client.input;

/**
 * The mouse buttons an InputAcceptor is told about.
 */
public enum MouseButton {
    LEFT,
    RIGHT,
    MIDDLE
}
