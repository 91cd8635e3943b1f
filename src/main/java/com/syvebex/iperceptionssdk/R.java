package com.syvebex.iperceptionssdk;

public final class R {
    public static final class attr {
        public static final int metaButtonBarButtonStyle = 2130771969;
        public static final int metaButtonBarStyle = 2130771968;
    }
    public static final class bool {
        public static final int syvebex_is_tablet = 2131230720;
    }
    public static final class color {
        public static final int black_overlay = 2131099648;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }
    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int ic_launcher = 2130837506;
        public static final int syvebex_commentcard = 2130837507;
        public static final int syvebex_logo = 2130837508;
        public static final int syvebex_survey = 2130837509;
        public static final int legoidicon = 2130837510;
        public static final int notify_panel_notification_icon_bg = 2130837511;
        public static final int parentalgate_roundbutton = 2130837512;
    }
    public static final class id {
        public static final int LEGOSDKWebViewWrapper = 2131361797;
        public static final int action_browserBack = 2131361823;
        public static final int action_close = 2131361824;
        public static final int action_settings = 2131361825;
        public static final int appIcon = 2131361816;
        public static final int approveCellular = 2131361809;
        public static final int btnCalcDone = 2131361796;
        public static final int buttonRow = 2131361812;
        public static final int cancelButton = 2131361808;
        public static final int description = 2131361822;
        public static final int downloaderDashboard = 2131361801;
        public static final int imageView = 2131361793;
        public static final int syvebex_webview = 2131361799;
        public static final int lblCalculationString = 2131361794;
        public static final int notificationLayout = 2131361815;
        public static final int pauseButton = 2131361807;
        public static final int progressAsFraction = 2131361802;
        public static final int progressAsPercentage = 2131361803;
        public static final int progressAverageSpeed = 2131361805;
        public static final int progressBar = 2131361804;
        public static final int progressBarWaitSpinner = 2131361798;
        public static final int progressTimeRemaining = 2131361806;
        public static final int progress_bar = 2131361821;
        public static final int progress_bar_frame = 2131361820;
        public static final int progress_text = 2131361817;
        public static final int resumeOverCellular = 2131361813;
        public static final int scrollView = 2131361792;
        public static final int statusText = 2131361800;
        public static final int textPausedParagraph1 = 2131361810;
        public static final int textPausedParagraph2 = 2131361811;
        public static final int time_remaining = 2131361819;
        public static final int title = 2131361818;
        public static final int txtanswerInput = 2131361795;
        public static final int wifiSettingsButton = 2131361814;
    }
    public static final class layout {
        public static final int activity_legosdkparental_gate = 2130903040;
        public static final int activity_legosdkwebview = 2130903041;
        public static final int syvebex_layout_commentcard = 2130903042;
        public static final int syvebex_layout_survey = 2130903043;
        public static final int syvebex_layout_webview = 2130903044;
        public static final int main = 2130903045;
        public static final int status_bar_ongoing_event_progress_bar = 2130903046;
    }
    public static final class menu {
        public static final int legosdkwebviewmenu = 2131296256;
        public static final int menu_legosdkage_gate = 2131296257;
    }
    public static final class string {
        public static final int action_settings = 2130968613;
        public static final int app_name = 2130968610;
        public static final int dummy_button = 2130968614;
        public static final int dummy_content = 2130968615;
        public static final int hello_world = 2130968612;
        public static final int syvebex_accept_invitation_toast_message = 2130968640;
        public static final int syvebex_app_name = 2130968641;
        public static final int syvebex_invitation_message = 2130968642;
        public static final int syvebex_invitation_no = 2130968643;
        public static final int syvebex_invitation_title = 2130968644;
        public static final int syvebex_invitation_yes = 2130968645;
        public static final int syvebex_notification_text = 2130968646;
        public static final int syvebex_notification_title = 2130968647;
        public static final int kilobytes_per_second = 2130968607;
        public static final int notification_download_complete = 2130968587;
        public static final int notification_download_failed = 2130968588;
        public static final int parental_gate_checkmark = 2130968618;
        public static final int parentalgate_image = 2130968616;
        public static final int privacy_csCZ = 2130968619;
        public static final int privacy_daDK = 2130968634;
        public static final int privacy_deDE = 2130968635;
        public static final int privacy_enGB = 2130968636;
        public static final int privacy_enUS = 2130968637;
        public static final int privacy_esAR = 2130968621;
        public static final int privacy_esES = 2130968622;
        public static final int privacy_fiFI = 2130968623;
        public static final int privacy_frBE = 2130968638;
        public static final int privacy_frFR = 2130968639;
        public static final int privacy_huHU = 2130968624;
        public static final int privacy_itIT = 2130968625;
        public static final int privacy_jaJP = 2130968626;
        public static final int privacy_koKR = 2130968627;
        public static final int privacy_nbNO = 2130968628;
        public static final int privacy_nlBE = 2130968629;
        public static final int privacy_nlNL = 2130968620;
        public static final int privacy_plPL = 2130968630;
        public static final int privacy_ruRU = 2130968631;
        public static final int privacy_svSE = 2130968632;
        public static final int privacy_zhCN = 2130968633;
        public static final int state_completed = 2130968594;
        public static final int state_connecting = 2130968592;
        public static final int state_downloading = 2130968593;
        public static final int state_failed = 2130968606;
        public static final int state_failed_cancelled = 2130968605;
        public static final int state_failed_fetching_url = 2130968603;
        public static final int state_failed_sdcard_full = 2130968604;
        public static final int state_failed_unlicensed = 2130968602;
        public static final int state_fetching_url = 2130968591;
        public static final int state_idle = 2130968590;
        public static final int state_paused_by_request = 2130968597;
        public static final int state_paused_network_setup_failure = 2130968596;
        public static final int state_paused_network_unavailable = 2130968595;
        public static final int state_paused_roaming = 2130968600;
        public static final int state_paused_sdcard_unavailable = 2130968601;
        public static final int state_paused_wifi_disabled = 2130968599;
        public static final int state_paused_wifi_unavailable = 2130968598;
        public static final int state_unknown = 2130968589;
        public static final int text_button_cancel = 2130968585;
        public static final int text_button_cancel_verify = 2130968586;
        public static final int text_button_pause = 2130968583;
        public static final int text_button_resume = 2130968584;
        public static final int text_button_resume_cellular = 2130968578;
        public static final int text_button_wifi_settings = 2130968579;
        public static final int text_paused_cellular = 2130968576;
        public static final int text_paused_cellular_2 = 2130968577;
        public static final int text_validation_complete = 2130968581;
        public static final int text_validation_failed = 2130968582;
        public static final int text_verifying_download = 2130968580;
        public static final int time_remaining = 2130968608;
        public static final int time_remaining_notification = 2130968609;
        public static final int title_activity_legosdkparentale_gate = 2130968617;
        public static final int title_activity_legosdkweb_view = 2130968611;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131034117;
        public static final int AppTheme = 2131034118;
        public static final int ButtonBackground = 2131034115;
        public static final int ButtonBar = 2131034120;
        public static final int ButtonBarButton = 2131034121;
        public static final int FullscreenActionBarStyle = 2131034122;
        public static final int FullscreenTheme = 2131034119;
        public static final int NotificationText = 2131034112;
        public static final int NotificationTextSecondary = 2131034116;
        public static final int NotificationTextShadow = 2131034113;
        public static final int NotificationTitle = 2131034114;
        public static final int UnityThemeSelector = 2131034123;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = { 2130771968, 2130771969 };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
    }
}
