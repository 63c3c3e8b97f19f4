package com.drataro.pellefen;

public final class R {

	public static final class array {
		public static final int allowServers=0x7f010000;
		public static final int country_codes=0x7f010001;
		public static final int preferences_front_light_options=0x7f010002;
		public static final int preferences_front_light_values=0x7f010003;
	}


	public static final class attr {

		public static final int ambientEnabled=0x7f020000;

		public static final int appTheme=0x7f020001;

		public static final int buttonSize=0x7f020002;

		public static final int buyButtonAppearance=0x7f020003;

		public static final int buyButtonHeight=0x7f020004;

		public static final int buyButtonText=0x7f020005;

		public static final int buyButtonWidth=0x7f020006;

		public static final int cameraBearing=0x7f020007;

		public static final int cameraMaxZoomPreference=0x7f020008;

		public static final int cameraMinZoomPreference=0x7f020009;

		public static final int cameraTargetLat=0x7f02000a;

		public static final int cameraTargetLng=0x7f02000b;

		public static final int cameraTilt=0x7f02000c;

		public static final int cameraZoom=0x7f02000d;

		public static final int circleCrop=0x7f02000e;

		public static final int colorScheme=0x7f02000f;

		public static final int customThemeStyle=0x7f020010;

		public static final int environment=0x7f020011;

		public static final int font=0x7f020012;

		public static final int fontProviderAuthority=0x7f020013;

		public static final int fontProviderCerts=0x7f020014;

		public static final int fontProviderFetchStrategy=0x7f020015;

		public static final int fontProviderFetchTimeout=0x7f020016;

		public static final int fontProviderPackage=0x7f020017;

		public static final int fontProviderQuery=0x7f020018;

		public static final int fontStyle=0x7f020019;

		public static final int fontWeight=0x7f02001a;

		public static final int fragmentMode=0x7f02001b;

		public static final int fragmentStyle=0x7f02001c;

		public static final int imageAspectRatio=0x7f02001d;

		public static final int imageAspectRatioAdjust=0x7f02001e;

		public static final int latLngBoundsNorthEastLatitude=0x7f02001f;

		public static final int latLngBoundsNorthEastLongitude=0x7f020020;

		public static final int latLngBoundsSouthWestLatitude=0x7f020021;

		public static final int latLngBoundsSouthWestLongitude=0x7f020022;

		public static final int liteMode=0x7f020023;

		public static final int mapType=0x7f020024;

		public static final int maskedWalletDetailsBackground=0x7f020025;

		public static final int maskedWalletDetailsButtonBackground=0x7f020026;

		public static final int maskedWalletDetailsButtonTextAppearance=0x7f020027;

		public static final int maskedWalletDetailsHeaderTextAppearance=0x7f020028;

		public static final int maskedWalletDetailsLogoImageType=0x7f020029;

		public static final int maskedWalletDetailsLogoTextColor=0x7f02002a;

		public static final int maskedWalletDetailsTextAppearance=0x7f02002b;

		public static final int scopeUris=0x7f02002c;

		public static final int toolbarTextColorStyle=0x7f02002d;

		public static final int uiCompass=0x7f02002e;

		public static final int uiMapToolbar=0x7f02002f;

		public static final int uiRotateGestures=0x7f020030;

		public static final int uiScrollGestures=0x7f020031;

		public static final int uiScrollGesturesDuringRotateOrZoom=0x7f020032;

		public static final int uiTiltGestures=0x7f020033;

		public static final int uiZoomControls=0x7f020034;

		public static final int uiZoomGestures=0x7f020035;

		public static final int useViewLifecycle=0x7f020036;

		public static final int windowTransitionStyle=0x7f020037;

		public static final int zOrderOnTop=0x7f020038;
	}


	public static final class bool {

		public static final int abc_action_bar_embed_tabs=0x7f030000;
	}


	public static final class color {

		public static final int blue=0x7f040000;

		public static final int blueDarkDrataro=0x7f040001;

		public static final int blueVeryDarkDrataro=0x7f040002;

		public static final int common_google_signin_btn_text_dark=0x7f040003;

		public static final int common_google_signin_btn_text_dark_default=0x7f040004;

		public static final int common_google_signin_btn_text_dark_disabled=0x7f040005;

		public static final int common_google_signin_btn_text_dark_focused=0x7f040006;

		public static final int common_google_signin_btn_text_dark_pressed=0x7f040007;

		public static final int common_google_signin_btn_text_light=0x7f040008;

		public static final int common_google_signin_btn_text_light_default=0x7f040009;

		public static final int common_google_signin_btn_text_light_disabled=0x7f04000a;

		public static final int common_google_signin_btn_text_light_focused=0x7f04000b;

		public static final int common_google_signin_btn_text_light_pressed=0x7f04000c;

		public static final int common_google_signin_btn_tint=0x7f04000d;

		public static final int contents_text=0x7f04000e;

		public static final int encode_view=0x7f04000f;

		public static final int greenDarkDrataro=0x7f040010;

		public static final int greenDrataro=0x7f040011;

		public static final int greenVeryDarkDrataro=0x7f040012;

		public static final int greyDrataro=0x7f040013;

		public static final int greyLight=0x7f040014;

		public static final int greyLight2=0x7f040015;

		public static final int greyVeryLight=0x7f040016;

		public static final int notification_action_color_filter=0x7f040017;

		public static final int notification_icon_bg_color=0x7f040018;

		public static final int notification_material_background_media_default_color=0x7f040019;

		public static final int orangeDarkDrataro=0x7f04001a;

		public static final int orangeDrataro=0x7f04001b;

		public static final int orangeVeryDarkDrataro=0x7f04001c;

		public static final int pinkDarkDrataro=0x7f04001d;

		public static final int pinkDrataro=0x7f04001e;

		public static final int pinkVeryDrakDrataro=0x7f04001f;

		public static final int possible_result_points=0x7f040020;

		public static final int primary_text_default_material_dark=0x7f040021;

		public static final int red=0x7f040022;

		public static final int redDark=0x7f040023;

		public static final int redVeryDark=0x7f040024;

		public static final int result_minor_text=0x7f040025;

		public static final int result_points=0x7f040026;

		public static final int result_text=0x7f040027;

		public static final int result_view=0x7f040028;

		public static final int ripple_material_light=0x7f040029;

		public static final int secondary_text_default_material_dark=0x7f04002a;

		public static final int secondary_text_default_material_light=0x7f04002b;

		public static final int status_text=0x7f04002c;

		public static final int transparent=0x7f04002d;

		public static final int viewfinder_laser=0x7f04002e;

		public static final int viewfinder_mask=0x7f04002f;

		public static final int wallet_bright_foreground_disabled_holo_light=0x7f040030;

		public static final int wallet_bright_foreground_holo_dark=0x7f040031;

		public static final int wallet_bright_foreground_holo_light=0x7f040032;

		public static final int wallet_dim_foreground_disabled_holo_dark=0x7f040033;

		public static final int wallet_dim_foreground_holo_dark=0x7f040034;

		public static final int wallet_highlighted_text_holo_dark=0x7f040035;

		public static final int wallet_highlighted_text_holo_light=0x7f040036;

		public static final int wallet_hint_foreground_holo_dark=0x7f040037;

		public static final int wallet_hint_foreground_holo_light=0x7f040038;

		public static final int wallet_holo_blue_light=0x7f040039;

		public static final int wallet_link_text_light=0x7f04003a;

		public static final int wallet_primary_text_holo_light=0x7f04003b;

		public static final int wallet_secondary_text_holo_dark=0x7f04003c;

		public static final int white=0x7f04003d;
	}


	public static final class dimen {

		public static final int activity_horizontal_margin=0x7f050000;

		public static final int activity_vertical_margin=0x7f050001;

		public static final int buttonMinHeight=0x7f050002;

		public static final int buttonMinWidth=0x7f050003;

		public static final int buttonSubformMinWidth=0x7f050004;

		public static final int captionWidth=0x7f050005;

		public static final int captionWidthSubFormLineIndex=0x7f050006;

		public static final int captionWidthSubFormLineLarge=0x7f050007;

		public static final int captionWidthSubFormLineSmall=0x7f050008;

		public static final int choiceIconMinWidth=0x7f050009;

		public static final int choiceRadiusCorner=0x7f05000a;

		public static final int compat_button_inset_horizontal_material=0x7f05000b;

		public static final int compat_button_inset_vertical_material=0x7f05000c;

		public static final int compat_button_padding_horizontal_material=0x7f05000d;

		public static final int compat_button_padding_vertical_material=0x7f05000e;

		public static final int compat_control_corner_material=0x7f05000f;

		public static final int connectionTextViewWidth=0x7f050010;

		public static final int counterTextSize=0x7f050011;

		public static final int editTextMargin=0x7f050012;

		public static final int editTextMinHeight=0x7f050013;

		public static final int formBarBottom=0x7f050014;

		public static final int formFooterMenuTextSize=0x7f050015;

		public static final int geolocSectioHeight=0x7f050016;

		public static final int half_padding=0x7f050017;

		public static final int historySectionHeight=0x7f050018;

		public static final int iconNavigationSize=0x7f050019;

		public static final int iconRequiredSize=0x7f05001a;

		public static final int itemChoiceButtonHeight=0x7f05001b;

		public static final int itemChoiceHeight=0x7f05001c;

		public static final int itemFixedImgMargin=0x7f05001d;

		public static final int itemFixedImgSize=0x7f05001e;

		public static final int itemFormArrowTextSize=0x7f05001f;

		public static final int itemFormHelpTextSize=0x7f050020;

		public static final int itemFormTextSize=0x7f050021;

		public static final int itemFormTextSize2=0x7f050022;

		public static final int itemImgSize=0x7f050023;

		public static final int itemImgThemeSize=0x7f050024;

		public static final int itemMarginLeft=0x7f050025;

		public static final int itemMinHeight=0x7f050026;

		public static final int itemOptionMinHeight=0x7f050027;

		public static final int lessButtonSize=0x7f050028;

		public static final int lessButtonTextSize=0x7f050029;

		public static final int logoHeight=0x7f05002a;

		public static final int mTabHostTextSize=0x7f05002b;

		public static final int mainNoConnectIconSize=0x7f05002c;

		public static final int margin=0x7f05002d;

		public static final int margin_button_home=0x7f05002e;

		public static final int moreButtonSize=0x7f05002f;

		public static final int moreButtonTextSize=0x7f050030;

		public static final int noConnectTextSize=0x7f050031;

		public static final int notification_action_icon_size=0x7f050032;

		public static final int notification_action_text_size=0x7f050033;

		public static final int notification_big_circle_margin=0x7f050034;

		public static final int notification_content_margin_start=0x7f050035;

		public static final int notification_large_icon_height=0x7f050036;

		public static final int notification_large_icon_width=0x7f050037;

		public static final int notification_main_column_padding_top=0x7f050038;

		public static final int notification_media_narrow_margin=0x7f050039;

		public static final int notification_right_icon_size=0x7f05003a;

		public static final int notification_right_side_padding_top=0x7f05003b;

		public static final int notification_small_icon_background_padding=0x7f05003c;

		public static final int notification_small_icon_size_as_large=0x7f05003d;

		public static final int notification_subtext_size=0x7f05003e;

		public static final int notification_top_pad=0x7f05003f;

		public static final int notification_top_pad_large_text=0x7f050040;

		public static final int optionsTextViewWidth=0x7f050041;

		public static final int padding=0x7f050042;

		public static final int photoMultipleSize=0x7f050043;

		public static final int pushAndDateTextSize=0x7f050044;

		public static final int ratingDialogFooterGoToStoreTextSize=0x7f050045;

		public static final int ratingDialogFooterTextSize=0x7f050046;

		public static final int ratingDialogFooterThanksTextSize=0x7f050047;

		public static final int ratingDialogSize=0x7f050048;

		public static final int ratingDialogTitleSize=0x7f050049;

		public static final int rightImgMargin=0x7f05004a;

		public static final int rowConnection=0x7f05004b;

		public static final int searchHistoryEditTextHeight=0x7f05004c;

		public static final int sectionFormHeight=0x7f05004d;

		public static final int sectionFormTextSize=0x7f05004e;

		public static final int sectionFormTextSize2=0x7f05004f;

		public static final int sectionHeight=0x7f050050;

		public static final int shortMargin=0x7f050051;

		public static final int sliderLeftMargin=0x7f050052;

		public static final int sliderRightMargin=0x7f050053;

		public static final int sliderTopBottomMargin=0x7f050054;

		public static final int standard_padding=0x7f050055;

		public static final int subTitleTextSize=0x7f050056;

		public static final int subformRowMinHeight=0x7f050057;

		public static final int switchMinWidth=0x7f050058;

		public static final int textBadgeSize=0x7f050059;

		public static final int textSize=0x7f05005a;

		public static final int textSizeAttached=0x7f05005b;

		public static final int thumbOffSetSize=0x7f05005c;

		public static final int witdhAttachedOriginalName=0x7f05005d;
	}


	public static final class drawable {

		public static final int activity_title_bar=0x7f060000;

		public static final int address_color=0x7f060001;

		public static final int address_vintage=0x7f060002;

		public static final int appicon=0x7f060003;

		public static final int appicon_old=0x7f060004;

		public static final int arrow_down_float=0x7f060005;

		public static final int arrow_up_float=0x7f060006;

		public static final int arrowright_color=0x7f060007;

		public static final int arrowright_vintage=0x7f060008;

		public static final int audio_color=0x7f060009;

		public static final int audio_vintage=0x7f06000a;

		public static final int barcode_color=0x7f06000b;

		public static final int barcode_vintage=0x7f06000c;

		public static final int battery_charge_background=0x7f06000d;

		public static final int battery_charge_fill_empty=0x7f06000e;

		public static final int battery_charge_fill_full=0x7f06000f;

		public static final int battery_charge_fill_warning=0x7f060010;

		public static final int battery_low_battery=0x7f060011;

		public static final int blackborder=0x7f060012;

		public static final int blackborderfont0000ff=0x7f060013;

		public static final int blackborderfont00ff00=0x7f060014;

		public static final int blackborderfont00ffff=0x7f060015;

		public static final int blackborderfontff0000=0x7f060016;

		public static final int blackborderfontff00ff=0x7f060017;

		public static final int blackborderfontffff00=0x7f060018;

		public static final int blackborderfontwhite=0x7f060019;

		public static final int borderbottomgrey=0x7f06001a;

		public static final int bottom_bar=0x7f06001b;

		public static final int btn_check_buttonless_off=0x7f06001c;

		public static final int btn_check_buttonless_on=0x7f06001d;

		public static final int btn_check_label_background=0x7f06001e;

		public static final int btn_check_off=0x7f06001f;

		public static final int btn_check_off_disable=0x7f060020;

		public static final int btn_check_off_disable_focused=0x7f060021;

		public static final int btn_check_off_pressed=0x7f060022;

		public static final int btn_check_off_selected=0x7f060023;

		public static final int btn_check_on=0x7f060024;

		public static final int btn_check_on_disable=0x7f060025;

		public static final int btn_check_on_disable_focused=0x7f060026;

		public static final int btn_check_on_pressed=0x7f060027;

		public static final int btn_check_on_selected=0x7f060028;

		public static final int btn_circle_disable=0x7f060029;

		public static final int btn_circle_disable_focused=0x7f06002a;

		public static final int btn_circle_normal=0x7f06002b;

		public static final int btn_circle_pressed=0x7f06002c;

		public static final int btn_circle_selected=0x7f06002d;

		public static final int btn_close_normal=0x7f06002e;

		public static final int btn_close_pressed=0x7f06002f;

		public static final int btn_close_selected=0x7f060030;

		public static final int btn_code_lock_default=0x7f060031;

		public static final int btn_code_lock_touched=0x7f060032;

		public static final int btn_default_normal=0x7f060033;

		public static final int btn_default_normal_disable=0x7f060034;

		public static final int btn_default_normal_disable_focused=0x7f060035;

		public static final int btn_default_pressed=0x7f060036;

		public static final int btn_default_selected=0x7f060037;

		public static final int btn_default_small_normal=0x7f060038;

		public static final int btn_default_small_normal_disable=0x7f060039;

		public static final int btn_default_small_normal_disable_focused=0x7f06003a;

		public static final int btn_default_small_pressed=0x7f06003b;

		public static final int btn_default_small_selected=0x7f06003c;

		public static final int btn_default_transparent_normal=0x7f06003d;

		public static final int btn_dialog_disable=0x7f06003e;

		public static final int btn_dialog_normal=0x7f06003f;

		public static final int btn_dialog_pressed=0x7f060040;

		public static final int btn_dialog_selected=0x7f060041;

		public static final int btn_dropdown_normal=0x7f060042;

		public static final int btn_dropdown_pressed=0x7f060043;

		public static final int btn_dropdown_selected=0x7f060044;

		public static final int btn_erase_default=0x7f060045;

		public static final int btn_erase_pressed=0x7f060046;

		public static final int btn_erase_selected=0x7f060047;

		public static final int btn_global_search_normal=0x7f060048;

		public static final int btn_keyboard_key_normal=0x7f060049;

		public static final int btn_keyboard_key_normal_off=0x7f06004a;

		public static final int btn_keyboard_key_normal_on=0x7f06004b;

		public static final int btn_keyboard_key_pressed=0x7f06004c;

		public static final int btn_keyboard_key_pressed_off=0x7f06004d;

		public static final int btn_keyboard_key_pressed_on=0x7f06004e;

		public static final int btn_keyboard_key_trans_normal=0x7f06004f;

		public static final int btn_keyboard_key_trans_pressed=0x7f060050;

		public static final int btn_keyboard_key_trans_selected=0x7f060051;

		public static final int btn_drataro_normal=0x7f060052;

		public static final int btn_drataro_normal_disable=0x7f060053;

		public static final int btn_drataro_normal_disable_focused=0x7f060054;

		public static final int btn_drataro_pressed=0x7f060055;

		public static final int btn_drataro_selected=0x7f060056;

		public static final int btn_media_player=0x7f060057;

		public static final int btn_media_player_disabled=0x7f060058;

		public static final int btn_media_player_disabled_selected=0x7f060059;

		public static final int btn_media_player_pressed=0x7f06005a;

		public static final int btn_media_player_selected=0x7f06005b;

		public static final int btn_minus_default=0x7f06005c;

		public static final int btn_minus_disable=0x7f06005d;

		public static final int btn_minus_disable_focused=0x7f06005e;

		public static final int btn_minus_pressed=0x7f06005f;

		public static final int btn_minus_selected=0x7f060060;

		public static final int btn_plus_default=0x7f060061;

		public static final int btn_plus_disable=0x7f060062;

		public static final int btn_plus_disable_focused=0x7f060063;

		public static final int btn_plus_pressed=0x7f060064;

		public static final int btn_plus_selected=0x7f060065;

		public static final int btn_radio_label_background=0x7f060066;

		public static final int btn_radio_off=0x7f060067;

		public static final int btn_radio_off_pressed=0x7f060068;

		public static final int btn_radio_off_selected=0x7f060069;

		public static final int btn_radio_on=0x7f06006a;

		public static final int btn_radio_on_pressed=0x7f06006b;

		public static final int btn_radio_on_selected=0x7f06006c;

		public static final int btn_rating_star_off_normal=0x7f06006d;

		public static final int btn_rating_star_off_pressed=0x7f06006e;

		public static final int btn_rating_star_off_selected=0x7f06006f;

		public static final int btn_rating_star_on_normal=0x7f060070;

		public static final int btn_rating_star_on_pressed=0x7f060071;

		public static final int btn_rating_star_on_selected=0x7f060072;

		public static final int btn_search_dialog_default=0x7f060073;

		public static final int btn_search_dialog_pressed=0x7f060074;

		public static final int btn_search_dialog_selected=0x7f060075;

		public static final int btn_search_dialog_voice_default=0x7f060076;

		public static final int btn_search_dialog_voice_pressed=0x7f060077;

		public static final int btn_search_dialog_voice_selected=0x7f060078;

		public static final int btn_square_overlay_disabled=0x7f060079;

		public static final int btn_square_overlay_disabled_focused=0x7f06007a;

