package com.hg.android.cocos2dx.hgutil;

public final class R {
    public static final class xml {
        public static final int file_paths=0x7f040000;
    }
    public static final class style {
        public static final int ActionBar=0x7f090001;
        public static final int UtilActivityStyle=0x7f090000;
    }
    public static final class string {
        public static final int contentprovider_authority=0x7f080000;
        public static final int T_ANDROIDM_PERMISSION_HEADLINE=0x7f080001;
        public static final int T_ANDROIDM_PERMISSION_BUTTON_RETRY=0x7f080002;
        public static final int T_ANDROIDM_PERMISSION_BUTTON_SURE=0x7f080003;
        public static final int T_ANDROIDM_PERMISSION_STORAGE_TEXT=0x7f080004;
        public static final int T_ANDROIDM_PERMISSION_STORAGE_TEXT_OBB=0x7f080005;
        public static final int T_ANDROIDM_PERMISSION_OBB_READ=0x7f080006;
        public static final int T_ANDROIDM_PERMISSION_SURE=0x7f080007;
        public static final int T_ANDROIDM_PERMISSION_DOWNLOAD_FAILED=0x7f080008;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class integer {
        public static final int glview_fixed_size_mode=0x7f060000;
    }
    public static final class id {
        public static final int layout=0x7f0a0021;
        public static final int gl_surfaceview=0x7f0a0023;
        public static final int textField=0x7f0a0022;
    }
    public static final class drawable {
        public static final int icon=0x7f020023;
    }
    public static final class bool {
        public static final int enable_fullscreen=0x7f070001;
        public static final int force_webview=0x7f070000;
    }
}
