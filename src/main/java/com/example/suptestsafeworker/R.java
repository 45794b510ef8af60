package com.example.suptestsafeworker;

public final class R {
    private R() {}

    public static final class color {
        public static int background_color = 2131034141;
        public static int black = 2131034146;
        public static int button_background = 2131034153;
        public static int button_color = 2131034154;
        public static int button_text = 2131034157;
        public static int card_background = 2131034160;
        public static int colorAccent = 2131034165;
        public static int colorPrimary = 2131034166;
        public static int colorPrimaryDark = 2131034167;
        public static int icon_tint = 2131034216;
        public static int input_hint = 2131034217;
        public static int input_stroke = 2131034218;
        public static int on_surface_dark = 2131034875;
        public static int on_surface_light = 2131034876;
        public static int primary_dark = 2131034877;
        public static int primary_light = 2131034880;
        public static int primary_variant_dark = 2131034887;
        public static int primary_variant_light = 2131034888;
        public static int ripple_color = 2131034889;
        public static int secondary_dark = 2131034892;
        public static int secondary_light = 2131034893;
        public static int secondary_variant_dark = 2131034898;
        public static int secondary_variant_light = 2131034899;
        public static int surface_dark = 2131034900;
        public static int surface_light = 2131034901;
        public static int text_color = 2131034908;
        public static int text_color_secondary = 2131034909;
        public static int text_primary = 2131034910;
        public static int text_secondary = 2131034911;
        public static int white = 2131034914;

        private color() {}
    }

    public static final class drawable {
        public static int check_in_button_background = 2131165314;
        public static int circle_decoration = 2131165315;
        public static int circular_button = 2131165316;
        public static int gradient_background = 2131165322;
        public static int gradient_background_login = 2131165323;
        public static int ic_check_in = 2131165331;
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;
        public static int ic_lock = 2131165337;
        public static int ic_notification = 2131165345;
        public static int ic_user = 2131165347;
        public static int logo = 2131165349;
        public static int splash_gradient_background = 2131165422;
        public static int suptest = 2131165423;

        private drawable() {}
    }

    public static final class id {
        public static int bottomDecoration = 2131230815;
        public static int checkInButton = 2131230833;
        public static int checkInButton1 = 2131230834;
        public static int checkInButtonContainer = 2131230835;
        public static int imageView = 2131230947;
        public static int lastCheckInCard = 2131230959;
        public static int lastCheckInTextView = 2131230960;
        public static int loginButton = 2131230970;
        public static int logoContainer = 2131230971;
        public static int logoImageView = 2131230972;
        public static int passwordEditText = 2131231078;
        public static int sosButton = 2131231141;
        public static int sosCountdown = 2131231142;
        public static int suptestImageView = 2131231167;
        public static int topDecoration = 2131231204;
        public static int userInfoTextView = 2131231223;
        public static int usernameEditText = 2131231224;
        public static int welcomeTextView = 2131231234;
        public static int widget_text = 2131231236;

        private id() {}
    }

    public static final class layout {
        public static int activity_engineer_dashboard = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_splash = 2131427358;
        public static int widget_layout = 2131427438;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class raw {
        public static int alarm_sound = 2131689472;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int check_in = 2131755054;
        public static int suptest_safeworker = 2131755176;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_SUPTESTSafeworker = 2131820664;
        public static int Theme_SUPTESTSafeworker = 2131821173;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int example_widget_info = 2131951618;
        public static int widget_info = 2131951619;

        private xml() {}
    }
}
