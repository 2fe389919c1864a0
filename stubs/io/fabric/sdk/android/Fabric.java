// Stand-in for Fabric: with(fabric) keeps the kits it was built with; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static void with(Fabric fabric) {
        instance = fabric;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
        }

        public Builder kits(Kit[] kits) {
            this.kits = kits;
            return this;
        }

        /**
         * The flag is ignored here.
         */
        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
