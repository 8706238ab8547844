package com.miui.fliphome;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int clean_tip_enter = 0x7f01001e;
        public static int clean_tip_exit = 0x7f01001f;
        public static int fragment_switch_alpha_in = 0x7f01002f;
        public static int fragment_switch_alpha_out = 0x7f010030;
    }

    public static final class array {
        private array() {
        }

        public static int recents_thumbnail_blur_white_pkgs = 0x7f030013;
    }

    public static final class attr {
        private attr() {
        }

        public static int miuix_app_setting_divider = 0x7f040340;
        public static int miuix_background = 0x7f040341;
        public static int miuix_card_bottom_corner = 0x7f040344;
        public static int miuix_card_color = 0x7f040345;
        public static int miuix_card_drawable = 0x7f040346;
        public static int miuix_footer_divider = 0x7f040348;
    }

    public static final class bool {
        private bool() {
        }

        public static int support_application_message_decoupling_new_style = 0x7f05000d;
        public static int xiaomi_market_message_decoupling = 0x7f05000f;
    }

    public static final class color {
        private color() {
        }

        public static int alpha10black = 0x7f06001b;
        public static int app_setting_divider_line_color = 0x7f06001e;
        public static int app_setting_item_app_icon_title = 0x7f06001f;
        public static int app_setting_item_header_sub_title = 0x7f060020;
        public static int app_setting_item_header_title = 0x7f060021;
        public static int app_setting_outside_navigation_bar_color = 0x7f060022;
        public static int app_setting_search_empty_hint_color = 0x7f060023;
        public static int app_setting_widget_background_color = 0x7f060024;
        public static int app_setting_widget_card_background_color = 0x7f060025;
        public static int app_setting_widget_item_shadow_color = 0x7f060026;
        public static int app_setting_widget_stroke_color_disable = 0x7f060027;
        public static int app_setting_widget_stroke_color_enable = 0x7f060028;
        public static int black = 0x7f06002d;
        public static int black_13 = 0x7f06002e;
        public static int clean_all_color = 0x7f06003b;
        public static int exit_multi_window_text_color = 0x7f060043;
        public static int icon_notification_message_bg_color = 0x7f060048;
        public static int launcher_item_foreground_mask = 0x7f060049;
        public static int launcher_overlay_layer_color = 0x7f06004a;
        public static int launcher_widget_background_black = 0x7f06004b;
        public static int launcher_widget_background_white = 0x7f06004c;
        public static int launcher_widget_settings_count_title = 0x7f06004d;
        public static int launcher_widget_settings_count_title_n8 = 0x7f06004e;
        public static int launcher_widget_settings_title = 0x7f06004f;
        public static int launcheritem_msgcount_txtcolor_darkwall = 0x7f060050;
        public static int launcheritem_msgcount_txtcolor_lightwall = 0x7f060051;
        public static int miuix_background_dark = 0x7f060307;
        public static int miuix_background_light = 0x7f060308;
        public static int miuix_card_dark = 0x7f060309;
        public static int miuix_card_light = 0x7f06030e;
        public static int navigation_bar_light_color = 0x7f060542;
        public static int navigation_bar_type_title_normal_color = 0x7f060543;
        public static int navigation_bar_type_title_selected_color = 0x7f060544;
        public static int purple_200 = 0x7f060551;
        public static int purple_500 = 0x7f060552;
        public static int purple_700 = 0x7f060553;
        public static int recent_menu_bg_color = 0x7f060554;
        public static int recent_menu_bg_pressed_color = 0x7f060555;
        public static int recent_menu_mask_color = 0x7f060556;
        public static int recent_navigation_bar_color = 0x7f060557;
        public static int recent_search_bar_text_color = 0x7f060558;
        public static int recent_task_access_lock_bg_color = 0x7f060559;
        public static int recent_task_access_lock_text_color = 0x7f06055a;
        public static int recent_task_bg_color = 0x7f06055b;
        public static int recent_task_bg_color_small_window = 0x7f06055c;
        public static int recent_task_docked_tip_text_color = 0x7f06055d;
        public static int recent_task_screening_text_color = 0x7f06055e;
        public static int recent_thumbnail_cover_color = 0x7f06055f;
        public static int recent_tick_anim_color = 0x7f060560;
        public static int recents_task_bar_default_background_color = 0x7f060561;
        public static int recents_task_view_default_background_color = 0x7f060562;
        public static int search_mask_color = 0x7f060565;
        public static int shortcut_menu_background_blur_color = 0x7f06056a;
        public static int shortcut_menu_background_mask_ripple_color = 0x7f06056b;
        public static int shortcut_menu_background_normal_color = 0x7f06056c;
        public static int shortcut_menu_text_color = 0x7f06056d;
        public static int smallwindow_crop_color = 0x7f06056e;
        public static int smallwindow_text_color = 0x7f06056f;
        public static int spinner_drop_down_item_text_color = 0x7f060570;
        public static int task_manager_no_recents_text = 0x7f060585;
        public static int task_manager_text = 0x7f060586;
        public static int task_pin_bg_color = 0x7f060587;
        public static int task_pin_bg_pressed_color = 0x7f060588;
        public static int task_pin_text_color = 0x7f060589;
        public static int task_pin_text_disabled_color = 0x7f06058a;
        public static int teal_200 = 0x7f06058b;
        public static int teal_700 = 0x7f06058c;
        public static int txt_memory_info_color = 0x7f060592;
        public static int ui_mode_white_bg = 0x7f060593;
        public static int white = 0x7f060594;
        public static int widget_blur_color_burn = 0x7f060595;
        public static int widget_blur_color_burn_solid_color_dark = 0x7f060596;
        public static int widget_blur_color_dodge = 0x7f060597;
        public static int widget_blur_color_un_focus_dark = 0x7f060598;
        public static int widget_blur_color_un_focus_light = 0x7f060599;
        public static int widget_blur_default_color_one = 0x7f06059a;
        public static int widget_blur_default_color_two = 0x7f06059b;
        public static int widget_blur_default_color_un_focus = 0x7f06059c;
        public static int widget_blur_default_color_un_focus_dark = 0x7f06059d;
        public static int widget_blur_desk_color_one = 0x7f06059e;
        public static int widget_blur_desk_color_un_focus = 0x7f06059f;
        public static int widget_blur_lab_solid_color_dark = 0x7f0605a0;
        public static int widget_blur_lab_solid_color_light = 0x7f0605a1;
        public static int widget_blur_screen = 0x7f0605a2;
        public static int widget_recent_dark = 0x7f0605a3;
        public static int widget_recent_light = 0x7f0605a4;
        public static int widget_un_blur_dark_color = 0x7f0605a5;
        public static int widget_un_blur_dark_color_un_focus = 0x7f0605a6;
        public static int widget_un_blur_light_color = 0x7f0605a7;
        public static int widget_un_blur_light_color_un_focus = 0x7f0605a8;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int app_setting_footer_margin_horizontal = 0x7f070054;
        public static int app_setting_footer_text_padding_vertical = 0x7f070055;
        public static int app_setting_item_foot_title_size = 0x7f070056;
        public static int app_setting_item_footer_view_margin_top = 0x7f070057;
        public static int app_setting_item_header_divider_height = 0x7f070058;
        public static int app_setting_item_header_divider_margin_vertical = 0x7f070059;
        public static int app_setting_item_header_view_marginBottom = 0x7f07005a;
        public static int app_setting_item_header_view_marginHorizontal = 0x7f07005b;
        public static int app_setting_item_header_view_marginVertical = 0x7f07005c;
        public static int app_setting_item_header_view_margin_bottom_available = 0x7f07005e;
        public static int app_setting_item_header_view_margin_top = 0x7f07005f;
        public static int app_setting_item_icon_margin_top = 0x7f070060;
        public static int app_setting_item_icon_size = 0x7f070061;
        public static int app_setting_item_layout_margin_top = 0x7f070062;
        public static int app_setting_item_margin_horizontal = 0x7f070063;
        public static int app_setting_item_margin_side = 0x7f070064;
        public static int app_setting_item_operation_icon_margin_end = 0x7f070065;
        public static int app_setting_item_operation_icon_margin_top = 0x7f070066;
        public static int app_setting_item_operation_icon_size = 0x7f070067;
        public static int app_setting_item_sub_title_size = 0x7f070068;
        public static int app_setting_item_title_margin_top = 0x7f070069;
        public static int app_setting_item_title_size = 0x7f07006a;
        public static int app_setting_item_title_textsize = 0x7f07006b;
        public static int app_setting_item_view_head_top = 0x7f07006c;
        public static int app_setting_item_view_size = 0x7f07006d;
        public static int app_setting_item_view_top = 0x7f07006e;
        public static int app_setting_recylerview_serach_padding_bottom = 0x7f070070;
        public static int app_setting_recylerview_serach_padding_top = 0x7f070071;
        public static int app_setting_rv_padding = 0x7f070072;
        public static int app_setting_search_empty_icon_margin_top = 0x7f070073;
        public static int app_setting_search_empty_layout_translationY_on_keyboard_hidden = 0x7f070074;
        public static int app_setting_search_title_margin_top = 0x7f070075;
        public static int clean_toast_bottom_margin = 0x7f070079;
        public static int clear_container_padding_bottom = 0x7f07007a;
        public static int clear_container_padding_bottom_special = 0x7f07007b;
        public static int exit_recent_overscroll_threshold = 0x7f07008f;
        public static int flip_launcher_edit_text_size = 0x7f070094;
        public static int flip_launcher_search_input_text_size = 0x7f070095;
        public static int flip_launcher_search_input_text_weight = 0x7f070096;
        public static int gestures_assistant_drag_threshold = 0x7f070097;
        public static int gestures_assistant_width = 0x7f070098;
        public static int launch_item_app_height = 0x7f0700a3;
        public static int launch_item_edit_full_height = 0x7f0700a4;
        public static int launch_item_edit_height = 0x7f0700a5;
        public static int launch_item_edit_padding_top = 0x7f0700a6;
        public static int launch_item_edit_width = 0x7f0700a7;
        public static int launcher_recycleview_paddingbottom = 0x7f0700a9;
        public static int launcher_recycleview_paddinghor = 0x7f0700aa;
        public static int launcher_recycleview_paddingtop = 0x7f0700ab;
        public static int launcher_springback_layout_margin_bottom = 0x7f0700ac;
        public static int launcher_springback_layout_margin_top = 0x7f0700ad;
        public static int launcher_topfadingedge_height = 0x7f0700ae;
        public static int launcher_widget_radius = 0x7f0700af;
        public static int launcher_widget_recent_icon_margin_bottom = 0x7f0700b0;
        public static int launcher_widget_recent_icon_margin_end = 0x7f0700b1;
        public static int launcher_widget_recent_icon_size = 0x7f0700b2;
        public static int launcher_widget_recent_padding_horizontal = 0x7f0700b3;
        public static int launcher_widget_recent_padding_vertical = 0x7f0700b4;
        public static int launcher_widget_stack_content_view_padding = 0x7f0700b5;
        public static int launcher_widget_stack_loop_view_height = 0x7f0700b6;
        public static int launcher_widget_stack_loop_view_margin_start = 0x7f0700b7;
        public static int launcher_widget_stack_loop_view_margin_top = 0x7f0700b8;
        public static int launcher_widget_stack_loop_view_width = 0x7f0700b9;
        public static int launcheritem_hor_space = 0x7f0700ba;
        public static int launcheritem_icon_size = 0x7f0700bb;
        public static int launcheritem_icon_topmargin = 0x7f0700bc;
        public static int launcheritem_msgcount_height = 0x7f0700bd;
        public static int launcheritem_msgcount_marginright = 0x7f0700be;
        public static int launcheritem_msgcount_margintop = 0x7f0700bf;
        public static int launcheritem_msgcount_maxwidth = 0x7f0700c0;
        public static int launcheritem_msgcount_minwidth = 0x7f0700c1;
        public static int launcheritem_msgcount_textsize = 0x7f0700c2;
        public static int launcheritem_title_bo_textsize = 0x7f0700c3;
        public static int launcheritem_title_bottommargin = 0x7f0700c4;
        public static int launcheritem_title_textsize = 0x7f0700c5;
        public static int launcheritem_title_topmargin = 0x7f0700c6;
        public static int launcheritem_ver_space = 0x7f0700c7;
        public static int miuix_card_corner = 0x7f0702e5;
        public static int miuix_card_divider_height = 0x7f0702e6;
        public static int miuix_error_margin_corner = 0x7f0702ed;
        public static int miuix_group_title_app_setting_item_height = 0x7f0702fd;
        public static int miuix_group_title_app_setting_item_top = 0x7f0702fe;
        public static int miuix_page_padding = 0x7f070301;
        public static int motion_pause_detector_min_displacement_from_app = 0x7f070392;
        public static int motion_pause_detector_speed_fast = 0x7f070393;
        public static int motion_pause_detector_speed_slow = 0x7f070394;
        public static int motion_pause_detector_speed_somewhat_fast = 0x7f070395;
        public static int motion_pause_detector_speed_very_slow = 0x7f070396;
        public static int n8_external_camera_area_left_margin = 0x7f070397;
        public static int n8_external_camera_area_width = 0x7f070398;
        public static int n8_external_recent_container_width = 0x7f070399;
        public static int navigation_bar_type_container_ratio = 0x7f07039a;
        public static int navigation_bar_type_container_ratio_fold = 0x7f07039b;
        public static int navigation_bar_type_container_ratio_fold_land = 0x7f07039c;
        public static int navigation_bar_type_width = 0x7f07039d;
        public static int navigation_bar_type_width_fold = 0x7f07039e;
        public static int navigation_bar_type_width_fold_land = 0x7f07039f;
        public static int navigation_guide_item_icon_height = 0x7f0703a0;
        public static int navigation_guide_item_icon_width = 0x7f0703a1;
        public static int navigation_guide_text_margin_horizontal = 0x7f0703a2;
        public static int navigation_handle_bottom = 0x7f0703a3;
        public static int navigation_handle_radius = 0x7f0703a4;
        public static int navigation_home_handle_width = 0x7f0703a5;
        public static int navigation_position_checkbox_padding_bottom = 0x7f0703a6;
        public static int navigation_position_text_margin_top = 0x7f0703a7;
        public static int navigation_position_text_padding_left = 0x7f0703a8;
        public static int navigation_type_radio_button_text_size = 0x7f0703a9;
        public static int one_clean_blur_radius = 0x7f0703b9;
        public static int one_clean_btn_radius = 0x7f0703ba;
        public static int one_clean_btn_width = 0x7f0703bb;
        public static int padding_hor_title_shadow = 0x7f0703bc;
        public static int padding_ver_title_shadow = 0x7f0703bd;
        public static int recent_menu_bg_size = 0x7f0703c1;
        public static int recent_menu_bg_size_small = 0x7f0703c2;
        public static int recent_pin_bg_radius = 0x7f0703c3;
        public static int recent_pin_bg_stroke_width = 0x7f0703c4;
        public static int recent_pin_height = 0x7f0703c5;
        public static int recent_pin_width = 0x7f0703c6;
        public static int recent_small_window_text_container_margin_end = 0x7f0703c7;
        public static int recent_task_access_lock_text_size = 0x7f0703c8;
        public static int recent_task_docked_tip_text_size = 0x7f0703c9;
        public static int recent_task_screening_text_size = 0x7f0703ca;
        public static int recent_task_txt_memory_text_size = 0x7f0703cb;
        public static int recent_txt_memory_margin_start = 0x7f0703cc;
        public static int recents_empty_text_size = 0x7f0703cd;
        public static int recents_fling_overscroll_distance = 0x7f0703ce;
        public static int recents_inner_task_rect_scale = 0x7f0703cf;
        public static int recents_relay_container_max_width = 0x7f0703d0;
        public static int recents_relay_container_padding_horizontal = 0x7f0703d1;
        public static int recents_relay_container_padding_vertical = 0x7f0703d2;
        public static int recents_relay_icon_dimension = 0x7f0703d3;
        public static int recents_small_window_text_margin_top = 0x7f0703d4;
        public static int recents_task_lock_distance = 0x7f0703d5;
        public static int recents_task_menu_horizontal_margin = 0x7f0703d6;
        public static int recents_task_menu_vertical_margin = 0x7f0703d7;
        public static int recents_task_pin_divider_width = 0x7f0703d8;
        public static int recents_task_pin_margin = 0x7f0703d9;
        public static int recents_task_pin_padding = 0x7f0703da;
        public static int recents_task_rect_scale = 0x7f0703db;
        public static int recents_task_stack_view_ratio = 0x7f0703dc;
        public static int recents_task_stack_view_ratio_fold_large_screen = 0x7f0703dd;
        public static int recents_task_view_bar_padding_bottom = 0x7f0703de;
        public static int recents_task_view_bar_padding_start = 0x7f0703df;
        public static int recents_task_view_header_app_info_spacing = 0x7f0703e0;
        public static int recents_task_view_header_button_padding = 0x7f0703e1;
        public static int recents_task_view_header_height = 0x7f0703e2;
        public static int recents_task_view_header_title_margin_end = 0x7f0703e3;
        public static int recents_task_view_header_title_text_size = 0x7f0703e4;
        public static int recents_task_view_icon_height = 0x7f0703e5;
        public static int recents_task_view_padding_ratio = 0x7f0703e6;
        public static int recents_task_view_rounded_corners_radius_max = 0x7f0703e7;
        public static int recents_task_view_rounded_corners_radius_min = 0x7f0703e8;
        public static int recents_task_view_sub_header_app_info_spacing = 0x7f0703e9;
        public static int recents_view_configuration_touch_slop = 0x7f0703ea;
        public static int recents_worldcirculate_smallwindow_text_margin_top = 0x7f0703eb;
        public static int selected_view_corner_padding = 0x7f0703ec;
        public static int selected_view_corners_radius = 0x7f0703ed;
        public static int selected_view_stroke_width = 0x7f0703ee;
        public static int settings_visual_check_box_border_padding = 0x7f0703ef;
        public static int settings_visual_check_group_padding_large_width = 0x7f0703f0;
        public static int settings_visual_check_group_padding_left_or_right = 0x7f0703f1;
        public static int shortcut_menu_angle_radius = 0x7f0703f2;
        public static int shortcut_menu_blur_radius = 0x7f0703f3;
        public static int shortcut_menu_distance_with_icon = 0x7f0703f4;
        public static int shortcut_menu_icon_margin_horizontal = 0x7f0703f5;
        public static int shortcut_menu_item_icon_height = 0x7f0703f6;
        public static int shortcut_menu_item_icon_width = 0x7f0703f7;
        public static int shortcut_menu_layer_blur_radius = 0x7f0703f8;
        public static int shortcut_menu_max_width = 0x7f0703f9;
        public static int shortcut_menu_min_height = 0x7f0703fa;
        public static int shortcut_menu_min_width = 0x7f0703fb;
        public static int shortcut_menu_padding_horizontal = 0x7f0703fc;
        public static int shortcut_menu_padding_vertical = 0x7f0703fd;
        public static int shortcut_menu_radius = 0x7f0703fe;
        public static int shortcut_menu_title_margin_horizontal = 0x7f0703ff;
        public static int shortcut_menu_title_max_width = 0x7f070400;
        public static int smallwindow_crop_content_margin_top = 0x7f070402;
        public static int smallwindow_crop_content_text_size = 0x7f070403;
        public static int smallwindow_crop_content_trans_x = 0x7f070404;
        public static int smallwindow_crop_content_trans_y = 0x7f070405;
        public static int smallwindow_crop_height = 0x7f070406;
        public static int smallwindow_crop_height_padding_horizontal = 0x7f070407;
        public static int smallwindow_crop_height_padding_vertical = 0x7f070408;
        public static int smallwindow_crop_width = 0x7f070409;
        public static int status_bar_height = 0x7f07040b;
        public static int swipe_helper_falsing_threshold = 0x7f070425;
        public static int task_height_of_minimized_mode = 0x7f070426;
        public static int task_pin_text_size = 0x7f070427;
        public static int watch_height = 0x7f070430;
        public static int watch_padding_bottom = 0x7f070431;
        public static int watch_padding_start = 0x7f070432;
        public static int watch_posx_rotation0 = 0x7f070433;
        public static int watch_posx_rotation180 = 0x7f070434;
        public static int watch_posy_rotation0 = 0x7f070435;
        public static int watch_width = 0x7f070436;
        public static int watch_window_padding_top = 0x7f070437;
        public static int widget_setting_card_margin = 0x7f070438;
        public static int widget_settings_bg_card_corner_radius = 0x7f070439;
        public static int widget_settings_bg_card_height = 0x7f07043a;
        public static int widget_settings_bg_card_horizontal_margin = 0x7f07043b;
        public static int widget_settings_bg_card_width = 0x7f07043c;
        public static int widget_settings_bg_height = 0x7f07043d;
        public static int widget_settings_bg_width = 0x7f07043e;
        public static int widget_settings_item_bg_radius = 0x7f07043f;
        public static int widget_settings_item_bg_stroke_width = 0x7f070440;
        public static int widget_settings_item_child_height = 0x7f070441;
        public static int widget_settings_item_child_height_n8 = 0x7f070442;
        public static int widget_settings_item_icon_height = 0x7f070443;
        public static int widget_settings_item_icon_width = 0x7f070444;
        public static int widget_settings_item_preview_height = 0x7f070445;
        public static int widget_settings_item_preview_height_n8 = 0x7f070446;
        public static int widget_settings_item_preview_margin_end = 0x7f070447;
        public static int widget_settings_item_preview_margin_end_n8 = 0x7f070448;
        public static int widget_settings_item_preview_margin_top = 0x7f070449;
        public static int widget_settings_item_preview_margin_top_n8 = 0x7f07044a;
        public static int widget_settings_item_preview_width = 0x7f07044b;
        public static int widget_settings_item_preview_width_n8 = 0x7f07044c;
        public static int widget_settings_item_root_margin_end = 0x7f07044d;
        public static int widget_settings_item_root_margin_end_type_mine = 0x7f07044e;
        public static int widget_settings_item_root_margin_end_type_others = 0x7f07044f;
        public static int widget_settings_item_root_margin_top = 0x7f070450;
        public static int widget_settings_item_root_margin_top_n8 = 0x7f070451;
        public static int widget_settings_item_shadow_dx = 0x7f070452;
        public static int widget_settings_item_shadow_dy = 0x7f070453;
        public static int widget_settings_item_shadow_radius = 0x7f070454;
        public static int worldcirculate_smallwindow_crop_content_text_size = 0x7f070457;
        public static int worldcirculate_smallwindow_crop_content_trans_y = 0x7f070458;
        public static int worldcirculate_smallwindow_crop_height = 0x7f070459;
        public static int worldcirculate_smallwindow_crop_height_padding_horizontal = 0x7f07045a;
        public static int worldcirculate_smallwindow_crop_height_padding_vertical = 0x7f07045b;
        public static int worldcirculate_smallwindow_crop_item_height = 0x7f07045c;
        public static int worldcirculate_smallwindow_crop_item_width = 0x7f07045d;
        public static int worldcirculate_smallwindow_crop_width = 0x7f07045e;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int anti_touch_bar = 0x7f08016e;
        public static int app_setting_activity_icon = 0x7f08016f;
        public static int app_setting_item_icon_drawable_place_holder = 0x7f080170;
        public static int app_setting_search_empty_view = 0x7f080171;
        public static int appshortcut_alipay_collectioncode = 0x7f080172;
        public static int appshortcut_alipay_paymentcode = 0x7f080173;
        public static int appshortcut_alipay_ridecode = 0x7f080174;
        public static int appshortcut_alipay_scan = 0x7f080175;
        public static int appshortcut_wechat_businesscard = 0x7f080176;
        public static int appshortcut_wechat_collectioncode = 0x7f080177;
        public static int appshortcut_wechat_paymentcode = 0x7f080178;
        public static int appshortcut_wechat_ridecode = 0x7f080179;
        public static int appshortcut_wechat_scan = 0x7f08017a;
        public static int bg_floating_taskview = 0x7f08017b;
        public static int btn_clear_all = 0x7f080180;
        public static int clean_tip_bg = 0x7f080185;
        public static int clean_tip_fg = 0x7f080186;
        public static int exit_multi_window_bg = 0x7f08018c;
        public static int flip_launcher_edit_tv_bg = 0x7f08018d;
        public static int flip_launcher_loading_black = 0x7f08018e;
        public static int flip_launcher_loading_white = 0x7f08018f;
        public static int gesture_back_arrow = 0x7f080190;
        public static int gesture_back_background = 0x7f080191;
        public static int ic_launcher_background = 0x7f08019a;
        public static int ic_launcher_foreground = 0x7f08019b;
        public static int ic_quick_switch_empty = 0x7f08019c;
        public static int ic_task_add_pair = 0x7f08019d;
        public static int ic_task_lock = 0x7f08019e;
        public static int ic_task_multi = 0x7f08019f;
        public static int ic_task_multi_fold_open = 0x7f0801a0;
        public static int ic_task_multi_pad = 0x7f0801a1;
        public static int ic_task_setting = 0x7f0801a2;
        public static int ic_task_small_window = 0x7f0801a3;
        public static int ic_task_small_window_pad = 0x7f0801a4;
        public static int ic_task_unlock = 0x7f0801a5;
        public static int ic_task_world_circulate = 0x7f0801a6;
        public static int icon_task_lock = 0x7f0801ac;
        public static int miuix_card_background_dark = 0x7f0804d2;
        public static int miuix_card_background_light = 0x7f0804d3;
        public static int miuix_card_bottom_coner_dark = 0x7f0804d4;
        public static int miuix_card_bottom_coner_light = 0x7f0804d5;
        public static int miuix_card_top_corner_dark = 0x7f0804d6;
        public static int miuix_card_top_corner_light = 0x7f0804d7;
        public static int miuix_group_title_app_setting_dark = 0x7f0804dd;
        public static int miuix_group_title_app_setting_light = 0x7f0804de;
        public static int miuix_shape_bottom_corner_dark = 0x7f080504;
        public static int miuix_shape_bottom_corner_light = 0x7f080505;
        public static int miuix_shape_top_corner_dark = 0x7f080506;
        public static int miuix_shape_top_corner_light = 0x7f080507;
        public static int navigation_bar_guide_app_menu = 0x7f08050f;
        public static int navigation_bar_guide_app_menu_without_gs_line = 0x7f080510;
        public static int navigation_bar_guide_app_quick_switch = 0x7f080511;
        public static int navigation_bar_guide_app_quick_switch_without_gs_line = 0x7f080512;
        public static int navigation_bar_guide_appswitch = 0x7f080513;
        public static int navigation_bar_guide_back = 0x7f080514;
        public static int navigation_bar_guide_back_without_gs_line = 0x7f080515;
        public static int navigation_bar_guide_home = 0x7f080516;
        public static int navigation_bar_guide_home_without_gs_line = 0x7f080517;
        public static int navigation_bar_guide_recent = 0x7f080518;
        public static int navigation_bar_guide_recent_without_gs_line = 0x7f080519;
        public static int navigation_bar_type_item_icon_bg_selector = 0x7f08051a;
        public static int navigation_bar_type_item_title_selector = 0x7f08051b;
        public static int navigation_picker_virtual_keys = 0x7f08051c;
        public static int navigation_picker_virtual_keys_fold = 0x7f08051d;
        public static int navigation_picker_virtual_keys_fold_land = 0x7f08051e;
        public static int navigation_position_center = 0x7f08051f;
        public static int navigation_position_left = 0x7f080520;
        public static int navigation_position_right = 0x7f080521;
        public static int notifications_clear_all = 0x7f08052d;
        public static int one_clean_btn_background_normal = 0x7f08052f;
        public static int recent_menu_bg = 0x7f080532;
        public static int recent_menu_bg_normal = 0x7f080533;
        public static int recent_menu_bg_normal_small = 0x7f080534;
        public static int recent_menu_bg_press = 0x7f080535;
        public static int recent_menu_bg_press_small = 0x7f080536;
        public static int recent_menu_bg_small = 0x7f080537;
        public static int recent_no_data_dark = 0x7f080538;
        public static int recent_no_data_light = 0x7f080539;
        public static int recent_preview = 0x7f08053a;
        public static int recents_screening = 0x7f08053b;
        public static int recents_smallwindow_background = 0x7f08053c;
        public static int recents_task_access_lock_bg = 0x7f08053d;
        public static int recents_worldcirculate_and_smallwindow_background = 0x7f08053e;
        public static int selected_view_corner = 0x7f08053f;
        public static int settings_widget_preview_bg = 0x7f080540;
        public static int shadow = 0x7f080541;
        public static int shortcut_menu_background_blur = 0x7f080543;
        public static int shortcut_menu_background_normal = 0x7f080544;
        public static int shortcut_menu_remove_icon = 0x7f080545;
        public static int smallwindow_icon = 0x7f080549;
        public static int task_pin_bg = 0x7f08055f;
        public static int task_pin_bg_normal = 0x7f080560;
        public static int task_pin_bg_press = 0x7f080561;
        public static int task_pin_icon = 0x7f080562;
        public static int task_stack_view_layout_style_horizontal = 0x7f080563;
        public static int task_stack_view_layout_style_horizontal_fold_large_screen = 0x7f080564;
        public static int task_stack_view_layout_style_vertical = 0x7f080565;
        public static int task_stack_view_layout_style_vertical_fold_large_screen = 0x7f080566;
        public static int task_view_blur_icon = 0x7f080567;
        public static int watch_widget_background_dark = 0x7f08056b;
        public static int watch_widget_background_light = 0x7f08056c;
        public static int widget_add_icon = 0x7f08056d;
        public static int widget_add_icon_bg_selector = 0x7f08056e;
        public static int widget_add_icon_bg_selector_of_n8 = 0x7f08056f;
        public static int widget_add_icon_disable = 0x7f080570;
        public static int widget_add_icon_disable_n8 = 0x7f080571;
        public static int widget_del_icon = 0x7f080572;
        public static int widget_del_icon_bg_selector = 0x7f080573;
        public static int widget_del_icon_disable = 0x7f080574;
        public static int widget_item_add_icon = 0x7f080575;
        public static int widget_item_add_icon_disable = 0x7f080576;
        public static int widget_item_add_icon_pressed = 0x7f080577;
        public static int widget_item_del_icon = 0x7f080578;
        public static int widget_item_del_icon_disable = 0x7f080579;
        public static int widget_item_del_icon_pressed = 0x7f08057a;
        public static int widget_ok_icon = 0x7f08057b;
        public static int widget_settings_bg_en = 0x7f08057e;
        public static int widget_settings_bg_en_n8 = 0x7f08057f;
        public static int widget_settings_bg_none = 0x7f080580;
        public static int widget_settings_bg_none_n8 = 0x7f080581;
        public static int widget_settings_bg_zh = 0x7f080582;
        public static int widget_settings_bg_zh_n8 = 0x7f080583;
        public static int widget_settings_item_bg_disable = 0x7f080584;
        public static int widget_settings_item_bg_enable = 0x7f080585;
        public static int widget_settings_item_bg_selector = 0x7f080586;
        public static int work_mode_toggle_off_background = 0x7f080589;
        public static int work_mode_toggle_on_background = 0x7f08058a;
        public static int world_circulation_car_pad = 0x7f08058b;
        public static int world_circulation_computer_icon = 0x7f08058c;
        public static int world_circulation_pad_icon = 0x7f08058d;
        public static int world_circulation_phone_icon = 0x7f08058e;
    }

    public static final class id {
        private id() {
        }

        public static int app_icon = 0x7f0a0069;
        public static int app_msgcount = 0x7f0a006a;
        public static int app_setting_recycler_view = 0x7f0a006c;
        public static int app_setting_root = 0x7f0a006d;
        public static int app_title = 0x7f0a006e;
        public static int center_view = 0x7f0a0099;
        public static int clearAnimView = 0x7f0a00a4;
        public static int cv_preview = 0x7f0a00c3;
        public static int dismiss_task = 0x7f0a00e0;
        public static int divider = 0x7f0a00e1;
        public static int edit_btn = 0x7f0a00f0;
        public static int fake_nav_bar = 0x7f0a00ff;
        public static int footer_divider = 0x7f0a0106;
        public static int header_divider = 0x7f0a011b;
        public static int icon = 0x7f0a0126;
        public static int item_root = 0x7f0a0138;
        public static int iv_empty = 0x7f0a013a;
        public static int iv_icon = 0x7f0a013b;
        public static int iv_no_data = 0x7f0a013c;
        public static int iv_operation = 0x7f0a013d;
        public static int iv_preview = 0x7f0a013e;
        public static int launcher_container = 0x7f0a0144;
        public static int layout_empty_view = 0x7f0a0146;
        public static int layout_flip_launcher_loading = 0x7f0a0147;
        public static int layout_loading_view = 0x7f0a0148;
        public static int loading_progress = 0x7f0a0152;
        public static int lock_imageView = 0x7f0a0154;
        public static int lottie_loading_animation = 0x7f0a0156;
        public static int memoryAndClearContainer = 0x7f0a015f;
        public static int menu_item_icon = 0x7f0a0160;
        public static int menu_item_title = 0x7f0a0161;
        public static int nested_header_layout = 0x7f0a018b;
        public static int nested_scroll_layout = 0x7f0a018c;
        public static int pager = 0x7f0a01a3;
        public static int recents_container = 0x7f0a01ce;
        public static int recents_container_blurView = 0x7f0a01cf;
        public static int recents_decorations = 0x7f0a01d0;
        public static int recents_view = 0x7f0a01d1;
        public static int recents_window = 0x7f0a01d2;
        public static int recycle_view = 0x7f0a01d4;
        public static int root_view = 0x7f0a01df;
        public static int rv_child = 0x7f0a01e2;
        public static int rv_widget = 0x7f0a01e3;
        public static int scroll_view = 0x7f0a01eb;
        public static int shortcut_menu = 0x7f0a020b;
        public static int subIcon = 0x7f0a023a;
        public static int task_view_access_lock = 0x7f0a0254;
        public static int task_view_header = 0x7f0a0255;
        public static int task_view_privacy_protect_icon = 0x7f0a0256;
        public static int task_view_second_thumbnail = 0x7f0a0257;
        public static int task_view_thumbnail = 0x7f0a0258;
        public static int title = 0x7f0a0262;
        public static int tv_count = 0x7f0a027d;
        public static int tv_footer_title = 0x7f0a027f;
        public static int tv_no_data = 0x7f0a0280;
        public static int tv_sub_title = 0x7f0a0282;
        public static int tv_title = 0x7f0a0284;
        public static int tv_type = 0x7f0a0285;
        public static int user_present_animation_child_to_pivot_x = 0x7f0a028c;
        public static int user_present_animation_child_to_pivot_y = 0x7f0a028d;
        public static int user_present_animation_delay = 0x7f0a028e;
        public static int user_present_animation_state_style = 0x7f0a028f;
        public static int view_animation_alpha = 0x7f0a0292;
        public static int view_animation_scaleX = 0x7f0a0293;
        public static int view_animation_scaleY = 0x7f0a0294;
        public static int view_animation_translationX = 0x7f0a0295;
        public static int view_animation_translationY = 0x7f0a0296;
        public static int view_animation_z = 0x7f0a0297;
        public static int widget_settings_bg = 0x7f0a02a2;
        public static int widget_settings_card = 0x7f0a02a3;
    }

    public static final class integer {
        private integer() {
        }

        public static int config_recents_low_mem_max_icon_count = 0x7f0b0012;
        public static int config_recents_low_mem_max_thumbnail_count = 0x7f0b0013;
        public static int config_recents_max_icon_count = 0x7f0b0014;
        public static int config_recents_max_thumbnail_count = 0x7f0b0015;
        public static int recents_svelte_level = 0x7f0b0020;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_app_setting = 0x7f0d001c;
        public static int activity_app_setting_outside = 0x7f0d001d;
        public static int activity_widget_settings = 0x7f0d001e;
        public static int activity_widget_settings_n8 = 0x7f0d001f;
        public static int exit_multi_window_btn = 0x7f0d0024;
        public static int fliplauncher_item = 0x7f0d0025;
        public static int fliplauncher_item_header = 0x7f0d0026;
        public static int fliplauncher_loading_layout = 0x7f0d0027;
        public static int fragment_app_setting = 0x7f0d0028;
        public static int fragment_app_setting_outside_search_result = 0x7f0d0029;
        public static int fragment_launcher = 0x7f0d002a;
        public static int item_app_edit_mode_btn = 0x7f0d002b;
        public static int item_app_setting = 0x7f0d002c;
        public static int item_app_setting_footer = 0x7f0d002d;
        public static int item_app_setting_header = 0x7f0d002e;
        public static int item_widget_child = 0x7f0d0030;
        public static int item_widget_child_type_mine_n8 = 0x7f0d0031;
        public static int item_widget_child_type_others = 0x7f0d0032;
        public static int item_widget_parent = 0x7f0d0033;
        public static int item_widget_parent_n8 = 0x7f0d0034;
        public static int launcher = 0x7f0d0035;
        public static int layout_empty_view_app_setting = 0x7f0d0036;
        public static int layout_loading_progress_app_setting = 0x7f0d003a;
        public static int layout_recent_no_data = 0x7f0d003b;
        public static int recents_container = 0x7f0d00ae;
        public static int recents_empty = 0x7f0d00af;
        public static int recents_task_view = 0x7f0d00b0;
        public static int recents_task_view_header = 0x7f0d00b1;
        public static int recents_window = 0x7f0d00b2;
        public static int shortcut_menu = 0x7f0d00bc;
        public static int wm_watch = 0x7f0d00bf;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class plurals {
        private plurals() {
        }

        public static int announce_for_unread = 0x7f0f0009;
    }

    public static final class raw {
        private raw() {
        }

        public static int ai_action_ddf_data = 0x7f100000;
        public static int full_screen_with_gesture_line_anim = 0x7f100009;
        public static int full_screen_with_gesture_line_anim_large = 0x7f10000a;
        public static int full_screen_with_gesture_line_anim_large_land = 0x7f10000b;
        public static int full_screen_without_gesture_line_anim = 0x7f10000c;
        public static int full_screen_without_gesture_line_anim_large = 0x7f10000d;
        public static int full_screen_without_gesture_line_anim_large_land = 0x7f10000e;
    }

    public static final class string {
        private string() {
        }

        public static int accessibility_menu_item_split_disable = 0x7f11001b;
        public static int accessibility_menu_item_split_enable = 0x7f11001c;
        public static int accessibility_recent_task_enter = 0x7f11001e;
        public static int accessibility_recent_task_exit = 0x7f11001f;
        public static int accessibility_recent_task_locked_state = 0x7f110020;
        public static int accessibility_recent_task_memory_info = 0x7f110021;
        public static int accessibility_recent_task_unlocked_state = 0x7f110022;
        public static int accessibility_recents_item_dismissed = 0x7f110023;
        public static int accessibility_recents_item_open_app_info = 0x7f110024;
        public static int activity_not_found = 0x7f11002c;
        public static int activity_not_unlocked = 0x7f11002d;
        public static int ai_action_app_is_existed_on_external = 0x7f11002f;
        public static int ai_action_app_not_available_on_external = 0x7f110030;
        public static int ai_action_app_not_installed = 0x7f110031;
        public static int ai_action_app_not_supported_add_to_external = 0x7f110032;
        public static int app_being_backup_message = 0x7f110035;
        public static int app_being_restored_message = 0x7f110036;
        public static int app_name = 0x7f110037;
        public static int app_setting_content_description_add_operation = 0x7f110039;
        public static int app_setting_content_description_remove_operation = 0x7f11003a;
        public static int app_setting_item_footer_tips = 0x7f11003b;
        public static int app_setting_item_header_appshortcut_title = 0x7f11003c;
        public static int app_setting_item_header_sub_title = 0x7f11003d;
        public static int app_setting_item_title_added = 0x7f11003e;
        public static int app_setting_item_title_not_added = 0x7f11003f;
        public static int app_setting_label = 0x7f110040;
        public static int app_setting_search_title_hint = 0x7f110041;
        public static int app_shortcut_alipay_business_ride_code = 0x7f110042;
        public static int app_shortcut_alipay_collection_code = 0x7f110043;
        public static int app_shortcut_alipay_payment_code = 0x7f110044;
        public static int app_shortcut_alipay_scan = 0x7f110045;
        public static int app_shortcut_wechat_business_card = 0x7f110046;
        public static int app_shortcut_wechat_business_ride_code = 0x7f110047;
        public static int app_shortcut_wechat_collection_code = 0x7f110048;
        public static int app_shortcut_wechat_payment_code = 0x7f110049;
        public static int app_shortcut_wechat_scanner = 0x7f11004a;
        public static int auto_disable_screenbuttons_summary = 0x7f11004b;
        public static int auto_disable_screenbuttons_title = 0x7f11004c;
        public static int exit_overview_because_task_stack_changed = 0x7f1100ae;
        public static int flip_launcher_edit_button = 0x7f1100af;
        public static int flip_launcher_search_icon = 0x7f1100b0;
        public static int fsg_assist_enable_summary = 0x7f1100e8;
        public static int fsg_assist_enable_title = 0x7f1100e9;
        public static int fsg_mistake_touch_summary = 0x7f1100ea;
        public static int fsg_mistake_touch_title = 0x7f1100eb;
        public static int icon_message_max_digit = 0x7f1100f6;
        public static int key_shortcut_settings_title = 0x7f1100f7;
        public static int label_widget_settings = 0x7f1100f8;
        public static int loading = 0x7f1100f9;
        public static int memory_clear_nothing_result = 0x7f1100fa;
        public static int memory_clear_result_giga = 0x7f1100fb;
        public static int memory_clear_result_mega = 0x7f1100fc;
        public static int navigation_guide_app_quick_switch_hide_line_summary = 0x7f11016e;
        public static int navigation_guide_app_quick_switch_summary = 0x7f110170;
        public static int navigation_guide_app_quick_switch_title = 0x7f110173;
        public static int navigation_guide_app_summary = 0x7f110175;
        public static int navigation_guide_app_title = 0x7f110176;
        public static int navigation_guide_appswitch_anim_summary = 0x7f110177;
        public static int navigation_guide_appswitch_anim_title = 0x7f110178;
        public static int navigation_guide_appswitch_click = 0x7f110179;
        public static int navigation_guide_appswitch_summary = 0x7f11017a;
        public static int navigation_guide_appswitch_title = 0x7f11017b;
        public static int navigation_guide_back_summary = 0x7f11017c;
        public static int navigation_guide_back_title = 0x7f11017f;
        public static int navigation_guide_dialog_dont_show_again = 0x7f110181;
        public static int navigation_guide_dialog_ok = 0x7f110182;
        public static int navigation_guide_dialog_skip = 0x7f110183;
        public static int navigation_guide_dialog_summary = 0x7f110184;
        public static int navigation_guide_dialog_title = 0x7f110185;
        public static int navigation_guide_gesture_line_dialog_summary = 0x7f11018c;
        public static int navigation_guide_gesture_line_dialog_title = 0x7f11018d;
        public static int navigation_guide_hide_gesture_line_summary = 0x7f11018e;
        public static int navigation_guide_hide_gesture_line_title = 0x7f11018f;
        public static int navigation_guide_home_summary = 0x7f110190;
        public static int navigation_guide_home_title = 0x7f110192;
        public static int navigation_guide_recent_summary = 0x7f11019a;
        public static int navigation_guide_recent_title = 0x7f11019d;
        public static int navigation_guide_settings = 0x7f11019f;
        public static int navigation_position_center = 0x7f1101a0;
        public static int navigation_position_left = 0x7f1101a1;
        public static int navigation_position_right = 0x7f1101a2;
        public static int navigation_position_summary = 0x7f1101a3;
        public static int navigation_position_title = 0x7f1101a4;
        public static int navigation_set_miui_home_as_default_dialog_cancel = 0x7f1101a5;
        public static int navigation_set_miui_home_as_default_dialog_message = 0x7f1101a6;
        public static int navigation_set_miui_home_as_default_dialog_ok = 0x7f1101a7;
        public static int navigation_set_miui_home_as_default_dialog_title = 0x7f1101a8;
        public static int please_slide_agian = 0x7f1101b5;
        public static int recent_menu_item_add_pair = 0x7f1101b7;
        public static int recent_menu_item_add_pair_first_toast = 0x7f1101b8;
        public static int recent_menu_item_info = 0x7f1101b9;
        public static int recent_menu_item_lock = 0x7f1101ba;
        public static int recent_menu_item_unlock = 0x7f1101bc;
        public static int recent_menu_item_worldcirculate = 0x7f1101bd;
        public static int recent_menu_item_worldcirculate_disable = 0x7f1101be;
        public static int recent_pin_text = 0x7f1101bf;
        public static int recents_app_info_button_label = 0x7f1101c0;
        public static int recents_dimiss_task = 0x7f1101c2;
        public static int recents_empty_message = 0x7f1101c3;
        public static int recents_exit_multi_window_mode = 0x7f1101c6;
        public static int recents_forbid_dock_when_screening_toast_text = 0x7f1101c7;
        public static int recents_incompatible_app_message = 0x7f1101c8;
        public static int recents_layout_style = 0x7f1101c9;
        public static int recents_layout_style_horizontal = 0x7f1101ca;
        public static int recents_layout_style_vertical = 0x7f1101cc;
        public static int recents_smallwindow_drag_text = 0x7f1101cd;
        public static int recents_smallwindow_text = 0x7f1101ce;
        public static int recents_task_screening = 0x7f1101cf;
        public static int recents_title_app_manager = 0x7f1101d0;
        public static int recents_title_game = 0x7f1101d1;
        public static int recents_title_garbage_cleanup = 0x7f1101d2;
        public static int recents_title_garbage_deepclean = 0x7f1101d3;
        public static int recents_title_market = 0x7f1101d4;
        public static int recents_title_security_scan = 0x7f1101d5;
        public static int recents_worldcirculate_text = 0x7f1101d6;
        public static int recnets_relay_device_info = 0x7f1101d7;
        public static int recnets_worldcirculate_display_computer_info = 0x7f1101d9;
        public static int recnets_worldcirculate_display_default_info = 0x7f1101da;
        public static int recnets_worldcirculate_display_pad_info = 0x7f1101dc;
        public static int required_permissions = 0x7f1101dd;
        public static int search_hint = 0x7f1101e1;
        public static int status_bar_recent_memory_giga = 0x7f1101fd;
        public static int status_bar_recent_memory_info1 = 0x7f1101fe;
        public static int status_bar_recent_memory_info2 = 0x7f1101ff;
        public static int status_bar_recent_memory_mega = 0x7f110200;
        public static int switch_screen_button_order = 0x7f11021e;
        public static int switch_screen_button_order_desc = 0x7f11021f;
        public static int task_access_locked_app_msg = 0x7f110220;
        public static int toast_split_app_unsupported = 0x7f11024f;
        public static int toast_split_select_app = 0x7f110250;
        public static int widget_recent_empty = 0x7f110259;
        public static int widget_settings_added = 0x7f11025a;
        public static int widget_settings_can_be_added = 0x7f11025b;
        public static int widget_settings_max = 0x7f11025c;
        public static int widget_settings_min = 0x7f11025d;
        public static int widget_settings_mine = 0x7f11025e;
        public static int widget_type_name_of_calendar = 0x7f11025f;
        public static int widget_type_name_of_clock = 0x7f110260;
        public static int widget_type_name_of_health = 0x7f110261;
        public static int widget_type_name_of_music = 0x7f110262;
        public static int widget_type_name_of_other = 0x7f110263;
        public static int widget_type_name_of_recent = 0x7f110264;
        public static int widget_type_name_of_weather = 0x7f110265;
    }

    public static final class style {
        private style() {
        }

        public static int Animation = 0x7f120011;
        public static int Animation_CleanTip = 0x7f120015;
        public static int HomeTheme = 0x7f1200d9;

        /**
         * 桌面使用的样式主题
         */
        public static int LauncherTheme = 0x7f1200e9;
        public static int MIUIXTheme = 0x7f1200ea;
        public static int RecentMenuItem = 0x7f120150;
        public static int RecentMenuItemContainer = 0x7f120151;
        public static int RecentsTheme = 0x7f120152;
        public static int SearchTheme = 0x7f120168;
        public static int SearchUi = 0x7f120169;
        public static int Theme_MiuiFlipHome = 0x7f1201f8;
        public static int WidgetSettingsTheme = 0x7f120368;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int MIUIXCustomAttrs_miuix_app_setting_divider = 0x00000000;
        public static int MIUIXCustomAttrs_miuix_background = 0x00000001;
        public static int MIUIXCustomAttrs_miuix_card_bottom_corner = 0x00000002;
        public static int MIUIXCustomAttrs_miuix_card_color = 0x00000003;
        public static int MIUIXCustomAttrs_miuix_card_drawable = 0x00000004;
        public static int MIUIXCustomAttrs_miuix_footer_divider = 0x00000005;
        public static int[] MIUIXCustomAttrs = {
                0x7f040340,
                0x7f040341,
                0x7f040344,
                0x7f040345,
                0x7f040346,
                0x7f040348,
        };
    }

    public static final class xml {
        private xml() {
        }

        public static int ai_action_data = 0x7f140000;
        public static int backup_rules = 0x7f140001;
        public static int data_extraction_rules = 0x7f140002;
        public static int defalut_layout = 0x7f140003;
        public static int defalut_layout_private_model = 0x7f140004;
        public static int log_paths = 0x7f140006;
        public static int navigation_position_fragment = 0x7f140007;
    }
}
