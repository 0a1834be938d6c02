/*
 * Exposes a readable and writable replay-aiming flag on implementing player objects.
 */
package dev.quadelix.mercfrontcore.entity;

public interface ReplayAimTrackedPlayer {
    boolean mercfrontcore$isReplayAiming();
    void mercfrontcore$setReplayAiming(boolean aiming);
}
