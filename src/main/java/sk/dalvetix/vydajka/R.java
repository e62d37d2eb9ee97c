package sk.dalvetix.vydajka;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131034145;

    public static int dalvetix_accent = 2131034208;

    public static int dalvetix_badge_text = 2131034209;

    public static int dalvetix_brown = 2131034210;

    public static int dalvetix_brown_dark = 2131034211;

    public static int dalvetix_cream = 2131034212;

    public static int dalvetix_icon_tint = 2131034213;

    public static int dalvetix_on_surface = 2131034214;

    public static int dalvetix_on_surface_muted = 2131034215;

    public static int dalvetix_outline = 2131034216;

    public static int dalvetix_surface = 2131034217;

    public static int dalvetix_surface_variant = 2131034218;

    public static int white = 2131034897;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_update_badge = 2131165305;

    public static int bg_update_changelog = 2131165306;

    public static int bg_update_icon = 2131165307;

    public static int ic_launcher_foreground = 2131165331;

    public static int ic_offline = 2131165339;

    public static int ic_update = 2131165341;
  }

  public static final class id {
    private id() {}

    public static int offlineBadge = 2131231007;

    public static int offlineMessage = 2131231008;

    public static int offlineTitle = 2131231009;

    public static int progressBar = 2131231042;

    public static int progressMessage = 2131231043;

    public static int progressPercent = 2131231044;

    public static int progressTitle = 2131231045;

    public static int root = 2131231057;

    public static int updateChangelog = 2131231168;

    public static int updateChangelogScroll = 2131231169;

    public static int updateIcon = 2131231170;

    public static int updateMessage = 2131231171;

    public static int updateTitle = 2131231172;

    public static int updateVersionBadge = 2131231173;

    public static int webView = 2131231182;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;

    public static int dialog_app_update = 2131427373;

    public static int dialog_app_update_progress = 2131427374;

    public static int dialog_offline = 2131427375;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {}

    public static int app_author = 2131689500;

    public static int app_name = 2131689501;

    public static int app_url = 2131689502;

    public static int offline_badge = 2131689629;

    public static int offline_close = 2131689630;

    public static int offline_message = 2131689631;

    public static int offline_title = 2131689632;

    public static int permission_rationale = 2131689638;

    public static int print_failed = 2131689639;

    public static int print_job_name = 2131689640;

    public static int retry = 2131689641;

    public static int update_allow_install = 2131689649;

    public static int update_apk_url = 2131689650;

    public static int update_available_message = 2131689651;

    public static int update_available_title = 2131689652;

    public static int update_download_failed = 2131689653;

    public static int update_downloading_message = 2131689654;

    public static int update_downloading_title = 2131689655;

    public static int update_install_failed = 2131689656;

    public static int update_installing = 2131689657;

    public static int update_later = 2131689658;

    public static int update_manifest_url = 2131689659;

    public static int update_now = 2131689660;

    public static int update_progress_percent = 2131689661;

    public static int update_test_installing = 2131689662;

    public static int update_test_message = 2131689663;

    public static int update_test_title = 2131689664;

    public static int update_version_badge = 2131689665;
  }

  public static final class style {
    private style() {}

    public static int Dalvetix_Dialog_Body = 2131755298;

    public static int Dalvetix_Dialog_Button_Negative = 2131755299;

    public static int Dalvetix_Dialog_Button_Positive = 2131755300;

    public static int Dalvetix_Dialog_Shape = 2131755301;

    public static int Dalvetix_Dialog_Title = 2131755302;

    public static int ThemeOverlay_Dalvetix_MaterialAlertDialog = 2131755652;

    public static int Theme_DalvetixVydajka = 2131755564;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131886080;
  }
}
