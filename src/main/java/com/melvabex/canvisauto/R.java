package com.melvabex.canvisauto;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f010000;
        public static final int largefont=0x7f010001;
        public static final int mediumfont=0x7f010002;
        public static final int smallfont=0x7f010003;
        public static final int white=0x7f010004;
    }
    public static final class layout {
        public static final int main=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int AppTheme=0x7f040001;
    }
}
