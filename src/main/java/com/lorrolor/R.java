package com.lorrolor;

public final class R {

    public static final class anim {
        public static final int my_alpha_action_in = 2130968603;
        public static final int my_alpha_action_out = 2130968604;
        public static final int progress_round = 2130968607;
        public static final int scale_in = 2130968608;
        public static final int scale_out = 2130968609;
    }

    public static final class color {
        public static final int background_color = 2131034122;
        public static final int bg_color = 2131034115;
        public static final int bg_color_deep = 2131034116;
        public static final int black = 2131034117;
        public static final int black_half = 2131034120;
        public static final int blue = 2131034113;
        public static final int grey = 2131034118;
        public static final int items_color = 2131034126;
        public static final int no_color = 2131034114;
        public static final int normal_text = 2131034125;
        public static final int red = 2131034121;
        public static final int sdk_ad_color = 2131034134;
        public static final int sdk_chat_face_color = 2131034130;
        public static final int sdk_chat_left_color = 2131034128;
        public static final int sdk_chat_ll_facechoose_color = 2131034131;
        public static final int sdk_chat_ll_pluschoose_color = 2131034132;
        public static final int sdk_chat_right_color = 2131034129;
        public static final int sdk_face_textitem_color = 2131034133;
        public static final int text_color = 2131034119;
        public static final int transparent = 2131034123;
        public static final int user_list_public_bg = 2131034124;
        public static final int username_color = 2131034127;
        public static final int white = 2131034112;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int ad_bg = 2130837504;
        public static final int arrow = 2130837505;
        public static final int background = 2130837511;
        public static final int chat_camera_style = 2130837520;
        public static final int chat_edit = 2130837521;
        public static final int chat_face = 2130837522;
        public static final int chat_footer_bg = 2130837523;
        public static final int chat_more = 2130837524;
        public static final int chat_photo_style = 2130837525;
        public static final int chat_send_btn = 2130837526;
        public static final int chat_send_time_bg = 2130837527;
        public static final int chat_summary_style = 2130837528;
        public static final int chat_tool_camera = 2130837529;
        public static final int chat_tool_camera_select = 2130837530;
        public static final int chat_tool_photo = 2130837531;
        public static final int chat_tool_photo_select = 2130837532;
        public static final int chat_tool_summary = 2130837533;
        public static final int chat_tool_summary_select = 2130837534;
        public static final int chat_u_style = 2130837535;
        public static final int chatfrom_bg = 2130837536;
        public static final int chatfrom_bg_normal = 2130837537;
        public static final int chatto_bg = 2130837538;
        public static final int chatto_bg_normal = 2130837539;
        public static final int d1 = 2130837543;
        public static final int d2 = 2130837544;
        public static final int emoji_1 = 2130837549;
        public static final int emoji_10 = 2130837550;
        public static final int emoji_11 = 2130837551;
        public static final int emoji_12 = 2130837552;
        public static final int emoji_13 = 2130837553;
        public static final int emoji_14 = 2130837554;
        public static final int emoji_15 = 2130837555;
        public static final int emoji_16 = 2130837556;
        public static final int emoji_17 = 2130837557;
        public static final int emoji_18 = 2130837558;
        public static final int emoji_19 = 2130837559;
        public static final int emoji_2 = 2130837560;
        public static final int emoji_20 = 2130837561;
        public static final int emoji_3 = 2130837562;
        public static final int emoji_4 = 2130837563;
        public static final int emoji_5 = 2130837564;
        public static final int emoji_6 = 2130837565;
        public static final int emoji_7 = 2130837566;
        public static final int emoji_8 = 2130837567;
        public static final int emoji_9 = 2130837568;
        public static final int face_del_ico_dafeult = 2130837570;
        public static final int face_del_ico_pressed = 2130837571;
        public static final int face_del_icon = 2130837572;
        public static final int function_selector = 2130837580;
        public static final int head_default = 2130837582;
        public static final int hyaline = 2130837597;
        public static final int ic_launcher = 2130837598;
        public static final int item_signature_iv_menu_defaul = 2130837602;
        public static final int iv_face = 2130837603;
        public static final int iv_face_pressed = 2130837604;
        public static final int line = 2130837607;
        public static final int line_diviver = 2130837612;
        public static final int list_back = 2130837614;
        public static final int list_selector = 2130837619;
        public static final int login_edit_normal = 2130837620;
        public static final int lorrolor_kf_default_icon = 2130837686;
        public static final int pic_icon = 2130837750;
        public static final int progress_flower = 2130837788;
        public static final int progress_flower_1 = 2130837789;
        public static final int progress_flower_2 = 2130837790;
        public static final int progress_flower_3 = 2130837791;
        public static final int progress_flower_4 = 2130837792;
        public static final int progress_flower_5 = 2130837793;
        public static final int progress_flower_6 = 2130837794;
        public static final int progress_flower_7 = 2130837795;
        public static final int progress_flower_8 = 2130837796;
        public static final int sdk_back = 2130837799;
        public static final int sdk_f = 2130837800;
        public static final int sdk_finish = 2130837801;
        public static final int sdk_finsh = 2130837802;
        public static final int sdk_leave_back = 2130837803;
        public static final int sdk_list_item = 2130837804;
        public static final int sdk_m_bottom = 2130837805;
        public static final int sdk_pj_item_select = 2130837806;
        public static final int sdk_pj_item_un = 2130837807;
        public static final int sdk_submit = 2130837808;
        public static final int sdk_title = 2130837809;
        public static final int sdk_user_icon = 2130837810;
        public static final int send_bt = 2130837811;
        public static final int shade_bg = 2130837812;
        public static final int solid_divider_ccc = 2130837915;
        public static final int solid_divider_fff = 2130837916;
        public static final int toast = 2130837935;
        public static final int user_fragment_list_bg = 2130837938;
        public static final int voice_rcd_btn_nor = 2130837940;
        public static final int voice_rcd_btn_pressed = 2130837941;
    }

