package com.galledex.android;

/**
 * Wrapper class for the resources.
 */
public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int colorPrimary = 0x7f060046;
    public static int colorPrimaryDark = 0x7f060047;
    public static int iconBackground = 0x7f0600b5;
    public static int splashscreen_background = 0x7f0604be;
  }
  public static final class drawable {
    private drawable() {}
    public static int assets_images_agent_graceavatar = 0x7f080099;
    public static int assets_images_auth_auth_banner_borderless = 0x7f08009a;
    public static int assets_images_auth_auth_banner_companion = 0x7f08009b;
    public static int assets_images_auth_auth_banner_intuitive = 0x7f08009c;
    public static int assets_images_auth_auth_banner_transparent = 0x7f08009d;
    public static int assets_images_auth_auth_icon_mark = 0x7f08009e;
    public static int assets_images_biyan = 0x7f08009f;
    public static int assets_images_card_cardfacevisaplatinum = 0x7f0800a0;
    public static int assets_images_chuliyichang = 0x7f0800a1;
    public static int assets_images_common_icon_doubt = 0x7f0800a2;
    public static int assets_images_common_icon_faceid = 0x7f0800a3;
    public static int assets_images_common_icon_info_hide = 0x7f0800a4;
    public static int assets_images_common_icon_info_show = 0x7f0800a5;
    public static int assets_images_common_icon_profile_avatar = 0x7f0800a6;
    public static int assets_images_common_icon_search = 0x7f0800a7;
    public static int assets_images_common_toast_toast_error = 0x7f0800a8;
    public static int assets_images_common_toast_toast_face_id = 0x7f0800a9;
    public static int assets_images_common_toast_toast_info = 0x7f0800aa;
    public static int assets_images_common_toast_toast_success = 0x7f0800ab;
    public static int assets_images_kouzhao = 0x7f0800ac;
    public static int assets_images_maozi = 0x7f0800ad;
    public static int assets_images_pdf = 0x7f0800ae;
    public static int assets_images_powered_by_bvnk = 0x7f0800af;
    public static int assets_images_renlian = 0x7f0800b0;
    public static int assets_images_setting_setting_aboutus = 0x7f0800b1;
    public static int assets_images_setting_setting_account = 0x7f0800b2;
    public static int assets_images_setting_setting_account_closure = 0x7f0800b3;
    public static int assets_images_setting_setting_closingacc = 0x7f0800b4;
    public static int assets_images_setting_setting_language = 0x7f0800b5;
    public static int assets_images_setting_setting_login = 0x7f0800b6;
    public static int assets_images_setting_setting_payment = 0x7f0800b7;
    public static int assets_images_setting_setting_verify = 0x7f0800b8;
    public static int assets_images_shenhejujue = 0x7f0800b9;
    public static int assets_images_shenheshibai = 0x7f0800ba;
    public static int assets_images_galledex_logo = 0x7f0800bb;
    public static int assets_images_yanjing = 0x7f0800bc;
    public static int ic_launcher_background = 0x7f080116;
    public static int node_modules_exporouter_assets_arrow_down = 0x7f08016c;
    public static int node_modules_exporouter_assets_error = 0x7f08016d;
    public static int node_modules_exporouter_assets_file = 0x7f08016e;
    public static int node_modules_exporouter_assets_forward = 0x7f08016f;
    public static int node_modules_exporouter_assets_pkg = 0x7f080170;
    public static int node_modules_exporouter_assets_sitemap = 0x7f080171;
    public static int node_modules_exporouter_assets_unmatched = 0x7f080172;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f080173;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f080174;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f080175;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f080176;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f080177;
    public static int node_modules_sweetbanks_uikit_lib_module_assets_icons_chevronright = 0x7f080178;
    public static int rn_edit_text_material = 0x7f08018e;
    public static int splashscreen_logo = 0x7f08030a;
  }
  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port = 0x7f0b0047;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f100000;
    public static int ic_launcher_foreground = 0x7f100001;
    public static int ic_launcher_round = 0x7f100002;
  }
  public static final class raw {
    private raw() {}
    public static int assets_fonts_spacemonoregular = 0x7f120000;
    public static int keep = 0x7f120002;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f120003;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f120004;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f120005;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f120006;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f120007;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f120008;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f120009;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f12000a;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f12000b;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f12000c;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f12000d;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f12000e;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f12000f;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f120010;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f120011;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f120012;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f120013;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f120014;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f120015;
  }
  public static final class string {
    private string() {}
    public static int app_name = 0x7f130021;
    public static int expo_runtime_version = 0x7f13007e;
    public static int expo_splash_screen_resize_mode = 0x7f13007f;
    public static int expo_splash_screen_status_bar_translucent = 0x7f130080;
    public static int expo_system_ui_user_interface_style = 0x7f130081;
    public static int gcm_defaultSenderId = 0x7f130095;
    public static int google_api_key = 0x7f130099;
    public static int google_app_id = 0x7f13009a;
    public static int google_crash_reporting_api_key = 0x7f13009b;
    public static int google_storage_bucket = 0x7f13009c;
    public static int project_id = 0x7f130126;
    public static int react_native_dev_server_ip = 0x7f13012a;
  }
  public static final class style {
    private style() {}
    public static int AppTheme = 0x7f14000d;
    public static int Theme_App_SplashScreen = 0x7f140285;
  }
}
