/*
 * Holds two small types: an empty marker class and a wrapper for a single boolean that is fixed at
 * construction.
 */
package com.cyveto.coplay.common.callback;

public final class NetCallbacks {

    public static final class NullCallback {
    }

    public static final class BoolHolder {

        private boolean flag;

        public BoolHolder(boolean flag) {
            this.flag = flag;
        }

        public final boolean getFlag() {
            return flag;
        }
    }
}
