package com.didichuxing.apollo.swarm;

@SuppressWarnings("all")
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int label_of_swarm_launcher_bundle_list_activity = 2131689786;
        public static final int label_of_swarm_launcher_bundle_activity = 2131689785;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int swarm = 2131231277;
    }
}
