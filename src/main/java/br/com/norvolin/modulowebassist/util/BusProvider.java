package br.com.norvolin.modulowebassist.util;

import com.squareup.otto.Bus;

/**
 * The module's one Otto bus: the repository posts its replies on it and the screens register.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
