package com.qualatec.j2me.M_meishimeikediyiqi;

public final class R {
    public static final class styleable {
        public static final int ImageButtonView_paddingPress=3;
        public static final int ImageButtonView_src=2;
        public static final int ImageButtonView_text=0;
        public static final int ImageButtonView_textColor=1;
        public static final int[] ImageButtonView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class layout {
        public static final int alertdialog=0x7f030000;
        public static final int bookseekbar=0x7f030001;
        public static final int brightnessseekbar=0x7f030002;
        public static final int editbox=0x7f030003;
        public static final int editboxfull=0x7f030004;
        public static final int player=0x7f030005;
        public static final int playerfull=0x7f030006;
        public static final int waitbar=0x7f030007;
    }
    public static final class id {
        public static final int brightness_layout=0x7f050004;
        public static final int brightness_seek=0x7f050008;
        public static final int button1=0x7f050007;
        public static final int control_layout=0x7f050001;
        public static final int controlbar_seek=0x7f050003;
        public static final int edit=0x7f05000b;
        public static final int editbox_layout=0x7f05000a;
        public static final int editfull=0x7f05000c;
        public static final int img_resumebookmark=0x7f050000;
        public static final int info_btn=0x7f050002;
        public static final int linearLayout1=0x7f050005;
        public static final int linearLayout2=0x7f050009;
        public static final int panel=0x7f050006;
        public static final int waitbar=0x7f05000d;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int addbookmark=0x7f020001;
        public static final int bookcontent=0x7f020002;
        public static final int help=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int mybookmark=0x7f020005;
        public static final int splashdialogbox_pic=0x7f020006;
    }
    public static final class attr {
        public static final int paddingPress=0x7f010003;
        public static final int src=0x7f010002;
        public static final int text=0x7f010000;
        public static final int textColor=0x7f010001;
    }
}
