package jp.melvomex.flvplayer;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int atlantikdesigner_48x48=0x7f020000;
        public static final int clanbomber_48x48=0x7f020001;
        public static final int document_48x48=0x7f020002;
        public static final int folder_48x48=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int sound_48x48=0x7f020005;
        public static final int unknown_48x48=0x7f020006;
        public static final int video_48x48=0x7f020007;
    }
    public static final class id {
        public static final int WebVew1=0x7f050001;
        public static final int amoAdView=0x7f050000;
        public static final int firstLine=0x7f050004;
        public static final int icon=0x7f050002;
        public static final int secondLine=0x7f050003;
    }
    public static final class layout {
        public static final int finder=0x7f030000;
        public static final int main=0x7f030001;
        public static final int row=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int nodata=0x7f040002;
    }
}