		public static final int btn_square_overlay_normal=0x7f06007b;

		public static final int btn_square_overlay_pressed=0x7f06007c;

		public static final int btn_square_overlay_selected=0x7f06007d;

		public static final int btn_star_big_off=0x7f06007e;

		public static final int btn_star_big_off_disable=0x7f06007f;

		public static final int btn_star_big_off_disable_focused=0x7f060080;

		public static final int btn_star_big_off_pressed=0x7f060081;

		public static final int btn_star_big_off_selected=0x7f060082;

		public static final int btn_star_big_on=0x7f060083;

		public static final int btn_star_big_on_disable=0x7f060084;

		public static final int btn_star_big_on_disable_focused=0x7f060085;

		public static final int btn_star_big_on_pressed=0x7f060086;

		public static final int btn_star_big_on_selected=0x7f060087;

		public static final int btn_star_label_background=0x7f060088;

		public static final int btn_toggle_off=0x7f060089;

		public static final int btn_toggle_on=0x7f06008a;

		public static final int btn_zoom_down_disabled=0x7f06008b;

		public static final int btn_zoom_down_disabled_focused=0x7f06008c;

		public static final int btn_zoom_down_normal=0x7f06008d;

		public static final int btn_zoom_down_pressed=0x7f06008e;

		public static final int btn_zoom_down_selected=0x7f06008f;

		public static final int btn_zoom_page_normal=0x7f060090;

		public static final int btn_zoom_page_press=0x7f060091;

		public static final int btn_zoom_up_disabled=0x7f060092;

		public static final int btn_zoom_up_disabled_focused=0x7f060093;

		public static final int btn_zoom_up_normal=0x7f060094;

		public static final int btn_zoom_up_pressed=0x7f060095;

		public static final int btn_zoom_up_selected=0x7f060096;

		public static final int bubble_mask=0x7f060097;

		public static final int bubble_shadow=0x7f060098;

		public static final int button_onoff_indicator_off=0x7f060099;

		public static final int button_onoff_indicator_on=0x7f06009a;

		public static final int button_pressed=0x7f06009b;

		public static final int button_transparent=0x7f06009c;

		public static final int call_contact=0x7f06009d;

		public static final int checkbox_off_background=0x7f06009e;

		public static final int checkbox_on_background=0x7f06009f;

		public static final int checkbox_selector=0x7f0600a0;

		public static final int circlefillgreen=0x7f0600a1;

		public static final int circlefillgrey=0x7f0600a2;

		public static final int circlefillwhite=0x7f0600a3;

		public static final int clock_dial=0x7f0600a4;

		public static final int clock_hand_hour=0x7f0600a5;

		public static final int clock_hand_minute=0x7f0600a6;

		public static final int code_lock_bottom=0x7f0600a7;

		public static final int code_lock_left=0x7f0600a8;

		public static final int code_lock_top=0x7f0600a9;

		public static final int common_full_open_on_phone=0x7f0600aa;

		public static final int common_google_signin_btn_icon_dark=0x7f0600ab;

		public static final int common_google_signin_btn_icon_dark_focused=0x7f0600ac;

		public static final int common_google_signin_btn_icon_dark_normal=0x7f0600ad;

		public static final int common_google_signin_btn_icon_dark_normal_background=0x7f0600ae;

		public static final int common_google_signin_btn_icon_disabled=0x7f0600af;

		public static final int common_google_signin_btn_icon_light=0x7f0600b0;

		public static final int common_google_signin_btn_icon_light_focused=0x7f0600b1;

		public static final int common_google_signin_btn_icon_light_normal=0x7f0600b2;

		public static final int common_google_signin_btn_icon_light_normal_background=0x7f0600b3;

		public static final int common_google_signin_btn_text_dark=0x7f0600b4;

		public static final int common_google_signin_btn_text_dark_focused=0x7f0600b5;

		public static final int common_google_signin_btn_text_dark_normal=0x7f0600b6;

		public static final int common_google_signin_btn_text_dark_normal_background=0x7f0600b7;

		public static final int common_google_signin_btn_text_disabled=0x7f0600b8;

		public static final int common_google_signin_btn_text_light=0x7f0600b9;

		public static final int common_google_signin_btn_text_light_focused=0x7f0600ba;

		public static final int common_google_signin_btn_text_light_normal=0x7f0600bb;

		public static final int common_google_signin_btn_text_light_normal_background=0x7f0600bc;

		public static final int compass_arrow=0x7f0600bd;

		public static final int compass_base=0x7f0600be;

		public static final int contact_color=0x7f0600bf;

		public static final int contact_header_bg=0x7f0600c0;

		public static final int contact_vintage=0x7f0600c1;

		public static final int corner=0x7f0600c2;

		public static final int counter_color=0x7f0600c3;

		public static final int counter_vintage=0x7f0600c4;

		public static final int create_contact=0x7f0600c5;

		public static final int custom_track=0x7f0600c6;

		public static final int customswitchselector=0x7f0600c7;

		public static final int dark_header=0x7f0600c8;

		public static final int date_color=0x7f0600c9;

		public static final int date_vintage=0x7f0600ca;

		public static final int datetime_color=0x7f0600cb;

		public static final int datetime_vintage=0x7f0600cc;

		public static final int dialog_divider_horizontal_light=0x7f0600cd;

		public static final int dialog_rating_footer_bottom_corner=0x7f0600ce;

		public static final int dialog_round_corner_bg=0x7f0600cf;

		public static final int divider_horizontal_bright=0x7f0600d0;

		public static final int divider_horizontal_bright_opaque=0x7f0600d1;

		public static final int divider_horizontal_dark=0x7f0600d2;

		public static final int divider_horizontal_dark_opaque=0x7f0600d3;

		public static final int divider_horizontal_dim_dark=0x7f0600d4;

		public static final int divider_horizontal_textfield=0x7f0600d5;

		public static final int divider_vertical_bright=0x7f0600d6;

		public static final int divider_vertical_bright_opaque=0x7f0600d7;

		public static final int divider_vertical_dark=0x7f0600d8;

		public static final int divider_vertical_dark_opaque=0x7f0600d9;

		public static final int editbox_background_focus_yellow=0x7f0600da;

		public static final int editbox_background_normal=0x7f0600db;

		public static final int editbox_dropdown_background=0x7f0600dc;

		public static final int editbox_dropdown_background_dark=0x7f0600dd;

		public static final int ellipsis_color=0x7f0600de;

		public static final int ellipsis_vintage=0x7f0600df;

		public static final int emo_im_angel=0x7f0600e0;

		public static final int emo_im_cool=0x7f0600e1;

		public static final int emo_im_crying=0x7f0600e2;

		public static final int emo_im_foot_in_mouth=0x7f0600e3;

		public static final int emo_im_happy=0x7f0600e4;

		public static final int emo_im_kissing=0x7f0600e5;

		public static final int emo_im_laughing=0x7f0600e6;

		public static final int emo_im_lips_are_sealed=0x7f0600e7;

		public static final int emo_im_money_mouth=0x7f0600e8;

		public static final int emo_im_sad=0x7f0600e9;

		public static final int emo_im_surprised=0x7f0600ea;

		public static final int emo_im_tongue_sticking_out=0x7f0600eb;

		public static final int emo_im_undecided=0x7f0600ec;

		public static final int emo_im_winking=0x7f0600ed;

		public static final int emo_im_wtf=0x7f0600ee;

		public static final int emo_im_yelling=0x7f0600ef;

		public static final int erase_color=0x7f0600f0;

		public static final int erase_vintage=0x7f0600f1;

		public static final int expander_ic_maximized=0x7f0600f2;

		public static final int focused_application_background_static=0x7f0600f3;

		public static final int form_search_icon=0x7f0600f4;

		public static final int frame_gallery_thumb=0x7f0600f5;

		public static final int frame_gallery_thumb_pressed=0x7f0600f6;

		public static final int frame_gallery_thumb_selected=0x7f0600f7;

		public static final int gallery_selected_default=0x7f0600f8;

		public static final int gallery_selected_focused=0x7f0600f9;

		public static final int gallery_selected_pressed=0x7f0600fa;

		public static final int gallery_unselected_default=0x7f0600fb;

		public static final int gallery_unselected_pressed=0x7f0600fc;

		public static final int geoloc_color=0x7f0600fd;

		public static final int geoloc_vintage=0x7f0600fe;

		public static final int glasses22xi=0x7f0600ff;

		public static final int googleg_disabled_color_18=0x7f060100;

		public static final int googleg_standard_color_18=0x7f060101;

		public static final int green_drataro_border=0x7f060102;

		public static final int greyborder=0x7f060103;

		public static final int greylightborder=0x7f060104;

		public static final int grid_selector_background_focus=0x7f060105;

		public static final int grid_selector_background_pressed=0x7f060106;

		public static final int highlight_disabled=0x7f060107;

		public static final int highlight_pressed=0x7f060108;

		public static final int highlight_selected=0x7f060109;

		public static final int histo_draft=0x7f06010a;

		public static final int histo_sent=0x7f06010b;

		public static final int histo_standby=0x7f06010c;

		public static final int ic_aggregated=0x7f06010d;

		public static final int ic_btn_round_more_disabled=0x7f06010e;

		public static final int ic_btn_round_more_normal=0x7f06010f;

		public static final int ic_btn_search=0x7f060110;

		public static final int ic_btn_speak_now=0x7f060111;

		public static final int ic_btn_square_browser_zoom_fit_page_disabled=0x7f060112;

		public static final int ic_btn_square_browser_zoom_fit_page_normal=0x7f060113;

		public static final int ic_btn_square_browser_zoom_page_overview_disabled=0x7f060114;

		public static final int ic_btn_square_browser_zoom_page_overview_normal=0x7f060115;

		public static final int ic_bullet_key_permission=0x7f060116;

		public static final int ic_contact_picture=0x7f060117;

		public static final int ic_contact_picture_2=0x7f060118;

		public static final int ic_contact_picture_3=0x7f060119;

		public static final int ic_delete=0x7f06011a;

		public static final int ic_dialog_alert=0x7f06011b;

		public static final int ic_dialog_dialer=0x7f06011c;

		public static final int ic_dialog_email=0x7f06011d;

		public static final int ic_dialog_info=0x7f06011e;

		public static final int ic_dialog_map=0x7f06011f;

		public static final int ic_dialog_menu_generic=0x7f060120;

		public static final int ic_dialog_time=0x7f060121;

		public static final int ic_dialog_usb=0x7f060122;

		public static final int ic_emergency=0x7f060123;

		public static final int ic_input_add=0x7f060124;

		public static final int ic_input_delete=0x7f060125;

		public static final int ic_input_get=0x7f060126;

		public static final int ic_jog_dial_answer=0x7f060127;

		public static final int ic_jog_dial_answer_and_end=0x7f060128;

		public static final int ic_jog_dial_answer_and_hold=0x7f060129;

		public static final int ic_jog_dial_decline=0x7f06012a;

		public static final int ic_jog_dial_sound_off=0x7f06012b;

		public static final int ic_jog_dial_sound_on=0x7f06012c;

		public static final int ic_jog_dial_unlock=0x7f06012d;

		public static final int ic_launcher=0x7f06012e;

		public static final int ic_launcher_android=0x7f06012f;

		public static final int ic_lock_airplane_mode=0x7f060130;

		public static final int ic_lock_airplane_mode_off=0x7f060131;

		public static final int ic_lock_idle_alarm=0x7f060132;

		public static final int ic_lock_idle_charging=0x7f060133;

		public static final int ic_lock_idle_lock=0x7f060134;

		public static final int ic_lock_idle_low_battery=0x7f060135;

		public static final int ic_lock_lock=0x7f060136;

		public static final int ic_lock_power_off=0x7f060137;

		public static final int ic_lock_ringer_off=0x7f060138;

		public static final int ic_lock_ringer_on=0x7f060139;

		public static final int ic_lock_silent_mode=0x7f06013a;

		public static final int ic_lock_silent_mode_off=0x7f06013b;

		public static final int ic_maps_indicator_current_position=0x7f06013c;

		public static final int ic_maps_indicator_current_position_anim1=0x7f06013d;

		public static final int ic_maps_indicator_current_position_anim2=0x7f06013e;

		public static final int ic_maps_indicator_current_position_anim3=0x7f06013f;

		public static final int ic_media_ff=0x7f060140;

		public static final int ic_media_next=0x7f060141;

		public static final int ic_media_pause=0x7f060142;

		public static final int ic_media_play=0x7f060143;

		public static final int ic_media_previous=0x7f060144;

		public static final int ic_media_rew=0x7f060145;

		public static final int ic_menu_account_list=0x7f060146;

		public static final int ic_menu_add=0x7f060147;

		public static final int ic_menu_agenda=0x7f060148;

		public static final int ic_menu_allfriends=0x7f060149;

		public static final int ic_menu_always_landscape_portrait=0x7f06014a;

		public static final int ic_menu_archive=0x7f06014b;

		public static final int ic_menu_attachment=0x7f06014c;

		public static final int ic_menu_back=0x7f06014d;

		public static final int ic_menu_block=0x7f06014e;

		public static final int ic_menu_blocked_user=0x7f06014f;

		public static final int ic_menu_call=0x7f060150;

		public static final int ic_menu_camera=0x7f060151;

		public static final int ic_menu_cc=0x7f060152;

		public static final int ic_menu_chat_dashboard=0x7f060153;

		public static final int ic_menu_clear_playlist=0x7f060154;

		public static final int ic_menu_close_clear_cancel=0x7f060155;

		public static final int ic_menu_compass=0x7f060156;

		public static final int ic_menu_compose=0x7f060157;

		public static final int ic_menu_crop=0x7f060158;

		public static final int ic_menu_day=0x7f060159;

		public static final int ic_menu_delete=0x7f06015a;

		public static final int ic_menu_directions=0x7f06015b;

		public static final int ic_menu_edit=0x7f06015c;

		public static final int ic_menu_emoticons=0x7f06015d;

		public static final int ic_menu_end_conversation=0x7f06015e;

		public static final int ic_menu_forward=0x7f06015f;

		public static final int ic_menu_friendslist=0x7f060160;

		public static final int ic_menu_gallery=0x7f060161;

		public static final int ic_menu_goto=0x7f060162;

		public static final int ic_menu_help=0x7f060163;

		public static final int ic_menu_home=0x7f060164;

		public static final int ic_menu_info_details=0x7f060165;

		public static final int ic_menu_invite=0x7f060166;

		public static final int ic_menu_login=0x7f060167;

		public static final int ic_menu_manage=0x7f060168;

		public static final int ic_menu_mapmode=0x7f060169;

		public static final int ic_menu_mark=0x7f06016a;

		public static final int ic_menu_month=0x7f06016b;

		public static final int ic_menu_more=0x7f06016c;

		public static final int ic_menu_my_calendar=0x7f06016d;

		public static final int ic_menu_mylocation=0x7f06016e;

		public static final int ic_menu_myplaces=0x7f06016f;

		public static final int ic_menu_notifications=0x7f060170;

		public static final int ic_menu_play_clip=0x7f060171;

		public static final int ic_menu_preferences=0x7f060172;

		public static final int ic_menu_recent_history=0x7f060173;

		public static final int ic_menu_refresh=0x7f060174;

		public static final int ic_menu_report_image=0x7f060175;

		public static final int ic_menu_revert=0x7f060176;

		public static final int ic_menu_rotate=0x7f060177;

		public static final int ic_menu_save=0x7f060178;

		public static final int ic_menu_search=0x7f060179;

		public static final int ic_menu_send=0x7f06017a;

		public static final int ic_menu_set_as=0x7f06017b;

		public static final int ic_menu_share=0x7f06017c;

		public static final int ic_menu_slideshow=0x7f06017d;

		public static final int ic_menu_sort_alphabetically=0x7f06017e;

		public static final int ic_menu_sort_by_size=0x7f06017f;

		public static final int ic_menu_star=0x7f060180;

		public static final int ic_menu_start_conversation=0x7f060181;

		public static final int ic_menu_stop=0x7f060182;

		public static final int ic_menu_today=0x7f060183;

		public static final int ic_menu_upload=0x7f060184;

		public static final int ic_menu_upload_you_tube=0x7f060185;

		public static final int ic_menu_view=0x7f060186;

		public static final int ic_menu_week=0x7f060187;

		public static final int ic_menu_zoom=0x7f060188;

		public static final int ic_notification_clear_all=0x7f060189;

		public static final int ic_notification_overlay=0x7f06018a;

		public static final int ic_partial_secure=0x7f06018b;

		public static final int ic_popup_disk_full=0x7f06018c;

		public static final int ic_popup_reminder=0x7f06018d;

		public static final int ic_popup_sync_1=0x7f06018e;

		public static final int ic_popup_sync_2=0x7f06018f;

		public static final int ic_popup_sync_3=0x7f060190;

		public static final int ic_popup_sync_4=0x7f060191;

		public static final int ic_popup_sync_5=0x7f060192;

		public static final int ic_popup_sync_6=0x7f060193;

		public static final int ic_search_category_default=0x7f060194;

		public static final int ic_secure=0x7f060195;

		public static final int ic_stat_gcm=0x7f060196;

		public static final int ic_text_dot=0x7f060197;

		public static final int ic_vibrate=0x7f060198;

		public static final int ic_volume=0x7f060199;

		public static final int ic_volume_bluetooth_ad2p=0x7f06019a;

		public static final int ic_volume_bluetooth_in_call=0x7f06019b;

		public static final int ic_volume_off=0x7f06019c;

		public static final int ic_volume_off_small=0x7f06019d;

		public static final int ic_volume_small=0x7f06019e;

		public static final int icon=0x7f06019f;

		public static final int icon_cancel=0x7f0601a0;

		public static final int icon_chevron_left=0x7f0601a1;

		public static final int icon_chevron_right=0x7f0601a2;

		public static final int icon_circle_grey=0x7f0601a3;

		public static final int icon_highlight_rectangle=0x7f0601a4;

		public static final int icon_highlight_square=0x7f0601a5;

		public static final int ime_qwerty=0x7f0601a6;

		public static final int indicator_code_lock_drag_direction_green_up=0x7f0601a7;

		public static final int indicator_code_lock_drag_direction_red_up=0x7f0601a8;

		public static final int indicator_code_lock_point_area_default=0x7f0601a9;

		public static final int indicator_code_lock_point_area_green=0x7f0601aa;

		public static final int indicator_code_lock_point_area_red=0x7f0601ab;

		public static final int indicator_input_error=0x7f0601ac;

		public static final int jog_dial_arrow_long_left_green=0x7f0601ad;

		public static final int jog_dial_arrow_long_left_yellow=0x7f0601ae;

		public static final int jog_dial_arrow_long_middle_yellow=0x7f0601af;

		public static final int jog_dial_arrow_long_right_red=0x7f0601b0;

		public static final int jog_dial_arrow_long_right_yellow=0x7f0601b1;

		public static final int jog_dial_arrow_short_left=0x7f0601b2;

		public static final int jog_dial_arrow_short_left_and_right=0x7f0601b3;

		public static final int jog_dial_arrow_short_right=0x7f0601b4;

		public static final int jog_dial_bg=0x7f0601b5;

		public static final int jog_dial_dimple=0x7f0601b6;

		public static final int jog_dial_dimple_dim=0x7f0601b7;

		public static final int jog_tab_bar_left_end_confirm_gray=0x7f0601b8;

		public static final int jog_tab_bar_left_end_confirm_green=0x7f0601b9;

		public static final int jog_tab_bar_left_end_confirm_red=0x7f0601ba;

		public static final int jog_tab_bar_left_end_confirm_yellow=0x7f0601bb;

		public static final int jog_tab_bar_left_end_normal=0x7f0601bc;

		public static final int jog_tab_bar_left_end_pressed=0x7f0601bd;

		public static final int jog_tab_bar_right_end_confirm_gray=0x7f0601be;

		public static final int jog_tab_bar_right_end_confirm_green=0x7f0601bf;

		public static final int jog_tab_bar_right_end_confirm_red=0x7f0601c0;

		public static final int jog_tab_bar_right_end_confirm_yellow=0x7f0601c1;

