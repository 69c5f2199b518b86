package com.tormetor.android.automemman;

public final class R {
    public static final class anim {
        public static final int layout_animation_row_left_slide=0x7f040000;
        public static final int layout_animation_top_to_bottom=0x7f040001;
        public static final int slide_left=0x7f040002;
        public static final int slide_top_to_bottom=0x7f040003;
    }
    public static final class array {
        public static final int root_select_dialog_items=0x7f0c0000;
        public static final int select_dialog_items=0x7f0c0001;
        public static final int whitelist_context_menu=0x7f0c0002;
        public static final int update_freq_values=0x7f0c0004;
        public static final int update_freq_options=0x7f0c0003;
    }
    public static final class attr {
        public static final int snap=0x7f01000c;
        public static final int footerIndicatorUnderlinePadding=0x7f010015;
        public static final int selectedColor=0x7f010006;
        public static final int keywords=0x7f010020;
        public static final int footerIndicatorHeight=0x7f010014;
        public static final int vpiUnderlinePageIndicatorStyle=0x7f010004;
        public static final int refreshInterval=0x7f010021;
        public static final int clipPadding=0x7f010010;
        public static final int radius=0x7f01000b;
        public static final int footerIndicatorStyle=0x7f010013;
        public static final int lineWidth=0x7f01000e;
        public static final int backgroundColor=0x7f01001d;
        public static final int footerColor=0x7f010011;
        public static final int selectedBold=0x7f010017;
        public static final int vpiTitlePageIndicatorStyle=0x7f010002;
        public static final int fillColor=0x7f010009;
        public static final int gapWidth=0x7f01000f;
        public static final int primaryTextColor=0x7f01001e;
        public static final int footerPadding=0x7f010016;
        public static final int vpiCirclePageIndicatorStyle=0x7f010000;
        public static final int vpiTabPageIndicatorStyle=0x7f010003;
        public static final int footerLineHeight=0x7f010012;
        public static final int topPadding=0x7f010019;
        public static final int strokeWidth=0x7f010007;
        public static final int strokeColor=0x7f01000d;
        public static final int vpiLinePageIndicatorStyle=0x7f010001;
        public static final int unselectedColor=0x7f010008;
        public static final int centered=0x7f010005;
        public static final int fades=0x7f01001a;
        public static final int fadeDelay=0x7f01001b;
        public static final int fadeLength=0x7f01001c;
        public static final int pageColor=0x7f01000a;
        public static final int secondaryTextColor=0x7f01001f;
        public static final int titlePadding=0x7f010018;
    }
    public static final class bool {
        public static final int default_underline_indicator_fades=0x7f080004;
        public static final int default_title_indicator_selected_bold=0x7f080003;
        public static final int default_circle_indicator_centered=0x7f080000;
        public static final int default_circle_indicator_snap=0x7f080001;
        public static final int default_line_indicator_centered=0x7f080002;
    }
    public static final class color {
        public static final int default_underline_indicator_selected_color=0x7f070010;
        public static final int vpi__bright_foreground_holo_dark=0x7f070002;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f070004;
        public static final int default_title_indicator_selected_color=0x7f07000e;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f070005;
        public static final int default_title_indicator_footer_color=0x7f07000d;
        public static final int default_circle_indicator_fill_color=0x7f070008;
        public static final int default_line_indicator_unselected_color=0x7f07000c;
        public static final int default_line_indicator_selected_color=0x7f07000b;
        public static final int default_circle_indicator_page_color=0x7f070009;
        public static final int vpi__bright_foreground_holo_light=0x7f070003;
        public static final int default_title_indicator_text_color=0x7f07000f;
        public static final int default_circle_indicator_stroke_color=0x7f07000a;
        public static final int vpi__background_holo_dark=0x7f070000;
        public static final int vpi__background_holo_light=0x7f070001;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f070006;
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f070007;
        public static final int vpi__dark_theme=0x7f070011;
        public static final int vpi__light_theme=0x7f070012;
    }
    public static final class dimen {
        public static final int default_title_indicator_footer_padding=0x7f0a0009;
        public static final int default_title_indicator_top_padding=0x7f0a000c;
        public static final int default_title_indicator_footer_indicator_height=0x7f0a0007;
        public static final int default_title_indicator_clip_padding=0x7f0a0005;
        public static final int default_line_indicator_line_width=0x7f0a0002;
        public static final int default_line_indicator_stroke_width=0x7f0a0004;
        public static final int default_title_indicator_title_padding=0x7f0a000b;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f0a0008;
        public static final int default_title_indicator_text_size=0x7f0a000a;
        public static final int default_line_indicator_gap_width=0x7f0a0003;
        public static final int default_title_indicator_footer_line_height=0x7f0a0006;
        public static final int default_circle_indicator_stroke_width=0x7f0a0001;
        public static final int default_circle_indicator_radius=0x7f0a0000;
    }
    public static final class drawable {
        public static final int refresh=0x7f02000f;
        public static final int translucent_background=0x7f02001a;
        public static final int vpi__tab_unselected_focused_holo=0x7f020016;
        public static final int help7_cropped=0x7f020008;
        public static final int help9_cropped=0x7f02000a;
        public static final int default_icon=0x7f020003;
        public static final int whitelist=0x7f020019;
        public static final int help8_cropped=0x7f020009;
        public static final int about=0x7f020000;
        public static final int vpi__tab_selected_holo=0x7f020014;
        public static final int notification=0x7f02000d;
        public static final int stats=0x7f020011;
        public static final int vpi__tab_indicator=0x7f020012;
        public static final int help6_cropped=0x7f020007;
        public static final int vpi__tab_unselected_pressed_holo=0x7f020018;
        public static final int runningprocesses=0x7f020010;
        public static final int advance=0x7f020001;
        public static final int help10_cropped=0x7f020005;
        public static final int preferences=0x7f02000e;
        public static final int ic_action_search=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int help2_cropped=0x7f020006;
        public static final int vpi__tab_selected_pressed_holo=0x7f020015;
        public static final int vpi__tab_selected_focused_holo=0x7f020013;
        public static final int help=0x7f020004;
        public static final int vpi__tab_unselected_holo=0x7f020017;
        public static final int btn_donate=0x7f020002;
    }
    public static final class id {
        public static final int EditText01=0x7f06000b;
        public static final int EditText02=0x7f06000f;
        public static final int EditText03=0x7f060014;
        public static final int EditText04=0x7f060019;
        public static final int EditText05=0x7f06001e;
        public static final int EditText06=0x7f060023;
        public static final int ImageView01=0x7f060037;
        public static final int LinearLayout01=0x7f060004;
        public static final int LinearLayout02=0x7f06003b;
        public static final int LinearLayout03=0x7f060040;
        public static final int LinearLayout04=0x7f060045;
        public static final int LinearLayout05=0x7f06004a;
        public static final int LinearLayout06=0x7f06004f;
        public static final int LinearLayout07=0x7f060054;
        public static final int ListView01=0x7f06006a;
        public static final int RelativeLayout01=0x7f06002d;
        public static final int ScrollView01=0x7f060005;
        public static final int TableLayout01=0x7f060008;
        public static final int TableLayout02=0x7f06005e;
        public static final int TableLayout03=0x7f06005f;
        public static final int TableLayout04=0x7f060060;
        public static final int TableLayout05=0x7f060061;
        public static final int TableLayout06=0x7f060062;
        public static final int TableRow01=0x7f060009;
        public static final int TableRow02=0x7f06000e;
        public static final int TableRow03=0x7f060012;
        public static final int TableRow04=0x7f060017;
        public static final int TableRow05=0x7f06001c;
        public static final int TableRow06=0x7f060021;
        public static final int TextView01=0x7f06000a;
        public static final int TextView02=0x7f06000d;
        public static final int TextView02a=0x7f060011;
        public static final int TextView03=0x7f060013;
        public static final int TextView03a=0x7f060016;
        public static final int TextView04=0x7f060018;
        public static final int TextView04a=0x7f06001b;
        public static final int TextView05=0x7f06001d;
        public static final int TextView05a=0x7f060020;
        public static final int TextView06=0x7f060022;
        public static final int TextView06a=0x7f060025;
        public static final int View01=0x7f06003d;
        public static final int View02=0x7f060042;
        public static final int View03=0x7f060047;
        public static final int View04=0x7f06004c;
        public static final int View05=0x7f060051;
        public static final int View06=0x7f060056;
        public static final int ad=0x7f060028;
        public static final int adLayout=0x7f060027;
        public static final int advance=0x7f06008a;
        public static final int advanceApply=0x7f060026;
        public static final int anonmsgtxt=0x7f060029;
        public static final int appName=0x7f06002b;
        public static final int app_icon=0x7f060038;
        public static final int app_name=0x7f060039;
        public static final int applifecycle=0x7f060087;
        public static final int avail_memory=0x7f060007;
        public static final int basicSettingsSeek=0x7f06002f;
        public static final int btn_Aggressive=0x7f06005a;
        public static final int btn_Back=0x7f060033;
        public static final int btn_Continue=0x7f060034;
        public static final int btn_Custom=0x7f06005d;
        public static final int btn_Default=0x7f06005c;
        public static final int btn_Mild=0x7f06005b;
        public static final int button01=0x7f060069;
        public static final int dialog_msg=0x7f060064;
        public static final int editContent=0x7f06001f;
        public static final int editEmpty=0x7f060024;
        public static final int editFore=0x7f06000c;
        public static final int editHidden=0x7f06001a;
        public static final int editSecondary=0x7f060015;
        public static final int editVisible=0x7f060010;
        public static final int feedbackText=0x7f060003;
        public static final int help=0x7f060083;
        public static final int helptext=0x7f060035;
        public static final int icon=0x7f06002a;
        public static final int image=0x7f06006b;
        public static final int importance=0x7f060074;
        public static final int importance_header=0x7f060073;
        public static final int indicator=0x7f06007d;
        public static final int instructions=0x7f06002e;
        public static final int linLayoutButton=0x7f060059;
        public static final int linlayoutContainer=0x7f060006;
        public static final int mem_usage=0x7f06006e;
        public static final int memoryFreedInLast7DaysHeading=0x7f060079;
        public static final int memoryFreedInLastMonth=0x7f06007c;
        public static final int memoryFreedInLastMonthHeading=0x7f06007b;
        public static final int memoryFreedLast7Days=0x7f06007a;
        public static final int memoryFreedToday=0x7f060078;
        public static final int memoryFreedTodayHeading=0x7f060077;
        public static final int memoryStatsFragment=0x7f060063;
        public static final int name=0x7f06006c;
        public static final int no_root_btn=0x7f060065;
        public static final int nogroup=0x7f060086;
        public static final int none=0x7f060000;
        public static final int numberOfTimesKilled=0x7f06002c;
        public static final int offerCodeText=0x7f060066;
        public static final int oomPriority=0x7f060076;
        public static final int oomPriority_header=0x7f060075;
        public static final int oom_line=0x7f06006d;
        public static final int oomgrouping=0x7f060088;
        public static final int package_list=0x7f060072;
        public static final int package_list_header=0x7f060071;
        public static final int page=0x7f06003a;
        public static final int pager=0x7f06007e;
        public static final int paidvermsgtxt=0x7f060068;
        public static final int preferences=0x7f060084;
        public static final int process_name=0x7f060070;
        public static final int process_name_header=0x7f06006f;
        public static final int refresh=0x7f06007f;
        public static final int relativelayout=0x7f060036;
        public static final int runningprocesses=0x7f060085;
        public static final int sb_ContProv=0x7f060053;
        public static final int sb_EmptyApp=0x7f060058;
        public static final int sb_ForeApp=0x7f06003f;
        public static final int sb_HidApp=0x7f06004e;
        public static final int sb_SecServ=0x7f060049;
        public static final int sb_VisApp=0x7f060044;
        public static final int services=0x7f060089;
        public static final int settingsDescription=0x7f060032;
        public static final int settingsHeading=0x7f060030;
        public static final int settingsSeperator=0x7f060031;
        public static final int sortByMemUsed=0x7f060082;
        public static final int sortByName=0x7f060081;
        public static final int stats=0x7f06008b;
        public static final int submitButton=0x7f060067;
        public static final int triangle=0x7f060001;
        public static final int tv_ContMB=0x7f060052;
        public static final int tv_ContProv=0x7f060050;
        public static final int tv_EmptyApp=0x7f060055;
        public static final int tv_EmptyMB=0x7f060057;
        public static final int tv_ForeApp=0x7f06003c;
        public static final int tv_HidApp=0x7f06004b;
        public static final int tv_HidMB=0x7f06004d;
        public static final int tv_SecMB=0x7f060048;
        public static final int tv_SecServ=0x7f060046;
        public static final int tv_VisApp=0x7f060041;
        public static final int tv_VisMB=0x7f060043;
        public static final int tv_foreMB=0x7f06003e;
        public static final int underline=0x7f060002;
        public static final int whitelist=0x7f060080;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f090000;
        public static final int default_title_indicator_footer_indicator_style=0x7f090001;
        public static final int default_underline_indicator_fade_delay=0x7f090002;
        public static final int default_underline_indicator_fade_length=0x7f090003;
    }
    public static final class layout {
        public static final int no_root=0x7f03000c;
        public static final int paid_version_msg=0x7f03000e;
        public static final int main=0x7f030009;
        public static final int process_info=0x7f030011;
        public static final int preferences=0x7f03000f;
        public static final int offer_code_dialog=0x7f03000d;
        public static final int activity_feedback=0x7f030000;
        public static final int buttons=0x7f030005;
        public static final int main_old=0x7f03000a;
        public static final int advance=0x7f030001;
        public static final int proc_list_view=0x7f030010;
        public static final int recently_killed=0x7f030012;
        public static final int donate_link=0x7f030006;
        public static final int basic=0x7f030004;
        public static final int memorystats=0x7f03000b;
        public static final int help=0x7f030007;
        public static final int app_stats_view=0x7f030003;
        public static final int help_heading=0x7f030008;
        public static final int simple_tabs=0x7f030013;
        public static final int anon_msg=0x7f030002;
    }
    public static final class menu {
        public static final int proclist_menu=0x7f0e0001;
        public static final int unroot_title_icon=0x7f0e0003;
        public static final int title_icon=0x7f0e0002;
        public static final int applist_menu=0x7f0e0000;
    }
    public static final class string {
        public static final int enter_offer_code=0x7f0d0066;
        public static final int memoryfreedtoday=0x7f0d0059;
        public static final int sort_by_mem_used=0x7f0d0052;
        public static final int app_name=0x7f0d0008;
        public static final int adw_donate=0x7f0d004c;
        public static final int sort_by_name=0x7f0d0051;
        public static final int digits=0x7f0d0022;
        public static final int menu_settings=0x7f0d005d;
        public static final int no_thanks=0x7f0d0061;
        public static final int enter_number=0x7f0d004e;
        public static final int memory_freed_in_last_7_days=0x7f0d005a;
        public static final int memory_freed_today_heading=0x7f0d0058;
        public static final int anon_usage=0x7f0d0020;
        public static final int basic_instructions=0x7f0d0050;
        public static final int list=0x7f0d0053;
        public static final int memory_freed_in_last_month=0x7f0d005b;
        public static final int mildDesc=0x7f0d004a;
        public static final int whitelist=0x7f0d0046;
        public static final int donate_heading=0x7f0d004d;
        public static final int offer_code=0x7f0d0065;
        public static final int services=0x7f0d0056;
        public static final int title_activity_stats_page=0x7f0d005e;
        public static final int available_memory=0x7f0d0063;
        public static final int highest_priority=0x7f0d0025;
        public static final int foreground_app=0x7f0d000a;
        public static final int empty_list=0x7f0d0047;
        public static final int Help=0x7f0d0000;
        public static final int CrashReport_MailBody=0x7f0d001b;
        public static final int default_button=0x7f0d0017;
        public static final int Advance=0x7f0d0004;
        public static final int memory_stats=0x7f0d0057;
        public static final int AnonMsgDisplay=0x7f0d0006;
        public static final int secondary_server=0x7f0d000c;
        public static final int skip=0x7f0d0048;
        public static final int kill=0x7f0d0028;
        public static final int hidden_app=0x7f0d000d;
        public static final int keep_alive=0x7f0d0024;
        public static final int continue_btn=0x7f0d0045;
        public static final int sure=0x7f0d0062;
        public static final int lc_foreground=0x7f0d0010;
        public static final int close=0x7f0d004f;
        public static final int lc_service=0x7f0d0012;
        public static final int lc_visible=0x7f0d0011;
        public static final int RunningProcesses=0x7f0d0003;
        public static final int About=0x7f0d0001;
        public static final int visible_app=0x7f0d000b;
        public static final int PaidVerMsgDisplay=0x7f0d0009;
        public static final int importance_header=0x7f0d001e;
        public static final int aggressive=0x7f0d0015;
        public static final int apply=0x7f0d0018;
        public static final int package_list_header=0x7f0d001d;
        public static final int lc_background=0x7f0d0013;
        public static final int oomPriority_header=0x7f0d001f;
        public static final int mb=0x7f0d0064;
        public static final int feedback=0x7f0d0060;
        public static final int settings_applied=0x7f0d0019;
        public static final int lc_empty=0x7f0d0014;
        public static final int process_name_header=0x7f0d001c;
        public static final int empty_app=0x7f0d000f;
        public static final int process_killed=0x7f0d0023;
        public static final int lowest_priority=0x7f0d0026;
        public static final int content_provider=0x7f0d000e;
        public static final int Preferences=0x7f0d0002;
        public static final int omm_updated=0x7f0d0027;
        public static final int Company=0x7f0d0007;
        public static final int CrashReport_MailSubject=0x7f0d001a;
        public static final int ProcessInfo=0x7f0d0005;
        public static final int aggressiveDesc=0x7f0d004b;
        public static final int defaultDesc=0x7f0d0049;
        public static final int group_by_app_lifecycle=0x7f0d0054;
        public static final int group_by_oom_grouping=0x7f0d0055;
        public static final int hello_world=0x7f0d005c;
        public static final int help10a=0x7f0d003d;
        public static final int help10b=0x7f0d003e;
        public static final int help1a=0x7f0d0029;
        public static final int help1b=0x7f0d002a;
        public static final int help2a=0x7f0d002b;
        public static final int help3a=0x7f0d002c;
        public static final int help4a=0x7f0d002d;
        public static final int help4b=0x7f0d002e;
        public static final int help4c=0x7f0d002f;
        public static final int help4d=0x7f0d0030;
        public static final int help4e=0x7f0d0031;
        public static final int help4f=0x7f0d0032;
        public static final int help5a=0x7f0d0033;
        public static final int help5b=0x7f0d0034;
        public static final int help5c=0x7f0d0035;
        public static final int help5d=0x7f0d0036;
        public static final int help5e=0x7f0d0037;
        public static final int help5f=0x7f0d0038;
        public static final int help6a=0x7f0d0039;
        public static final int help7a=0x7f0d003a;
        public static final int help8a=0x7f0d003b;
        public static final int help9a=0x7f0d003c;
        public static final int help_back=0x7f0d0040;
        public static final int help_continue=0x7f0d0041;
        public static final int help_done=0x7f0d0042;
        public static final int iolo_icon=0x7f0d0069;
        public static final int mild=0x7f0d0016;
        public static final int no_root1a=0x7f0d0043;
        public static final int no_root1b=0x7f0d0044;
        public static final int paid_version=0x7f0d0021;
        public static final int refresh=0x7f0d003f;
        public static final int screenshot=0x7f0d006a;
        public static final int stats=0x7f0d0068;
        public static final int submit=0x7f0d0067;
        public static final int title_activity_feedback=0x7f0d005f;
    }
    public static final class style {
        public static final int MainTextStyle=0x7f0b0005;
        public static final int Widget_TabPageIndicator=0x7f0b0002;
        public static final int CupcakeDialog=0x7f0b0006;
        public static final int Widget=0x7f0b0001;
        public static final int Theme_Translucent=0x7f0b0004;
        public static final int Theme_PageIndicatorDefaults=0x7f0b0000;
        public static final int TextAppearance_TabPageIndicator=0x7f0b0003;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
            0x7f010021
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
        public static final int[] CirclePageIndicator={
            0x010100c4, 0x7f010005, 0x7f010007, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        public static final int CirclePageIndicator_android_orientation=0;
        public static final int CirclePageIndicator_pageColor=4;
        public static final int CirclePageIndicator_centered=1;
        public static final int CirclePageIndicator_strokeColor=7;
        public static final int CirclePageIndicator_snap=6;
        public static final int CirclePageIndicator_fillColor=3;
        public static final int CirclePageIndicator_strokeWidth=2;
        public static final int CirclePageIndicator_radius=5;
        public static final int[] LinePageIndicator={
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f01000e, 0x7f01000f
        };
        public static final int LinePageIndicator_centered=0;
        public static final int LinePageIndicator_unselectedColor=3;
        public static final int LinePageIndicator_lineWidth=4;
        public static final int LinePageIndicator_strokeWidth=2;
        public static final int LinePageIndicator_gapWidth=5;
        public static final int LinePageIndicator_selectedColor=1;
        public static final int[] TitlePageIndicator={
            0x01010095, 0x01010098, 0x7f010006, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019
        };
        public static final int TitlePageIndicator_android_textColor=1;
        public static final int TitlePageIndicator_clipPadding=3;
        public static final int TitlePageIndicator_footerColor=4;
        public static final int TitlePageIndicator_footerIndicatorHeight=7;
        public static final int TitlePageIndicator_footerPadding=9;
        public static final int TitlePageIndicator_topPadding=12;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=8;
        public static final int TitlePageIndicator_selectedColor=2;
        public static final int TitlePageIndicator_selectedBold=10;
        public static final int TitlePageIndicator_android_textSize=0;
        public static final int TitlePageIndicator_footerIndicatorStyle=6;
        public static final int TitlePageIndicator_titlePadding=11;
        public static final int TitlePageIndicator_footerLineHeight=5;
        public static final int[] UnderlinePageIndicator={
            0x7f010006, 0x7f01001a, 0x7f01001b, 0x7f01001c
        };
        public static final int UnderlinePageIndicator_fadeDelay=2;
        public static final int UnderlinePageIndicator_selectedColor=0;
        public static final int UnderlinePageIndicator_fadeLength=3;
        public static final int UnderlinePageIndicator_fades=1;
        public static final int[] ViewPagerIndicator={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=4;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=1;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=3;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
