/*
 * Builds menu-command rows: each Command2 is a CommentItem showing a bold title, and the numeric
 * tag that identifies the command is stored as kind and as id, code and action. The static
 * constants hold command ids counted up from 1024 in declaration order, with several names per id,
 * and small soft-key icon ids.
 */
package unnamed;

import com.vk.main.M2CScreen;
import com.vk.main.DeviceConfig;

public final class Command2 extends CommentItem {

	/**
	 * All three are set to the constructor's tag.
	 */
	public int id, code, action;

	/**
	 * x, y and height are not used: the row is always built at 0, 0 with height 0 and only the
	 * given width.
	 */
	private Command2(int x, int y, int width, int height, String title, int tag) {
		super(0, 0, width, 0, 1);

		state = 2;

		titleText.text = title;
		titleText.align = 0;
		titleText.font = DeviceConfig.getInstance().getBoldFont();
	
		this.kind = tag;
		// the program's screens read the command's id under these names too
		this.id = this.code = this.action = tag;

		// These run after the title and tag are set, so both calls see the final values.
		updateVisibility();
		refresh();
	}

	/**
	 * Every command row is half the screen width.
	 */
	public Command2(String title, int tag) {
		this(0, 0, M2CScreen.getInstance().getScreenWidth() / 2, 0, title,tag);
	}
/**
 * The constants below read nextId in declaration order, so inserting one shifts every later id.
 * Trace: baseId is 1024 and idThirteen is 1037. idFourteen is 1039 (1038 is skipped), idNineteen
 * is 1045 (1044 is skipped) and idTwenty is 1046. After that, ADD_PHOTOS is 1047 and the ids run
 * up to UNFOLLOW at 1054.
 */
private static int nextId=1024;
	// (nextId += 2) - 1 leaves one id unused before the next one
	public static final int
	baseId=nextId++,
	idOne = nextId++
		, idTwo=nextId++
		, idThree 	=nextId++, idFour=nextId++, idFive=nextId++, idSix=nextId++,idSeven=nextId++
		, idEight = nextId++
		, idNine=nextId++, idTen=nextId++, idEleven=nextId++, idTwelve = nextId++
		,idThirteen=nextId++
		,idFourteen=(nextId += 2) - 1
		,idFifteen=nextId++
		,idSixteen=nextId++
		,idSeventeen=nextId++
		,idEighteen=nextId++
		,idNineteen=(nextId += 2) - 1
		,idTwenty = nextId++;

	// Menu commands by label; several spellings share one id.
	public static final int
	SEND_MESSAGE = idFour, MESSAGE = idFour,
	PROFILE = idFive, CMD_PROFILE = idFive, COMMAND_PROFILE = idFive,
	DELETE = idSix, CMD_DELETE = idSix, COMMAND_DELETE = idSix,
	UNDO = idSeven, CMD_UNDO = idSeven, COMMAND_UNDO = idSeven, RESTORE = idSeven,
	ADD = idEight, CMD_ADD = idEight, ADD_TO_LIBRARY = idEight, ADD_TO_MY_VIDEOS = idEight,
	COMMENTS = idEleven, CMD_COMMENTS = idEleven, COMMAND_COMMENTS = idEleven,
	SAVE = idTwelve, CMD_SAVE = idTwelve, COMMAND_SAVE = idTwelve,
	OPEN_IN_BROWSER = idThirteen, OPEN_BROWSER = idThirteen, CMD_OPEN_BROWSER = idThirteen, COMMAND_OPEN_IN_BROWSER = idThirteen,
	OPEN = idFourteen, CMD_OPEN = idFourteen,
	LIKES = idFifteen, PEOPLE_LIKED = idFifteen, CMD_LIKED_BY = idFifteen,
	LIKE = idSixteen, CMD_LIKE = idSixteen,
	UNLIKE = idSeventeen, CMD_DISLIKE = idSeventeen,
	ADD_COMMENT = idEighteen, CMD_ADD_COMMENT = idEighteen,
	NEW_FRIENDS = idNineteen,
	ADD_PHOTOS = nextId++,
	CHANGE_ACCOUNT = nextId++,
	CLOSE_APP = nextId++,
	EDIT = nextId++,
	ADD_FRIEND = nextId++,
	REMOVE = nextId++,
	FOLLOW = nextId++,
	UNFOLLOW = nextId++;

	// Soft-key icon ids for M2CScreen.setKeyIcons; 0 means no icon.
	public static final int
	MENU = 1, BACK = 2, SELECT = 3, EXIT = 4, CANCEL = 5, SEND = 6, CLOSE = 7,
	ICON_MENU = MENU, KEY_MENU = MENU, KEY_ICON_MENU = MENU, OPTIONS = MENU, CMD_OPTIONS = MENU,
	ICON_RIGHT = MENU, RIGHT_ICON = MENU, KEY_RIGHT = MENU, RIGHT_KEY_ICON = MENU,
	ICON_BACK = BACK, BACK_ICON = BACK, KEY_BACK = BACK, KEY_ICON_BACK = BACK, CMD_BACK = BACK, RIGHT_ICON_BACK = BACK,
	ICON_LEFT = BACK, LEFT_ICON = BACK, KEY_LEFT = BACK, LEFT_KEY_ICON = BACK,
	ICON_WAIT = BACK, NEWS_FEED = BACK, DEFAULT_COMMANDS = BACK,
	ICON_SELECT = SELECT, SELECT_ICON = SELECT, ICON_OK = SELECT, RIGHT_ICON_OK = SELECT, KEY_DONE = SELECT;
	
	
	

}
