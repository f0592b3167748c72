package app.notch;

public abstract class ThemeDefaults {
  public static final ThemeColors DEFAULT_STYLE = ThemeColors.DEFAULT;
  public static final ThemeFonts DEFAULT_FONT;

  static {
    // touches ThemeSetup before resolving the font default
    int revision = ThemeSetup.revision;
    DEFAULT_FONT = ThemeFonts.DEFAULT;
  }
}
