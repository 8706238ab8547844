package com.miui.fliphome.utils;

/**
 * An operation on a flag set: addFlag(x) turns f into f | x, removeFlag(x) into f & ~x.
 */
public abstract class FlagOp {
    public abstract int apply(int flags);

    public static FlagOp addFlag(int flag) {
        return new FlagOp() {
            @Override
            public int apply(int flags) {
                return flags | flag;
            }
        };
    }

    public static FlagOp removeFlag(int flag) {
        return new FlagOp() {
            @Override
            public int apply(int flags) {
                return flags & ~flag;
            }
        };
    }
}
