package com.valvotia.effect;

import game.GameService;

public final class EffectFlags implements GameService {
    public static int flags;

    public static final void addFlags(short mask) {
        // Masked to 16 bits, so a negative short does not also set the upper 16 bits.
        flags |= mask & 0xFFFF;
    }

    public static final void addFlags(short mask, byte mode) {
        addFlags(mask);
    }
}
