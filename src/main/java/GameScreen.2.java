import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas

{

	private static final int MENU_TOP_SPACING   = 10;



	public boolean compact;

	public int frameCount;

	private int menuState;

	private Image panelImage;

	public int sideMargin;

	public int[] actionCodes;

	private int dragX;

	private int dragY;

	private int menuKind;

	private boolean confirmMode;

	public int buttonHeight;



	private void buildMenu()

	{

		reset();

		panelImage = loadImage("P");

		confirmMode = false;

		dragY = 0;

		stopTrack();

		if (activePopup != null)

		{

			activePopup.close();

		}

		// Four buttons always; menuKind 1 or 3 adds one, so the array is sized exactly for the
		// labels filled below, and actionCodes must hold at least five entries.
		int count = 3 + 1;

		if (menuKind == 3 || menuKind == 1)

		{

			count++;

		}

		// Reset so the running maximum below starts from zero instead of an earlier menu's value.
		buttonHeight = 0;

		String[] buttons = new String[count];

		int i = 0;

		buttons[i] = getString(7);

		actionCodes[i++] = 43;

		if (menuKind == 1)

		{

			buttons[i] = getString(210);

			actionCodes[i++] = 47;

		}

		else if (menuKind == 3)

		{

			buttons[i] = getString(110);

			actionCodes[i++] = 46;

		}

		buttons[i] = getString(15);

		actionCodes[i++] = 14;

		if (!compact)

		{

			buttons[i] = getString(10) + " " + getString(14);

		}

		else

		{

			String frameLabel = getString(11);

			// Any frameCount other than 2 or 3 keeps the label from string 11.
			if (frameCount == 2)

			{

				frameLabel = getString(12);

			}

			if (frameCount == 3)

			{

				frameLabel = getString(149);

			}

			buttons[i] = frameLabel;

		}

		actionCodes[i++] = 6;

		// widest label over every variant the menu can show

		int width = measureText(getString(10) + " " + getString(14), 0, true);

		buttonHeight = width > buttonHeight ? width : buttonHeight;

		width = measureText(getString(11), 0, true);

		buttonHeight = width > buttonHeight ? width : buttonHeight;

		width = measureText(getString(12), 0, true);

		buttonHeight = width > buttonHeight ? width : buttonHeight;

		buttons[i] = getString(106);

		actionCodes[i] = 44;

		width = measureText(getString(210), 0, true);

		buttonHeight = width > buttonHeight ? width : buttonHeight;

		width = measureText(getString(110), 0, true);

		buttonHeight = width > buttonHeight ? width : buttonHeight;

		width = measureText(getString(7), 0, true);

		buttonHeight = width > buttonHeight ? width : buttonHeight;

		width = measureText(getString(106), 0, true);

		buttonHeight = width > buttonHeight ? width : buttonHeight;

		width = measureText(getString(6), 0, true);

		buttonHeight = width > buttonHeight ? width : buttonHeight;

		// Caps the shared width at the screen less both margins, e.g. screen 240 and margin 20
		// give 200.
		int maxButtonHeight = screenWidth - (sideMargin << 1);

		if (buttonHeight > maxButtonHeight)

		{

			buttonHeight = maxButtonHeight;

		}

		selectById(dragX);

		// Centres the column horizontally, e.g. (240 - 200) >> 1 = 20.
		configure((screenWidth - buttonHeight) >> 1, 0, buttonHeight, screenHeight, buttons, 4, 0, 0, 4, 1, 0, 0, null, null, false, 1);

		setButtonLabels(3, 5, -1, false);

		menuTopSpacing = MENU_TOP_SPACING;

	}

}
