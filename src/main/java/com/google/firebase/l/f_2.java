/*
 * Contract for reporting which heartbeat kind is due for an SDK name; each kind carries a numeric
 * code.
 */
package com.google.firebase.l;

public interface f_2 {
    a a(String sdkName);

    public enum a {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);
        
        private final int code;

        private a(int value) {
            this.code = value;
        }

        public int c() {
            return this.code;
        }
    }
}