		public static final int jog_tab_bar_right_end_normal=0x7f0601c2;

		public static final int jog_tab_bar_right_end_pressed=0x7f0601c3;

		public static final int jog_tab_left_confirm_gray=0x7f0601c4;

		public static final int jog_tab_left_confirm_green=0x7f0601c5;

		public static final int jog_tab_left_confirm_red=0x7f0601c6;

		public static final int jog_tab_left_confirm_yellow=0x7f0601c7;

		public static final int jog_tab_left_normal=0x7f0601c8;

		public static final int jog_tab_left_pressed=0x7f0601c9;

		public static final int jog_tab_right_confirm_gray=0x7f0601ca;

		public static final int jog_tab_right_confirm_green=0x7f0601cb;

		public static final int jog_tab_right_confirm_red=0x7f0601cc;

		public static final int jog_tab_right_confirm_yellow=0x7f0601cd;

		public static final int jog_tab_right_normal=0x7f0601ce;

		public static final int jog_tab_right_pressed=0x7f0601cf;

		public static final int jog_tab_target_gray=0x7f0601d0;

		public static final int jog_tab_target_green=0x7f0601d1;

		public static final int jog_tab_target_red=0x7f0601d2;

		public static final int jog_tab_target_yellow=0x7f0601d3;

		public static final int keyboard_accessory_bg_landscape=0x7f0601d4;

		public static final int keyboard_background=0x7f0601d5;

		public static final int keyboard_key_feedback_background=0x7f0601d6;

		public static final int keyboard_key_feedback_more_background=0x7f0601d7;

		public static final int keyboard_popup_panel_background=0x7f0601d8;

		public static final int keyboard_popup_panel_trans_background=0x7f0601d9;

		public static final int keyboard_textfield_selected=0x7f0601da;

		public static final int kf_infos_full_corner=0x7f0601db;

		public static final int drataro_add_icon=0x7f0601dc;

		public static final int drataro_button=0x7f0601dd;

		public static final int drataro_cancel_icon=0x7f0601de;

		public static final int drataro_gps_icon=0x7f0601df;

		public static final int drataro_left_icon=0x7f0601e0;

		public static final int drataro_ok_icon=0x7f0601e1;

		public static final int drataro_photo_icon=0x7f0601e2;

		public static final int drataro_picture_icon=0x7f0601e3;

		public static final int drataro_refresh_icon=0x7f0601e4;

		public static final int drataro_save_icon=0x7f0601e5;

		public static final int drataro_save_icon_dark=0x7f0601e6;

		public static final int drataro_send_icon=0x7f0601e7;

		public static final int drataro_send_icon_dark=0x7f0601e8;

		public static final int drataro_top_icon=0x7f0601e9;

		public static final int drataro_trash_icon=0x7f0601ea;

		public static final int drataro_user_icon=0x7f0601eb;

		public static final int drataro_user_icon_dark=0x7f0601ec;

		public static final int launcher_icon=0x7f0601ed;

		public static final int light_header=0x7f0601ee;

		public static final int list_search_btn=0x7f0601ef;

		public static final int list_selector_background_disabled=0x7f0601f0;

		public static final int list_selector_background_focus=0x7f0601f1;

		public static final int list_selector_background_longpress=0x7f0601f2;

		public static final int list_selector_background_pressed=0x7f0601f3;

		public static final int logo=0x7f0601f4;

		public static final int logo_old=0x7f0601f5;

		public static final int map2xi=0x7f0601f6;

		public static final int maps_google_logo=0x7f0601f7;

		public static final int menu_background=0x7f0601f8;

		public static final int menu_background_fill_parent_width=0x7f0601f9;

		public static final int menu_separator=0x7f0601fa;

		public static final int menu_submenu_background=0x7f0601fb;

		public static final int menuitem_background_focus=0x7f0601fc;

		public static final int menuitem_background_pressed=0x7f0601fd;

		public static final int menuitem_background_solid_focused=0x7f0601fe;

		public static final int menuitem_background_solid_pressed=0x7f0601ff;

		public static final int menuitem_checkbox_on=0x7f060200;

		public static final int notification_action_background=0x7f060201;

		public static final int notification_bg=0x7f060202;

		public static final int notification_bg_low=0x7f060203;

		public static final int notification_bg_low_normal=0x7f060204;

		public static final int notification_bg_low_pressed=0x7f060205;

		public static final int notification_bg_normal=0x7f060206;

		public static final int notification_bg_normal_pressed=0x7f060207;

		public static final int notification_icon_background=0x7f060208;

		public static final int notification_template_icon_bg=0x7f060209;

		public static final int notification_template_icon_low_bg=0x7f06020a;

		public static final int notification_tile_bg=0x7f06020b;

		public static final int notify_panel_notification_icon_bg=0x7f06020c;

		public static final int old_drataro_button=0x7f06020d;

		public static final int paint_color=0x7f06020e;

		public static final int paint_vintage=0x7f06020f;

		public static final int paintmultiple_color=0x7f060210;

		public static final int paintmultiple_vintage=0x7f060211;

		public static final int panel_background=0x7f060212;

		public static final int panel_picture_frame_bg_focus_blue=0x7f060213;

		public static final int panel_picture_frame_bg_normal=0x7f060214;

		public static final int panel_picture_frame_bg_pressed_blue=0x7f060215;

		public static final int photo_color=0x7f060216;

		public static final int photo_vintage=0x7f060217;

		public static final int photomultiple_color=0x7f060218;

		public static final int photomultiple_vintage=0x7f060219;

		public static final int pickerbox_background=0x7f06021a;

		public static final int pickerbox_selected=0x7f06021b;

		public static final int pickerbox_unselected=0x7f06021c;

		public static final int picture_emergency=0x7f06021d;

		public static final int picture_frame=0x7f06021e;

		public static final int popup_bottom_bright=0x7f06021f;

		public static final int popup_bottom_dark=0x7f060220;

		public static final int popup_bottom_medium=0x7f060221;

		public static final int popup_center_bright=0x7f060222;

		public static final int popup_center_dark=0x7f060223;

		public static final int popup_center_medium=0x7f060224;

		public static final int popup_full_bright=0x7f060225;

		public static final int popup_full_dark=0x7f060226;

		public static final int popup_inline_error=0x7f060227;

		public static final int popup_inline_error_above=0x7f060228;

		public static final int popup_top_bright=0x7f060229;

		public static final int popup_top_dark=0x7f06022a;

		public static final int presence_away=0x7f06022b;

		public static final int presence_busy=0x7f06022c;

		public static final int presence_invisible=0x7f06022d;

		public static final int presence_offline=0x7f06022e;

		public static final int presence_online=0x7f06022f;

		public static final int pressed_application_background_static=0x7f060230;

		public static final int progressbar_indeterminate1=0x7f060231;

		public static final int progressbar_indeterminate2=0x7f060232;

		public static final int progressbar_indeterminate3=0x7f060233;

		public static final int quickcontact_badge_pressed=0x7f060234;

		public static final int quickcontact_badge_small_pressed=0x7f060235;

		public static final int quickcontact_badge_small_unpressed=0x7f060236;

		public static final int quickcontact_badge_unpressed=0x7f060237;

		public static final int radiobutton_off_background=0x7f060238;

		public static final int radiobutton_on_background=0x7f060239;

		public static final int rate_star_big_half=0x7f06023a;

		public static final int rate_star_big_off=0x7f06023b;

		public static final int rate_star_big_on=0x7f06023c;

		public static final int rate_star_med_half=0x7f06023d;

		public static final int rate_star_med_off=0x7f06023e;

		public static final int rate_star_med_on=0x7f06023f;

		public static final int rate_star_small_half=0x7f060240;

		public static final int rate_star_small_off=0x7f060241;

		public static final int rate_star_small_on=0x7f060242;

		public static final int required_grey=0x7f060243;

		public static final int required_red=0x7f060244;

		public static final int reticle=0x7f060245;

		public static final int screen_progress_frame=0x7f060246;

		public static final int screen_progress_inner=0x7f060247;

		public static final int scrollbar_handle_accelerated_anim2=0x7f060248;

		public static final int scrollbar_handle_horizontal=0x7f060249;

		public static final int scrollbar_handle_vertical=0x7f06024a;

		public static final int search_dropdown_background=0x7f06024b;

		public static final int search_plate=0x7f06024c;

		public static final int search_plate_global=0x7f06024d;

		public static final int seek_thumb_normal=0x7f06024e;

		public static final int seek_thumb_pressed=0x7f06024f;

		public static final int seek_thumb_selected=0x7f060250;

		public static final int settings_header_raw=0x7f060251;

		public static final int share_via_barcode=0x7f060252;

		public static final int signature_color=0x7f060253;

		public static final int signature_vintage=0x7f060254;

		public static final int spinner_black_16=0x7f060255;

		public static final int spinner_black_20=0x7f060256;

		public static final int spinner_black_48=0x7f060257;

		public static final int spinner_black_76=0x7f060258;

		public static final int spinner_dropdown_background_down=0x7f060259;

		public static final int spinner_dropdown_background_up=0x7f06025a;

		public static final int spinner_normal=0x7f06025b;

		public static final int spinner_press=0x7f06025c;

		public static final int spinner_select=0x7f06025d;

		public static final int spinner_white_16=0x7f06025e;

		public static final int spinner_white_48=0x7f06025f;

		public static final int spinner_white_76=0x7f060260;

		public static final int spinnerbox_arrow_first=0x7f060261;

		public static final int spinnerbox_arrow_last=0x7f060262;

		public static final int spinnerbox_arrow_middle=0x7f060263;

		public static final int spinnerbox_arrow_single=0x7f060264;

		public static final int star_big_off=0x7f060265;

		public static final int star_big_on=0x7f060266;

		public static final int star_blank=0x7f060267;

		public static final int star_blank_img=0x7f060268;

		public static final int star_blank_img2=0x7f060269;

		public static final int star_blank_img_small=0x7f06026a;

		public static final int star_blank_small=0x7f06026b;

		public static final int star_filled=0x7f06026c;

		public static final int star_filled_img=0x7f06026d;

		public static final int star_filled_img2=0x7f06026e;

		public static final int star_filled_img_small=0x7f06026f;

		public static final int star_filled_small=0x7f060270;

		public static final int star_off=0x7f060271;

		public static final int star_on=0x7f060272;

		public static final int star_rating_bar_states=0x7f060273;

		public static final int star_rating_bar_states_small=0x7f060274;

		public static final int stat_ecb_mode=0x7f060275;

		public static final int stat_notify_alarm=0x7f060276;

		public static final int stat_notify_call_mute=0x7f060277;

		public static final int stat_notify_chat=0x7f060278;

		public static final int stat_notify_disk_full=0x7f060279;

		public static final int stat_notify_error=0x7f06027a;

		public static final int stat_notify_missed_call=0x7f06027b;

		public static final int stat_notify_more=0x7f06027c;

		public static final int stat_notify_sdcard=0x7f06027d;

		public static final int stat_notify_sdcard_prepare=0x7f06027e;

		public static final int stat_notify_sdcard_usb=0x7f06027f;

		public static final int stat_notify_sim_toolkit=0x7f060280;

		public static final int stat_notify_sync=0x7f060281;

		public static final int stat_notify_sync_anim0=0x7f060282;

		public static final int stat_notify_sync_error=0x7f060283;

		public static final int stat_notify_voicemail=0x7f060284;

		public static final int stat_notify_wifi_in_range=0x7f060285;

		public static final int stat_sys_battery_0=0x7f060286;

		public static final int stat_sys_battery_10=0x7f060287;

		public static final int stat_sys_battery_100=0x7f060288;

		public static final int stat_sys_battery_20=0x7f060289;

		public static final int stat_sys_battery_40=0x7f06028a;

		public static final int stat_sys_battery_60=0x7f06028b;

		public static final int stat_sys_battery_80=0x7f06028c;

		public static final int stat_sys_battery_charge_anim0=0x7f06028d;

		public static final int stat_sys_battery_charge_anim1=0x7f06028e;

		public static final int stat_sys_battery_charge_anim2=0x7f06028f;

		public static final int stat_sys_battery_charge_anim3=0x7f060290;

		public static final int stat_sys_battery_charge_anim4=0x7f060291;

		public static final int stat_sys_battery_charge_anim5=0x7f060292;

		public static final int stat_sys_battery_unknown=0x7f060293;

		public static final int stat_sys_data_bluetooth=0x7f060294;

		public static final int stat_sys_data_bluetooth_connected=0x7f060295;

		public static final int stat_sys_data_connected_1x=0x7f060296;

		public static final int stat_sys_data_connected_3g=0x7f060297;

		public static final int stat_sys_data_connected_e=0x7f060298;

		public static final int stat_sys_data_connected_g=0x7f060299;

		public static final int stat_sys_data_connected_h=0x7f06029a;

		public static final int stat_sys_data_in_1x=0x7f06029b;

		public static final int stat_sys_data_in_3g=0x7f06029c;

		public static final int stat_sys_data_in_e=0x7f06029d;

		public static final int stat_sys_data_in_g=0x7f06029e;

		public static final int stat_sys_data_in_h=0x7f06029f;

		public static final int stat_sys_data_inandout_1x=0x7f0602a0;

		public static final int stat_sys_data_inandout_3g=0x7f0602a1;

		public static final int stat_sys_data_inandout_e=0x7f0602a2;

		public static final int stat_sys_data_inandout_g=0x7f0602a3;

		public static final int stat_sys_data_inandout_h=0x7f0602a4;

		public static final int stat_sys_data_out_1x=0x7f0602a5;

		public static final int stat_sys_data_out_3g=0x7f0602a6;

		public static final int stat_sys_data_out_e=0x7f0602a7;

		public static final int stat_sys_data_out_g=0x7f0602a8;

		public static final int stat_sys_data_out_h=0x7f0602a9;

		public static final int stat_sys_data_usb=0x7f0602aa;

		public static final int stat_sys_download_anim0=0x7f0602ab;

		public static final int stat_sys_download_anim1=0x7f0602ac;

		public static final int stat_sys_download_anim2=0x7f0602ad;

		public static final int stat_sys_download_anim3=0x7f0602ae;

		public static final int stat_sys_download_anim4=0x7f0602af;

		public static final int stat_sys_download_anim5=0x7f0602b0;

		public static final int stat_sys_gps_acquiring=0x7f0602b1;

		public static final int stat_sys_gps_on=0x7f0602b2;

		public static final int stat_sys_headset=0x7f0602b3;

		public static final int stat_sys_no_sim=0x7f0602b4;

		public static final int stat_sys_phone_call=0x7f0602b5;

		public static final int stat_sys_phone_call_bluetooth=0x7f0602b6;

		public static final int stat_sys_phone_call_forward=0x7f0602b7;

		public static final int stat_sys_phone_call_on_hold=0x7f0602b8;

		public static final int stat_sys_r_signal_0=0x7f0602b9;

		public static final int stat_sys_r_signal_0_cdma=0x7f0602ba;

		public static final int stat_sys_r_signal_1=0x7f0602bb;

		public static final int stat_sys_r_signal_1_cdma=0x7f0602bc;

		public static final int stat_sys_r_signal_2=0x7f0602bd;

		public static final int stat_sys_r_signal_2_cdma=0x7f0602be;

		public static final int stat_sys_r_signal_3=0x7f0602bf;

		public static final int stat_sys_r_signal_3_cdma=0x7f0602c0;

		public static final int stat_sys_r_signal_4=0x7f0602c1;

		public static final int stat_sys_r_signal_4_cdma=0x7f0602c2;

		public static final int stat_sys_ra_signal_0_cdma=0x7f0602c3;

		public static final int stat_sys_ra_signal_1_cdma=0x7f0602c4;

		public static final int stat_sys_ra_signal_2_cdma=0x7f0602c5;

		public static final int stat_sys_ra_signal_3_cdma=0x7f0602c6;

		public static final int stat_sys_ra_signal_4_cdma=0x7f0602c7;

		public static final int stat_sys_ringer_silent=0x7f0602c8;

		public static final int stat_sys_ringer_vibrate=0x7f0602c9;

		public static final int stat_sys_roaming_cdma_0=0x7f0602ca;

		public static final int stat_sys_roaming_cdma_flash_anim0=0x7f0602cb;

		public static final int stat_sys_roaming_cdma_flash_anim1=0x7f0602cc;

		public static final int stat_sys_signal_0=0x7f0602cd;

		public static final int stat_sys_signal_0_cdma=0x7f0602ce;

		public static final int stat_sys_signal_1=0x7f0602cf;

		public static final int stat_sys_signal_1_cdma=0x7f0602d0;

		public static final int stat_sys_signal_2=0x7f0602d1;

		public static final int stat_sys_signal_2_cdma=0x7f0602d2;

		public static final int stat_sys_signal_3=0x7f0602d3;

		public static final int stat_sys_signal_3_cdma=0x7f0602d4;

		public static final int stat_sys_signal_4=0x7f0602d5;

		public static final int stat_sys_signal_4_cdma=0x7f0602d6;

		public static final int stat_sys_signal_evdo_0=0x7f0602d7;

		public static final int stat_sys_signal_evdo_1=0x7f0602d8;

		public static final int stat_sys_signal_evdo_2=0x7f0602d9;

		public static final int stat_sys_signal_evdo_3=0x7f0602da;

		public static final int stat_sys_signal_evdo_4=0x7f0602db;

		public static final int stat_sys_signal_flightmode=0x7f0602dc;

		public static final int stat_sys_signal_null=0x7f0602dd;

		public static final int stat_sys_speakerphone=0x7f0602de;

		public static final int stat_sys_tty_mode=0x7f0602df;

		public static final int stat_sys_upload_anim0=0x7f0602e0;

		public static final int stat_sys_upload_anim1=0x7f0602e1;

		public static final int stat_sys_upload_anim2=0x7f0602e2;

		public static final int stat_sys_upload_anim3=0x7f0602e3;

		public static final int stat_sys_upload_anim4=0x7f0602e4;

		public static final int stat_sys_upload_anim5=0x7f0602e5;

		public static final int stat_sys_vp_phone_call=0x7f0602e6;

		public static final int stat_sys_vp_phone_call_bluetooth=0x7f0602e7;

		public static final int stat_sys_vp_phone_call_on_hold=0x7f0602e8;

		public static final int stat_sys_warning=0x7f0602e9;

		public static final int stat_sys_wifi_signal_0=0x7f0602ea;

		public static final int stat_sys_wifi_signal_1=0x7f0602eb;

		public static final int stat_sys_wifi_signal_2=0x7f0602ec;

		public static final int stat_sys_wifi_signal_3=0x7f0602ed;

		public static final int stat_sys_wifi_signal_4=0x7f0602ee;

		public static final int status_bar_background=0x7f0602ef;

		public static final int status_bar_close_on=0x7f0602f0;

		public static final int status_bar_header_background=0x7f0602f1;

		public static final int status_bar_item_app_background_normal=0x7f0602f2;

		public static final int status_bar_item_background_focus=0x7f0602f3;

		public static final int status_bar_item_background_normal=0x7f0602f4;

		public static final int status_bar_item_background_pressed=0x7f0602f5;

		public static final int statusbar_background=0x7f0602f6;

		public static final int submenu_arrow_nofocus=0x7f0602f7;

		public static final int sym_action_add=0x7f0602f8;

		public static final int sym_action_call=0x7f0602f9;

		public static final int sym_action_chat=0x7f0602fa;

		public static final int sym_action_email=0x7f0602fb;

		public static final int sym_call_incoming=0x7f0602fc;

		public static final int sym_call_missed=0x7f0602fd;

		public static final int sym_call_outgoing=0x7f0602fe;

		public static final int sym_contact_card=0x7f0602ff;

		public static final int sym_def_app_icon=0x7f060300;

		public static final int tab_focus=0x7f060301;

		public static final int tab_focus_bar_left=0x7f060302;

		public static final int tab_focus_bar_right=0x7f060303;

		public static final int tab_press=0x7f060304;

		public static final int tab_press_bar_left=0x7f060305;

		public static final int tab_press_bar_right=0x7f060306;

