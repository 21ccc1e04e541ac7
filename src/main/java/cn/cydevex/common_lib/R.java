package cn.cydevex.common_lib;

public final class R {

    public static final class id {
        public static final int alertDlgFrame = 2131427653;
        public static final int alertDlgRoot = 2131427442;
        public static final int bnCancel = 2131427657;
        public static final int bnConfirm = 2131427659;
        public static final int bnExpandPicUp = 2131427696;
        public static final int bnNavbarLeft = 2131427465;
        public static final int bnNavbarRight = 2131427466;
        public static final int checkBox = 2131427656;
        public static final int dividerLine = 2131427654;
        public static final int head_arrowImageView = 2131427731;
        public static final int head_contentLayout = 2131427730;
        public static final int head_tipsTextView = 2131427732;
        public static final int imageProgress = 2131427725;
        public static final int imgRefreshing = 2131427701;
        public static final int rootView = 2131427328;
        public static final int textErrMsg = 2131427699;
        public static final int textExpandContent = 2131427695;
        public static final int textMessage = 2131427655;
        public static final int textNetSetting = 2131427700;
        public static final int textProgress = 2131427726;
        public static final int title = 2131427546;
        public static final int vgNavbarTitle = 2131427467;
        public static final int viewButtonDivider = 2131427658;
        public static final int viewFail = 2131427728;
        public static final int viewList = 2131427727;
        public static final int viewNoContent = 2131427729;
        public static final int view_alert_dlg = 2131427469;
        public static final int view_progress_hub = 2131427468;
        public static final int waitingDlgMessage = 2131427445;
        public static final int waitingImg = 2131427444;
    }

    public static final class layout {
        public static final int dlg_taskwaiting = 2130903069;
        public static final int just_id = 2130903075;
        public static final int view_alert_dlg = 2130903121;
        public static final int view_expand_able_text = 2130903130;
        public static final int view_load_fail = 2130903133;
        public static final int view_load_more = 2130903134;
        public static final int view_progress_hud = 2130903142;
        public static final int view_query_list = 2130903143;
        public static final int view_query_list_in_scrollview = 2130903144;
        public static final int view_refresh_list_header = 2130903145;
    }

    public static final class dimen {
        public static final int action_sheet_bn_height = 2131296265;
        public static final int action_sheet_bn_text_size = 2131296266;
        public static final int action_sheet_different_type_margin = 2131296264;
        public static final int action_sheet_message_text_size = 2131296267;
        public static final int action_sheet_same_type_margin = 2131296263;
        public static final int action_sheet_vg_container_padding_bottom = 2131296261;
        public static final int action_sheet_vg_container_padding_left_right = 2131296262;
        public static final int action_sheet_vg_container_padding_top = 2131296260;
        public static final int waiting_dlg_text_size = 2131296259;
    }

    public static final class drawable {
        public static final int blue_arrow = 2130837521;
        public static final int bottom = 2130837534;
        public static final int btn_50_selector = 2130837535;
        public static final int btn_70_selector = 2130837536;
        public static final int btn_pressed = 2130837537;
        public static final int btn_style_alert_dialog_background = 2130837538;
        public static final int btn_style_alert_dialog_button_normal = 2130837539;
        public static final int btn_style_alert_dialog_button_pressed = 2130837540;
        public static final int btn_style_alert_dialog_button_selector = 2130837541;
        public static final int btn_style_alert_dialog_cancel_normal = 2130837542;
        public static final int btn_style_alert_dialog_cancel_selector = 2130837543;
        public static final int btn_style_alert_dialog_special_normal = 2130837544;
        public static final int btn_style_alert_dialog_special_pressed = 2130837545;
        public static final int btn_style_alert_dialog_special_selector = 2130837546;
        public static final int btn_unpressed = 2130837547;
        public static final int check_box_checked = 2130837551;
        public static final int check_box_selector = 2130837552;
        public static final int check_box_uncheck = 2130837553;
        public static final int common_item_click_selector = 2130837559;
        public static final int dialog_bg = 2130837566;
        public static final int frame = 2130837596;
        public static final int ic_action_search = 2130837602;
        public static final int ic_launcher = 2130837603;
        public static final int img_listview_no_content = 2130837630;
        public static final int load_fail = 2130837644;
        public static final int mask = 2130837646;
        public static final int progress_img = 2130837668;
        public static final int progress_img_small = 2130837669;
        public static final int shape_progress_hud = 2130837687;
        public static final int shape_view_alert_dlg_2 = 2130837689;
        public static final int waiting_dlg_animation_pic = 2130837916;
    }

    public static final class color {
        public static final int bg_f8 = 2131165207;
        public static final int black = 2131165198;
        public static final int black_10 = 2131165203;
        public static final int black_30 = 2131165199;
        public static final int black_40 = 2131165200;
        public static final int black_50 = 2131165201;
        public static final int black_70 = 2131165204;
        public static final int black_90 = 2131165205;
        public static final int common_item_click = 2131165206;
        public static final int white = 2131165197;
        public static final int white_50 = 2131165202;
    }

    public static final class attr {
        public static final int bottomRes = 2130771969;
        public static final int btnFrameRes = 2130771972;
        public static final int btnPressedRes = 2130771970;
        public static final int btnUnpressedRes = 2130771971;
        public static final int expandNumColumn = 2130771976;
        public static final int expandVerticalSpacing = 2130771977;
        public static final int img = 2130771975;
        public static final int is_checked = 2130771968;
        public static final int maskRes = 2130771973;
        public static final int ratio = 2130771974;
    }

    public static final class anim {
        public static final int anim_left_in = 2130968576;
        public static final int anim_left_out = 2130968577;
        public static final int anim_right_in = 2130968578;
        public static final int anim_right_out = 2130968579;
        public static final int anim_stay_300 = 2130968580;
        public static final int anim_stay_50 = 2130968581;
        public static final int anim_stay_500 = 2130968582;
        public static final int anim_top_in = 2130968583;
        public static final int anim_top_out = 2130968584;
        public static final int menu_hide = 2130968588;
        public static final int menu_show = 2130968589;
    }

    public static final class style {
        public static final int custom_menu_animation = 2131099667;
        public static final int AppTheme = 2131099668;
        public static final int ActivityAnimationTopToBottom = 2131099669;
        public static final int ActivityAnimationRightToLeft = 2131099670;
        public static final int themeTopBottomActivity = 2131099671;
        public static final int themeRightToLeftActivity = 2131099672;
    }

    public static final class styleable {
        public static final int[] CheckableImageButton = {R.attr.is_checked};
        public static final int CheckableImageButton_is_checked = 0;
        public static final int[] ExpandGridView = {R.attr.expandNumColumn, R.attr.expandVerticalSpacing};
        public static final int ExpandGridView_expandNumColumn = 0;
        public static final int ExpandGridView_expandVerticalSpacing = 1;
        public static final int[] FixedWHRatio = {R.attr.ratio};
        public static final int FixedWHRatio_ratio = 0;
        public static final int[] SDImageView = {R.attr.img};
        public static final int SDImageView_img = 0;
        public static final int[] ViewTriangle = {16843173};
        public static final int ViewTriangle_android_color = 0;
        public static final int[] swichButton = {R.attr.bottomRes, R.attr.btnPressedRes, R.attr.btnUnpressedRes, R.attr.btnFrameRes, R.attr.maskRes};
        public static final int swichButton_bottomRes = 0;
        public static final int swichButton_btnPressedRes = 1;
        public static final int swichButton_btnUnpressedRes = 2;
        public static final int swichButton_btnFrameRes = 3;
        public static final int swichButton_maskRes = 4;
    }
}
