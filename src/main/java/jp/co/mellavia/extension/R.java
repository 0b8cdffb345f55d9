package jp.co.mellavia.extension;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int app_icon=0x7f020000;
        public static int ic_launcher=0x7f020001;
        public static int icon_status=0x7f020002;
    }
    public static final class id {
        public static int image=0x7f060001;
        public static int layout=0x7f060000;
        public static int text=0x7f060003;
        public static int title=0x7f060002;
    }
    public static final class layout {
        public static int notification=0x7f030000;
    }
    public static final class string {
        public static int app_name=0x7f040000;
    }
    public static final class style {
        public static int NotificationText=0x7f050000;
        public static int NotificationTitle=0x7f050001;
    }
}