		public static final int tab_selected=0x7f060307;

		public static final int tab_selected_bar_left=0x7f060308;

		public static final int tab_selected_bar_left_v4=0x7f060309;

		public static final int tab_selected_bar_right=0x7f06030a;

		public static final int tab_selected_bar_right_v4=0x7f06030b;

		public static final int tab_selected_v4=0x7f06030c;

		public static final int tab_unselected=0x7f06030d;

		public static final int tab_unselected_v4=0x7f06030e;

		public static final int tagnfc_color=0x7f06030f;

		public static final int tagnfc_vintage=0x7f060310;

		public static final int textfield_default=0x7f060311;

		public static final int textfield_disabled=0x7f060312;

		public static final int textfield_disabled_selected=0x7f060313;

		public static final int textfield_pressed=0x7f060314;

		public static final int textfield_search_default=0x7f060315;

		public static final int textfield_search_pressed=0x7f060316;

		public static final int textfield_search_selected=0x7f060317;

		public static final int textfield_selected=0x7f060318;

		public static final int time_color=0x7f060319;

		public static final int time_vintage=0x7f06031a;

		public static final int timepicker_down_disabled=0x7f06031b;

		public static final int timepicker_down_disabled_focused=0x7f06031c;

		public static final int timepicker_down_normal=0x7f06031d;

		public static final int timepicker_down_pressed=0x7f06031e;

		public static final int timepicker_down_selected=0x7f06031f;

		public static final int timepicker_input_disabled=0x7f060320;

		public static final int timepicker_input_normal=0x7f060321;

		public static final int timepicker_input_pressed=0x7f060322;

		public static final int timepicker_input_selected=0x7f060323;

		public static final int timepicker_up_disabled=0x7f060324;

		public static final int timepicker_up_disabled_focused=0x7f060325;

		public static final int timepicker_up_normal=0x7f060326;

		public static final int timepicker_up_pressed=0x7f060327;

		public static final int timepicker_up_selected=0x7f060328;

		public static final int title_bar_medium=0x7f060329;

		public static final int title_bar_portrait=0x7f06032a;

		public static final int title_bar_shadow=0x7f06032b;

		public static final int title_bar_tall=0x7f06032c;

		public static final int toast_frame=0x7f06032d;

		public static final int unknown_image=0x7f06032e;

		public static final int whiteborderfontblack=0x7f06032f;

		public static final int zoom_plate=0x7f060330;
	}


	public static final class id {

		public static final int FF000000=0x7f070000;

		public static final int FF0000FF=0x7f070001;

		public static final int FF00FF00=0x7f070002;

		public static final int FF00FFFF=0x7f070003;

		public static final int FFFF0000=0x7f070004;

		public static final int FFFF00FF=0x7f070005;

		public static final int FFFFFF00=0x7f070006;

		public static final int FFFFFFFF=0x7f070007;

		public static final int Navigation_infos=0x7f070008;

		public static final int TableItemCellCaption=0x7f070009;

		public static final int TableItemCellCaptionAdditionalInfos=0x7f07000a;

		public static final int TableItemCellCaptionAdditionalInfosContainer=0x7f07000b;

		public static final int TableItemCellValue=0x7f07000c;

		public static final int TableItemCellValueContainer=0x7f07000d;

		public static final int TableItemLabel=0x7f07000e;

		public static final int action0=0x7f07000f;

		public static final int action_container=0x7f070010;

		public static final int action_divider=0x7f070011;

		public static final int action_image=0x7f070012;

		public static final int action_text=0x7f070013;

		public static final int actions=0x7f070014;

		public static final int addLine=0x7f070015;

		public static final int adjust_height=0x7f070016;

		public static final int adjust_width=0x7f070017;

		public static final int adresse=0x7f070018;

		public static final int android_pay=0x7f070019;

		public static final int android_pay_dark=0x7f07001a;

		public static final int android_pay_light=0x7f07001b;

		public static final int android_pay_light_with_border=0x7f07001c;

		public static final int app_picker_list_item_icon=0x7f07001d;

		public static final int app_picker_list_item_label=0x7f07001e;

		public static final int ask_confirm_transfer=0x7f07001f;

		public static final int async=0x7f070020;

		public static final int auto=0x7f070021;

		public static final int back=0x7f070022;

		public static final int barcode_image_view=0x7f070023;

		public static final int blocking=0x7f070024;

		public static final int book_now=0x7f070025;

		public static final int bookmark_title=0x7f070026;

		public static final int bookmark_url=0x7f070027;

		public static final int button1=0x7f070028;

		public static final int buttonLayout=0x7f070029;

		public static final int buttonLess=0x7f07002a;

		public static final int buttonMore=0x7f07002b;

		public static final int buttonconnection=0x7f07002c;

		public static final int buttondemo=0x7f07002d;

		public static final int buttonkizeo=0x7f07002e;

		public static final int buttonkizeo_icon=0x7f07002f;

		public static final int buyButton=0x7f070030;

		public static final int buy_now=0x7f070031;

		public static final int buy_with=0x7f070032;

		public static final int buy_with_google=0x7f070033;

		public static final int cancel=0x7f070034;

		public static final int cancel_action=0x7f070035;

		public static final int cancel_options=0x7f070036;

		public static final int cancelupdateform=0x7f070037;

		public static final int caption=0x7f070038;

		public static final int cart=0x7f070039;

		public static final int checkAdvancedDraft=0x7f07003a;

		public static final int checkAutoRefresh=0x7f07003b;

		public static final int checkBackToMain=0x7f07003c;

		public static final int checkBackToReception=0x7f07003d;

		public static final int checkSeveralElementsPerLine=0x7f07003e;

		public static final int choose_file=0x7f07003f;

		public static final int chronometer=0x7f070040;

		public static final int classic=0x7f070041;

		public static final int color_chosen=0x7f070042;

		public static final int colors_list=0x7f070043;

		public static final int comments=0x7f070044;

		public static final int confirm_transfer=0x7f070045;

		public static final int connect=0x7f070046;

		public static final int connection=0x7f070047;

		public static final int connection_global_code=0x7f070048;

		public static final int connection_login=0x7f070049;

		public static final int connection_password=0x7f07004a;

		public static final int connection_user=0x7f07004b;

		public static final int connection_user_container=0x7f07004c;

		public static final int connection_user_icon=0x7f07004d;

		public static final int container=0x7f07004e;

		public static final int content=0x7f07004f;

		public static final int contents_supplement_text_view=0x7f070050;

		public static final int contents_text_view=0x7f070051;

		public static final int counterValue=0x7f070052;

		public static final int dark=0x7f070053;

		public static final int datePicker1=0x7f070054;

		public static final int date_info=0x7f070055;

		public static final int decode=0x7f070056;

		public static final int decode_failed=0x7f070057;

		public static final int decode_succeeded=0x7f070058;

		public static final int delete=0x7f070059;

		public static final int delete_all=0x7f07005a;

		public static final int dialogButtonAfter=0x7f07005b;

		public static final int dialogButtonOk=0x7f07005c;

		public static final int dialogEdit=0x7f07005d;

		public static final int dialogFooter=0x7f07005e;

		public static final int dialogOk=0x7f07005f;

		public static final int dialogclose=0x7f070060;

		public static final int dialogcloseContainer=0x7f070061;

		public static final int displayXml=0x7f070062;

		public static final int donate_with=0x7f070063;

		public static final int donate_with_google=0x7f070064;

		public static final int drawingButton=0x7f070065;

		public static final int drawingTotal=0x7f070066;

		public static final int editText1=0x7f070067;

		public static final int empty=0x7f070068;

		public static final int end_padder=0x7f070069;

		public static final int erase=0x7f07006a;

		public static final int explain_text=0x7f07006b;

		public static final int footer_app_version=0x7f07006c;

		public static final int footer_app_version_icon=0x7f07006d;

		public static final int forever=0x7f07006e;

		public static final int formName=0x7f07006f;

		public static final int form_search_icon=0x7f070070;

		public static final int format_text_view=0x7f070071;

		public static final int gallery=0x7f070072;

		public static final int globalCode=0x7f070073;

		public static final int googleMaterial2=0x7f070074;

		public static final int google_wallet_classic=0x7f070075;

		public static final int google_wallet_grayscale=0x7f070076;

		public static final int google_wallet_monochrome=0x7f070077;

		public static final int gps=0x7f070078;

		public static final int grayscale=0x7f070079;

		public static final int group=0x7f07007a;

		public static final int group_container=0x7f07007b;

		public static final int group_total=0x7f07007c;

		public static final int help_contents=0x7f07007d;

		public static final int history=0x7f07007e;

		public static final int history_detail=0x7f07007f;

		public static final int history_title=0x7f070080;

		public static final int holo_dark=0x7f070081;

		public static final int holo_light=0x7f070082;

		public static final int horizontalScrollView=0x7f070083;

		public static final int hybrid=0x7f070084;

		public static final int icon=0x7f070085;

		public static final int icon_group=0x7f070086;

		public static final int icon_only=0x7f070087;

		public static final int imageView=0x7f070088;

		public static final int imageView1=0x7f070089;

		public static final int image_container=0x7f07008a;

		public static final int image_view=0x7f07008b;

		public static final int importContact=0x7f07008c;

		public static final int info=0x7f07008d;

		public static final int italic=0x7f07008e;

		public static final int kf_info_border_container=0x7f07008f;

		public static final int kf_info_popup_close=0x7f070090;

		public static final int kf_info_popup_full_infos=0x7f070091;

		public static final int kf_info_popup_no_internet=0x7f070092;

		public static final int kf_info_popup_title=0x7f070093;

		public static final int kf_info_popup_title_container=0x7f070094;

		public static final int kf_infos_webview=0x7f070095;

		public static final int kf_infos_webview_container=0x7f070096;

		public static final int label=0x7f070097;

		public static final int latitude=0x7f070098;

		public static final int launchSearch=0x7f070099;

		public static final int launchSearchFromScan=0x7f07009a;

		public static final int launch_product_query=0x7f07009b;

		public static final int light=0x7f07009c;

		public static final int line1=0x7f07009d;

		public static final int line3=0x7f07009e;

		public static final int linearLayout1=0x7f07009f;

		public static final int listForm=0x7f0700a0;

		public static final int listHistory=0x7f0700a1;

		public static final int listItems=0x7f0700a2;

		public static final int listLines=0x7f0700a3;

		public static final int listLinesListTab=0x7f0700a4;

		public static final int listReception=0x7f0700a5;

		public static final int login=0x7f0700a6;

		public static final int loginText=0x7f0700a7;

		public static final int loginTextContainer=0x7f0700a8;

		public static final int loginTextIcon=0x7f0700a9;

		public static final int logo=0x7f0700aa;

		public static final int logo_only=0x7f0700ab;

		public static final int longitude=0x7f0700ac;

		public static final int mainLayout=0x7f0700ad;

		public static final int mainLinear=0x7f0700ae;

		public static final int main_layout=0x7f0700af;

		public static final int maj=0x7f0700b0;

		public static final int map=0x7f0700b1;

		public static final int match_parent=0x7f0700b2;

		public static final int material=0x7f0700b3;

		public static final int media_actions=0x7f0700b4;

		public static final int medium_line=0x7f0700b5;

		public static final int menu_encode=0x7f0700b6;

		public static final int menu_help=0x7f0700b7;

		public static final int menu_history=0x7f0700b8;

		public static final int menu_history_clear_text=0x7f0700b9;

		public static final int menu_history_send=0x7f0700ba;

		public static final int menu_settings=0x7f0700bb;

		public static final int menu_share=0x7f0700bc;

		public static final int meta_text_view=0x7f0700bd;

		public static final int meta_text_view_label=0x7f0700be;

		public static final int monochrome=0x7f0700bf;

		public static final int nameConnected=0x7f0700c0;

		public static final int navigation_bar=0x7f0700c1;

		public static final int next_btn=0x7f0700c2;

		public static final int noformtext=0x7f0700c3;

		public static final int none=0x7f0700c4;

		public static final int normal=0x7f0700c5;

		public static final int notification_background=0x7f0700c6;

		public static final int notification_main_column=0x7f0700c7;

		public static final int notification_main_column_container=0x7f0700c8;

		public static final int ok=0x7f0700c9;

		public static final int onThePath=0x7f0700ca;

		public static final int options=0x7f0700cb;

		public static final int page_number_view=0x7f0700cc;

		public static final int paintLayout=0x7f0700cd;

		public static final int paintchoices=0x7f0700ce;

		public static final int password=0x7f0700cf;

		public static final int password_forgotten=0x7f0700d0;

		public static final int photo=0x7f0700d1;

		public static final int plus=0x7f0700d2;

		public static final int prev_btn=0x7f0700d3;

		public static final int preview_view=0x7f0700d4;

		public static final int problemLicenseCounter=0x7f0700d5;

		public static final int problemLicenseText=0x7f0700d6;

		public static final int production=0x7f0700d7;

		public static final int push_info=0x7f0700d8;

		public static final int pushform=0x7f0700d9;

		public static final int query_button=0x7f0700da;

		public static final int query_text_view=0x7f0700db;

		public static final int quit=0x7f0700dc;

		public static final int ratingBar=0x7f0700dd;

		public static final int ratingBarContainer=0x7f0700de;

		public static final int read=0x7f0700df;

		public static final int readIcon=0x7f0700e0;

		public static final int realtabcontent=0x7f0700e1;

		public static final int reception=0x7f0700e2;

		public static final int record=0x7f0700e3;

		public static final int recordIcon=0x7f0700e4;

		public static final int recordLayout=0x7f0700e5;

		public static final int refresh=0x7f0700e6;

		public static final int refresh_all=0x7f0700e7;

		public static final int restart_preview=0x7f0700e8;

		public static final int resultConnection=0x7f0700e9;

		public static final int result_button_view=0x7f0700ea;

		public static final int result_list_view=0x7f0700eb;

		public static final int result_view=0x7f0700ec;

		public static final int return_scan_result=0x7f0700ed;

		public static final int right_icon=0x7f0700ee;

		public static final int right_side=0x7f0700ef;

		public static final int sandbox=0x7f0700f0;

		public static final int satellite=0x7f0700f1;

		public static final int saveform=0x7f0700f2;

		public static final int scanContact=0x7f0700f3;

		public static final int scrollContent=0x7f0700f4;

		public static final int scrollLayout1=0x7f0700f5;

		public static final int scrollView1=0x7f0700f6;

		public static final int search=0x7f0700f7;

		public static final int searchCancel=0x7f0700f8;

		public static final int search_form_field=0x7f0700f9;

		public static final int searchedText=0x7f0700fa;

		public static final int searchedTextListTab=0x7f0700fb;

		public static final int section_total=0x7f0700fc;

		public static final int selectTheme=0x7f0700fd;

		public static final int selectionDetails=0x7f0700fe;

		public static final int sendLayout1=0x7f0700ff;

		public static final int sendform=0x7f070100;

		public static final int server_url=0x7f070101;

		public static final int server_url_tv=0x7f070102;

		public static final int share_app_button=0x7f070103;

		public static final int share_bookmark_button=0x7f070104;

		public static final int share_clipboard_button=0x7f070105;

		public static final int share_contact_button=0x7f070106;

		public static final int share_text_view=0x7f070107;

		public static final int simple_fragment=0x7f070108;

		public static final int slide=0x7f070109;

		public static final int snippet_view=0x7f07010a;

		public static final int standard=0x7f07010b;

		public static final int status_bar_latest_event_content=0x7f07010c;

		public static final int status_view=0x7f07010d;

		public static final int strict_sandbox=0x7f07010e;

		public static final int submit_options=0x7f07010f;

		public static final int subtitle=0x7f070110;

		public static final int swipe_refresh_layout=0x7f070111;

		public static final int terrain=0x7f070112;

		public static final int test=0x7f070113;

		public static final int text=0x7f070114;

		public static final int text2=0x7f070115;

		public static final int textAdvancedDraft=0x7f070116;

		public static final int textAutoRefresh=0x7f070117;

		public static final int textBackToMain=0x7f070118;

		public static final int textBackToReception=0x7f070119;

		public static final int textSeveralElementsPerLine=0x7f07011a;

		public static final int textTheme=0x7f07011b;

		public static final int textView1=0x7f07011c;

		public static final int textViewArrow=0x7f07011d;

		public static final int textViewHelp=0x7f07011e;

		public static final int thick_line=0x7f07011f;

		public static final int thickness_choice=0x7f070120;

		public static final int thin_line=0x7f070121;

		public static final int time=0x7f070122;

		public static final int timePicker1=0x7f070123;

		public static final int time_text_view=0x7f070124;

		public static final int title=0x7f070125;

		public static final int topLayout=0x7f070126;

		public static final int type_text_view=0x7f070127;

		public static final int update=0x7f070128;

		public static final int use_main_server=0x7f070129;

		public static final int use_main_server_tv=0x7f07012a;

		public static final int viewfinder_view=0x7f07012b;

		public static final int webView=0x7f07012c;

		public static final int webview=0x7f07012d;

		public static final int wide=0x7f07012e;

		public static final int window=0x7f07012f;

		public static final int wrap_content=0x7f070130;
	}


	public static final class integer {

		public static final int cancel_button_image_alpha=0x7f080000;

		public static final int google_play_services_version=0x7f080001;

		public static final int status_bar_notification_info_maxnum=0x7f080002;
	}


	public static final class layout {

		public static final int address=0x7f090000;

		public static final int app_picker_list_item=0x7f090001;

		public static final int attachedmultiple=0x7f090002;

		public static final int attachedmultipleimage=0x7f090003;

		public static final int audio=0x7f090004;

		public static final int birthdatecontact=0x7f090005;

		public static final int bookmark_picker_list_item=0x7f090006;

		public static final int capture=0x7f090007;

		public static final int connection=0x7f090008;

		public static final int contact=0x7f090009;

		public static final int contentcontact=0x7f09000a;

		public static final int counter=0x7f09000b;

		public static final int create_account=0x7f09000c;

		public static final int encode=0x7f09000d;

		public static final int form=0x7f09000e;

		public static final int fragment_stack=0x7f09000f;

		public static final int geoloc=0x7f090010;

		public static final int get_started_webview=0x7f090011;

		public static final int help=0x7f090012;

		public static final int history=0x7f090013;

		public static final int history_list_item=0x7f090014;

		public static final int historyitemdetail=0x7f090015;

		public static final int historyitemsection=0x7f090016;

		public static final int historyscrollview=0x7f090017;

		public static final int image_horizontal_slider=0x7f090018;

		public static final int image_thumbnail=0x7f090019;

		public static final int image_zoom=0x7f09001a;

		public static final int image_zoom_webview=0x7f09001b;

		public static final int info_window=0x7f09001c;

		public static final int itemdatetime=0x7f09001d;

		public static final int itemform=0x7f09001e;

		public static final int itemformhelp=0x7f09001f;

		public static final int itemforminvisible=0x7f090020;

		public static final int itemsection=0x7f090021;

		public static final int itemsectionformminus=0x7f090022;

		public static final int itemsectionformplus=0x7f090023;

		public static final int itemselect=0x7f090024;

		public static final int kf_infos_popup=0x7f090025;

		public static final int main=0x7f090026;

		public static final int main_newhome=0x7f090027;

		public static final int main_noconnect=0x7f090028;

		public static final int maphisto=0x7f090029;

		public static final int multipleselect=0x7f09002a;

		public static final int new_history_list=0x7f09002b;

		public static final int new_history_search=0x7f09002c;

		public static final int new_reception_history=0x7f09002d;

		public static final int new_reception_list=0x7f09002e;

		public static final int new_reception_map=0x7f09002f;

		public static final int new_subform=0x7f090030;

		public static final int notification_action=0x7f090031;

		public static final int notification_action_tombstone=0x7f090032;

		public static final int notification_media_action=0x7f090033;

		public static final int notification_media_cancel_action=0x7f090034;

		public static final int notification_template_big_media=0x7f090035;

		public static final int notification_template_big_media_custom=0x7f090036;

		public static final int notification_template_big_media_narrow=0x7f090037;

		public static final int notification_template_big_media_narrow_custom=0x7f090038;

