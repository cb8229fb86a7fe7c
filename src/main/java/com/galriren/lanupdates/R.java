package com.galriren.lanupdates;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher = 0x7f08011a;

        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f11005c;

        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme = 0x7f12000e;
        public static int AppTheme = 0x7f12000f;

        private style() {}
    }
}