    public static final class id {
        public static final int FaceRelativeLayout = 2131361854;
        public static final int action_settings = 2131362677;
        public static final int arc_menu_2 = 2131361880;
        public static final int b = 2131361836;
        public static final int btn_face = 2131361858;
        public static final int btn_plus = 2131361862;
        public static final int btn_send = 2131361861;
        public static final int center_frame = 2131361830;
        public static final int chatListView = 2131361835;
        public static final int chat_username = 2131361833;
        public static final int customername = 2131361814;
        public static final int div_userhead = 2131361848;
        public static final int et_sendmessage = 2131361857;
        public static final int fk_s = 2131361838;
        public static final int head_arrowImageView = 2131361875;
        public static final int head_contentLayout = 2131361873;
        public static final int head_frame = 2131361874;
        public static final int head_lastUpdatedTextView = 2131361878;
        public static final int head_progressBar = 2131361876;
        public static final int head_tipsTextView = 2131361877;
        public static final int i_iv_userhead = 2131361843;
        public static final int i_tv_chatc = 2131361846;
        public static final int i_tv_chatcontent = 2131361845;
        public static final int i_tv_chatimage = 2131361847;
        public static final int i_tv_sendtime = 2131361844;
        public static final int item_displeasure = 2131361804;
        public static final int item_good = 2131361798;
        public static final int item_iv_face = 2131361879;
        public static final int item_ordinary = 2131361801;
        public static final int item_ungood = 2131361807;
        public static final int item_vgood = 2131361795;
        public static final int iv_image = 2131361865;
        public static final int iv_plus = 2131361868;
        public static final int iv_userhead = 2131361839;
        public static final int l_tv_sendtime = 2131361840;
        public static final int leave_sf = 2131361837;
        public static final int ll_facechoose = 2131361863;
        public static final int ll_pluschoose = 2131361866;
        public static final int messageFunctionBtn = 2131361886;
        public static final int messageFunctionName = 2131361887;
        public static final int mlist = 2131361882;
        public static final int oo = 2131361856;
        public static final int oo1 = 2131361860;
        public static final int percent = 2131361872;
        public static final int ph_back = 2131361817;
        public static final int pingjia = 2131361792;
        public static final int re_displeasure = 2131361803;
        public static final int re_good = 2131361797;
        public static final int re_ordinary = 2131361800;
        public static final int re_ungood = 2131361806;
        public static final int re_vgood = 2131361794;
        public static final int rl_input = 2131361855;
        public static final int sdk_cancel = 2131361810;
        public static final int sdk_chat_finsh = 2131361834;
        public static final int sdk_chat_top = 2131361831;
        public static final int sdk_define = 2131361811;
        public static final int sdk_item_displeasure = 2131361805;
        public static final int sdk_item_good = 2131361799;
        public static final int sdk_ison = 2131361809;
        public static final int sdk_iv_userhead = 2131361851;
        public static final int sdk_item_ordinary = 2131361802;
        public static final int sdk_phone = 2131361881;
        public static final int sdk_pj_item = 2131361793;
        public static final int sdk_service_list = 2131361885;
        public static final int sdk_service_name = 2131362613;
        public static final int sdk_service_total = 2131362614;
        public static final int sdk_top = 2131361883;
        public static final int sdk_tv_chatcontent = 2131361853;
        public static final int sdk_tv_sendtime = 2131361852;
        public static final int sdk_item_ungood = 2131361808;
        public static final int sdk_item_vgood = 2131361796;
        public static final int sdt_chat_back = 2131361832;
        public static final int sdt_list_back = 2131361884;
        public static final int show_image_item = 2131361812;
        public static final int showimage_icon = 2131361816;
        public static final int showphoto_back = 2131361815;
        public static final int small_window_layout = 2131361871;
        public static final int top = 2131361813;
        public static final int tv_chatc = 2131361841;
        public static final int tv_chatcontent = 2131361850;
        public static final int tv_chatimage = 2131361842;
        public static final int tv_sendtime = 2131361849;
        public static final int vp_contains = 2131361864;
        public static final int vp_plus = 2131361867;
        public static final int yy = 2131361859;
    }

