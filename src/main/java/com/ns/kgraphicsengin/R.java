package com.ns.kgraphicsengin;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int def_social_bg=0x7f0200bc;
        public static final int facebok=0x7f02010a;
        public static final int facebook=0x7f02010b;
        public static final int hold=0x7f020132;
        public static final int ic_launcher=0x7f020145;
        public static final int rateus=0x7f0201dc;
        public static final int share=0x7f020224;
        public static final int shp_dialog_bg=0x7f020225;
        public static final int twitter=0x7f020259;
    }
    public static final class id {
        /** IDs of controles in the layout
     */
        public static final int action_settings=0x7f0e016a;
        public static final int facebook_like=0x7f0e0158;
        public static final int follow_on_twiter=0x7f0e0159;
        public static final int rateus=0x7f0e015b;
        public static final int share=0x7f0e015a;
        public static final int social_parent=0x7f0e0157;
    }
    public static final class layout {
        public static final int activity_main=0x7f030008;
        public static final int social=0x7f030055;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class string {
        /** Strings in the layout
     */
        public static final int action_settings=0x7f080001;
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080002;
        public static final int connecting=0x7f080004;
        public static final int help_url=0x7f080003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
