package dev.quadelix.mercfrontcore;

import java.nio.file.Files;

import standin.host.Host;

/** One stand-in host per test JVM: the host's game, client and buses are process-wide, as in the game. */
public final class StandInHostFixture {
    private static Host host;

    private StandInHostFixture() {
    }

    public static synchronized Host host() throws Exception {
        if (host == null) {
            host = Host.start(Files.createTempDirectory("mercfrontcore-run"), line -> { });
        }
        return host;
    }
}