		public static final int notification_template_custom_big=0x7f090039;

		public static final int notification_template_icon_group=0x7f09003a;

		public static final int notification_template_lines_media=0x7f09003b;

		public static final int notification_template_media=0x7f09003c;

		public static final int notification_template_media_custom=0x7f09003d;

		public static final int notification_template_part_chronometer=0x7f09003e;

		public static final int notification_template_part_time=0x7f09003f;

		public static final int options=0x7f090040;

		public static final int paint=0x7f090041;

		public static final int paintchoices=0x7f090042;

		public static final int paintmultiple=0x7f090043;

		public static final int photoalert=0x7f090044;

		public static final int photomultiple=0x7f090045;

		public static final int photomultipleimage=0x7f090046;

		public static final int popupwindowmarker=0x7f090047;

		public static final int problemlicense=0x7f090048;

		public static final int rate_comment=0x7f090049;

		public static final int rate_good=0x7f09004a;

		public static final int rate_start=0x7f09004b;

		public static final int save_bc=0x7f09004c;

		public static final int schema_webview=0x7f09004d;

		public static final int search_book_contents=0x7f09004e;

		public static final int search_book_contents_header=0x7f09004f;

		public static final int search_book_contents_list_item=0x7f090050;

		public static final int see_photo=0x7f090051;

		public static final int share=0x7f090052;

		public static final int singleselect=0x7f090053;

		public static final int subform=0x7f090054;

		public static final int subform_preview=0x7f090055;

		public static final int subform_preview_list=0x7f090056;

		public static final int subform_preview_list_item=0x7f090057;

		public static final int subform_preview_list_item_values=0x7f090058;

		public static final int subformrow=0x7f090059;

		public static final int subformrowcontent=0x7f09005a;

		public static final int suggestion_textview=0x7f09005b;

		public static final int text_bubble=0x7f09005c;

		public static final int textarea=0x7f09005d;

		public static final int wallet_test_layout=0x7f09005e;

		public static final int webview=0x7f09005f;
	}


	public static final class menu {

		public static final int capture=0x7f0a0000;

		public static final int encode=0x7f0a0001;

		public static final int form_menu=0x7f0a0002;

		public static final int geoloc_menu=0x7f0a0003;

		public static final int history=0x7f0a0004;

		public static final int history_menu=0x7f0a0005;

		public static final int main_menu=0x7f0a0006;

		public static final int paint_menu=0x7f0a0007;

		public static final int reception_menu=0x7f0a0008;

		public static final int schema_menu=0x7f0a0009;

		public static final int select_cart_menu=0x7f0a000a;

		public static final int select_menu=0x7f0a000b;
	}


	public static final class raw {

		public static final int ballon_gx_prefix=0x7f0b0000;

		public static final int basic_folder=0x7f0b0001;

		public static final int basic_placemark=0x7f0b0002;

		public static final int beep=0x7f0b0003;

		public static final int cdata=0x7f0b0004;

		public static final int default_balloon=0x7f0b0005;

		public static final int document_nest=0x7f0b0006;

		public static final int draw_order_ground_overlay=0x7f0b0007;

		public static final int extended_data=0x7f0b0008;

		public static final int ground_overlay=0x7f0b0009;

		public static final int ground_overlay_color=0x7f0b000a;

		public static final int inline_style=0x7f0b000b;

		public static final int multigeometry_placemarks=0x7f0b000c;

		public static final int multiple_placemarks=0x7f0b000d;

		public static final int nested_folders=0x7f0b000e;

		public static final int nested_multigeometry=0x7f0b000f;

		public static final int unknwown_folder=0x7f0b0010;

		public static final int unsupported=0x7f0b0011;

		public static final int visibility_ground_overlay=0x7f0b0012;
	}


	public static final class string {

		public static final int address=0x7f0c0000;

		public static final int address_cant_get_info_Android=0x7f0c0001;

		public static final int address_gps_unactivated=0x7f0c0002;

		public static final int address_no_address_gps=0x7f0c0003;

		public static final int address_no_connection=0x7f0c0004;

		public static final int address_option=0x7f0c0005;

		public static final int address_search=0x7f0c0006;

		public static final int adrdessCounty=0x7f0c0007;

		public static final int adrdessState=0x7f0c0008;

		public static final int appDisplayName=0x7f0c0009;

		public static final int app_info=0x7f0c000a;

		public static final int app_name=0x7f0c000b;

		public static final int app_picker_name=0x7f0c000c;

		public static final int askConfirmTransfer=0x7f0c000d;

		public static final int attached_delete_message=0x7f0c000e;

		public static final int audio_device=0x7f0c000f;

		public static final int audio_duration=0x7f0c0010;

		public static final int audio_error=0x7f0c0011;

		public static final int audio_error_message=0x7f0c0012;

		public static final int audio_headphone=0x7f0c0013;

		public static final int audio_headphone_mic=0x7f0c0014;

		public static final int audio_headset=0x7f0c0015;

		public static final int audio_lineout=0x7f0c0016;

		public static final int audio_microphone=0x7f0c0017;

		public static final int audio_muted=0x7f0c0018;

		public static final int audio_receiver_mic=0x7f0c001a;

		public static final int audio_speaker=0x7f0c001b;

		public static final int audio_unavailable=0x7f0c001c;

		public static final int audio_unknown=0x7f0c001d;

		public static final int audio_volume=0x7f0c001e;

		public static final int autoRefresh=0x7f0c001f;

		public static final int auto_save=0x7f0c0020;

		public static final int backToMain=0x7f0c0021;

		public static final int backToReception=0x7f0c0022;

		public static final int big_list_option=0x7f0c0023;

		public static final int birthdate=0x7f0c0024;

		public static final int bookmark_picker_name=0x7f0c0025;

		public static final int brandName=0x7f0c0026;

		public static final int button_add=0x7f0c0027;

		public static final int button_add_Android=0x7f0c0028;

		public static final int button_add_calendar=0x7f0c0029;

		public static final int button_add_contact=0x7f0c002a;

		public static final int button_book_search=0x7f0c002b;

		public static final int button_cancel=0x7f0c002c;

		public static final int button_close_Android=0x7f0c002d;

		public static final int button_custom_product_search=0x7f0c002e;

		public static final int button_delete=0x7f0c002f;

		public static final int button_dial=0x7f0c0030;

		public static final int button_drawing=0x7f0c0031;

		public static final int button_email=0x7f0c0032;

		public static final int button_empty=0x7f0c0033;

		public static final int button_erase=0x7f0c0034;

		public static final int button_gallery=0x7f0c0035;

		public static final int button_get_directions=0x7f0c0036;

		public static final int button_gps=0x7f0c0037;

		public static final int button_gps_Android=0x7f0c0038;

		public static final int button_import=0x7f0c0039;

		public static final int button_internet=0x7f0c003a;

		public static final int button_mms=0x7f0c003b;

		public static final int button_no_Android=0x7f0c003c;

		public static final int button_ok=0x7f0c003d;

		public static final int button_open_browser=0x7f0c003e;

		public static final int button_pause=0x7f0c003f;

		public static final int button_photo=0x7f0c0040;

		public static final int button_product_search=0x7f0c0041;

		public static final int button_replace_Android=0x7f0c0042;

		public static final int button_resume=0x7f0c0043;

		public static final int button_scan_Android=0x7f0c0044;

		public static final int button_search_Android=0x7f0c0045;

		public static final int button_search_book_contents=0x7f0c0046;

		public static final int button_share_app=0x7f0c0047;

		public static final int button_share_bookmark=0x7f0c0048;

		public static final int button_share_by_email=0x7f0c0049;

		public static final int button_share_by_sms=0x7f0c004a;

		public static final int button_share_clipboard=0x7f0c004b;

		public static final int button_share_contact=0x7f0c004c;

		public static final int button_show_map=0x7f0c004d;

		public static final int button_sms=0x7f0c004e;

		public static final int button_start_play=0x7f0c004f;

		public static final int button_start_record=0x7f0c0050;

		public static final int button_stop_play=0x7f0c0051;

		public static final int button_stop_record=0x7f0c0052;

		public static final int button_update=0x7f0c0053;

		public static final int button_update2=0x7f0c0054;

		public static final int button_web_search=0x7f0c0055;

		public static final int button_wifi=0x7f0c0056;

		public static final int button_yes_Android=0x7f0c0057;

		public static final int can_drag=0x7f0c0059;

		public static final int cancel_or_erase=0x7f0c005a;

		public static final int cant_connect_pending_data=0x7f0c005b;

		public static final int cant_download_data=0x7f0c005c;

		public static final int cant_get_data_Android=0x7f0c005d;

		public static final int cart=0x7f0c005e;

		public static final int choose_file=0x7f0c005f;

		public static final int chosen_color=0x7f0c0060;

		public static final int city=0x7f0c0061;

		public static final int common_google_play_services_enable_button=0x7f0c0062;

		public static final int common_google_play_services_enable_text=0x7f0c0063;

		public static final int common_google_play_services_enable_title=0x7f0c0064;

		public static final int common_google_play_services_install_button=0x7f0c0065;

		public static final int common_google_play_services_install_text=0x7f0c0066;

		public static final int common_google_play_services_install_title=0x7f0c0067;

		public static final int common_google_play_services_notification_channel_name=0x7f0c0068;

		public static final int common_google_play_services_notification_ticker=0x7f0c0069;

		public static final int common_google_play_services_unknown_issue=0x7f0c006a;

		public static final int common_google_play_services_unsupported_text=0x7f0c006b;

		public static final int common_google_play_services_update_button=0x7f0c006c;

		public static final int common_google_play_services_update_text=0x7f0c006d;

		public static final int common_google_play_services_update_title=0x7f0c006e;

		public static final int common_google_play_services_updating_text=0x7f0c006f;

		public static final int common_google_play_services_wear_update_text=0x7f0c0070;

		public static final int common_open_on_phone=0x7f0c0071;

		public static final int common_signin_button_text=0x7f0c0072;

		public static final int common_signin_button_text_long=0x7f0c0073;

		public static final int company=0x7f0c0074;

		public static final int confirm_delete_subform_Android=0x7f0c0075;

		public static final int connection=0x7f0c0076;

		public static final int connection_authentication=0x7f0c0077;

		public static final int connection_authorized=0x7f0c0078;

		public static final int connection_check_enter=0x7f0c0079;

		public static final int connection_global_code=0x7f0c007a;

		public static final int connection_login=0x7f0c007b;

		public static final int connection_no_internet=0x7f0c007c;

		public static final int connection_password=0x7f0c007d;

		public static final int connection_to_connect=0x7f0c007e;

		public static final int connection_unable_connect=0x7f0c007f;

		public static final int connection_unauthorized=0x7f0c0080;

		public static final int connection_unconnected=0x7f0c0081;

		public static final int connection_unconnected_user=0x7f0c0082;

		public static final int connection_unknown_user=0x7f0c0083;

		public static final int connection_unknown_user_Android=0x7f0c0084;

		public static final int connection_user=0x7f0c0085;

		public static final int connection_user_connection=0x7f0c0086;

		public static final int contact_choose_contact=0x7f0c0087;

		public static final int contents_contact=0x7f0c0089;

		public static final int contents_email=0x7f0c008a;

		public static final int contents_location=0x7f0c008b;

		public static final int contents_phone=0x7f0c008c;

		public static final int contents_sms=0x7f0c008d;

		public static final int contents_text=0x7f0c008e;

		public static final int country=0x7f0c008f;

		public static final int data=0x7f0c0090;

		public static final int default_web_client_id=0x7f0c0091;

		public static final int delete_signature=0x7f0c0092;

		public static final int demo=0x7f0c0093;

		public static final int do_you_want_to_transfer=0x7f0c0094;

		public static final int email=0x7f0c0095;

		public static final int enter=0x7f0c0096;

		public static final int erase_birthdate=0x7f0c0097;

		public static final int erase_date=0x7f0c0098;

		public static final int explication=0x7f0c0099;

		public static final int explication_Android=0x7f0c009a;

		public static final int explication_MB=0x7f0c009b;

		public static final int fa_500px=0x7f0c009c;

		public static final int fa_adjust=0x7f0c009d;

		public static final int fa_adn=0x7f0c009e;

		public static final int fa_align_center=0x7f0c009f;

		public static final int fa_align_justify=0x7f0c00a0;

		public static final int fa_align_left=0x7f0c00a1;

		public static final int fa_align_right=0x7f0c00a2;

		public static final int fa_amazon=0x7f0c00a3;

		public static final int fa_ambulance=0x7f0c00a4;

		public static final int fa_anchor=0x7f0c00a5;

		public static final int fa_android=0x7f0c00a6;

		public static final int fa_angellist=0x7f0c00a7;

		public static final int fa_angle_double_down=0x7f0c00a8;

		public static final int fa_angle_double_left=0x7f0c00a9;

		public static final int fa_angle_double_right=0x7f0c00aa;

		public static final int fa_angle_double_up=0x7f0c00ab;

		public static final int fa_angle_down=0x7f0c00ac;

		public static final int fa_angle_left=0x7f0c00ad;

		public static final int fa_angle_right=0x7f0c00ae;

		public static final int fa_angle_up=0x7f0c00af;

		public static final int fa_apple=0x7f0c00b0;

		public static final int fa_archive=0x7f0c00b1;

		public static final int fa_area_chart=0x7f0c00b2;

		public static final int fa_arrow_circle_down=0x7f0c00b3;

		public static final int fa_arrow_circle_left=0x7f0c00b4;

		public static final int fa_arrow_circle_o_down=0x7f0c00b5;

		public static final int fa_arrow_circle_o_left=0x7f0c00b6;

		public static final int fa_arrow_circle_o_right=0x7f0c00b7;

		public static final int fa_arrow_circle_o_up=0x7f0c00b8;

		public static final int fa_arrow_circle_right=0x7f0c00b9;

		public static final int fa_arrow_circle_up=0x7f0c00ba;

		public static final int fa_arrow_down=0x7f0c00bb;

		public static final int fa_arrow_left=0x7f0c00bc;

		public static final int fa_arrow_right=0x7f0c00bd;

		public static final int fa_arrow_up=0x7f0c00be;

		public static final int fa_arrows=0x7f0c00bf;

		public static final int fa_arrows_alt=0x7f0c00c0;

		public static final int fa_arrows_h=0x7f0c00c1;

		public static final int fa_arrows_v=0x7f0c00c2;

		public static final int fa_asterisk=0x7f0c00c3;

		public static final int fa_at=0x7f0c00c4;

		public static final int fa_automobile=0x7f0c00c5;

		public static final int fa_backward=0x7f0c00c6;

		public static final int fa_balance_scale=0x7f0c00c7;

		public static final int fa_ban=0x7f0c00c8;

		public static final int fa_bank=0x7f0c00c9;

		public static final int fa_bar_chart=0x7f0c00ca;

		public static final int fa_bar_chart_o=0x7f0c00cb;

		public static final int fa_barcode=0x7f0c00cc;

		public static final int fa_bars=0x7f0c00cd;

		public static final int fa_battery_0=0x7f0c00ce;

		public static final int fa_battery_1=0x7f0c00cf;

		public static final int fa_battery_2=0x7f0c00d0;

		public static final int fa_battery_3=0x7f0c00d1;

		public static final int fa_battery_4=0x7f0c00d2;

		public static final int fa_battery_empty=0x7f0c00d3;

		public static final int fa_battery_full=0x7f0c00d4;

		public static final int fa_battery_half=0x7f0c00d5;

		public static final int fa_battery_quarter=0x7f0c00d6;

		public static final int fa_battery_three_quarters=0x7f0c00d7;

		public static final int fa_bed=0x7f0c00d8;

		public static final int fa_beer=0x7f0c00d9;

		public static final int fa_behance=0x7f0c00da;

		public static final int fa_behance_square=0x7f0c00db;

		public static final int fa_bell=0x7f0c00dc;

		public static final int fa_bell_o=0x7f0c00dd;

		public static final int fa_bell_slash=0x7f0c00de;

		public static final int fa_bell_slash_o=0x7f0c00df;

		public static final int fa_bicycle=0x7f0c00e0;

		public static final int fa_binoculars=0x7f0c00e1;

		public static final int fa_birthday_cake=0x7f0c00e2;

		public static final int fa_bitbucket=0x7f0c00e3;

		public static final int fa_bitbucket_square=0x7f0c00e4;

		public static final int fa_bitcoin=0x7f0c00e5;

		public static final int fa_black_tie=0x7f0c00e6;

		public static final int fa_bold=0x7f0c00e7;

		public static final int fa_bolt=0x7f0c00e8;

		public static final int fa_bomb=0x7f0c00e9;

		public static final int fa_book=0x7f0c00ea;

		public static final int fa_bookmark=0x7f0c00eb;

		public static final int fa_bookmark_o=0x7f0c00ec;

		public static final int fa_briefcase=0x7f0c00ed;

		public static final int fa_btc=0x7f0c00ee;

		public static final int fa_bug=0x7f0c00ef;

		public static final int fa_building=0x7f0c00f0;

		public static final int fa_building_o=0x7f0c00f1;

		public static final int fa_bullhorn=0x7f0c00f2;

		public static final int fa_bullseye=0x7f0c00f3;

		public static final int fa_bus=0x7f0c00f4;

		public static final int fa_buysellads=0x7f0c00f5;

		public static final int fa_cab=0x7f0c00f6;

		public static final int fa_calculator=0x7f0c00f7;

		public static final int fa_calendar=0x7f0c00f8;

		public static final int fa_calendar_check_o=0x7f0c00f9;

		public static final int fa_calendar_minus_o=0x7f0c00fa;

		public static final int fa_calendar_o=0x7f0c00fb;

		public static final int fa_calendar_plus_o=0x7f0c00fc;

		public static final int fa_calendar_times_o=0x7f0c00fd;

		public static final int fa_camera=0x7f0c00fe;

		public static final int fa_camera_retro=0x7f0c00ff;

		public static final int fa_car=0x7f0c0100;

		public static final int fa_caret_down=0x7f0c0101;

		public static final int fa_caret_left=0x7f0c0102;

		public static final int fa_caret_right=0x7f0c0103;

		public static final int fa_caret_square_o_down=0x7f0c0104;

		public static final int fa_caret_square_o_left=0x7f0c0105;

		public static final int fa_caret_square_o_right=0x7f0c0106;

		public static final int fa_caret_square_o_up=0x7f0c0107;

		public static final int fa_caret_up=0x7f0c0108;

		public static final int fa_cart_arrow_down=0x7f0c0109;

		public static final int fa_cart_plus=0x7f0c010a;

		public static final int fa_cc=0x7f0c010b;

		public static final int fa_cc_amex=0x7f0c010c;

		public static final int fa_cc_diners_club=0x7f0c010d;

		public static final int fa_cc_discover=0x7f0c010e;

		public static final int fa_cc_jcb=0x7f0c010f;

		public static final int fa_cc_mastercard=0x7f0c0110;

		public static final int fa_cc_paypal=0x7f0c0111;

		public static final int fa_cc_stripe=0x7f0c0112;

		public static final int fa_cc_visa=0x7f0c0113;

		public static final int fa_certificate=0x7f0c0114;

		public static final int fa_chain=0x7f0c0115;

		public static final int fa_chain_broken=0x7f0c0116;

		public static final int fa_check=0x7f0c0117;

		public static final int fa_check_circle=0x7f0c0118;

		public static final int fa_check_circle_o=0x7f0c0119;

		public static final int fa_check_square=0x7f0c011a;

		public static final int fa_check_square_o=0x7f0c011b;

		public static final int fa_chevron_circle_down=0x7f0c011c;

		public static final int fa_chevron_circle_left=0x7f0c011d;

		public static final int fa_chevron_circle_right=0x7f0c011e;

		public static final int fa_chevron_circle_up=0x7f0c011f;

		public static final int fa_chevron_down=0x7f0c0120;

		public static final int fa_chevron_left=0x7f0c0121;

		public static final int fa_chevron_right=0x7f0c0122;

		public static final int fa_chevron_up=0x7f0c0123;

		public static final int fa_child=0x7f0c0124;

