package com.pribenix.player;

public final class R {
    public static final class attr {
        public static final int borderRadius=0x7f010000;
        public static final int type=0x7f010001;
    }
    public static final class color {
        public static final int aliceblue=0x7f06002d;
        public static final int antiquewhite=0x7f060023;
        public static final int aqua=0x7f060083;
        public static final int aquamarine=0x7f060064;
        public static final int azure=0x7f06002b;
        public static final int beige=0x7f060028;
        public static final int bisque=0x7f06000e;
        public static final int black=0x7f060092;
        public static final int blanchedalmond=0x7f06000c;
        public static final int blue=0x7f06008e;
        public static final int blueviolet=0x7f06005c;
        public static final int brown=0x7f060051;
        public static final int burlywood=0x7f060035;
        public static final int cadetblue=0x7f060072;
        public static final int chartreuse=0x7f060065;
        public static final int chocolate=0x7f060040;
        public static final int coral=0x7f060018;
        public static final int cornflowerblue=0x7f060071;
        public static final int cornsilk=0x7f060008;
        public static final int crimson=0x7f060038;
        public static final int cyan=0x7f060084;
        public static final int darkblue=0x7f060090;
        public static final int darkcyan=0x7f06008a;
        public static final int darkgoldenrod=0x7f060048;
        public static final int darkgray=0x7f06004f;
        public static final int darkgreen=0x7f06008d;
        public static final int darkgrey=0x7f060050;
        public static final int darkkhaki=0x7f060045;
        public static final int darkmagenta=0x7f06005a;
        public static final int darkolivegreen=0x7f060073;
        public static final int darkorange=0x7f060017;
        public static final int darkorchid=0x7f060053;
        public static final int darkred=0x7f06005b;
        public static final int darksalmon=0x7f060032;
        public static final int darkseagreen=0x7f060058;
        public static final int darkslateblue=0x7f060076;
        public static final int darkslategray=0x7f06007c;
        public static final int darkslategrey=0x7f06007d;
        public static final int darkturquoise=0x7f060088;
        public static final int darkviolet=0x7f060055;
        public static final int deeppink=0x7f06001c;
        public static final int deepskyblue=0x7f060089;
        public static final int dimgray=0x7f06006e;
        public static final int dimgrey=0x7f06006f;
        public static final int dodgerblue=0x7f060081;
        public static final int firebrick=0x7f060049;
        public static final int floralwhite=0x7f060006;
        public static final int forestgreen=0x7f06007f;
        public static final int fuchsia=0x7f06001d;
        public static final int gainsboro=0x7f060037;
        public static final int ghostwhite=0x7f060025;
        public static final int gold=0x7f060012;
        public static final int goldenrod=0x7f06003a;
        public static final int gray=0x7f06005f;
        public static final int green=0x7f06008c;
        public static final int greenyellow=0x7f06004d;
        public static final int grey=0x7f060060;
        public static final int half_transparent=0x7f060000;
        public static final int honeydew=0x7f06002c;
        public static final int hotpink=0x7f060019;
        public static final int indianred=0x7f060042;
        public static final int indigo=0x7f060074;
        public static final int ivory=0x7f060002;
        public static final int khaki=0x7f06002e;
        public static final int lavender=0x7f060033;
        public static final int lavenderblush=0x7f06000a;
        public static final int lawngreen=0x7f060066;
        public static final int lemonchiffon=0x7f060007;
        public static final int lightblue=0x7f06004e;
        public static final int lightcoral=0x7f06002f;
        public static final int lightcyan=0x7f060034;
        public static final int lightgoldenrodyellow=0x7f060021;
        public static final int lightgray=0x7f06003d;
        public static final int lightgreen=0x7f060057;
        public static final int lightgrey=0x7f06003e;
        public static final int lightpink=0x7f060014;
        public static final int lightsalmon=0x7f060016;
        public static final int lightseagreen=0x7f060080;
        public static final int lightskyblue=0x7f06005d;
        public static final int lightslategray=0x7f060068;
        public static final int lightslategrey=0x7f060069;
        public static final int lightsteelblue=0x7f06004b;
        public static final int lightyellow=0x7f060003;
        public static final int lime=0x7f060086;
        public static final int limegreen=0x7f06007b;
        public static final int linen=0x7f060022;
        public static final int magenta=0x7f06001e;
        public static final int maroon=0x7f060063;
        public static final int mediumaquamarine=0x7f060070;
        public static final int mediumblue=0x7f06008f;
        public static final int mediumorchid=0x7f060047;
        public static final int mediumpurple=0x7f060056;
        public static final int mediumseagreen=0x7f06007a;
        public static final int mediumslateblue=0x7f060067;
        public static final int mediumspringgreen=0x7f060087;
        public static final int mediumturquoise=0x7f060075;
        public static final int mediumvioletred=0x7f060043;
        public static final int midnightblue=0x7f060082;
        public static final int mintcream=0x7f060026;
        public static final int mistyrose=0x7f06000d;
        public static final int moccasin=0x7f06000f;
        public static final int navajowhite=0x7f060010;
        public static final int navy=0x7f060091;
        public static final int oldlace=0x7f060020;
        public static final int olive=0x7f060061;
        public static final int olivedrab=0x7f06006c;
        public static final int orange=0x7f060015;
        public static final int orangered=0x7f06001b;
        public static final int orchid=0x7f06003b;
        public static final int palegoldenrod=0x7f060030;
        public static final int palegreen=0x7f060054;
        public static final int paleturquoise=0x7f06004c;
        public static final int palevioletred=0x7f060039;
        public static final int papayawhip=0x7f06000b;
        public static final int peachpuff=0x7f060011;
        public static final int peru=0x7f060041;
        public static final int pink=0x7f060013;
        public static final int plum=0x7f060036;
        public static final int possible_result_points=0x7f060097;
        public static final int powderblue=0x7f06004a;
        public static final int purple=0x7f060062;
        public static final int red=0x7f06001f;
        public static final int result_view=0x7f060095;
        public static final int rosybrown=0x7f060046;
        public static final int royalblue=0x7f060078;
        public static final int saddlebrown=0x7f060059;
        public static final int salmon=0x7f060024;
        public static final int sandybrown=0x7f06002a;
        public static final int seaShell=0x7f060009;
        public static final int seagreen=0x7f06007e;
        public static final int shelf_title=0x7f060094;
        public static final int sienna=0x7f060052;
        public static final int silver=0x7f060044;
        public static final int skyblue=0x7f06005e;
        public static final int slateblue=0x7f06006d;
        public static final int slategray=0x7f06006a;
        public static final int slategrey=0x7f06006b;
        public static final int snow=0x7f060005;
        public static final int springgreen=0x7f060085;
        public static final int steelblue=0x7f060077;
        public static final int tan=0x7f06003f;
        public static final int teal=0x7f06008b;
        public static final int thistle=0x7f06003c;
        public static final int tomato=0x7f06001a;
        public static final int turquoise=0x7f060079;
        public static final int viewfinder_mask=0x7f060096;
        public static final int violet=0x7f060031;
        public static final int wheat=0x7f060029;
        public static final int white=0x7f060001;
        public static final int whitesmoke=0x7f060027;
        public static final int yellow=0x7f060004;
        public static final int pribenix=0x7f060093;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int back_icon=0x7f020000;
        public static final int bottom_pause=0x7f020001;
        public static final int bottom_play=0x7f020002;
        public static final int capture=0x7f020003;
        public static final int cover_frame=0x7f020004;
        public static final int cover_icon=0x7f020005;
        public static final int dialog_bg=0x7f020006;
        public static final int down_delete_icon=0x7f020007;
        public static final int down_icon=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int introduction_icon=0x7f02000a;
        public static final int introduction_logo=0x7f02000b;
        public static final int list_icon=0x7f02000c;
        public static final int next_icon=0x7f02000d;
        public static final int pause_icon=0x7f02000e;
        public static final int pause_icon_p=0x7f02000f;
        public static final int play_background=0x7f020010;
        public static final int play_icon=0x7f020011;
        public static final int play_icon_p=0x7f020012;
        public static final int pre_icon=0x7f020013;
        public static final int progress_thumb=0x7f020014;
        public static final int scan_corner=0x7f020015;
        public static final int scan_iocn=0x7f020016;
        public static final int scan_line=0x7f020017;
        public static final int scan_mask=0x7f020018;
        public static final int select_icon=0x7f020019;
        public static final int shelf_cover=0x7f02001a;
        public static final int shelf_delete_close=0x7f02001b;
        public static final int shelf_delete_config=0x7f02001c;
        public static final int shelf_delete_config_p=0x7f02001d;
        public static final int shelf_pause=0x7f02001e;
        public static final int shelf_play=0x7f02001f;
        public static final int shelf_title_divide=0x7f020020;
        public static final int shelf_title_mark=0x7f020021;
        public static final int slide_icon=0x7f020022;
        public static final int splash=0x7f020023;
        public static final int to_shelf_icon=0x7f020024;
    }
    public static final class id {
        public static final int about_version_code=0x7f050010;
        public static final int action_settings=0x7f05005b;
        public static final int auto_focus=0x7f050002;
        public static final int book_shelf_listview=0x7f05003a;
        public static final int booklist_loading_progress=0x7f05004f;
        public static final int bookplay_booktitle=0x7f05001e;
        public static final int bookplay_control=0x7f050029;
        public static final int bookplay_cover=0x7f050020;
        public static final int bookplay_msg=0x7f050021;
        public static final int bookplay_msg_anchor=0x7f050023;
        public static final int bookplay_msg_chapter=0x7f050024;
        public static final int bookplay_msg_title=0x7f050022;
        public static final int bookplay_time=0x7f050025;
        public static final int bookplay_time_now=0x7f050026;
        public static final int bookplay_time_play_next=0x7f05002c;
        public static final int bookplay_time_play_pause=0x7f05002a;
        public static final int bookplay_time_play_pre=0x7f05002b;
        public static final int bookplay_time_seekbar=0x7f050028;
        public static final int bookplay_time_total=0x7f050027;
        public static final int bookplay_title=0x7f05001c;
        public static final int bookplay_tochapter=0x7f05001f;
        public static final int bookplay_toshelf=0x7f05001d;
        public static final int bookshelf_bottom=0x7f050035;
        public static final int bookshelf_bottom_chapter=0x7f050038;
        public static final int bookshelf_bottom_cover=0x7f050036;
        public static final int bookshelf_bottom_play_pause=0x7f050039;
        public static final int bookshelf_bottom_title=0x7f050037;
        public static final int bookshelf_list_item_author=0x7f05003d;
        public static final int bookshelf_list_item_cover=0x7f05003b;
        public static final int bookshelf_list_item_delete=0x7f050040;
        public static final int bookshelf_list_item_down=0x7f05003f;
        public static final int bookshelf_list_item_title=0x7f05003c;
        public static final int bookshelf_list_item_total=0x7f05003e;
        public static final int bottom_mask=0x7f050019;
        public static final int capture_back=0x7f050014;
        public static final int capture_containter=0x7f050012;
        public static final int capture_crop_layout=0x7f050017;
        public static final int capture_preview=0x7f050015;
        public static final int capture_scan_line=0x7f050018;
        public static final int capture_title=0x7f050013;
        public static final int chapter_list_back=0x7f050043;
        public static final int chapter_list_item_down=0x7f05004b;
        public static final int chapter_list_item_length=0x7f050048;
        public static final int chapter_list_item_name=0x7f050047;
        public static final int chapter_list_item_percent=0x7f05004a;
        public static final int chapter_list_item_play=0x7f050046;
        public static final int chapter_list_item_size=0x7f050049;
        public static final int chapter_list_lv=0x7f050045;
        public static final int chapter_list_title=0x7f050044;
        public static final int circle=0x7f050000;
        public static final int decode=0x7f050003;
        public static final int decode_failed=0x7f050004;
        public static final int decode_succeeded=0x7f050005;
        public static final int encode_failed=0x7f050006;
        public static final int encode_succeeded=0x7f050007;
        public static final int footer_cover=0x7f05004c;
        public static final int footer_play_pause=0x7f05004d;
        public static final int gridview=0x7f05000e;
        public static final int intro_back_iv=0x7f05004e;
        public static final int launch_product_query=0x7f050008;
        public static final int left_mask=0x7f05001a;
        public static final int preview_view=0x7f050041;
        public static final int quit=0x7f050009;
        public static final int restart_preview=0x7f05000a;
        public static final int return_scan_result=0x7f05000b;
        public static final int right_mask=0x7f05001b;
        public static final int round=0x7f050001;
        public static final int scan_result_anchor=0x7f050055;
        public static final int scan_result_author=0x7f050054;
        public static final int scan_result_back=0x7f050050;
        public static final int scan_result_chapter=0x7f050056;
        public static final int scan_result_cover=0x7f050052;
        public static final int scan_result_down=0x7f050051;
        public static final int scan_result_summary=0x7f050057;
        public static final int scan_result_title=0x7f050053;
        public static final int search_book_contents_failed=0x7f05000c;
        public static final int search_book_contents_succeeded=0x7f05000d;
        public static final int shelf_book=0x7f050030;
        public static final int shelf_content=0x7f050034;
        public static final int shelf_fragment_listview=0x7f050058;
        public static final int shelf_history=0x7f050032;
        public static final int shelf_lv_item_cover=0x7f050059;
        public static final int shelf_title_divide=0x7f05002f;
        public static final int shelf_title_downlist_arrow=0x7f050031;
        public static final int shelf_title_history_arrow=0x7f050033;
        public static final int shelf_tointro_iv=0x7f05002e;
        public static final int shelf_toscan_iv=0x7f05002d;
        public static final int split=0x7f050011;
        public static final int top_mask=0x7f050016;
        public static final int viewfinder_view=0x7f050042;
        public static final int wangzhi=0x7f05005a;
        public static final int webview=0x7f05000f;
    }

