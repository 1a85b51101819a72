package plobalapps.android.baselib.utils;

/** The app's theme: its menu and header looks. */
public final class ThemeManager {

    private ThemeManager() {
    }

    /** The theme models live in the app config; this is the same object as AppConfig.appData. */
    public static final AppConfig.AppData theme = AppConfig.appData;

    /** How the main menu looks. */
    public static final class MenuThemeModel {
        /** Whether the menu is a navigation drawer. */
        public boolean drawer;
        /** Whether the home screen shows search at its top instead of in the toolbar. */
        public boolean show_search_on_top;

        public boolean getDrawer() {
            return drawer;
        }

        public boolean isShow_search_on_top() {
            return show_search_on_top;
        }
    }

    /** The header's colours; "" when the config sets none. */
    public static final class HeaderThemeModel {
        public String bg_color = "";
        public String text_color = "";
        public String icon_color = "";

        public String getBg_color() {
            return bg_color;
        }

        public String getText_color() {
            return text_color;
        }

        public String getIcon_color() {
            return icon_color;
        }
    }
}