		public static final int fa_chrome=0x7f0c0125;

		public static final int fa_circle=0x7f0c0126;

		public static final int fa_circle_o=0x7f0c0127;

		public static final int fa_circle_o_notch=0x7f0c0128;

		public static final int fa_circle_thin=0x7f0c0129;

		public static final int fa_clipboard=0x7f0c012a;

		public static final int fa_clock_o=0x7f0c012b;

		public static final int fa_clone=0x7f0c012c;

		public static final int fa_close=0x7f0c012d;

		public static final int fa_cloud=0x7f0c012e;

		public static final int fa_cloud_download=0x7f0c012f;

		public static final int fa_cloud_upload=0x7f0c0130;

		public static final int fa_cny=0x7f0c0131;

		public static final int fa_code=0x7f0c0132;

		public static final int fa_code_fork=0x7f0c0133;

		public static final int fa_codepen=0x7f0c0134;

		public static final int fa_coffee=0x7f0c0135;

		public static final int fa_cog=0x7f0c0136;

		public static final int fa_cogs=0x7f0c0137;

		public static final int fa_columns=0x7f0c0138;

		public static final int fa_comment=0x7f0c0139;

		public static final int fa_comment_o=0x7f0c013a;

		public static final int fa_commenting=0x7f0c013b;

		public static final int fa_commenting_o=0x7f0c013c;

		public static final int fa_comments=0x7f0c013d;

		public static final int fa_comments_o=0x7f0c013e;

		public static final int fa_compass=0x7f0c013f;

		public static final int fa_compress=0x7f0c0140;

		public static final int fa_connectdevelop=0x7f0c0141;

		public static final int fa_contao=0x7f0c0142;

		public static final int fa_copy=0x7f0c0143;

		public static final int fa_copyright=0x7f0c0144;

		public static final int fa_creative_commons=0x7f0c0145;

		public static final int fa_credit_card=0x7f0c0146;

		public static final int fa_crop=0x7f0c0147;

		public static final int fa_crosshairs=0x7f0c0148;

		public static final int fa_css3=0x7f0c0149;

		public static final int fa_cube=0x7f0c014a;

		public static final int fa_cubes=0x7f0c014b;

		public static final int fa_cut=0x7f0c014c;

		public static final int fa_cutlery=0x7f0c014d;

		public static final int fa_dashboard=0x7f0c014e;

		public static final int fa_dashcube=0x7f0c014f;

		public static final int fa_database=0x7f0c0150;

		public static final int fa_dedent=0x7f0c0151;

		public static final int fa_delicious=0x7f0c0152;

		public static final int fa_desktop=0x7f0c0153;

		public static final int fa_deviantart=0x7f0c0154;

		public static final int fa_diamond=0x7f0c0155;

		public static final int fa_digg=0x7f0c0156;

		public static final int fa_dollar=0x7f0c0157;

		public static final int fa_dot_circle_o=0x7f0c0158;

		public static final int fa_download=0x7f0c0159;

		public static final int fa_dribbble=0x7f0c015a;

		public static final int fa_dropbox=0x7f0c015b;

		public static final int fa_drupal=0x7f0c015c;

		public static final int fa_edit=0x7f0c015d;

		public static final int fa_eject=0x7f0c015e;

		public static final int fa_ellipsis_h=0x7f0c015f;

		public static final int fa_ellipsis_v=0x7f0c0160;

		public static final int fa_empire=0x7f0c0161;

		public static final int fa_envelope=0x7f0c0162;

		public static final int fa_envelope_o=0x7f0c0163;

		public static final int fa_envelope_square=0x7f0c0164;

		public static final int fa_eraser=0x7f0c0165;

		public static final int fa_eur=0x7f0c0166;

		public static final int fa_euro=0x7f0c0167;

		public static final int fa_exchange=0x7f0c0168;

		public static final int fa_exclamation=0x7f0c0169;

		public static final int fa_exclamation_circle=0x7f0c016a;

		public static final int fa_exclamation_triangle=0x7f0c016b;

		public static final int fa_expand=0x7f0c016c;

		public static final int fa_expeditedssl=0x7f0c016d;

		public static final int fa_external_link=0x7f0c016e;

		public static final int fa_external_link_square=0x7f0c016f;

		public static final int fa_eye=0x7f0c0170;

		public static final int fa_eye_slash=0x7f0c0171;

		public static final int fa_eyedropper=0x7f0c0172;

		public static final int fa_facebook=0x7f0c0173;

		public static final int fa_facebook_f=0x7f0c0174;

		public static final int fa_facebook_official=0x7f0c0175;

		public static final int fa_facebook_square=0x7f0c0176;

		public static final int fa_fast_backward=0x7f0c0177;

		public static final int fa_fast_forward=0x7f0c0178;

		public static final int fa_fax=0x7f0c0179;

		public static final int fa_feed=0x7f0c017a;

		public static final int fa_female=0x7f0c017b;

		public static final int fa_fighter_jet=0x7f0c017c;

		public static final int fa_file=0x7f0c017d;

		public static final int fa_file_archive_o=0x7f0c017e;

		public static final int fa_file_audio_o=0x7f0c017f;

		public static final int fa_file_code_o=0x7f0c0180;

		public static final int fa_file_excel_o=0x7f0c0181;

		public static final int fa_file_image_o=0x7f0c0182;

		public static final int fa_file_movie_o=0x7f0c0183;

		public static final int fa_file_o=0x7f0c0184;

		public static final int fa_file_pdf_o=0x7f0c0185;

		public static final int fa_file_photo_o=0x7f0c0186;

		public static final int fa_file_picture_o=0x7f0c0187;

		public static final int fa_file_powerpoint_o=0x7f0c0188;

		public static final int fa_file_sound_o=0x7f0c0189;

		public static final int fa_file_text=0x7f0c018a;

		public static final int fa_file_text_o=0x7f0c018b;

		public static final int fa_file_video_o=0x7f0c018c;

		public static final int fa_file_word_o=0x7f0c018d;

		public static final int fa_file_zip_o=0x7f0c018e;

		public static final int fa_files_o=0x7f0c018f;

		public static final int fa_film=0x7f0c0190;

		public static final int fa_filter=0x7f0c0191;

		public static final int fa_fire=0x7f0c0192;

		public static final int fa_fire_extinguisher=0x7f0c0193;

		public static final int fa_firefox=0x7f0c0194;

		public static final int fa_flag=0x7f0c0195;

		public static final int fa_flag_checkered=0x7f0c0196;

		public static final int fa_flag_o=0x7f0c0197;

		public static final int fa_flash=0x7f0c0198;

		public static final int fa_flask=0x7f0c0199;

		public static final int fa_flickr=0x7f0c019a;

		public static final int fa_floppy_o=0x7f0c019b;

		public static final int fa_folder=0x7f0c019c;

		public static final int fa_folder_o=0x7f0c019d;

		public static final int fa_folder_open=0x7f0c019e;

		public static final int fa_folder_open_o=0x7f0c019f;

		public static final int fa_font=0x7f0c01a0;

		public static final int fa_fonticons=0x7f0c01a1;

		public static final int fa_forumbee=0x7f0c01a2;

		public static final int fa_forward=0x7f0c01a3;

		public static final int fa_foursquare=0x7f0c01a4;

		public static final int fa_frown_o=0x7f0c01a5;

		public static final int fa_futbol_o=0x7f0c01a6;

		public static final int fa_gamepad=0x7f0c01a7;

		public static final int fa_gavel=0x7f0c01a8;

		public static final int fa_gbp=0x7f0c01a9;

		public static final int fa_ge=0x7f0c01aa;

		public static final int fa_gear=0x7f0c01ab;

		public static final int fa_gears=0x7f0c01ac;

		public static final int fa_genderless=0x7f0c01ad;

		public static final int fa_get_pocket=0x7f0c01ae;

		public static final int fa_gg=0x7f0c01af;

		public static final int fa_gg_circle=0x7f0c01b0;

		public static final int fa_gift=0x7f0c01b1;

		public static final int fa_git=0x7f0c01b2;

		public static final int fa_git_square=0x7f0c01b3;

		public static final int fa_github=0x7f0c01b4;

		public static final int fa_github_alt=0x7f0c01b5;

		public static final int fa_github_square=0x7f0c01b6;

		public static final int fa_gittip=0x7f0c01b7;

		public static final int fa_glass=0x7f0c01b8;

		public static final int fa_globe=0x7f0c01b9;

		public static final int fa_google=0x7f0c01ba;

		public static final int fa_google_plus=0x7f0c01bb;

		public static final int fa_google_plus_square=0x7f0c01bc;

		public static final int fa_google_wallet=0x7f0c01bd;

		public static final int fa_graduation_cap=0x7f0c01be;

		public static final int fa_gratipay=0x7f0c01bf;

		public static final int fa_group=0x7f0c01c0;

		public static final int fa_h_square=0x7f0c01c1;

		public static final int fa_hacker_news=0x7f0c01c2;

		public static final int fa_hand_grab_o=0x7f0c01c3;

		public static final int fa_hand_lizard_o=0x7f0c01c4;

		public static final int fa_hand_o_down=0x7f0c01c5;

		public static final int fa_hand_o_left=0x7f0c01c6;

		public static final int fa_hand_o_right=0x7f0c01c7;

		public static final int fa_hand_o_up=0x7f0c01c8;

		public static final int fa_hand_paper_o=0x7f0c01c9;

		public static final int fa_hand_peace_o=0x7f0c01ca;

		public static final int fa_hand_pointer_o=0x7f0c01cb;

		public static final int fa_hand_rock_o=0x7f0c01cc;

		public static final int fa_hand_scissors_o=0x7f0c01cd;

		public static final int fa_hand_spock_o=0x7f0c01ce;

		public static final int fa_hand_stop_o=0x7f0c01cf;

		public static final int fa_hdd_o=0x7f0c01d0;

		public static final int fa_header=0x7f0c01d1;

		public static final int fa_headphones=0x7f0c01d2;

		public static final int fa_heart=0x7f0c01d3;

		public static final int fa_heart_o=0x7f0c01d4;

		public static final int fa_heartbeat=0x7f0c01d5;

		public static final int fa_history=0x7f0c01d6;

		public static final int fa_home=0x7f0c01d7;

		public static final int fa_hospital_o=0x7f0c01d8;

		public static final int fa_hotel=0x7f0c01d9;

		public static final int fa_hourglass=0x7f0c01da;

		public static final int fa_hourglass_1=0x7f0c01db;

		public static final int fa_hourglass_2=0x7f0c01dc;

		public static final int fa_hourglass_3=0x7f0c01dd;

		public static final int fa_hourglass_end=0x7f0c01de;

		public static final int fa_hourglass_half=0x7f0c01df;

		public static final int fa_hourglass_o=0x7f0c01e0;

		public static final int fa_hourglass_start=0x7f0c01e1;

		public static final int fa_houzz=0x7f0c01e2;

		public static final int fa_html5=0x7f0c01e3;

		public static final int fa_i_cursor=0x7f0c01e4;

		public static final int fa_ils=0x7f0c01e5;

		public static final int fa_image=0x7f0c01e6;

		public static final int fa_inbox=0x7f0c01e7;

		public static final int fa_indent=0x7f0c01e8;

		public static final int fa_industry=0x7f0c01e9;

		public static final int fa_info=0x7f0c01ea;

		public static final int fa_info_circle=0x7f0c01eb;

		public static final int fa_inr=0x7f0c01ec;

		public static final int fa_instagram=0x7f0c01ed;

		public static final int fa_institution=0x7f0c01ee;

		public static final int fa_internet_explorer=0x7f0c01ef;

		public static final int fa_intersex=0x7f0c01f0;

		public static final int fa_ioxhost=0x7f0c01f1;

		public static final int fa_italic=0x7f0c01f2;

		public static final int fa_joomla=0x7f0c01f3;

		public static final int fa_jpy=0x7f0c01f4;

		public static final int fa_jsfiddle=0x7f0c01f5;

		public static final int fa_key=0x7f0c01f6;

		public static final int fa_keyboard_o=0x7f0c01f7;

		public static final int fa_krw=0x7f0c01f8;

		public static final int fa_language=0x7f0c01f9;

		public static final int fa_laptop=0x7f0c01fa;

		public static final int fa_lastfm=0x7f0c01fb;

		public static final int fa_lastfm_square=0x7f0c01fc;

		public static final int fa_leaf=0x7f0c01fd;

		public static final int fa_leanpub=0x7f0c01fe;

		public static final int fa_legal=0x7f0c01ff;

		public static final int fa_lemon_o=0x7f0c0200;

		public static final int fa_level_down=0x7f0c0201;

		public static final int fa_level_up=0x7f0c0202;

		public static final int fa_life_bouy=0x7f0c0203;

		public static final int fa_life_buoy=0x7f0c0204;

		public static final int fa_life_ring=0x7f0c0205;

		public static final int fa_life_saver=0x7f0c0206;

		public static final int fa_lightbulb_o=0x7f0c0207;

		public static final int fa_line_chart=0x7f0c0208;

		public static final int fa_link=0x7f0c0209;

		public static final int fa_linkedin=0x7f0c020a;

		public static final int fa_linkedin_square=0x7f0c020b;

		public static final int fa_linux=0x7f0c020c;

		public static final int fa_list=0x7f0c020d;

		public static final int fa_list_alt=0x7f0c020e;

		public static final int fa_list_ol=0x7f0c020f;

		public static final int fa_list_ul=0x7f0c0210;

		public static final int fa_location_arrow=0x7f0c0211;

		public static final int fa_lock=0x7f0c0212;

		public static final int fa_long_arrow_down=0x7f0c0213;

		public static final int fa_long_arrow_left=0x7f0c0214;

		public static final int fa_long_arrow_right=0x7f0c0215;

		public static final int fa_long_arrow_up=0x7f0c0216;

		public static final int fa_magic=0x7f0c0217;

		public static final int fa_magnet=0x7f0c0218;

		public static final int fa_mail_forward=0x7f0c0219;

		public static final int fa_mail_reply=0x7f0c021a;

		public static final int fa_mail_reply_all=0x7f0c021b;

		public static final int fa_male=0x7f0c021c;

		public static final int fa_map=0x7f0c021d;

		public static final int fa_map_marker=0x7f0c021e;

		public static final int fa_map_o=0x7f0c021f;

		public static final int fa_map_pin=0x7f0c0220;

		public static final int fa_map_signs=0x7f0c0221;

		public static final int fa_mars=0x7f0c0222;

		public static final int fa_mars_double=0x7f0c0223;

		public static final int fa_mars_stroke=0x7f0c0224;

		public static final int fa_mars_stroke_h=0x7f0c0225;

		public static final int fa_mars_stroke_v=0x7f0c0226;

		public static final int fa_maxcdn=0x7f0c0227;

		public static final int fa_meanpath=0x7f0c0228;

		public static final int fa_medium=0x7f0c0229;

		public static final int fa_medkit=0x7f0c022a;

		public static final int fa_meh_o=0x7f0c022b;

		public static final int fa_mercury=0x7f0c022c;

		public static final int fa_microphone=0x7f0c022d;

		public static final int fa_microphone_slash=0x7f0c022e;

		public static final int fa_minus=0x7f0c022f;

		public static final int fa_minus_circle=0x7f0c0230;

		public static final int fa_minus_square=0x7f0c0231;

		public static final int fa_minus_square_o=0x7f0c0232;

		public static final int fa_mobile=0x7f0c0233;

		public static final int fa_mobile_phone=0x7f0c0234;

		public static final int fa_money=0x7f0c0235;

		public static final int fa_moon_o=0x7f0c0236;

		public static final int fa_mortar_board=0x7f0c0237;

		public static final int fa_motorcycle=0x7f0c0238;

		public static final int fa_mouse_pointer=0x7f0c0239;

		public static final int fa_music=0x7f0c023a;

		public static final int fa_navicon=0x7f0c023b;

		public static final int fa_neuter=0x7f0c023c;

		public static final int fa_newspaper_o=0x7f0c023d;

		public static final int fa_object_group=0x7f0c023e;

		public static final int fa_object_ungroup=0x7f0c023f;

		public static final int fa_odnoklassniki=0x7f0c0240;

		public static final int fa_odnoklassniki_square=0x7f0c0241;

		public static final int fa_opencart=0x7f0c0242;

		public static final int fa_openid=0x7f0c0243;

		public static final int fa_opera=0x7f0c0244;

		public static final int fa_optin_monster=0x7f0c0245;

		public static final int fa_outdent=0x7f0c0246;

		public static final int fa_pagelines=0x7f0c0247;

		public static final int fa_paint_brush=0x7f0c0248;

		public static final int fa_paper_plane=0x7f0c0249;

		public static final int fa_paper_plane_o=0x7f0c024a;

		public static final int fa_paperclip=0x7f0c024b;

		public static final int fa_paragraph=0x7f0c024c;

		public static final int fa_paste=0x7f0c024d;

		public static final int fa_pause=0x7f0c024e;

		public static final int fa_paw=0x7f0c024f;

		public static final int fa_paypal=0x7f0c0250;

		public static final int fa_pencil=0x7f0c0251;

		public static final int fa_pencil_square=0x7f0c0252;

		public static final int fa_pencil_square_o=0x7f0c0253;

		public static final int fa_phone=0x7f0c0254;

		public static final int fa_phone_square=0x7f0c0255;

		public static final int fa_photo=0x7f0c0256;

		public static final int fa_picture_o=0x7f0c0257;

		public static final int fa_pie_chart=0x7f0c0258;

		public static final int fa_pied_piper=0x7f0c0259;

		public static final int fa_pied_piper_alt=0x7f0c025a;

		public static final int fa_pinterest=0x7f0c025b;

		public static final int fa_pinterest_p=0x7f0c025c;

		public static final int fa_pinterest_square=0x7f0c025d;

		public static final int fa_plane=0x7f0c025e;

		public static final int fa_play=0x7f0c025f;

		public static final int fa_play_circle=0x7f0c0260;

		public static final int fa_play_circle_o=0x7f0c0261;

		public static final int fa_plug=0x7f0c0262;

		public static final int fa_plus=0x7f0c0263;

		public static final int fa_plus_circle=0x7f0c0264;

		public static final int fa_plus_square=0x7f0c0265;

		public static final int fa_plus_square_o=0x7f0c0266;

		public static final int fa_power_off=0x7f0c0267;

		public static final int fa_print=0x7f0c0268;

		public static final int fa_puzzle_piece=0x7f0c0269;

		public static final int fa_qq=0x7f0c026a;

		public static final int fa_qrcode=0x7f0c026b;

		public static final int fa_question=0x7f0c026c;

		public static final int fa_question_circle=0x7f0c026d;

		public static final int fa_quote_left=0x7f0c026e;

		public static final int fa_quote_right=0x7f0c026f;

		public static final int fa_ra=0x7f0c0270;

		public static final int fa_random=0x7f0c0271;

		public static final int fa_rebel=0x7f0c0272;

		public static final int fa_recycle=0x7f0c0273;

		public static final int fa_reddit=0x7f0c0274;

		public static final int fa_reddit_square=0x7f0c0275;

		public static final int fa_refresh=0x7f0c0276;

		public static final int fa_registered=0x7f0c0277;

		public static final int fa_remove=0x7f0c0278;

		public static final int fa_renren=0x7f0c0279;

		public static final int fa_reorder=0x7f0c027a;

		public static final int fa_repeat=0x7f0c027b;

		public static final int fa_reply=0x7f0c027c;

		public static final int fa_reply_all=0x7f0c027d;

		public static final int fa_retweet=0x7f0c027e;

		public static final int fa_rmb=0x7f0c027f;

		public static final int fa_road=0x7f0c0280;

		public static final int fa_rocket=0x7f0c0281;

		public static final int fa_rotate_left=0x7f0c0282;

		public static final int fa_rotate_right=0x7f0c0283;

		public static final int fa_rouble=0x7f0c0284;

		public static final int fa_rss=0x7f0c0285;

		public static final int fa_rss_square=0x7f0c0286;

		public static final int fa_rub=0x7f0c0287;

		public static final int fa_ruble=0x7f0c0288;

