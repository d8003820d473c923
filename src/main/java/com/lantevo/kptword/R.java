package com.lantevo.kptword;


public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int push_right_in=0x7f040002;
        public static final int push_right_out=0x7f040003;
    }
    public static final class array {
        public static final int font_entries=0x7f080000;
        public static final int font_entries_values=0x7f080001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int folder=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int notes=0x7f020002;
    }
    public static final class id {
        public static final int button1=0x7f0a0005;
        public static final int colorPicker1=0x7f0a0002;
        public static final int imageView1=0x7f0a0003;
        public static final int listView1=0x7f0a0004;
        public static final int linearLayout1=0x7f0a0006;
        public static final int relativeLayout1=0x7f0a0008;
        public static final int textView1=0x7f0a0000;
        public static final int textView2=0x7f0a0001;
        public static final int toggleButton1=0x7f0a0009;
        public static final int toggleButton2=0x7f0a000a;
        public static final int viewFlipper1=0x7f0a0007;
        public static final int seekBar1=0x7f0a000b;
        public static final int item_playbar=0x7f0a0011;
        public static final int item_add=0x7f0a000c;
        public static final int item_remove=0x7f0a000d;
        public static final int item_copy=0x7f0a000e;
        public static final int item_directory=0x7f0a0010;
        public static final int item_memorize=0x7f0a000f;
        public static final int item_help=0x7f0a0013;
        public static final int item_option=0x7f0a0012;
        public static final int item_exit=0x7f0a0014;
    }
    public static final class layout {
        public static final int adapter_item=0x7f030000;
        public static final int colorpicker_preference=0x7f030001;
        public static final int filepath_item=0x7f030002;
        public static final int filepath_preference=0x7f030003;
        public static final int focus=0x7f030004;
        public static final int main=0x7f030005;
        public static final int seekbar_preference=0x7f030006;
    }
    public static final class menu {
        public static final int list_menu=0x7f090000;
        public static final int main_menu=0x7f090001;
    }
    public static final class raw {
        public static final int book=0x7f060000;
        public static final int readme=0x7f060001;
        public static final int show_once=0x7f060002;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int button_font_reset=0x7f070001;
        public static final int button_pause=0x7f070003;
        public static final int button_play=0x7f070002;
        public static final int toggle_play=0x7f070004;
        public static final int toggle_series=0x7f070006;
        public static final int toggle_single=0x7f070007;
        public static final int toggle_stop=0x7f070005;
    }
    public static final class xml {
        public static final int option=0x7f050000;
    }
}
