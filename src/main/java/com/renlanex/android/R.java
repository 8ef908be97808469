package com.renlanex.android;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int backgroundColorDark = 2131034141;
    }

    public static final class drawable {
        private drawable() {}

        public static int node_modules_reactnativebouncycheckbox_build_dist_localassets_check = 2131165350;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165351;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165352;
        public static int rn_edit_text_material = 2131165367;
    }

    public static final class integer {
        private integer() {}

        public static int react_native_dev_server_port = 2131296308;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_background = 2131492865;
        public static int ic_launcher_foreground = 2131492866;
        public static int ic_launcher_monochrome = 2131492867;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689501;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689543;
        public static int gcm_defaultSenderId = 2131689567;
        public static int google_api_key = 2131689568;
        public static int google_app_id = 2131689569;
        public static int google_crash_reporting_api_key = 2131689570;
        public static int google_storage_bucket = 2131689571;
        public static int project_id = 2131689660;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131755018;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131886081;
    }
}