    public static final class layout {
        public static final int activity_message_received = 2130903042;
        public static final int activity_my_dialog = 2130903043;
        public static final int activity_myimage_dialog = 2130903044;
        public static final int activity_showp = 2130903045;
        public static final int activity_showphoto = 2130903046;
        public static final int center_frame = 2130903052;
        public static final int chatpage = 2130903053;
        public static final int chatting_item_msg_image_left = 2130903054;
        public static final int chatting_item_msg_image_right = 2130903055;
        public static final int chatting_item_msg_text_left = 2130903056;
        public static final int chatting_item_msg_text_right = 2130903057;
        public static final int custom_facerelativelayout = 2130903058;
        public static final int float_window_small = 2130903060;
        public static final int head = 2130903061;
        public static final int item_face = 2130903062;
        public static final int items = 2130903063;
        public static final int leave_page = 2130903064;
        public static final int left = 2130903065;
        public static final int line = 2130903066;
        public static final int message_function_layout = 2130903067;
        public static final int setrvice_item = 2130903183;
    }

    public static final class menu {
        public static final int message_received = 2131296257;
    }

    public static final class string {
        public static final int action_settings = 2131165184;
        public static final int sdk_ad_tital_name = 2131165186;
        public static final int text_pulldown = 2131165206;
        public static final int text_recentlyupdate = 2131165208;
        public static final int text_refresh = 2131165207;
        public static final int toast_cancel = 2131165204;
        public static final int toast_ftf = 2131165205;
        public static final int toast_getservicefail = 2131165201;
        public static final int toast_netexception = 2131165199;
        public static final int toast_nonet = 2131165202;
        public static final int toast_sendfail = 2131165200;
        public static final int toast_submit = 2131165203;
        public static final int xml_ad_appraise_bad = 2131165190;
        public static final int xml_ad_appraise_cancel = 2131165192;
        public static final int xml_ad_appraise_good = 2131165188;
        public static final int xml_ad_appraise_normal = 2131165189;
        public static final int xml_ad_appraise_submit = 2131165193;
        public static final int xml_ad_appraise_vb = 2131165191;
        public static final int xml_ad_appraise_vg = 2131165187;
        public static final int xml_chatpage_kfname = 2131165196;
        public static final int xml_custom_send = 2131165197;
        public static final int xml_leave_message = 2131165198;
        public static final int xml_left_tital = 2131165185;
        public static final int xml_showp_title = 2131165194;
        public static final int xml_showphoto_title = 2131165195;
    }

    public static final class style {
        public static final int AgreementDialog = 2131230721;
        public static final int AppTheme = 2131230720;
        public static final int MyDialogTopRight = 2131230726;
        public static final int Myactivity_style = 2131230728;
        public static final int Anim_alpha = 2131230729;
        public static final int Anim_scale = 2131230727;
        public static final int chat_content_date_style = 2131230722;
        public static final int chat_text_date_style = 2131230724;
        public static final int chat_text_name_style = 2131230723;
        public static final int item_text_info = 2131230725;
    }
}
