/*
 * Holds fixed settings shared across the game: application and contact text, debug and test
 * switches, classpath resource folders, and gameplay numbers such as score values. TEST_SYSTEM and
 * TEST_MODEL steer CoronaContext. Left at JAVA, the OS and device are detected at runtime. Any
 * other value makes calcScale use fixed, simulated screen bounds. AudioPlayer builds every sound
 * resource path by putting SOUNDS_DIR in front of the file name.
 */
package nl.valderio.games.corona;

import nl.valderio.games.corona.context.CoronaContext;

public class ApplicationDefines
{
  // Application Properties

  public static final String APPLIC_NAME      = "VirusMaze";
  public static final String APPLIC_INFO      = "Created by Example Studio";
  public static final String APPLIC_VERSION   = "1.1.0";
  public static final String APPLIC_WEBSITE   = "http://www.studio.example/virusmaze";
  public static final String APPLIC_PRIVACY   = "http://www.studio.example/privacy/virusmaze";

  public static final String COMPANY_NAME     = "Example Studio";
  public static final String COMPANY_ADDRESS  = "1 Sample Street";
  public static final String COMPANY_PC       = "0000 AA";
  public static final String COMPANY_CITY     = "Sampletown";
  public static final String COMPANY_COUNTRY  = "The Netherlands";

  public static final String AUTHOR           = "Example Author";
  public static final String AUTHOR_EMAIL     = "author@studio.example";
  public static final String MAINTAIN_EMAIL   = "info@studio.example";

  // Global set-up for debugging or playing the real thing...

  public static final boolean DEBUGGING       = false; // Run in DEBUG mode

  public static final boolean SKIP_SPLASH     = false; // Skip the Splash Screen?

  public static final boolean DEMO            = true;  // Run in DEMO Mode

  /**
   * JAVA means no override, so CoronaContext detects the OS itself. Any other value makes
   * calcScale pick fixed simulated bounds for that system.
   */
  public static final CoronaContext.OS TEST_SYSTEM = CoronaContext.OS.JAVA;   // Override System to Test for layout

  /**
   * getDeviceModel returns this value unchanged only when TEST_SYSTEM is not JAVA. calcScale also
   * uses it to choose among the simulated bounds.
   */
  public static final CoronaContext.DEVICE TEST_MODEL  = CoronaContext.DEVICE.JVM;  // Overridden Device

  // Application Parameters

  public static final String FXML_DIR         = "/fxml/";
  /**
   * Each folder has a leading and a trailing slash, so a file name can be appended and resolved
   * from the classpath root, e.g. SOUNDS_DIR + "NFF-sick.wav".
   */
  public static final String IMAGE_DIR        = "/images/";
  public static final String SOUNDS_DIR       = "/sounds/";
  public static final String SPLASH_DIR       = "/splash/";
  public static final String STYLE_DIR        = "/style/";
  public static final String RSRC_DIR         = "/rsrc/";

  public static final int    MAX_MASKS        = 5;
  public static final int    DEMO_LEVELS      = 2;

  public static final long   SYRINGE_TIME     = 5000;
  public static final long   HIDE_TIME        = 2500;

  public static final double ANIMATION_STEP   = 2.0;
  public static final double TIMER_MILLIS     = 10.0;
  public static final double MIN_MILLIS       = 5.0;

  public static final int    MIN_HIGH         = 100;
  public static final int    PILL_SCORE       = 10;
  /**
   * Derived from PILL_SCORE with integer division: 10 * 2 + 10 / 2 = 25.
   */
  public static final int    SYRINGE_SCORE    = PILL_SCORE * 2 + PILL_SCORE / 2;
  /**
   * With PILL_SCORE at 10, a corona is worth 500 and EXTRA_MASK is 1000.
   */
  public static final int    CORONA_SCORE     = 50 * PILL_SCORE;
  public static final int    EXTRA_MASK       = 100 * PILL_SCORE;
}
