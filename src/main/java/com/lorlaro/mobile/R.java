package com.lorlaro.mobile;

/* Mobile Application R resources */
public final class R {
    private R() { }

    /* Color resources */
    public static final class color {
        public static int black = 0x7f050021;
        public static int icon_background = 0x7f050090;
        public static int tb_teal = 0x7f050336;
        public static int tb_teal_alternate = 0x7f050337;
        public static int tb_white = 0x7f050338;
        public static int white = 0x7f050339;

        private color() {  }
    }

    /* Drawable resources */
    public static final class drawable {
        public static int ic_launcher_background = 0x7f0700ba;
        public static int ic_launcher_foreground = 0x7f0700bb;
        public static int tmp_sample = 0x7f07010f;

        private drawable() {  }
    }

    /* ID resources */
    public static final class id {
        public static int progressBar = 0x7f0801e3;
        public static int viewFinder = 0x7f08026d;
        public static int web = 0x7f080276;

        private id() {  }
    }

    /* Layout resources */
    public static final class layout {
        public static int activity_barcode_scanner = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;

        private layout() {  }
    }

    /* Mipmap resources */
    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        public static int notification_icon = 0x7f0d0002;

        private mipmap() {  }
    }

    /* String resources */
    public static final class string {
        public static int app_label = 0x7f10001c;
        public static int app_name = 0x7f10001d;
        public static int app_version_outdated = 0x7f10001f;
        public static int com_braze_api_key = 0x7f100032;
        public static int com_braze_custom_endpoint = 0x7f100033;
        public static int com_braze_firebase_cloud_messaging_sender_id = 0x7f100037;
        public static int default_web_client_id = 0x7f100052;
        public static int firebase_database_url = 0x7f10005b;
        public static int gcm_defaultSenderId = 0x7f10005c;
        public static int google_api_key = 0x7f10005d;
        public static int google_app_id = 0x7f10005e;
        public static int google_crash_reporting_api_key = 0x7f10005f;
        public static int google_storage_bucket = 0x7f100060;
        public static int host_name = 0x7f100062;
        public static int install_app_through_play_store = 0x7f100064;
        public static int internal_error_confirming_age = 0x7f100065;
        public static int network_error = 0x7f1000d4;
        public static int play_store_not_found = 0x7f1000db;
        public static int play_store_outdated = 0x7f1000dc;
        public static int project_id = 0x7f1000de;
        public static int protocol = 0x7f1000df;
        public static int shared_preferences_name = 0x7f1000e4;
        public static int snowplow_collector_endpoint = 0x7f1000e7;
        public static int unconfirmed_age = 0x7f1000ea;
        public static int under_aged = 0x7f1000eb;

        private string() {  }
    }

    /* Style resources */
    public static final class style {
        public static int AppCompatDialogStyle = 0x7f11000b;
        public static int AppTheme = 0x7f11000c;
        public static int AppTheme_Base = 0x7f11000d;
        public static int Base_Theme_Mobile = 0x7f11007b;
        public static int Theme_Mobile = 0x7f11034f;

        private style() {  }
    }

    /* XML resources */
    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;

        private xml() {  }
    }

    /* Boolean resources */
    public static final class bool {
        public static int com_braze_enable_location_collection = 0x7f040002;
        public static int com_braze_firebase_cloud_messaging_registration_enabled = 0x7f040003;

        private bool() {  }
    }
}