		public static final int fa_rupee=0x7f0c0289;

		public static final int fa_safari=0x7f0c028a;

		public static final int fa_save=0x7f0c028b;

		public static final int fa_scissors=0x7f0c028c;

		public static final int fa_search=0x7f0c028d;

		public static final int fa_search_minus=0x7f0c028e;

		public static final int fa_search_plus=0x7f0c028f;

		public static final int fa_sellsy=0x7f0c0290;

		public static final int fa_send=0x7f0c0291;

		public static final int fa_send_o=0x7f0c0292;

		public static final int fa_server=0x7f0c0293;

		public static final int fa_share=0x7f0c0294;

		public static final int fa_share_alt=0x7f0c0295;

		public static final int fa_share_alt_square=0x7f0c0296;

		public static final int fa_share_square=0x7f0c0297;

		public static final int fa_share_square_o=0x7f0c0298;

		public static final int fa_shekel=0x7f0c0299;

		public static final int fa_sheqel=0x7f0c029a;

		public static final int fa_shield=0x7f0c029b;

		public static final int fa_ship=0x7f0c029c;

		public static final int fa_shirtsinbulk=0x7f0c029d;

		public static final int fa_shopping_cart=0x7f0c029e;

		public static final int fa_sign_in=0x7f0c029f;

		public static final int fa_sign_out=0x7f0c02a0;

		public static final int fa_signal=0x7f0c02a1;

		public static final int fa_simplybuilt=0x7f0c02a2;

		public static final int fa_sitemap=0x7f0c02a3;

		public static final int fa_skyatlas=0x7f0c02a4;

		public static final int fa_skype=0x7f0c02a5;

		public static final int fa_slack=0x7f0c02a6;

		public static final int fa_sliders=0x7f0c02a7;

		public static final int fa_slideshare=0x7f0c02a8;

		public static final int fa_smile_o=0x7f0c02a9;

		public static final int fa_soccer_ball_o=0x7f0c02aa;

		public static final int fa_sort=0x7f0c02ab;

		public static final int fa_sort_alpha_asc=0x7f0c02ac;

		public static final int fa_sort_alpha_desc=0x7f0c02ad;

		public static final int fa_sort_amount_asc=0x7f0c02ae;

		public static final int fa_sort_amount_desc=0x7f0c02af;

		public static final int fa_sort_asc=0x7f0c02b0;

		public static final int fa_sort_desc=0x7f0c02b1;

		public static final int fa_sort_down=0x7f0c02b2;

		public static final int fa_sort_numeric_asc=0x7f0c02b3;

		public static final int fa_sort_numeric_desc=0x7f0c02b4;

		public static final int fa_sort_up=0x7f0c02b5;

		public static final int fa_soundcloud=0x7f0c02b6;

		public static final int fa_space_shuttle=0x7f0c02b7;

		public static final int fa_spinner=0x7f0c02b8;

		public static final int fa_spoon=0x7f0c02b9;

		public static final int fa_spotify=0x7f0c02ba;

		public static final int fa_square=0x7f0c02bb;

		public static final int fa_square_o=0x7f0c02bc;

		public static final int fa_stack_exchange=0x7f0c02bd;

		public static final int fa_stack_overflow=0x7f0c02be;

		public static final int fa_star=0x7f0c02bf;

		public static final int fa_star_half=0x7f0c02c0;

		public static final int fa_star_half_empty=0x7f0c02c1;

		public static final int fa_star_half_full=0x7f0c02c2;

		public static final int fa_star_half_o=0x7f0c02c3;

		public static final int fa_star_o=0x7f0c02c4;

		public static final int fa_steam=0x7f0c02c5;

		public static final int fa_steam_square=0x7f0c02c6;

		public static final int fa_step_backward=0x7f0c02c7;

		public static final int fa_step_forward=0x7f0c02c8;

		public static final int fa_stethoscope=0x7f0c02c9;

		public static final int fa_sticky_note=0x7f0c02ca;

		public static final int fa_sticky_note_o=0x7f0c02cb;

		public static final int fa_stop=0x7f0c02cc;

		public static final int fa_street_view=0x7f0c02cd;

		public static final int fa_strikethrough=0x7f0c02ce;

		public static final int fa_stumbleupon=0x7f0c02cf;

		public static final int fa_stumbleupon_circle=0x7f0c02d0;

		public static final int fa_subscript=0x7f0c02d1;

		public static final int fa_subway=0x7f0c02d2;

		public static final int fa_suitcase=0x7f0c02d3;

		public static final int fa_sun_o=0x7f0c02d4;

		public static final int fa_superscript=0x7f0c02d5;

		public static final int fa_support=0x7f0c02d6;

		public static final int fa_table=0x7f0c02d7;

		public static final int fa_tablet=0x7f0c02d8;

		public static final int fa_tachometer=0x7f0c02d9;

		public static final int fa_tag=0x7f0c02da;

		public static final int fa_tags=0x7f0c02db;

		public static final int fa_tasks=0x7f0c02dc;

		public static final int fa_taxi=0x7f0c02dd;

		public static final int fa_television=0x7f0c02de;

		public static final int fa_tencent_weibo=0x7f0c02df;

		public static final int fa_terminal=0x7f0c02e0;

		public static final int fa_text_height=0x7f0c02e1;

		public static final int fa_text_width=0x7f0c02e2;

		public static final int fa_th=0x7f0c02e3;

		public static final int fa_th_large=0x7f0c02e4;

		public static final int fa_th_list=0x7f0c02e5;

		public static final int fa_thumb_tack=0x7f0c02e6;

		public static final int fa_thumbs_down=0x7f0c02e7;

		public static final int fa_thumbs_o_down=0x7f0c02e8;

		public static final int fa_thumbs_o_up=0x7f0c02e9;

		public static final int fa_thumbs_up=0x7f0c02ea;

		public static final int fa_ticket=0x7f0c02eb;

		public static final int fa_times=0x7f0c02ec;

		public static final int fa_times_circle=0x7f0c02ed;

		public static final int fa_times_circle_o=0x7f0c02ee;

		public static final int fa_tint=0x7f0c02ef;

		public static final int fa_toggle_down=0x7f0c02f0;

		public static final int fa_toggle_left=0x7f0c02f1;

		public static final int fa_toggle_off=0x7f0c02f2;

		public static final int fa_toggle_on=0x7f0c02f3;

		public static final int fa_toggle_right=0x7f0c02f4;

		public static final int fa_toggle_up=0x7f0c02f5;

		public static final int fa_trademark=0x7f0c02f6;

		public static final int fa_train=0x7f0c02f7;

		public static final int fa_transgender=0x7f0c02f8;

		public static final int fa_transgender_alt=0x7f0c02f9;

		public static final int fa_trash=0x7f0c02fa;

		public static final int fa_trash_o=0x7f0c02fb;

		public static final int fa_tree=0x7f0c02fc;

		public static final int fa_trello=0x7f0c02fd;

		public static final int fa_tripadvisor=0x7f0c02fe;

		public static final int fa_trophy=0x7f0c02ff;

		public static final int fa_truck=0x7f0c0300;

		public static final int fa_try=0x7f0c0301;

		public static final int fa_tty=0x7f0c0302;

		public static final int fa_tumblr=0x7f0c0303;

		public static final int fa_tumblr_square=0x7f0c0304;

		public static final int fa_turkish_lira=0x7f0c0305;

		public static final int fa_tv=0x7f0c0306;

		public static final int fa_twitch=0x7f0c0307;

		public static final int fa_twitter=0x7f0c0308;

		public static final int fa_twitter_square=0x7f0c0309;

		public static final int fa_umbrella=0x7f0c030a;

		public static final int fa_underline=0x7f0c030b;

		public static final int fa_undo=0x7f0c030c;

		public static final int fa_university=0x7f0c030d;

		public static final int fa_unlink=0x7f0c030e;

		public static final int fa_unlock=0x7f0c030f;

		public static final int fa_unlock_alt=0x7f0c0310;

		public static final int fa_unsorted=0x7f0c0311;

		public static final int fa_upload=0x7f0c0312;

		public static final int fa_usd=0x7f0c0313;

		public static final int fa_user=0x7f0c0314;

		public static final int fa_user_md=0x7f0c0315;

		public static final int fa_user_plus=0x7f0c0316;

		public static final int fa_user_secret=0x7f0c0317;

		public static final int fa_user_times=0x7f0c0318;

		public static final int fa_users=0x7f0c0319;

		public static final int fa_venus=0x7f0c031a;

		public static final int fa_venus_double=0x7f0c031b;

		public static final int fa_venus_mars=0x7f0c031c;

		public static final int fa_viacoin=0x7f0c031d;

		public static final int fa_video_camera=0x7f0c031e;

		public static final int fa_vimeo=0x7f0c031f;

		public static final int fa_vimeo_square=0x7f0c0320;

		public static final int fa_vine=0x7f0c0321;

		public static final int fa_vk=0x7f0c0322;

		public static final int fa_volume_down=0x7f0c0323;

		public static final int fa_volume_off=0x7f0c0324;

		public static final int fa_volume_up=0x7f0c0325;

		public static final int fa_warning=0x7f0c0326;

		public static final int fa_wechat=0x7f0c0327;

		public static final int fa_weibo=0x7f0c0328;

		public static final int fa_weixin=0x7f0c0329;

		public static final int fa_whatsapp=0x7f0c032a;

		public static final int fa_wheelchair=0x7f0c032b;

		public static final int fa_wifi=0x7f0c032c;

		public static final int fa_wikipedia_w=0x7f0c032d;

		public static final int fa_windows=0x7f0c032e;

		public static final int fa_won=0x7f0c032f;

		public static final int fa_wordpress=0x7f0c0330;

		public static final int fa_wrench=0x7f0c0331;

		public static final int fa_xing=0x7f0c0332;

		public static final int fa_xing_square=0x7f0c0333;

		public static final int fa_y_combinator=0x7f0c0334;

		public static final int fa_y_combinator_square=0x7f0c0335;

		public static final int fa_yahoo=0x7f0c0336;

		public static final int fa_yc=0x7f0c0337;

		public static final int fa_yc_square=0x7f0c0338;

		public static final int fa_yelp=0x7f0c0339;

		public static final int fa_yen=0x7f0c033a;

		public static final int fa_youtube=0x7f0c033b;

		public static final int fa_youtube_play=0x7f0c033c;

		public static final int fa_youtube_square=0x7f0c033d;

		public static final int fax=0x7f0c033e;

		public static final int fcm_fallback_notification_channel_label=0x7f0c033f;

		public static final int filled_by=0x7f0c0340;

		public static final int firebase_database_url=0x7f0c0341;

		public static final int firstname=0x7f0c0342;

		public static final int forget_required_field_in_subform=0x7f0c0343;

		public static final int form_audio_is_listening=0x7f0c0344;

		public static final int form_audio_listen=0x7f0c0345;

		public static final int form_audio_recorded=0x7f0c0346;

		public static final int form_cancel=0x7f0c0347;

		public static final int form_choose_photo=0x7f0c0348;

		public static final int form_click_subform=0x7f0c0349;

		public static final int form_data_draft=0x7f0c034a;

		public static final int form_data_pushed=0x7f0c034b;

		public static final int form_data_saved=0x7f0c034c;

		public static final int form_delete=0x7f0c034d;

		public static final int form_delete_line_question=0x7f0c034e;

		public static final int form_delete_photo=0x7f0c034f;

		public static final int form_dialog_title=0x7f0c0350;

		public static final int form_draft=0x7f0c0351;

		public static final int form_drawing_plural=0x7f0c0352;

		public static final int form_drawing_singular=0x7f0c0353;

		public static final int form_erase_photo=0x7f0c0354;

		public static final int form_error=0x7f0c0355;

		public static final int form_error_double=0x7f0c0356;

		public static final int form_error_email=0x7f0c0357;

		public static final int form_error_forget_field=0x7f0c0358;

		public static final int form_error_int=0x7f0c0359;

		public static final int form_error_max=0x7f0c035a;

		public static final int form_error_min=0x7f0c035b;

		public static final int form_error_no_barcode=0x7f0c035c;

		public static final int form_error_no_barcode_enter=0x7f0c035d;

		public static final int form_error_no_data=0x7f0c035e;

		public static final int form_error_phone_number=0x7f0c035f;

		public static final int form_error_regex=0x7f0c0360;

		public static final int form_error_url=0x7f0c0361;

		public static final int form_gallery=0x7f0c0362;

		public static final int form_gallery_many=0x7f0c0363;

		public static final int form_geoloc_erase_location=0x7f0c0364;

		public static final int form_geoloc_update_location=0x7f0c0365;

		public static final int form_is_not_recorded=0x7f0c0366;

		public static final int form_is_recording=0x7f0c0367;

		public static final int form_latitude=0x7f0c0368;

		public static final int form_line_plural=0x7f0c0369;

		public static final int form_line_singular=0x7f0c036a;

		public static final int form_locked=0x7f0c036b;

		public static final int form_longitude=0x7f0c036c;

		public static final int form_no=0x7f0c036d;

		public static final int form_not_found=0x7f0c036e;

		public static final int form_ok=0x7f0c036f;

		public static final int form_photo_plural=0x7f0c0370;

		public static final int form_photo_singular=0x7f0c0371;

		public static final int form_replace_photo=0x7f0c0372;

		public static final int form_take_photo=0x7f0c0373;

		public static final int form_take_photo_Android=0x7f0c0374;

		public static final int form_update=0x7f0c0375;

		public static final int form_update_line_question_Android=0x7f0c0376;

		public static final int form_validate=0x7f0c0377;

		public static final int form_warning_close=0x7f0c0378;

		public static final int form_warning_come_back=0x7f0c0379;

		public static final int form_warning_history=0x7f0c037a;

		public static final int form_warning_quit=0x7f0c037b;

		public static final int form_warning_quit_Android=0x7f0c037c;

		public static final int form_warning_stay=0x7f0c037d;

		public static final int form_yes=0x7f0c037e;

		public static final int format=0x7f0c037f;

		public static final int forms_all=0x7f0c0380;

		public static final int forms_list_Android=0x7f0c0381;

		public static final int gcm_defaultSenderId=0x7f0c0383;

		public static final int gcm_fallback_notification_channel_label=0x7f0c0384;

		public static final int geoloc_activate_gps_Android=0x7f0c0386;

		public static final int geoloc_activate_network_location=0x7f0c0387;

		public static final int geoloc_address=0x7f0c0388;

		public static final int geoloc_geolocation_progress=0x7f0c0389;

		public static final int geoloc_gps_activated=0x7f0c038a;

		public static final int geoloc_gps_unactivated=0x7f0c038b;

		public static final int geoloc_gps_unactivated_Android=0x7f0c038c;

		public static final int geoloc_latitude=0x7f0c038d;

		public static final int geoloc_longitude=0x7f0c038e;

		public static final int geoloc_no_position=0x7f0c0390;

		public static final int geoloc_position=0x7f0c0391;

		public static final int geoloc_update_question=0x7f0c0392;

		public static final int geoloc_your_address=0x7f0c0393;

		public static final int get_bc_ko_Android=0x7f0c0394;

		public static final int get_bc_ok_Android=0x7f0c0395;

		public static final int google_api_key=0x7f0c0396;

		public static final int google_app_id=0x7f0c0397;

		public static final int google_crash_reporting_api_key=0x7f0c0398;

		public static final int google_storage_bucket=0x7f0c0399;

		public static final int heading=0x7f0c039a;

		public static final int histo=0x7f0c039b;

		public static final int histo_began=0x7f0c039c;

		public static final int histo_close=0x7f0c039d;

		public static final int histo_confirm=0x7f0c039e;

		public static final int histo_connection_no_internet=0x7f0c039f;

		public static final int histo_copy=0x7f0c03a0;

		public static final int histo_created=0x7f0c03a1;

		public static final int histo_delete=0x7f0c03a2;

		public static final int histo_delete_all=0x7f0c03a3;

		public static final int histo_delete_all_question=0x7f0c03a4;

		public static final int histo_draft=0x7f0c03a5;

		public static final int histo_drafttake=0x7f0c03a6;

		public static final int histo_fill1=0x7f0c03a7;

		public static final int histo_fill2=0x7f0c03a8;

		public static final int histo_list_preview=0x7f0c03a9;

		public static final int histo_no=0x7f0c03aa;

		public static final int histo_pending=0x7f0c03ab;

		public static final int histo_preview=0x7f0c03ac;

		public static final int histo_problem_delete=0x7f0c03ad;

		public static final int histo_push=0x7f0c03ae;

		public static final int histo_search=0x7f0c03af;

		public static final int histo_search_progress=0x7f0c03b0;

		public static final int histo_send=0x7f0c03b1;

		public static final int histo_send_all=0x7f0c03b2;

		public static final int histo_send_nok=0x7f0c03b3;

		public static final int histo_send_ok=0x7f0c03b4;

		public static final int histo_send_support=0x7f0c03b5;

		public static final int histo_send_to=0x7f0c03b6;

		public static final int histo_sent=0x7f0c03b7;

		public static final int histo_sent_support=0x7f0c03b8;

		public static final int histo_update=0x7f0c03b9;

		public static final int histo_updated=0x7f0c03ba;

		public static final int histo_yes=0x7f0c03bb;

		public static final int history_already_sending_Android=0x7f0c03bc;

		public static final int history_cant_copy_Android=0x7f0c03bd;

		public static final int history_clear_one_history_text=0x7f0c03be;

		public static final int history_clear_text=0x7f0c03bf;

		public static final int history_delete_message_Android=0x7f0c03c0;

		public static final int history_delete_title_Android=0x7f0c03c1;

		public static final int history_deleting_in_progress_Android=0x7f0c03c2;

		public static final int history_deleting_success_Android=0x7f0c03c3;

		public static final int history_email_title=0x7f0c03c4;

		public static final int history_empty=0x7f0c03c5;

		public static final int history_empty_detail=0x7f0c03c6;

		public static final int history_error_initializing_file_Android=0x7f0c03c7;

		public static final int history_error_opening_file_Android=0x7f0c03c8;

		public static final int history_error_reading_file_Android=0x7f0c03c9;

		public static final int history_file_not_found_Android=0x7f0c03ca;

		public static final int history_get_draft_Android=0x7f0c03cb;

		public static final int history_new_data=0x7f0c03cc;

		public static final int history_pending_explanation_Android=0x7f0c03cd;

		public static final int history_push_no_internet_Android=0x7f0c03ce;

		public static final int history_send=0x7f0c03cf;

		public static final int history_sending_failed_Android=0x7f0c03d0;

		public static final int history_sending_in_progress_Android=0x7f0c03d1;

		public static final int history_sending_success_Android=0x7f0c03d2;

		public static final int history_title=0x7f0c03d3;

		public static final int history_unknown_error_Android=0x7f0c03d4;

		public static final int images_saving_failed_while_editing=0x7f0c03d5;

		public static final int initialization=0x7f0c03d6;

		public static final int ios_has_no_tagNFC=0x7f0c03d7;

		public static final int is_sending=0x7f0c03d8;

		public static final int job_title=0x7f0c03d9;

		public static final int labels_above=0x7f0c03da;

		public static final int lastname=0x7f0c03db;

		public static final int license_expired_message=0x7f0c03dc;

		public static final int license_problem=0x7f0c03dd;

		public static final int license_problem_blocked_message=0x7f0c03de;

		public static final int license_problem_text=0x7f0c03df;

		public static final int line_thickness=0x7f0c03e0;

		public static final int list=0x7f0c03e1;

		public static final int list_no_result_do_search=0x7f0c03e2;

		public static final int loading=0x7f0c03e3;

		public static final int mainUrl_Android=0x7f0c03e4;

		public static final int main_no_connection=0x7f0c03e5;

		public static final int main_unauthorized_refresh=0x7f0c03e6;

		public static final int main_unauthorized_refresh_Android=0x7f0c03e7;

		public static final int main_unauthorized_sending=0x7f0c03e8;

		public static final int main_unauthorized_sending_Android=0x7f0c03e9;

		public static final int main_unconnected_refresh=0x7f0c03ea;

		public static final int main_update_external_lists=0x7f0c03eb;

