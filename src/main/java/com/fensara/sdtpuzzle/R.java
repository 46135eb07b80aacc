package com.fensara.sdtpuzzle;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040000;
    }
    public static final class dimen {
        public static final int function_view_height=0x7f050000;
        public static final int function_view_icon_height=0x7f050002;
        public static final int function_view_icon_width=0x7f050001;
        public static final int function_view_layout_margin=0x7f050005;
        public static final int function_view_left_margin=0x7f050003;
        public static final int function_view_right_margin=0x7f050004;
        public static final int puzzle_info_view_bottom_margin=0x7f050007;
        public static final int puzzle_info_view_moves_text_size=0x7f050009;
        public static final int puzzle_info_view_time_text_size=0x7f050008;
        public static final int puzzle_info_view_top_margin=0x7f050006;
        public static final int settings_view_left_margin=0x7f05000a;
        public static final int settings_view_right_margin=0x7f05000b;
        public static final int settings_view_text_size=0x7f05000d;
        public static final int settings_view_top_margin=0x7f05000c;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int camera_crop_height=0x7f020001;
        public static final int camera_crop_width=0x7f020002;
        public static final int capture=0x7f020003;
        public static final int crop_photo_bottom_bg=0x7f020004;
        public static final int crop_photo_cancel_icon=0x7f020005;
        public static final int crop_photo_ok_icon=0x7f020006;
        public static final int crop_photo_top_bg=0x7f020007;
        public static final int default_1=0x7f020008;
        public static final int default_10=0x7f020009;
        public static final int default_11=0x7f02000a;
        public static final int default_12=0x7f02000b;
        public static final int default_13=0x7f02000c;
        public static final int default_14=0x7f02000d;
        public static final int default_15=0x7f02000e;
        public static final int default_16=0x7f02000f;
        public static final int default_17=0x7f020010;
        public static final int default_18=0x7f020011;
        public static final int default_2=0x7f020012;
        public static final int default_3=0x7f020013;
        public static final int default_4=0x7f020014;
        public static final int default_5=0x7f020015;
        public static final int default_6=0x7f020016;
        public static final int default_7=0x7f020017;
        public static final int default_8=0x7f020018;
        public static final int default_9=0x7f020019;
        public static final int gallery=0x7f02001a;
        public static final int hint=0x7f02001b;
        public static final int ic_launcher=0x7f02001c;
        public static final int indicator_autocrop=0x7f02001d;
        public static final int next=0x7f02001e;
        public static final int ok=0x7f02001f;
        public static final int origin_picture=0x7f020020;
        public static final int restart=0x7f020021;
        public static final int settings=0x7f020022;
        public static final int wood_textures=0x7f020023;
    }
    public static final class id {
        public static final int back_image_view=0x7f090017;
        public static final int background_image_view=0x7f090005;
        public static final int bottom_info_layout=0x7f090012;
        public static final int bottom_layout=0x7f090001;
        public static final int cancel_image_view=0x7f090002;
        public static final int capture_image_view=0x7f090009;
        public static final int crop_title_text_view=0x7f090000;
        public static final int function_layout=0x7f090006;
        public static final int gallery_image_view=0x7f09000a;
        public static final int hint_image_view=0x7f090008;
        public static final int image=0x7f090004;
        public static final int image_view=0x7f090016;
        public static final int info_layout=0x7f09000c;
        public static final int menu_settings=0x7f09001d;
        public static final int moves_count_text_view=0x7f090011;
        public static final int next_image_view=0x7f090014;
        public static final int ok_image_view=0x7f090003;
        public static final int origin_picture_image_view=0x7f09000f;
        public static final int origin_picture_layout=0x7f09000e;
        public static final int play_sound_check_box=0x7f09001c;
        public static final int previous_image_view=0x7f090015;
        public static final int puzzle_size_label_text_view=0x7f090019;
        public static final int puzzle_size_seekbar=0x7f09001a;
        public static final int puzzle_size_text_view=0x7f09001b;
        public static final int puzzle_view_layout=0x7f09000d;
        public static final int restart_image_view=0x7f090007;
        public static final int settings_image_view=0x7f09000b;
        public static final int settings_layout=0x7f090018;
        public static final int show_org_picture_image_view=0x7f090013;
        public static final int time_up_text_view=0x7f090010;
    }
    public static final class layout {
        public static final int crop_image_view=0x7f030000;
        public static final int main_puzzle_view=0x7f030001;
        public static final int puzzle_cell_view=0x7f030002;
        public static final int puzzle_info_view=0x7f030003;
        public static final int puzzle_view=0x7f030004;
        public static final int settings_view=0x7f030005;
    }
    public static final class menu {
        public static final int puzzle_view=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int PuzzleViewFunctionButtons=0x7f070002;
        public static final int PuzzleViewInfoButtons=0x7f070003;
    }
}
