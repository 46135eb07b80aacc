/*
 * Holds constants shared across the app: the data folder and captured-image file names, request
 * codes 0 to 3 that tell activity results apart, the preferences file name, layout sizes and a
 * hint text color.
 */
package com.fensara.sdtpuzzle.common;

public class Common {

	public static final String DATA_FOLDER_NAME = ".SdtPuzzle";
	public static final String CAMERA_CAPTURED_FILE_NAME = "CameraCaptured.jpg";
	public final static int RC_CAMERA_CAPTURE = 0;
	public final static int RC_SELECT_IMAGE = 1;
	public final static int RC_CROP_IMAGE = 2;
	public final static int RC_SETTINGS = 3;

	public static final String APP_PREFS_NAME = "SdtPuzzlePrefs";
	
	public static final int PUZZLE_CELL_SPACE = 1;
	public static final int FUNCTION_VIEW_HEIGHT = 60;
	public static final int MIN_PROPERTY_VIEW_HEIGHT = 100;
	
	public static final String HINT_TEXT_COLOR = "#822903";
}
