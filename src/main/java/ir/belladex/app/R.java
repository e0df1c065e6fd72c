package ir.belladex.app;

public final class R {
    private R() {}

    public static final class color {
        public static int dx_blue = 0x7f020005;
        public static int dx_bg = 0x7f020004;

        private color() {}
    }
    public static final class drawable {
        public static int logo = 0x7f040006;

        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }
    public static final class style {
        public static int Theme_BellaDex = 0x7f0a000a;

        private style() {}
    }
}
