package com.Bralelix.Betfair;

public final class R {
    public static final class drawable {
        public static final int app_banner = 2130771968;
    }

    public static final class mipmap {
        public static final int app_icon = 2130903040;

        public static final int app_icon_round = 2130903041;

    }

    public static final class id {
        public static final int unitySurfaceView = 2130837504;

    }

    public static final class style {
        public static final int BaseUnityTheme = 2131034112;

        public static final int Theme_PlayCore_Transparent = 2131034113;

        public static final int UnityThemeSelector = 2131034114;

        public static final int UnityThemeSelector_Translucent = 2131034115;

    }
    public static final class string {
        public static final int FreeformWindowOrientation_landscape = 2130968576;
        public static final int FreeformWindowOrientation_portrait = 2130968577;
        public static final int FreeformWindowSize_maximize = 2130968578;
        public static final int FreeformWindowSize_phone = 2130968579;
        public static final int FreeformWindowSize_tablet = 2130968580;
        public static final int app_name = 2130968581;
        public static final int game_view_content_description = 2130968582;
    }
}