    public static final class layout {
        public static final int activity_qr_scan=0x7f030000;
        public static final int bookplay=0x7f030001;
        public static final int bookshelf=0x7f030002;
        public static final int bookshelf_list=0x7f030003;
        public static final int bookshelf_list_item=0x7f030004;
        public static final int capture=0x7f030005;
        public static final int chapter_list=0x7f030006;
        public static final int chapter_list_item=0x7f030007;
        public static final int footer=0x7f030008;
        public static final int introduction=0x7f030009;
        public static final int loading_dialog=0x7f03000a;
        public static final int scan_result=0x7f03000b;
        public static final int shelf_fragment=0x7f03000c;
        public static final int shelf_fragment_listview_item=0x7f03000d;
        public static final int splash=0x7f03000e;
    }

    public static final class menu {
        public static final int main=0x7f0a0000;
    }

    public static final class raw {
        public static final int beep=0x7f040000;
    }

    public static final class string {
        public static final int action_settings=0x7f080001;
        public static final int app_name=0x7f080000;
        public static final int dianhua=0x7f080004;
        public static final int hello_world=0x7f080002;
        public static final int jieshao=0x7f080003;
        public static final int scan_text=0x7f080006;
        public static final int scan_tips=0x7f080007;
        public static final int shuming=0x7f080005;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int add_dialog=0x7f090002;
    }

    public static final class styleable {
        /** Attributes that can be used with a RoundImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RoundImageView_borderRadius com.pribenix.player:borderRadius}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundImageView_type com.pribenix.player:type}</code></td><td></td></tr>
           </table>
           @see #RoundImageView_borderRadius
           @see #RoundImageView_type
         */
        public static final int[] RoundImageView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.pribenix.player.R.attr#borderRadius}
          attribute's value can be found in the {@link #RoundImageView} array.

          @attr name com.pribenix.player:borderRadius
        */
        public static final int RoundImageView_borderRadius = 0;
        /**
          <p>This symbol is the offset where the {@link com.pribenix.player.R.attr#type}
          attribute's value can be found in the {@link #RoundImageView} array.

          @attr name com.pribenix.player:type
        */
        public static final int RoundImageView_type = 1;
    }
}
