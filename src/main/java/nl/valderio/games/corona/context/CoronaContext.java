/*
 * Keeps static state for the whole game: the current locale and its resource bundle, the saved
 * user preferences, and the screen geometry used to scale a fixed 750 x 1000 design to the device.
 * The static initializer loads the preferences through the settings service, fills in defaults and
 * restores the saved language. Every setPreference then writes all four preferences back.
 * calcScale must run before getWindowBounds, getScale or ScaleWindow, because it sets the bounds,
 * ratio and scale they read. The OS and device type come from runtime detection unless
 * ApplicationDefines overrides them for layout testing.
 */
package nl.valderio.games.corona.context;

import com.gluonhq.attach.display.DisplayService;
import com.gluonhq.attach.settings.SettingsService;
import com.gluonhq.attach.util.Platform;
import com.gluonhq.attach.util.Services;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Dimension2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.transform.Scale;
import javafx.stage.Screen;

import nl.valderio.games.corona.ApplicationDefines;

public class CoronaContext
{
  public enum OS     { JAVA, OSX, IOS, ANDROID, WINDOWS, LINUX }
  public enum DEVICE { JVM, DESKTOP, LAPTOP, TABLETMIN, TABLET, PHONE, PHONEPLUS, PHONEXL, TEST   }

  /**
   * These keys are used both in app_prefs and in the settings service. getPreference returns the
   * key itself when no value is stored.
   */
  public static final String PREF_LANG  = "Language";
  public static final String PREF_SCORE = "HighScore";
  public static final String PREF_MUSIC = "PlayMusic";
  public static final String PREF_SFX   = "PlaySFX";

  /**
   * Design size of the layout in unscaled units. Every scale factor is measured against it.
   */
  private static final double PREF_WIDTH   = 750.0;
  private static final double PREF_HEIGHT  = 1000.0;

  /**
   * Reference heights for phones. MOB_HEIGHT caps the scale of plain phones in calcScale, and
   * MOBXL_HEIGHT separates PHONEPLUS from PHONEXL in getDeviceModel.
   */
  private static final double MOB_HEIGHT   = 1260.0;
  private static final double MOBXL_HEIGHT = 1440.0;

  private static final CoronaLogger LOG = CoronaUtil.getLogger(CoronaContext.class.getSimpleName());

  /**
   * rsrc_bundle follows rsrc_locale through rsrc_binding, so changing the locale alone switches
   * the bundle used by every later string lookup.
   */
  private static final SimpleObjectProperty<ResourceBundle> rsrc_bundle;
  private static final SimpleObjectProperty<Locale>         rsrc_locale;

  private static final ObjectBinding<ResourceBundle> rsrc_binding;

  /**
   * In-memory copy of the four preferences. save_prefs writes all of them on every change.
   */
  private static final HashMap<String, String> app_prefs;

  /**
   * Assigned only when the platform provides a display service.
   */
  private static DisplayService display_service;

  /**
   * Null until calcScale runs. getDeviceModel on Android and getWindowBounds both read it.
   */
  private static Rectangle2D screen_bounds = null;

  /**
   * Set by calcScale. The ratio is width divided by the bottom edge (maxY), and a value below 1.0
   * counts as portrait. The scale is the factor applied to the 750 x 1000 design.
   */
  private static double screen_ratio;
  private static double screen_scale;
  private static double screen_x_offset;
  private static double screen_y_offset;

  static
  {
    // The game starts in English. A saved language preference replaces it below.
    rsrc_locale  = new SimpleObjectProperty<Locale>(Locale.ENGLISH);
    rsrc_binding = new ObjectBinding<ResourceBundle>()
    {
      { super.bind(rsrc_locale); }

      @Override
      protected ResourceBundle computeValue()
      {
        // Only English loads the base bundle; every other locale loads the _nl bundle.
        if (rsrc_locale.get().equals(Locale.ENGLISH))
          return ResourceBundle.getBundle("rsrc.RsrcContext");
        else
          return ResourceBundle.getBundle("rsrc.RsrcContext_nl");
      }
    };

    rsrc_bundle  = new SimpleObjectProperty<ResourceBundle>();
    // Because the property is bound, it cannot be set directly; change rsrc_locale instead.
    rsrc_bundle.bind(rsrc_binding);

    app_prefs = new HashMap<String, String>();

    // Must run before the defaults below, which fill in only the keys the settings service
    // returned no value for.
    retrieve_prefs();

    String pref;

    // A missing language is stored as the current locale's code, e.g. "en". A saved language
    // replaces the locale, which switches the bundle.
    if ((pref = app_prefs.get(PREF_LANG)) == null)
      setPreference(PREF_LANG, rsrc_locale.get().getLanguage());
    else
      rsrc_locale.set(new Locale(pref));

    // Each default goes through setPreference, so every missing key triggers a save of all four
    // preferences.
    if ((pref = app_prefs.get(PREF_SCORE)) == null)
      setPreference(PREF_SCORE, "0");

    if ((pref = app_prefs.get(PREF_MUSIC)) == null)
      setPreference(PREF_MUSIC, "true");

    if ((pref = app_prefs.get(PREF_SFX)) == null)
      setPreference(PREF_SFX, "true");

    try
    {
      // ifPresent leaves display_service null when the service is absent.
      Services.get(DisplayService.class).ifPresent(svc -> display_service = svc);
    }
    catch (Exception e) { LOG.severe(e.getMessage()); }

    if (Platform.isAndroid())
    {
      // These three effects are created at class load and the results are discarded. With effects
      // disabled, createSound builds no backend and the calls do nothing.
      AudioPlayer.createSound("NFF-aou.wav");

      AudioPlayer.createSound("NFF-dwarf-laugh.wav");

      AudioPlayer.createSound("NFF-sick.wav");
    }
  }

