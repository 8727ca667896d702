package unnamed;

import com.vk.main.MainScreen;
import com.vk.main.Platform;

public final class ItemIds extends BaseView {

	private ItemIds(int x, int y, int width, int height, String title, int tag) {
		super(0, 0, width, 0, 1);

		state = 2;

		titleLabel.name = title;
		titleLabel.value = 0;
		titleLabel.font = Platform.getInstance().getBoldFont();
	
		this.tag = tag;

		updateVisibility();
		onAction();
	}

	public ItemIds(String title, int tag) {
		this(0, 0, MainScreen.getInstance().getScreenWidth() / 2, 0, title,tag);
	}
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
	
	
	

}
