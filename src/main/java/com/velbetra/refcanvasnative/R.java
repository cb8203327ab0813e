package com.velbetra.refcanvasnative;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755041;

        private string() {
        }
    }

    public static final class color {
        public static final int black = 2131034146;
        public static final int purple_200 = 2131034706;
        public static final int purple_500 = 2131034707;
        public static final int purple_700 = 2131034708;
        public static final int teal_200 = 2131034722;
        public static final int teal_700 = 2131034723;
        public static final int white = 2131034729;
        public static final int color_primary = 2131034163;

        private color() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558402;
        public static final int ic_launcher_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165308;
        public static final int ic_launcher_foreground = 2131165309;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int fab_margin = 2131099795;
        public static final int drop_target_corner_radius = 2131099794;

        private dimen() {
        }
    }
}