  /**
   * Returns TEST_SYSTEM when it is set to anything but JAVA. Otherwise a native image (Substrate
   * VM) maps os.name to IOS, WINDOWS, ANDROID, LINUX or OSX, and a normal JVM gives JAVA.
   */
  public static OS getOperatingSystem()
  {
    OS result = ApplicationDefines.TEST_SYSTEM;

    if (ApplicationDefines.TEST_SYSTEM == OS.JAVA)
    {
      if ("Substrate VM".equals(System.getProperty("java.vm.name"))) // Native
      {
        // Any os.name not listed, including mac os x, falls through to OSX.
        switch (System.getProperty("os.name").toLowerCase())
        {
          case "ios"      : result = OS.IOS; break;
          case "windows"  : result = OS.WINDOWS; break;

          // Android also reports linux, so the Attach platform check tells the two apart.
          case "linux"    : if (Platform.isAndroid()) // true if running on Android OS
                              result = OS.ANDROID;
                            else
                              result = OS.LINUX;

                            break;

          case "mac os x" :
          default         : result = OS.OSX; break;
        }
      }
      else // Java on Desktop
        result = OS.JAVA;
    }

    return result;
  }

  /**
   * Without an override, a desktop JVM yields DESKTOP, not JVM. Mobile results depend on
   * screen_ratio, so calcScale must have set it first.
   */
  public static DEVICE getDeviceModel()
  {
    DEVICE result = ApplicationDefines.TEST_MODEL;

    if (ApplicationDefines.TEST_SYSTEM == OS.JAVA)
    {
      if (getOperatingSystem() == OS.IOS)
      {
        // iOS tablets are TABLET. Phones with a ratio below 0.50 are PHONEXL, e.g. 414 / 940 ≈
        // 0.44, and all others are PHONE.
        if (display_service.isTablet())
          result = DEVICE.TABLET;
        else
        if (screen_ratio < 0.50)
          result = DEVICE.PHONEXL;
        else
          result = DEVICE.PHONE;
      }
      else

      if (getOperatingSystem() == OS.ANDROID)
      {
        if (display_service.isTablet())
        {
          if (screen_ratio < 0.60) // Narrow "tablets" are treated as XL phones
            result = DEVICE.PHONEXL;
          else
            result = DEVICE.TABLET;
        }
        else
        {
          if (screen_ratio < 0.535) // Tall phone screens
          {
            // The threshold scales with the screen. Example: at scale 0.5 it is 720, so a maxY of
            // 673 gives PHONEPLUS.
            if (screen_bounds.getMaxY() < MOBXL_HEIGHT * screen_scale)
              result = DEVICE.PHONEPLUS;
            else
              result = DEVICE.PHONEXL;
          }
          else
            result = DEVICE.PHONE;
        }
      }
      else
        result = DEVICE.DESKTOP;
    }

    return result;
  }