		public static final int main_update_fixed_images=0x7f0c03ec;

		public static final int main_update_forms=0x7f0c03ed;

		public static final int main_update_push=0x7f0c03ee;

		public static final int map=0x7f0c03ef;

		public static final int map_displayed_first_reception=0x7f0c03f0;

		public static final int map_hybrid=0x7f0c03f1;

		public static final int map_normal=0x7f0c03f2;

		public static final int map_satellite=0x7f0c03f3;

		public static final int medium_line=0x7f0c03f4;

		public static final int menu_encode_mecard=0x7f0c03f5;

		public static final int menu_encode_vcard=0x7f0c03f6;

		public static final int menu_help=0x7f0c03f7;

		public static final int menu_history=0x7f0c03f8;

		public static final int menu_settings=0x7f0c03f9;

		public static final int menu_share=0x7f0c03fa;

		public static final int message_important=0x7f0c03fb;

		public static final int message_option_development=0x7f0c03fc;

		public static final int message_update_version=0x7f0c03fd;

		public static final int message_update_version_later=0x7f0c03fe;

		public static final int message_update_version_ok=0x7f0c03ff;

		public static final int message_update_version_question=0x7f0c0400;

		public static final int msg_bulk_mode_scanned=0x7f0c0401;

		public static final int msg_camera_framework_bug=0x7f0c0402;

		public static final int msg_default_format=0x7f0c0403;

		public static final int msg_default_meta=0x7f0c0404;

		public static final int msg_default_mms_subject=0x7f0c0405;

		public static final int msg_default_status=0x7f0c0406;

		public static final int msg_default_time=0x7f0c0407;

		public static final int msg_default_type=0x7f0c0408;

		public static final int msg_encode_contents_failed=0x7f0c0409;

		public static final int msg_error=0x7f0c040a;

		public static final int msg_google_books=0x7f0c040b;

		public static final int msg_google_product=0x7f0c040c;

		public static final int msg_intent_failed=0x7f0c040d;

		public static final int msg_invalid_value=0x7f0c040e;

		public static final int msg_redirect=0x7f0c040f;

		public static final int msg_sbc_book_not_searchable=0x7f0c0410;

		public static final int msg_sbc_failed=0x7f0c0411;

		public static final int msg_sbc_no_page_returned=0x7f0c0412;

		public static final int msg_sbc_page=0x7f0c0413;

		public static final int msg_sbc_results=0x7f0c0414;

		public static final int msg_sbc_searching_book=0x7f0c0415;

		public static final int msg_sbc_snippet_unavailable=0x7f0c0416;

		public static final int msg_share_explanation=0x7f0c0417;

		public static final int msg_share_text=0x7f0c0418;

		public static final int msg_sure=0x7f0c0419;

		public static final int msg_unmount_usb=0x7f0c041a;

		public static final int no_connection_internet=0x7f0c041b;

		public static final int no_form_text=0x7f0c041c;

		public static final int no_nfc=0x7f0c041d;

		public static final int no_scanbizcards_Android=0x7f0c041e;

		public static final int no_suggestions=0x7f0c041f;

		public static final int no_users=0x7f0c0420;

		public static final int not_audio_access=0x7f0c0421;

		public static final int not_classified=0x7f0c0422;

		public static final int not_yet_implemented=0x7f0c0423;

		public static final int notes=0x7f0c0424;

		public static final int open_file=0x7f0c0425;

		public static final int others=0x7f0c0426;

		public static final int paint_confirm_erase=0x7f0c0427;

		public static final int paintmultiple_delete_title=0x7f0c0428;

		public static final int passWordForgotten=0x7f0c0429;

		public static final int passWordForgottenBOLink=0x7f0c042a;

		public static final int phone=0x7f0c042b;

		public static final int photo_delete_message=0x7f0c042c;

		public static final int photo_delete_title=0x7f0c042d;

		public static final int photo_is_recording=0x7f0c042e;

		public static final int photo_no=0x7f0c042f;

		public static final int photo_yes=0x7f0c0430;

		public static final int preferences_actions_title=0x7f0c0431;

		public static final int preferences_auto_focus_title=0x7f0c0432;

		public static final int preferences_auto_open_web_title=0x7f0c0433;

		public static final int preferences_bulk_mode_summary=0x7f0c0434;

		public static final int preferences_bulk_mode_title=0x7f0c0435;

		public static final int preferences_copy_to_clipboard_title=0x7f0c0436;

		public static final int preferences_custom_product_search_summary=0x7f0c0437;

		public static final int preferences_custom_product_search_title=0x7f0c0438;

		public static final int preferences_decode_1D_industrial_title=0x7f0c0439;

		public static final int preferences_decode_1D_product_title=0x7f0c043a;

		public static final int preferences_decode_Aztec_title=0x7f0c043b;

		public static final int preferences_decode_Data_Matrix_title=0x7f0c043c;

		public static final int preferences_decode_PDF417_title=0x7f0c043d;

		public static final int preferences_decode_QR_title=0x7f0c043e;

		public static final int preferences_device_bug_workarounds_title=0x7f0c043f;

		public static final int preferences_disable_barcode_scene_mode_title=0x7f0c0440;

		public static final int preferences_disable_continuous_focus_summary=0x7f0c0441;

		public static final int preferences_disable_continuous_focus_title=0x7f0c0442;

		public static final int preferences_disable_exposure_title=0x7f0c0443;

		public static final int preferences_disable_metering_title=0x7f0c0444;

		public static final int preferences_front_light_auto=0x7f0c0445;

		public static final int preferences_front_light_off=0x7f0c0446;

		public static final int preferences_front_light_on=0x7f0c0447;

		public static final int preferences_front_light_summary=0x7f0c0448;

		public static final int preferences_front_light_title=0x7f0c0449;

		public static final int preferences_general_title=0x7f0c044a;

		public static final int preferences_history_summary=0x7f0c044b;

		public static final int preferences_history_title=0x7f0c044c;

		public static final int preferences_invert_scan_summary=0x7f0c044d;

		public static final int preferences_invert_scan_title=0x7f0c044e;

		public static final int preferences_name=0x7f0c044f;

		public static final int preferences_orientation_title=0x7f0c0450;

		public static final int preferences_play_beep_title=0x7f0c0451;

		public static final int preferences_remember_duplicates_summary=0x7f0c0452;

		public static final int preferences_remember_duplicates_title=0x7f0c0453;

		public static final int preferences_result_title=0x7f0c0454;

		public static final int preferences_scanning_title=0x7f0c0455;

		public static final int preferences_search_country=0x7f0c0456;

		public static final int preferences_supplemental_summary=0x7f0c0457;

		public static final int preferences_supplemental_title=0x7f0c0458;

		public static final int preferences_vibrate_title=0x7f0c0459;

		public static final int privacy_policy=0x7f0c045a;

		public static final int probably_wrong_gps_location=0x7f0c045b;

		public static final int project_id=0x7f0c045c;

		public static final int publicSite=0x7f0c045d;

		public static final int push_already_downloading_Android=0x7f0c045e;

		public static final int rating_after=0x7f0c045f;

		public static final int rating_dont_send_empty_comment=0x7f0c0460;

		public static final int rating_good_please_rate_on_store=0x7f0c0461;

		public static final int rating_good_thanks=0x7f0c0462;

		public static final int rating_help_us_to_improve=0x7f0c0463;

		public static final int rating_how_would_you_rate=0x7f0c0464;

		public static final int rating_scale_explanation=0x7f0c0465;

		public static final int rating_send=0x7f0c0466;

		public static final int rating_submit=0x7f0c0467;

		public static final int rating_write_comment=0x7f0c0468;

		public static final int read_tag=0x7f0c0469;

		public static final int recovery_message=0x7f0c046a;

		public static final int recovery_title=0x7f0c046b;

		public static final int refresh=0x7f0c046c;

		public static final int reinitForms=0x7f0c046d;

		public static final int result_address_book=0x7f0c046e;

		public static final int result_calendar=0x7f0c046f;

		public static final int result_email_address=0x7f0c0470;

		public static final int result_geo=0x7f0c0471;

		public static final int result_isbn=0x7f0c0472;

		public static final int result_product=0x7f0c0473;

		public static final int result_sms=0x7f0c0474;

		public static final int result_tel=0x7f0c0475;

		public static final int result_text=0x7f0c0476;

		public static final int result_uri=0x7f0c0477;

		public static final int result_wifi=0x7f0c0478;

		public static final int row_being_updated_Android=0x7f0c0479;

		public static final int saved=0x7f0c047a;

		public static final int sbc_name=0x7f0c047b;

		public static final int script_localization=0x7f0c047c;

		public static final int search=0x7f0c047d;

		public static final int searchFormPlaceHolder=0x7f0c047e;

		public static final int search_list_element_Android=0x7f0c047f;

		public static final int sectionFormat=0x7f0c0480;

		public static final int secure_and_signed_form=0x7f0c0481;

		public static final int see_data=0x7f0c0482;

		public static final int send_by=0x7f0c0483;

		public static final int send_to=0x7f0c0484;

		public static final int send_xml_failed_text_Android=0x7f0c0485;

		public static final int sending_in_progress_Android=0x7f0c0486;

		public static final int server=0x7f0c0487;

		public static final int session_expired=0x7f0c0488;

		public static final int settings=0x7f0c0489;

		public static final int several_elements_per_line_authorization=0x7f0c048a;

		public static final int status_bar_notification_info_overflow=0x7f0c048b;

		public static final int subform_button_erase=0x7f0c048c;

		public static final int subform_cant_update=0x7f0c048d;

		public static final int subform_error_maxlines_field=0x7f0c048e;

		public static final int subform_error_minlines_field=0x7f0c048f;

		public static final int subform_lines_already_entered=0x7f0c0490;

		public static final int subform_maxlines_copy=0x7f0c0491;

		public static final int subform_maxlines_init=0x7f0c0492;

		public static final int subform_maxlines_lastline=0x7f0c0493;

		public static final int subform_new_line=0x7f0c0494;

		public static final int subform_no=0x7f0c0495;

		public static final int subform_update_row=0x7f0c0496;

		public static final int subform_warning_quit=0x7f0c0497;

		public static final int subform_warning_quit_Android=0x7f0c0498;

		public static final int subform_yes=0x7f0c0499;

		public static final int tag_nfc=0x7f0c049a;

		public static final int theme_blue=0x7f0c049b;

		public static final int theme_category=0x7f0c049c;

		public static final int theme_green=0x7f0c049d;

		public static final int theme_old=0x7f0c049e;

		public static final int theme_orange=0x7f0c049f;

		public static final int theme_pink=0x7f0c04a0;

		public static final int theme_red=0x7f0c04a1;

		public static final int theme_title=0x7f0c04a2;

		public static final int theme_vintage=0x7f0c04a3;

		public static final int thick_line=0x7f0c04a4;

		public static final int thin_line=0x7f0c04a5;

		public static final int to_do_after_draft_done=0x7f0c04a6;

		public static final int to_do_after_draft_done_option=0x7f0c04a7;

		public static final int to_now=0x7f0c04a8;

		public static final int unable_to_send_media_Android=0x7f0c04a9;

		public static final int unknown_server=0x7f0c04aa;

		public static final int unlock_form=0x7f0c04ab;

		public static final int urlConfirmPush=0x7f0c04ac;

		public static final int urlForm=0x7f0c04ad;

		public static final int urlFormData=0x7f0c04ae;

		public static final int urlFormFile=0x7f0c04af;

		public static final int urlGetFile=0x7f0c04b0;

		public static final int urlGetFormData=0x7f0c04b1;

		public static final int urlGetFormDataById=0x7f0c04b2;

		public static final int urlGetSeveralFiles=0x7f0c04b3;

		public static final int urlLogin=0x7f0c04b4;

		public static final int urlPublicSite=0x7f0c04b5;

		public static final int urlRegisterNotification=0x7f0c04b6;

		public static final int urlSearchHistory=0x7f0c04b7;

		public static final int urlStoreMedia=0x7f0c04b8;

		public static final int urlVerifToken=0x7f0c04b9;

		public static final int use_main_server=0x7f0c04ba;

		public static final int use_search_list=0x7f0c04bb;

		public static final int users_choice=0x7f0c04bc;

		public static final int version=0x7f0c04bd;

		public static final int wallet_buy_button_place_holder=0x7f0c04be;

		public static final int website=0x7f0c04bf;

		public static final int wifi_changing_network=0x7f0c04c0;

		public static final int write_tag_nfc_now=0x7f0c04c1;

		public static final int write_tag_nfc_success=0x7f0c04c2;

		public static final int writer_error_not_writable=0x7f0c04c3;

		public static final int writer_error_too_small=0x7f0c04c4;

		public static final int writer_unknow_error=0x7f0c04c5;

		public static final int wrong_image=0x7f0c04c6;

		public static final int zip=0x7f0c04c7;
	}


	public static final class style {

		public static final int AppBaseTheme=0x7f0d0000;

		public static final int AppTheme=0x7f0d0001;

		public static final int Bubble_TextAppearance_Dark=0x7f0d0002;

		public static final int Bubble_TextAppearance_Light=0x7f0d0003;

		public static final int CaptureTheme=0x7f0d0004;

		public static final int ClusterIcon_TextAppearance=0x7f0d0005;

		public static final int DrataroActionBar=0x7f0d0006;

		public static final int OverFlow=0x7f0d0007;

		public static final int ResultButton=0x7f0d0008;

		public static final int ShareButton=0x7f0d0009;

		public static final int TextAppearance_Compat_Notification=0x7f0d000a;

		public static final int TextAppearance_Compat_Notification_Info=0x7f0d000b;

		public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0d000c;

		public static final int TextAppearance_Compat_Notification_Line2=0x7f0d000d;

		public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0d000e;

		public static final int TextAppearance_Compat_Notification_Media=0x7f0d000f;

		public static final int TextAppearance_Compat_Notification_Time=0x7f0d0010;

		public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0d0011;

		public static final int TextAppearance_Compat_Notification_Title=0x7f0d0012;

		public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0d0013;

		public static final int WalletFragmentDefaultButtonTextAppearance=0x7f0d0014;

		public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f0d0015;

		public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f0d0016;

		public static final int WalletFragmentDefaultStyle=0x7f0d0017;

		public static final int Widget_Compat_NotificationActionContainer=0x7f0d0018;

		public static final int Widget_Compat_NotificationActionText=0x7f0d0019;

		public static final int WindowTitleBackground=0x7f0d001a;

		public static final int normalSizeRatingBar=0x7f0d001b;

		public static final int smallSizeRatingBar=0x7f0d001c;
	}


	public static final class xml {

		public static final int checked=0x7f0f0000;

		public static final int options=0x7f0f0001;

		public static final int preferences=0x7f0f0002;

		public static final int searchable=0x7f0f0003;

		public static final int unchecked=0x7f0f0004;
	}

	public static final class styleable {

		public static final int[] CustomWalletTheme={ 0x7f020010, 0x7f02002d, 0x7f020037 };

		public static final int CustomWalletTheme_customThemeStyle=0x00000000;

		public static final int CustomWalletTheme_toolbarTextColorStyle=0x00000001;

		public static final int CustomWalletTheme_windowTransitionStyle=0x00000002;

		public static final int FontFamilyFont_font=0x00000000;

		public static final int FontFamilyFont_fontStyle=0x00000001;

		public static final int FontFamilyFont_fontWeight=0x00000002;

		public static final int FontFamily_fontProviderAuthority=0x00000000;

		public static final int FontFamily_fontProviderCerts=0x00000001;

		public static final int FontFamily_fontProviderFetchStrategy=0x00000002;

		public static final int FontFamily_fontProviderFetchTimeout=0x00000003;

		public static final int FontFamily_fontProviderPackage=0x00000004;

		public static final int FontFamily_fontProviderQuery=0x00000005;

		public static final int LoadingImageView_circleCrop=0x00000000;

		public static final int LoadingImageView_imageAspectRatio=0x00000001;

		public static final int LoadingImageView_imageAspectRatioAdjust=0x00000002;

		public static final int MapAttrs_ambientEnabled=0x00000000;

		public static final int MapAttrs_cameraBearing=0x00000001;

		public static final int MapAttrs_cameraMaxZoomPreference=0x00000002;

		public static final int MapAttrs_cameraMinZoomPreference=0x00000003;

		public static final int MapAttrs_cameraTargetLat=0x00000004;

		public static final int MapAttrs_cameraTargetLng=0x00000005;

		public static final int MapAttrs_cameraTilt=0x00000006;

		public static final int MapAttrs_cameraZoom=0x00000007;

		public static final int MapAttrs_latLngBoundsNorthEastLatitude=0x00000008;

		public static final int MapAttrs_latLngBoundsNorthEastLongitude=0x00000009;

		public static final int MapAttrs_latLngBoundsSouthWestLatitude=0x0000000a;

		public static final int MapAttrs_latLngBoundsSouthWestLongitude=0x0000000b;

		public static final int MapAttrs_liteMode=0x0000000c;

		public static final int MapAttrs_mapType=0x0000000d;

		public static final int MapAttrs_uiCompass=0x0000000e;

		public static final int MapAttrs_uiMapToolbar=0x0000000f;

		public static final int MapAttrs_uiRotateGestures=0x00000010;

		public static final int MapAttrs_uiScrollGestures=0x00000011;

		public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom=0x00000012;

		public static final int MapAttrs_uiTiltGestures=0x00000013;

		public static final int MapAttrs_uiZoomControls=0x00000014;

		public static final int MapAttrs_uiZoomGestures=0x00000015;

		public static final int MapAttrs_useViewLifecycle=0x00000016;

		public static final int MapAttrs_zOrderOnTop=0x00000017;

		public static final int SignInButton_buttonSize=0x00000000;

		public static final int SignInButton_colorScheme=0x00000001;

		public static final int SignInButton_scopeUris=0x00000002;

		public static final int WalletFragmentOptions_appTheme=0x00000000;

		public static final int WalletFragmentOptions_environment=0x00000001;

		public static final int WalletFragmentOptions_fragmentMode=0x00000002;

		public static final int WalletFragmentOptions_fragmentStyle=0x00000003;

		public static final int WalletFragmentStyle_buyButtonAppearance=0x00000000;

		public static final int WalletFragmentStyle_buyButtonHeight=0x00000001;

		public static final int WalletFragmentStyle_buyButtonText=0x00000002;

		public static final int WalletFragmentStyle_buyButtonWidth=0x00000003;

		public static final int WalletFragmentStyle_maskedWalletDetailsBackground=0x00000004;

		public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground=0x00000005;

		public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance=0x00000006;

		public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance=0x00000007;

		public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType=0x00000008;

		public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor=0x00000009;

		public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance=0x0000000a;

		public static final int[] FontFamily={ 0x7f020013, 0x7f020014, 0x7f020015, 0x7f020016, 0x7f020017, 0x7f020018 };

		public static final int[] FontFamilyFont={ 0x7f020012, 0x7f020019, 0x7f02001a };

		public static final int[] LoadingImageView={ 0x7f02000e, 0x7f02001d, 0x7f02001e };

		public static final int[] MapAttrs={ 0x7f020000, 0x7f020007, 0x7f020008, 0x7f020009, 0x7f02000a, 0x7f02000b, 0x7f02000c, 0x7f02000d, 0x7f02001f, 0x7f020020, 0x7f020021, 0x7f020022, 0x7f020023, 0x7f020024, 0x7f02002e, 0x7f02002f, 0x7f020030, 0x7f020031, 0x7f020032, 0x7f020033, 0x7f020034, 0x7f020035, 0x7f020036, 0x7f020038 };

		public static final int[] SignInButton={ 0x7f020002, 0x7f02000f, 0x7f02002c };

		public static final int[] WalletFragmentOptions={ 0x7f020001, 0x7f020011, 0x7f02001b, 0x7f02001c };

		public static final int[] WalletFragmentStyle={ 0x7f020003, 0x7f020004, 0x7f020005, 0x7f020006, 0x7f020025, 0x7f020026, 0x7f020027, 0x7f020028, 0x7f020029, 0x7f02002a, 0x7f02002b };
	}
}
