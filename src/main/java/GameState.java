/*
 * Global static state shared by the other classes: timing, screen metrics, scores, soft-key
 * styles, sound names, settings, language tables and operator properties. Classes read and write
 * these fields directly. GameView fills tick, the language fields and the operator fields at
 * startup, and Dropper reads tick and stringTable and sets requestedSound. The static initializer
 * keeps only orientationMessages; its other localized arrays are local and are discarded.
 */
import javax.microedition.lcdui.Image;

public final class GameState {

	/**
	 * GameView sets this to 15. Frame-based delays elsewhere are written as multiples of it.
	 */
	public static int tick; // frames per second
	public static int currentSceneId;
	public static int sceneId;

	public static int[] bestScores;
	public static int[][] bestParts;
	public static int[][] bestCheese;

	/**
	 * Entities store a sound number here; for example, Dropper writes 12 and 14.
	 */
	public static int requestedSound;
	/**
	 * GameView's updateGame increments this on every loop pass. The run loop uses it to space out
	 * sleeps while fast-forwarding.
	 */
	public static int frameCount = 0;


	public static int screenWidth;
	public static int screenHeight;
	public static int viewWidth;
	public static int viewHeight;
	public static int centerX;
	public static int centerY;


	public static int controlBarHeight;


	public static byte[][] saveRecords;



	public static long[] bestTimes;
	public static BitmapFont bitmap;
	public static MenuStyle softKeysSelectBack;
	public static MenuStyle softKeysSelectExit;
	public static MenuStyle softKeysBack;
	public static MenuStyle softKeysChangeExit;
	public static MenuStyle softKeysChangeBack;
	public static MenuStyle softKeysNone;
	public static MenuStyle softKeysSelect;
	public static MenuStyle softKeysContinue;
	public static MenuStyle softKeysMenu;
	public static MenuStyle softKeysRemoveMenu;
	public static MenuStyle softKeysSkipMenu;
	public static MenuStyle softKeysPlayBack;
	public static MenuStyle softKeysYesNo;
	public static MenuStyle softKeysGetOffMenu;
	public static MenuStyle softKeysUnlabelled;

	public static String gameVersion;
	public static String playerName;
	public static int xOffset;
	public static int yOffset;

	public static int selectedLevel;
	public static int unlockedLevel;

	/**
	 * When this is set, the run loop skips its per-frame sleep. It sleeps one millisecond only
	 * every tick*3 frames.
	 */
	public static boolean fastForward = false;

	// musics
	public static String[] soundNames = { "wng_theme", "sfx_sting",
		"sfx_pickup2", "sfx_pickup1", "sfx_fanfare", "sfx_game_over",
		"sfx_die", "sfx_whistle", "sfx_build",
		"wng_theme_short_fast", "sfx_dialogue", "sfx_teleport", "sfx_bossdie",
		"sfx_positive", "sfx_bosshit"
	};

	/**
	 * When this is false, the run loop stops repainting.
	 */
	public static boolean drawing = true;
	/**
	 * GameView.loadSettings resets this to false unless the SHS-CHEAT property is "true".
	 */
	public static boolean cheatEnabled = true;
	public static Image backgroundImage;
	public static int[] volumeLevels;
	public static boolean levelPaused;
	public static boolean creditsEnded;

	public static int soundSetting;
	public static int musicSetting;
	public static boolean soundReady;
	public static String[] stringTable;
	public static byte gameMode;
	public static boolean playTheme;
	public static BitmapFont font;
	public static String defaultLanguage;
	/**
	 * Chosen from Default-Language in loadSettings. It indexes both languageCodes and
	 * orientationMessages, so those two arrays must keep the same order and length.
	 */
	public static int languageIndex;
	/**
	 * Maps each position in the supported-language list to its index in languageCodes.
	 */
	public static int[] languageMap;
	public static String[] languageCodes = { "en", "fr", "de", "it", "es", "pt",
		"au" };

	public static String[] orientationMessages;

	static {
		String[] languageNames = { "English", "Fran\ufffdais", "Deutsch",
			"Italiano", "Espa\ufffdol", "Portugu\ufffds", "Australian" };

		String[] selectLabels = { "Select", "S\ufffdlect.", "W\ufffdhlen",
			"Scegli", "Sel.", "Selec.", "Select" };

		String[] waitLabels = { "Please wait...", "Patience...",
			"Bitte warten...", "Attendere...", "Espera...",
			"Aguarda...", "Please wait..." };

		// Holds one message per languageCodes entry, in the same order.
		orientationMessages = new String[] {
			"Please change the orientation of the screen to view this application",
			"Veuillez modifier l'orientation de l'\ufffdcran pour voir cette application.",
			"Bitte \ufffdndere die Ausrichtung des Bildschirms f\ufffdr diese Anwendung.",
			"Modifica l'orientamento dello schermo per visualizzare questa applicazione",
			"Para ver la aplicaci\ufffdn, cambia la orientaci\ufffdn de la pantalla.",
			"Por favor modificar a orienta\ufffd\ufffdo do ecr\ufffd para visualizar esta aplica\ufffd\ufffdo",
			"Please change the orientation of the screen to view this application"
		};
	}

	/**
	 * Stays 0 unless the Operator-Mode property is present and is not "0".
	 */
	public static int operatorMode;
	public static String operatorMenu;
	public static String operatorUrl;
	public static String operatorPrompt;
	public static String operatorLogo;
	public static boolean ready;
	public static boolean openSiteRequested;


}