  /**
   * Sets screen_bounds from the override or from the real screen. From those bounds it derives the
   * portrait or landscape ratio, the scale against the 750 x 1000 design, and the offsets.
   */
  public static void calcScale()
  {
    switch (ApplicationDefines.TEST_SYSTEM)
    {
      // The fixed bounds simulate a device's visible area. The iOS models start at y 20 or 44 to
      // leave a top inset.
      case IOS     :  switch (ApplicationDefines.TEST_MODEL)
                      {
                        case PHONE   : screen_bounds = new Rectangle2D(0, 20, 320, 568); break;
                        case PHONEXL : screen_bounds = new Rectangle2D(0, 44, 414, 896); break;
                        case TEST    : screen_bounds = new Rectangle2D(0, 20, 768, 1004);  break;

                        default      : screen_bounds = new Rectangle2D(0, 20, 768, 1004);  break;
                      }
                      break;

      case ANDROID :  switch (ApplicationDefines.TEST_MODEL)
                      {
                        case PHONE     : screen_bounds = new Rectangle2D(0, 0, 392, 713); break;
                        case PHONEXL   : screen_bounds = new Rectangle2D(0, 0, 411, 773); break;
                        case TEST      : screen_bounds = new Rectangle2D(0, 0, 768, 1004);  break;

                        case PHONEPLUS : screen_bounds = new Rectangle2D(0, 0, 360, 673); break;
                        case TABLETMIN : screen_bounds = new Rectangle2D(0, 0, 600, 1024); break;

                        default        : screen_bounds = new Rectangle2D(0, 0, 711, 1065); break;
                      }
                      break;

      case OSX     :  switch (ApplicationDefines.TEST_MODEL)
                      {
                        case TEST      : screen_bounds = new Rectangle2D(0, 0, 750, 700); break;

                        default        : screen_bounds = Screen.getPrimary().getVisualBounds(); break;
                      }
                      break;

      default      :  screen_bounds = Screen.getPrimary().getVisualBounds();
                      break;
    }

    // Divides by maxY rather than height, so the top inset counts toward the height. Example: iOS
    // PHONE gives 320 / 588 ≈ 0.54.
    screen_ratio = screen_bounds.getWidth() / screen_bounds.getMaxY();

    if (screen_ratio < 1.0)
    {
      // The scale follows the width first; the height is used only when the width already equals
      // 750. Example: width 392 gives 392 / 750 ≈ 0.523.
      if (screen_bounds.getWidth() != PREF_WIDTH)
        screen_scale = screen_bounds.getWidth() / PREF_WIDTH;
      else
      if (screen_bounds.getHeight() != PREF_HEIGHT)
        screen_scale = screen_bounds.getHeight() / PREF_HEIGHT;
      else
        screen_scale = 1.0;

      // Plain phones are scaled down further when the scaled design would be taller than the
      // screen. Example: maxY 600 at scale 0.5 needs 630, so the scale becomes 600 / 1260 ≈ 0.476.
      if (    !display_service.isTablet()
           && getDeviceModel() == DEVICE.PHONE
           && (screen_bounds.getMaxY() < MOB_HEIGHT * screen_scale) )
        screen_scale = screen_bounds.getMaxY() / MOB_HEIGHT;

      if (screen_scale != 1.0)
      {
        // Example: at scale 0.5 the x offset is -750 × 0.5 × 0.5 / 2 = -93.75.
        screen_x_offset = (-PREF_WIDTH  * screen_scale *  (1.0 - screen_scale)) / 2.0;
        screen_y_offset = (-PREF_HEIGHT * screen_scale *  (1.0 - screen_scale)) / 2.0;

        screen_y_offset -= screen_bounds.getMinY(); // Subtract the top inset of the screen
      }
      else
      {
        screen_x_offset = 0.0;
        screen_y_offset = 0.0;
      }
    }
    else // Landscape
    {
      // Landscape screens shorter than 1000 are scaled to fit the height, e.g. a maxY of 800 gives
      // 0.8. Taller screens keep the design size.
      if (screen_bounds.getMaxY() < PREF_HEIGHT) // Mobile?
      {
        screen_scale = screen_bounds.getMaxY() / PREF_HEIGHT;

        screen_x_offset = 0.0;
        screen_y_offset = 0.0;
      }
      else
      {
        screen_scale = 1.0;

        screen_x_offset = 0.0;
        screen_y_offset = 0.0;
      }
    }
  }

  /**
   * Adds a scale transform pivoted at the top-left corner and shifts the node down by the window's
   * top edge. At scale 1.0 the node is left untouched. Each call adds another transform, so call
   * it once per node.
   */
  public static void ScaleWindow(Node node)
  {
    Scale scale = new Scale();

    if (screen_scale != 1.0)
    {
      scale.setPivotX(0);
      scale.setPivotY(0);

      scale.setX(getScale());
      scale.setY(getScale());

      node.getTransforms().addAll(scale);

      node.setTranslateY(getWindowBounds().getMinY());
    }
  }

  /**
   * Portrait returns the screen bounds, and unscaled landscape returns the 750 x 1000 design.
   * Scaled landscape under 1000 high returns the scaled design width by the screen height, e.g.
   * 600 x 800 at scale 0.8.
   */
  public static Rectangle2D getWindowBounds()
  {
    Rectangle2D result;

    if (screen_scale == 1.0)
    {
      if (screen_ratio < 1.0) // Portrait
        result = screen_bounds;
      else
        result = new Rectangle2D(0, 0, PREF_WIDTH, PREF_HEIGHT);
    }
    else
    {
      if (    screen_ratio > 1.0 // Landscape
           && screen_bounds.getMaxY() < PREF_HEIGHT )
        result = new Rectangle2D(0, 0, PREF_WIDTH * screen_scale, screen_bounds.getMaxY());
      else
        result = screen_bounds;
    }

    return result;
  }

