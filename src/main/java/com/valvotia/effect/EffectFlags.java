package com.valvotia.effect;

import game.GameService;

public final class EffectFlags implements GameService {
    public static int flags;

    public static final void addFlags(short mask) {
        // A negative short sign-extends, so it also sets the upper 16 bits.
        flags |= mask;
    }

    public static final void addFlags(short mask, byte mode) {
        addFlags(mask);
    }
}