  public static double getScale()
  { return getScale(1.0); }

  /**
   * Converts a design-space length to screen units, e.g. 100 at scale 0.5 gives 50.
   */
  public static double getScale(double value)
  { return value * screen_scale; }

  /**
   * Only the language code is saved, so any country part of the locale is not kept across
   * restarts.
   */
  public static void setLocale(Locale loc)
  {
    rsrc_locale.set(loc);
    setPreference(PREF_LANG, rsrc_locale.get().getLanguage());
  }

  public static Locale getLocale()
  { return rsrc_locale.get(); }

  public static void setHighScore(Integer score)
  { setPreference(PREF_SCORE, String.valueOf(score)); }

  /**
   * Relies on the static initializer having stored a value. Otherwise getPreference returns the
   * key text, which does not parse as a number.
   */
  public static Integer getHighScore()
  { return Integer.valueOf(getPreference(PREF_SCORE)); }

  public static void setPlayMusic(Boolean play)
  { setPreference(PREF_MUSIC, String.valueOf(play)); }

  /**
   * Boolean.valueOf gives true only for "true", ignoring case. Any other text, including a
   * returned key, reads as false.
   */
  public static Boolean getPlayMusic()
  { return Boolean.valueOf(getPreference(PREF_MUSIC)); }

  public static void setPlaySFX(Boolean play)
  { setPreference(PREF_SFX, String.valueOf(play)); }

  public static Boolean getPlaySFX()
  { return Boolean.valueOf(getPreference(PREF_SFX)); }

  /**
   * Falls back to the key itself when nothing is stored, the same fallback getRsrcString uses.
   */
  public static String getPreference(final String key)
  {
    String result;

    if ((result = app_prefs.get(key)) != null)
      return result;
    else
      return key;
  }

  /**
   * Null values are ignored. Every accepted change stores all four preferences, not just this key.
   */
  public static void setPreference(final String key, final String value)
  {
    if (value != null)
    {
      app_prefs.put(key, value);

      save_prefs();
    }
  }

  public static ResourceBundle getResourceBundle()
  { return rsrc_bundle.get(); }

  /**
   * A missing string is logged and the key text is returned, so the screen shows the key rather
   * than failing.
   */
  public static String getRsrcString(final String key)
  {
    if (rsrc_bundle != null)
    {
      try { return rsrc_bundle.get().getString(key); }
      catch (MissingResourceException e) { LOG.severe("Resource string '" + key + "' missing."); }
    }

    return key;
  }

  private static void retrieve_prefs()
  {
    try
    {
      // With no settings service nothing is loaded, and the static initializer's defaults apply. A
      // null returned for a key also counts as missing there.
      Services.get(SettingsService.class).ifPresent(svc ->
      {
        app_prefs.put(PREF_LANG,  svc.retrieve(PREF_LANG));
        app_prefs.put(PREF_SCORE, svc.retrieve(PREF_SCORE));
        app_prefs.put(PREF_MUSIC, svc.retrieve(PREF_MUSIC));
        app_prefs.put(PREF_SFX,   svc.retrieve(PREF_SFX));
      });
    }
    catch (Exception e) { LOG.severe(e.getMessage()); }
  }

  private static void save_prefs()
  {
    try
    {
      Services.get(SettingsService.class).ifPresent(svc ->
      {
        svc.store(PREF_LANG,  app_prefs.get(PREF_LANG));
        svc.store(PREF_SCORE, app_prefs.get(PREF_SCORE));
        svc.store(PREF_MUSIC, app_prefs.get(PREF_MUSIC));
        svc.store(PREF_SFX,   app_prefs.get(PREF_SFX));
      });
    }
    catch (Exception e) { LOG.severe(e.getMessage()); }
  }

  /**
   * Writes one log line each for the display service's form-factor flags, notch data and screen
   * metrics.
   */
  private static void logDisplayDetails(DisplayService ds)
  {
    LOG.info("Is Desktop         " + ds.isDesktop());
    LOG.info("Is Tablet          " + ds.isTablet());
    LOG.info("Is Phone           " + ds.isPhone());
    LOG.info("Has Notch          " + ds.hasNotch());
    LOG.info("Is ScreenRound     " + ds.isScreenRound());

    if (ds.hasNotch())
      LOG.info("Notch Props        " + ds.notchProperty());

    Dimension2D res = ds.getScreenResolution();
    Dimension2D dim = ds.getDefaultDimensions();

    LOG.info(String.format("Screen Resolution  %.0f x %.0f", res.getWidth(), res.getHeight()));
    LOG.info(String.format("Screen Viewport    %.0f x %.0f", dim.getWidth(), dim.getHeight()));
    LOG.info(String.format("Screen Scale       %.0f", ds.getScreenScale()));
  }
}
