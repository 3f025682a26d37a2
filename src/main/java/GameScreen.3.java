import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that builds each game screen in goTo from a screen number and saves progress into
 * numbered settings.
 */
public final class GameScreen extends BaseCanvas {
    public boolean audioAvailable;
    public int soundMode;
    private int currentTrack;
    private MusicTrack[] tracks;
    private SoundEffect fxOne;
    private SoundEffect fxTwo;
    private SoundEffect fxThree;
    private int playingTrack;
    private int pendingScreen;
    public boolean showSplash;
    public byte bigMargin;
    public byte padding;
    private String[] languageLabels;
    private int savedLanguage;
    private int languageIndex;
    private Image logoImage;
    private Image backgroundImage;
    private Image extraImage;
    private Image panelImage;
    private Image headerImage;
    private Image bannerImage;
    public BarPainter flagPainter;
    public int scrollOffset;
    private int tickCount;
    public int bottomBarHeight;
    public int sideMargin;
    private boolean introDone;
    private String[] textLines;
    public int[] menuActions;
    private int cursorIndex;
    private TextBox bodyText;
    private TextBox secondaryText;
    private Match match;
    private String infoText;
    private MIDlet midlet;
    private int gameMode;
    private int tourMode;
    private int headerHeight;
    private boolean noticeShown;
    private String rewardText;
    public int layoutOffset;
    public String[] courseNames;
    public short[][] courseData;
    public String[] rivalNames;
    public short[][] rivalData;
    public int courseIndex;
    private int unlockedMask;
    private boolean[] trophies = new boolean[3];
    public boolean[] achievements = new boolean[10];
    /**
     * Best distance per course in half metres; -1 means none.
     */
    public short[] bestDistances = new short[26];
    private int achievementIndex;
    public boolean newRewards;
    public boolean optionFlag;
    private int playerRank;
    public int[] tourScores;
    public short[] tourCourses;
    private short[] tourDates;
    private boolean[] courseFlags;
    private boolean courseFlag;
    private int finalPlace;
    public String[] playerNames;
    public int[] playerStatsA;
    public int[] playerStatsB;
    public int[] playerStatsC;
    public int roundLimit;
    private int playerCount;
    public int[] cupScores;
    public int[] selections = new int[3];
    /**
     * Jump scores in tenths, six per competitor. Row 49 is the player and -1 marks no jump.
     */
    public int[][] jumpScores = new int[50][6];
    public int[] podiumThree = new int[3];
    public int[] podiumTwo = new int[2];
    private int jumpRound;
    private boolean jumpStarting;
    /**
     * Slots 0, 1 and 4 are saved in settings 40, 41 and 44, slot 2 in 42 and slot 3 in 43.
     */
    public int[] skillLevels = {0, 0, 0, 0, 0};
    private int previousSkill;
    public String playerName;
    public int countryIndex;
    private boolean nameEditing;
    private char[] nameChars;
    private int nameCursor;
    private int nameOffset;
    private int[] inputState = {0, 0, 0};
    /**
     * Maps a country index from 0 to 12 to the number used to pick a flag.
     */
    public static final int[] FLAG_INDEX = {0, 4, 6, 7, 9, 5, 3, 1, 0, 10, 11, 8, 2};
    public int playerPosition;
    public String[][] tableCells;
    private boolean[][] tableMarks;
    /**
     * Entries are set to null at startup for languages that are not offered.
     */
    private static String[] LANG_CODES = {"en-GB", "fr-FR", "de-DE", "es-ES", "pt-PT", "it-IT", "pl-PL"};
    protected boolean hideExtras;
    public int deviceType;
    private int[] sortOrder;
    public boolean pendingDialog;
    public int selectedIndex;
    private Image menuButton;
    private Image menuButtonActive;
    private int highlightRow = -1;

    /**
     * Builds screen nextScreen from scratch. It drops per-screen images and the flag painter,
     * resets, frees memory, then loads what the screen needs. Screens 12, 80 and 3 with one
     * language re-enter goTo and return through that call.
     */
    public final void goTo(int nextScreen) {
        // ready stays false while the screen is being built. The last line of this method sets it
        // back to true.
        ready = false;
        screen = nextScreen;
        logoImage = null;
        textLines = null;
        bannerImage = null;
        if (flagPainter != null) {
            flagPainter.release();
            flagPainter = null;
        }
        if (screen == 11) {
            // Only the match screen reloads its background and panel, in the screen 11 branch
            // below, which loads them only when they are null.
            backgroundImage = null;
            panelImage = null;
        }
        extraImage = null;
        headerImage = null;
        reset();
        // Collecting, pausing 100 ms and collecting again gives the dropped images a chance to be
        // reclaimed before the new ones load.
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (Exception e) {}
        System.gc();
        // Screens 10 and 11 keep their scroll position across re-entry.
        if (screen != 10 && screen != 11) {
            scrollOffset = 0;
        }
        tickCount = 0;
        setSoftKeys(-1, -1, -1, false);
        // The splash screen is shown first; the requested screen follows it.
        if (showSplash) {
            panelImage = loadImage("P");
            showSplash = false;
            // The requested screen is remembered while splash screen 7 is shown. Clearing
            // showSplash means this happens only once.
            pendingScreen = nextScreen;
            screen = 7;
            setSoftKeys(-1, -1, 8, true);
            ready = true;
            return;
        }
        pendingDialog = false;
        // Menu and table screens (3, 6, 8, 9, 13, 14 and every screen above 30) share these
        // images. Screen 8 always reloads the background, and screen 64 gets no header image.
        if (screen == 3 || screen == 6 || screen == 8 || screen == 9 || screen == 13 || screen == 14 || screen > 30) {
            highlightRow = -1;
            for (int i = 0; i < selections.length; i++) {
                // -1 marks a selection slot as empty.
                selections[i] = -1;
            }
            tableCells = null;
            tableMarks = null;
            if (backgroundImage == null || screen == 8) {
                backgroundImage = loadImage("BG");
            }
            if (panelImage == null) {
                panelImage = loadImage("P");
            }
            if (screen != 11 && screen != 10) {
                menuButton = loadImage("MENUB");
                menuButtonActive = loadImage("MENUBA");
            }
            if (screen != 64) {
                headerImage = loadImage("BGL");
            }
            System.gc();
        }
        if (screen >= 8) {
            // Setting 60 is zero while no name has been entered: use the default name.
            if (getSetting(60) == 0) {
                // The default name fills nameChars up to 10 characters and the rest are padded
                // with spaces. playerName keeps the full text even when it is longer than 10.
                // nameChars must already exist; screen 4 allocates it.
                playerName = getText(133);
                int i;
                for (i = 0; i < playerName.length(); i++) {
                    if (i >= 0 && i < 10) {
                        nameChars[i] = playerName.charAt(i);
                    }
                }
                for (; i < 10; i++) {
                    if (i >= 0 && i < 10) {
                        nameChars[i] = ' ';
                    }
                }
            } else {
                playerName = "";
                for (int i = 0; i < 10; i++) {
                    if (i >= 0 && i < 10) {
                        // Settings 50 to 59 hold the saved name, one character each.
                        nameChars[i] = (char) getSetting(i + 50);
                        // Every space and NUL is dropped from playerName, including inner ones.
                        // Stored "A B" becomes "AB", while nameChars keeps the space.
                        if (' ' != nameChars[i] && '\0' != nameChars[i]) {
                            playerName = playerName + "" + nameChars[i];
                        }
                    }
                }
            }
        }
        if (screen != 10) {
            // The reward flag set on screen 64 survives only when the next screen is 10.
            newRewards = false;
        }
        if (screen == 11) {
            tickCount = 0;
            // One Match is created and then reused for every later match.
            if (match == null) {
                match = new Match(this);
            }
            skillLevels[1] = getSetting(41);
            skillLevels[0] = getSetting(40);
            skillLevels[4] = getSetting(44);
            System.gc();
            if (panelImage == null) {
                panelImage = loadImage("P");
            }
            if (backgroundImage == null) {
                backgroundImage = loadImage("BG");
            }
            headerImage = loadImage("BGL");
            String flagsName = "FLAGSS";
            flagPainter = new BarPainter(this);
            flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
            int bottom = height - bottomBarHeight - (padding >> 1);
            // The low two bits select one of four banners, SPON1 to SPON4.
            bannerImage = loadImage("SPON" + (1 + (pseudoRandom(345 + courseIndex) & 3)));
            // Space for the banner plus 4 px is kept above the bottom bar. loadImage must return
            // the banner here, or getHeight fails.
            int textBottom = bottom - (bannerImage.getHeight() + 4);
            // For a non-negative pseudoRandom result this gives tips 0 to 6. Modes 7 and 8 always
            // show tips 0 and 1.
            int tip = pseudoRandom(567 + courseIndex) % 7;
            if (gameMode == 7) {
                tip = 0;
            }
            if (gameMode == 8) {
                tip = 1;
            }
            // Tips 2 to 4 use texts 194 to 196. The others use 186 + tip, so tip 6 reads 192.
            String tipText = getText(tip + 186);
            if (tip == 2) {
                tipText = getText(194);
            } else if (tip == 3) {
                tipText = getText(195);
            } else if (tip == 4) {
                tipText = getText(196);
            }
            // One line of text needs bigMargin + 5 px, plus bigMargin above and below. For
            // example, 3 lines with bigMargin 10 give 3*15 + 20 = 65. The value is capped to the
            // text box height minus 10.
            layoutOffset = wrapLines(tipText, width - (sideMargin << 1) - sideMargin, 16, 1).length * (bigMargin + 5)
                    + (bigMargin << 1);
            if (layoutOffset + 10 > textBottom - (height - textBottom)) {
                layoutOffset = textBottom - (height - textBottom) - 10;
            }
            // The box starts at height - textBottom and ends at textBottom, so its top and bottom
            // gaps match. For example, height 320 and textBottom 250 give top 70 and height 180.
            // The x of 1.5 side margins with width less three margins centres it.
            bodyText.setText(tipText, sideMargin + (sideMargin >> 1), height - textBottom,
                    width - (sideMargin << 1) - sideMargin, textBottom - (height - textBottom), 16, 1, 1, 0);
            if (gameMode == 1) {
                skillLevels[1] = 3;
                skillLevels[0] = 3;
                skillLevels[4] = 3;
                // Mode 1 ignores the course table: all three skills become 3 and fixed values are
                // passed. The flag argument is true for 3 of the 8 possible values of
                // (pseudoRandom & 7).
                match.start(gameMode, 120, 135, 1, (pseudoRandom(123) & 7) > 4, -1, 930, 135);
            } else if (gameMode != 4 && gameMode != 9 && gameMode != 10) {
                match.start(gameMode, courseData[courseIndex][0], courseData[courseIndex][1],
                        courseData[courseIndex][2], (pseudoRandom(123) & 7) > 4, playerPosition - 1,
                        courseData[courseIndex][4], courseData[courseIndex][5]);
            } else {
                // Modes 4, 9 and 10 use the stored courseFlag in place of a random one. Course
                // column 3 is never passed because it holds the country used for flags.
                match.start(gameMode, courseData[courseIndex][0], courseData[courseIndex][1],
                        courseData[courseIndex][2], courseFlag, playerPosition - 1, courseData[courseIndex][4],
                        courseData[courseIndex][5]);
            }
        } else if (screen == 12) {
            goTo(11);
        } else if (screen == 4) {
            nameChars = new char[10];
            playerName = "";
            nameCursor = 0;
            nameOffset = 0;
            bodyText = new TextBox(this);
            backgroundImage = loadImage("BGP");
            headerImage = loadImage("BGL");
            if (headerImage != null) {
                // Without a header image, a fixed 30 px height is used.
                headerHeight = headerImage.getHeight() + 10;
            } else {
                headerHeight = 30;
            }
        } else if (screen == 3) {
            // Only indexes 0, 1, 2, 3 and 5 are counted, because 4 and 6 are always cleared on
            // screen 2.
            int count = 0;
            if (LANG_CODES[0] != null) {
                count++;
            }
            if (LANG_CODES[1] != null) {
                count++;
            }
            if (LANG_CODES[2] != null) {
                count++;
            }
            if (LANG_CODES[3] != null) {
                count++;
            }
            if (LANG_CODES[5] != null) {
                count++;
            }
            // With a single language there is nothing to choose.
            if (count < 2) {
                languageIndex = 0;
                // The last remaining code wins. When every code is null, index 0 is used. The
                // choice is saved to settings 1 and 2 and the options step is skipped.
                for (int k = 0; k < LANG_CODES.length; k++) {
                    if (LANG_CODES[k] != null) {
                        languageIndex = k;
                    }
                }
                savedLanguage = languageIndex;
                setSetting(1, 1);
                setSetting(2, languageIndex);
                saveSettings();
                loadStrings(false);
                goTo(6);
                return;
            }
            String[] items = new String[count];
            int n = 0;
            if (LANG_CODES[0] != null) {
                this.menuActions[0] = 0;
                n++;
                // languageLabels holds four entries per language. Entry lang*4 is the name shown
                // in this list and lang*4+1 is used as the prompt and options label. menuActions
                // keeps the language index for each row.
                items[0] = languageLabels[0];
            }
            if (LANG_CODES[1] != null) {
                this.menuActions[n] = 1;
                items[n++] = languageLabels[4];
            }
            if (LANG_CODES[2] != null) {
                this.menuActions[n] = 2;
                items[n++] = languageLabels[8];
            }
            if (LANG_CODES[3] != null) {
                this.menuActions[n] = 3;
                items[n++] = languageLabels[12];
            }
            if (LANG_CODES[5] != null) {
                this.menuActions[n] = 5;
                items[n] = languageLabels[20];
            }
            prepareMenu(languageIndex);
            // When savedLanguage is -1, the list sits lower with the prompt text above it and
            // there is no back key.
            if (savedLanguage != -1) {
                setupMenu(sideMargin, headerHeight + padding + (bigMargin >> 1), width - (sideMargin << 1),
                        height - (headerHeight + padding + (bigMargin >> 1)) - bottomBarHeight, items, 4, 0, 0, 4, 1,
                        cursorIndex, 0, menuButton, menuButtonActive, false, 1);
                setSoftKeys(3, 5, -1, true);
            } else {
                setupMenu(sideMargin, 10 + (padding << 1) + padding, width - (sideMargin << 1),
                        height - 10 - (padding << 1) - padding - bottomBarHeight, items, 4, 0, 0, 4, 1, cursorIndex, 0,
                        menuButton, menuButtonActive, false, 1);
                bodyText.setText(languageLabels[(this.menuActions[selectedIndex] << 2) + 1], 0, 10, width, padding * 3,
                        16, 1, 1, 0);
                setSoftKeys(3, -1, -1, false);
            }
        } else if (screen == 1) {
            logoImage = loadImage("LC2M");
            if (logoImage == null) {
                loadFonts();
            }
        } else if (screen == 2) {
            introDone = false;
            scrollOffset = 0;
            bodyText = new TextBox(this);
            secondaryText = new TextBox(this);
            // Drop the languages that the descriptor does not list.
            String languageList;
            if ((languageList = midlet.getAppProperty("C2M-LangList")) != null && languageList.length() != 0) {
                for (int i = 0; i < LANG_CODES.length; i++) {
                    // A code stays only if the descriptor list names it. English at index 0 is
                    // also kept when "en-US" is listed.
                    if (languageList.indexOf(LANG_CODES[i]) == -1 && (i > 0 || languageList.indexOf("en-US") == -1)) {
                        LANG_CODES[i] = null;
                    }
                }
            }
            String defaultUrl;
            // When the descriptor has no link for the first code, it becomes "en-US". LANG_CODES
            // is static, so these changes last for the life of the class, not just this instance.
            if (LANG_CODES[0] != null && ((defaultUrl = midlet.getAppProperty("C2M-URL-" + LANG_CODES[0])) == null
                    || defaultUrl.length() == 0)) {
                LANG_CODES[0] = "en-US";
            }
            LANG_CODES[4] = null;
            LANG_CODES[6] = null;
            languageIndex = 0;
            // Every menu below writes into menuActions, so this screen must run before any of
            // them. Sixteen rows is the limit.
            this.menuActions = new int[16];
            loadFonts();
            loadStrings(true);
            // Side margin and bottom bar height are set here and used by every later layout.
            sideMargin = 24;
            bottomBarHeight = 30;
            logoImage = loadImage("L1");
        } else if (screen == 33) {
            inputState[0] = 0;
            inputState[1] = 0;
            inputState[2] = 1;
            // This reads the second wrapped line, so text 71 must wrap to at least two lines at
            // the screen width.
            layoutOffset = stringWidth(wrapLines(getText(71), width, 16, 1)[1], 1, false);
            nameCursor = 0;
            nameEditing = true;
            String flagsName = "FLAGS";
            flagPainter = new BarPainter(this);
            flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
            playerName = getText(133);
            for (int i = 0; i < nameChars.length; i++) {
                nameChars[i] = ' ';
            }
            for (int i = 0; i < playerName.length(); i++) {
                if (i >= 0 && i < 10) {
                    nameChars[i] = playerName.charAt(i);
                }
            }
            setSoftKeys(3, 5, -1, false);
        } else if (screen == 6) {
            // Setting 3 at 0 means no sound choice has been made, and it defaults to 1 (music).
            // The value is only set here, not saved.
            if (getSetting(3) == 0) {
                soundMode = 1;
                setSetting(3, soundMode);
            } else {
                soundMode = getSetting(3);
            }
            String[] items = new String[2];
            items[0] = getText(0);
            this.menuActions[0] = 0;
            items[1] = getText(2);
            this.menuActions[1] = 2;
            setupListMenu(sideMargin, 0, width - (sideMargin << 1), height, items, 4, 0, 0, 4, 1, 1, menuButton,
                    menuButtonActive, false, 1, true);
            bodyText.setText(getText(1), sideMargin >> 1, -(padding * 3), width - sideMargin, height, 16, 1, 1, 0);
            setSoftKeys(3, -1, -1, false);
        } else if (screen == 5) {
            bodyText = new TextBox(this);
            if (backgroundImage == null) {
                goTo(8);
            }
            selectMidi(0);
        } else if (screen == 8) {
            achievementIndex = -1;
            selectMidi(0);
            if (getSetting(60) == 0) {
                // Until a name is stored, the country follows the language: 4, 6 or 12 for
                // languages 1, 2 and 5, otherwise 8. It indexes FLAG_INDEX, so it must be 0 to 12.
                countryIndex = 8;
                if (languageIndex == 1) {
                    countryIndex = 4;
                } else if (languageIndex == 2) {
                    countryIndex = 6;
                } else if (languageIndex == 5) {
                    countryIndex = 12;
                }
            }
            // Seven fixed rows, plus one when a link exists.
            int count = 1;
            count++;
            count++;
            count++;
            count += 3;
            boolean showLink;
            if (showLink = hasLink()) {
                count++;
            }
            String[] items = new String[count];
            int n = 0;
            items[n] = getText(22);
            // Each row's action sits in menuActions at the same index as its label.
            this.menuActions[n++] = 60;
            items[n] = getText(27);
            this.menuActions[n++] = 54;
            items[n] = getText(28);
            this.menuActions[n++] = 50;
            items[n] = getText(9);
            this.menuActions[n++] = 9;
            items[n] = getText(15);
            this.menuActions[n++] = 14;
            items[n] = getText(16);
            this.menuActions[n++] = 13;
            if (showLink) {
                items[n] = getLinkLabel();
                this.menuActions[n++] = 71;
            }
            items[n] = getText(4);
            this.menuActions[n] = 22;
            bodyText.setText(getText(32), 0, 0, width, height, 16, 1, 1, 0);
            prepareMenu(cursorIndex);
            setupListMenu(sideMargin, headerHeight + padding + (bigMargin >> 1), width - (sideMargin << 1),
                    height - (headerHeight + padding + (bigMargin >> 1)) - bottomBarHeight - (padding >> 2), items, 4,
                    0, 0, 4, 1, cursorIndex, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 4, -1, false);
        } else if (screen == 9) {
            int count = 0;
            count++;
            count++;
            count++;
            int languages = 0;
            for (int k = 0; k < LANG_CODES.length; k++) {
                if (LANG_CODES[k] != null) {
                    languages++;
                }
            }
            if (languages > 1) {
                count++;
            }
            if (!hideExtras) {
                count++;
            }
            count++;
            String[] items = new String[count];
            int n = 0;
            items[n] = getText(181);
            this.menuActions[n++] = 72;
            items[n] = getText(226);
            this.menuActions[n++] = 73;
            if (!audioAvailable) {
                // Fixed indexes 2 and 3 rely on exactly two rows coming before sound, and one more
                // before language.
                items[2] = getText(10) + " " + getText(14);
            } else {
                String label = getText(11);
                // Sound mode 1 shows text 11, mode 2 text 12 and mode 3 text 149.
                if (soundMode == 2) {
                    label = getText(12);
                }
                if (soundMode == 3) {
                    label = getText(149);
                }
                items[2] = label;
            }
            this.menuActions[n++] = 6;
            if (languages > 1) {
                languageIndex = getSetting(2);
                items[3] = languageLabels[(languageIndex << 2) + 1];
                this.menuActions[n++] = 3;
            }
            if (!hideExtras) {
                items[n] = getText(111);
                this.menuActions[n++] = 31;
            }
            items[n] = getText(136);
            this.menuActions[n] = 80;
            prepareMenu(cursorIndex);
            setupListMenu(sideMargin, headerHeight + padding + (bigMargin >> 1), width - (sideMargin << 1),
                    height - (headerHeight + padding + (bigMargin >> 1)) - bottomBarHeight - (padding >> 2), items, 4,
                    0, 0, 4, 1, cursorIndex, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (screen == 13) {
            String about = midlet.getAppProperty("MIDlet-Name").toUpperCase() + "\\N" + getText(116) + " "
                    + midlet.getAppProperty("MIDlet-Version").toUpperCase() + "\\N" + "\\N";
            String[] lines = wrapLines(getText(29), width, 16, 1);
            boolean tooWide = false;
            for (int k = 0; k < lines.length; k++) {
                if (stringWidth(lines[k], 1, false) > width - (sideMargin << 1)) {
                    tooWide = true;
                }
            }
            // Lines that do not fit are broken after each '@'.
            if (tooWide) {
                String credits = getText(29);
                for (int k = 0; k < credits.length(); k++) {
                    if (credits.charAt(k) == '@') {
                        about = about + "@\\N";
                    } else {
                        about = about + credits.charAt(k);
                    }
                }
            } else {
                about = about + getText(29);
            }
            String shown = replaceText(about, "<V>", midlet.getAppProperty("MIDlet-Vendor").toUpperCase(), false);
            int top = headerHeight;
            // Screens under 160 px tall drop the header gap.
            if (height < 160) {
                top = 8;
            }
            setSoftKeys(-1, 5, -1, false);
            bodyText.setText(shown, sideMargin, top + (padding << 1), width - (sideMargin << 1),
                    height - (top + (padding << 1) + (padding >> 1)) - bottomBarHeight, 16, 1, 1, 0);
        } else if (screen == 14) {
            String[] items = new String[5];
            items[0] = getText(18);
            this.menuActions[0] = 36;
            items[1] = getText(34);
            this.menuActions[1] = 37;
            items[2] = getText(167);
            this.menuActions[2] = 38;
            items[3] = getText(177);
            this.menuActions[3] = 39;
            items[4] = getText(23);
            this.menuActions[4] = 57;
            prepareMenu(cursorIndex);
            setupListMenu(sideMargin, headerHeight + padding + (bigMargin >> 1), width - (sideMargin << 1),
                    height - (headerHeight + padding + (bigMargin >> 1)) - bottomBarHeight - (padding >> 2), items, 4,
                    0, 0, 4, 1, cursorIndex, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (screen >= 36 && screen <= 39) {
            setSoftKeys(-1, 5, -1, false);
            String text = getInfoText(screen);
            int top = headerHeight;
            if (height < 160) {
                top = 8;
            }
            bodyText.setText(text, sideMargin, top + (padding << 1), width - (sideMargin << 1),
                    height - (top + (padding << 1) + (padding >> 1)) - bottomBarHeight, 16, 1, 1, 0);
        } else if (screen == 15) {
            setSoftKeys(-1, 5, -1, false);
            bodyText.setText(getText(18), width / 10, headerHeight + bottomBarHeight, width - width / 5,
                    height - headerHeight - (bottomBarHeight << 1), 16, 1, 1, 0);
        } else if (screen == 70) {
            // The text holds two alternatives, separated by '*' and '#'.
            String text = getText(164);
            int star = text.indexOf('*');
            int hash = text.indexOf('#');
            boolean showLink = hasLink();
            // Worked example: "A*B#C" gives "AB" when there is a link and "AC" when there is none.
            // The text must contain '*' before '#'.
            String shown = text.substring(0, star)
                    + text.substring((showLink ? star : hash) + 1, showLink ? hash : text.length());
            bodyText.setText(shown, sideMargin, bottomBarHeight, width - (sideMargin << 1),
                    height - (bottomBarHeight << 1), 16, 1, 1, 0);
            infoText = shown;
            // The left key appears only when a link exists. Device type 8 gets right key 5 instead
            // of 4.
            setSoftKeys(showLink ? 166 : -1, deviceType == 8 ? 5 : 4, -1, false);
            stopTrack();
        } else if (screen == 69) {
            stopTrack();
            logoImage = loadImage("LC2M");
            bodyText.setText("c 2010 EXAMPLE GAMES, INC\\NWWW.GAMES.EXAMPLE", 1, logoImage.getHeight() + 1,
                    width - 2, height - logoImage.getHeight() - bottomBarHeight - 2, 8, 1, 1, 0);
            introDone = false;
            if (!hideExtras && hasLink()) {
                setSoftKeys(-1, 4, -1, false);
                String[] items = new String[1];
                items[0] = getLinkLabel();
                setupMenu(4 - stringWidth("< ", 1, false), height - bottomBarHeight + ((bottomBarHeight - bigMargin) >> 1),
                        width - 20 - stringWidth(getText(4), 1, false) + stringWidth("< ", 1, false), bigMargin, items,
                        0, 1, 8, 12, 0, cursorIndex, 0, null, null, false, 0);
            }
        } else if (screen == 71) {
            stopTrack();
            // The app exits whether or not the platform request succeeds.
            try {
                midlet.platformRequest(midlet.getAppProperty("C2M-URL-" + LANG_CODES[languageIndex]));
                exitApp();
            } catch (Throwable e) {
                exitApp();
            }
        } else if (screen == 54) {
            selectMidi(0);
            String[] items = new String[4];
            items[0] = getText(89);
            this.menuActions[0] = 61;
            items[1] = getText(213);
            this.menuActions[1] = 83;
            items[2] = getText(212);
            this.menuActions[2] = 85;
            items[3] = getText(138);
            this.menuActions[3] = 78;
            prepareMenu(cursorIndex);
            setupListMenu(sideMargin, headerHeight + padding + (bigMargin >> 1), width - (sideMargin << 1),
                    height - (headerHeight + padding + (bigMargin >> 1)) - bottomBarHeight - (padding >> 2), items, 4,
                    0, 0, 4, 1, cursorIndex, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (screen == 55) {
            selectMidi(0);
            int count = 3;
            if (tourMode == 4) {
                count++;
            }
            String[] items = new String[count];
            int n = 0;
            items[n] = getText(21);
            this.menuActions[n++] = 11;
            items[n] = getText(179);
            this.menuActions[n++] = 65;
            if (tourMode == 4) {
                items[n] = getText(180);
                this.menuActions[n++] = 35;
            }
            items[n] = getText(20);
            this.menuActions[n] = 59;
            prepareMenu(cursorIndex);
            setupListMenu(sideMargin, headerHeight + padding + (bigMargin >> 1), width - (sideMargin << 1),
                    height - (headerHeight + padding + (bigMargin >> 1)) - bottomBarHeight - (padding >> 2), items, 4,
                    0, 0, 4, 1, cursorIndex, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (screen == 50) {
            String[] items = new String[3];
            items[0] = getText(24);
            this.menuActions[0] = 51;
            items[1] = getText(25);
            this.menuActions[1] = 52;
            items[2] = getText(26);
            this.menuActions[2] = 53;
            prepareMenu(cursorIndex);
            setupListMenu(sideMargin, headerHeight + padding + (bigMargin >> 1), width - (sideMargin << 1),
                    height - (headerHeight + padding + (bigMargin >> 1)) - bottomBarHeight - (padding >> 2), items, 4,
                    0, 0, 4, 1, cursorIndex, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (screen == 65) {
            selectedIndex = 0;
            String[] title = new String[1];
            title[0] = getText(134);
            setupMenu(sideMargin >> 1, padding + (padding >> 1) + 2, width - sideMargin, padding, title, 4, 0, 0, 0, 1,
                    0, 0, null, null, true, 0);
            String flagsName = "FLAGS";
            flagPainter = new BarPainter(this);
            flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
            int rows = 0;
            // Only tour modes 4 and 9 fill the table. In any other mode it has zero rows.
            if (screen == 65 && tourMode == 4) {
                rows = tourCourses.length;
                playerPosition = getSetting(69);
            } else if (tourMode == 9) {
                rows = tourCourses.length;
                playerPosition = getSetting(189);
            }
            tableCells = new String[3][rows];
            short course = 0;
            short date = 0;
            for (int k = 0; k < tableCells[0].length; k++) {
                tableCells[0][k] = "" + (k + 1);
                if (screen == 65 && tourMode == 4) {
                    course = tourCourses[k];
                    date = tourDates[k];
                } else if (tourMode == 9) {
                    course = tourCourses[k];
                    date = tourDates[k];
                }
                tableCells[1][k] = courseNames[course];
                // Long course names are cut to 14 characters.
                if (tableCells[1][k].length() > 14) {
                    String fullName = tableCells[1][k];
                    tableCells[1][k] = "";
                    for (int ch = 0; ch < 14; ch++) {
                        tableCells[1][k] = tableCells[1][k] + fullName.charAt(ch);
                    }
                    tableCells[1][k] = tableCells[1][k] + ".";
                }
                // Dates are stored as first part * 100 + second part. For example, 1503 prints as
                // "15.3." and then one of the two years; a second part below 5 selects the later
                // year.
                tableCells[1][k] = tableCells[1][k] + "\\N" + date / 100 + "." + date % 100 + "."
                        + (date % 100 < 5 ? "2011" : "2010");
                tableCells[2][k] = "" + FLAG_INDEX[courseData[course][3]];
            }
            layoutTable();
            setSoftKeys(3, 5, -1, false);
        } else if (screen == 64) {
            selectedIndex = 0;
            String[] title = new String[1];
            title[0] = getText(134);
            setupMenu(sideMargin >> 2, padding + (padding >> 1) + 2, width - (sideMargin >> 1), padding, title, 4, 0, 0,
                    0, 1, 0, 0, null, null, true, 0);
            selectMidi(0);
            String flagsName = "FLAGSS";
            flagPainter = new BarPainter(this);
            flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
            for (int k = 0; k < tourScores.length; k++) {
                setSetting(k + 70, tourScores[k]);
            }
            setSetting(46, optionFlag ? 1 : 0);
            setSetting(43, skillLevels[3]);
            setSetting(42, skillLevels[2]);
            // Setting 69 counts the tour courses already played and starts at 1 for the first, so
            // index setting-1 is the course just finished. It must be between 1 and
            // tourCourses.length.
            short course = tourCourses[getSetting(69) - 1];
            if ((unlockedMask & 1 << course) == 0) {
                // unlockedMask keeps one bit per course index, so course 3 adds 8. The bit is
                // added with += rather than set with |=, so this test is what stops a second
                // addition from carrying into the next course's bit.
                unlockedMask += 1 << course;
            }
            setSetting(47, unlockedMask);
            int oldRank = playerRank;
            updateRanking();
            // After updateRanking, rank 0 means first place. Moving into first shows one notice
            // and dropping out of first shows the other. When the rank does not change, no notice
            // is shown.
            if (oldRank > 0 && playerRank == 0) {
                showNotice(getText(204), getText(205), "ICON6");
                noticeShown = true;
            }
            if (oldRank == 0 && playerRank > 0) {
                // The leader's name and score are read from row 0 of tableCells. tableCells was
                // cleared on entry (this screen is above 30), so updateRanking must refill it
                // before this line runs.
                String leader = tableCells[1][0];
                // Table cells join flag and name with '+'. Here every '+' becomes '-' before the
                // name is put into the message.
                String dashedLeader = replaceText(leader + "-", "+", "-", true);
                String message = replaceText(replaceText(getText(207), "<N>", dashedLeader, false), "<P>",
                        tableCells[2][0], false);
                showNotice(getText(206), message, "ICON7");
                noticeShown = true;
            }
            newRewards = false;
            rewardText = "";
            String unlockPrefix = "\\N\\N" + getText(219) + " ";
            if (playerPosition == 0) {
                // Achievement 9 is tested before achievement 7 is granted below, so a first tour
                // win can never also grant 9 in the same call. Both need the player to lead
                // (position 0) after the last tour course.
                if (achievements[7] && !achievements[9] && getSetting(69) == tourCourses.length) {
                    rewardText = rewardText + "\\N" + getText(93);
                    newRewards = true;
                    achievements[9] = true;
                }
                if (!achievements[7] && getSetting(69) == tourCourses.length) {
                    rewardText = rewardText + "\\N" + getText(89);
                    newRewards = true;
                    achievements[7] = true;
                    if (skillLevels[0] < 3) {
                        skillLevels[0] = 3;
                        String unlock = getText(125) + " " + getText(132);
                        rewardText = rewardText + unlockPrefix + unlock;
                    }
                }
            }
            // The player's score cell is parsed as a plain integer, so updateRanking must leave
            // digits only in tableCells[2]. The thresholds are 500, 800 and 1000. Each one grants
            // its achievement once and raises a skill only if the skill is lower.
            if (!achievements[3] && Integer.parseInt(tableCells[2][playerPosition]) >= 500) {
                rewardText = rewardText + "\\N" + getText(81);
                newRewards = true;
                achievements[3] = true;
                if (skillLevels[1] < 2) {
                    skillLevels[1] = 2;
                    String unlock = getText(124) + " " + getText(131);
                    rewardText = rewardText + unlockPrefix + unlock;
                }
            }
            if (!achievements[4] && Integer.parseInt(tableCells[2][playerPosition]) >= 800) {
                rewardText = rewardText + "\\N" + getText(83);
                newRewards = true;
                achievements[4] = true;
                if (skillLevels[0] < 2) {
                    skillLevels[0] = 2;
                    String unlock = getText(125) + " " + getText(131);
                    rewardText = rewardText + unlockPrefix + unlock;
                }
            }
            if (!achievements[5] && Integer.parseInt(tableCells[2][playerPosition]) >= 1000) {
                rewardText = rewardText + "\\N" + getText(85);
                newRewards = true;
                achievements[5] = true;
                if (skillLevels[4] < 2) {
                    skillLevels[4] = 2;
                    String unlock = getText(126) + " " + getText(131);
                    rewardText = rewardText + unlockPrefix + unlock;
                }
            }
            if (newRewards) {
                int mask = 0;
                for (int k = 0; k < achievements.length; k++) {
                    // Bit k of the mask is achievements[k]. With achievements 3 and 7 the mask is
                    // 8 + 128 = 136, which is stored in setting 12.
                    mask += achievements[k] ? 1 << k : 0;
                }
                setSetting(12, mask);
                setSetting(40, skillLevels[0]);
                setSetting(41, skillLevels[1]);
                setSetting(44, skillLevels[4]);
                saveSettings();
            }
            layoutTable();
            saveSettings();
            setSoftKeys(3, -1, -1, false);
        } else if (screen == 81) {
            selectedIndex = 0;
            String[] title = new String[1];
            title[0] = getText(134);
            setupMenu(sideMargin >> 1, padding + (padding >> 1) + 2, width - sideMargin, padding, title, 4, 0, 0, 0, 1,
                    0, 0, null, null, true, 0);
            selectMidi(0);
            String flagsName = "FLAGSS";
            flagPainter = new BarPainter(this);
            flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
            for (int k = 0; k < cupScores.length; k++) {
                setSetting(k + 190, cupScores[k]);
            }
            short course = tourCourses[getSetting(189) - 1];
            if ((unlockedMask & 1 << course) == 0) {
                unlockedMask += 1 << course;
            }
            setSetting(47, unlockedMask);
            saveSettings();
            updateRanking();
            layoutTable();
            setSoftKeys(3, -1, -1, false);
        } else if (screen == 78) {
            String[] items = new String[2];
            items[0] = getText(22);
            this.menuActions[0] = 60;
            items[1] = getText(89);
            this.menuActions[1] = 61;
            prepareMenu(cursorIndex);
            setupListMenu(sideMargin, headerHeight + padding + (bigMargin >> 1), width - (sideMargin << 1),
                    height - (headerHeight + padding + (bigMargin >> 1)) - bottomBarHeight - (padding >> 2), items, 4,
                    0, 0, 4, 1, cursorIndex, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else {
            if (screen == 80) {
                // Clears the stored records, then returns to the options menu.
                for (int k = 0; k < 4; k++) {
                    setSetting(k + 132, 0);
                    setSetting(k + 136, 1);
                    setSetting(k + 245, 85);
                }
                setSetting(140, 0);
                setSetting(189, 0);
                for (int k = 0; k < cupScores.length; k++) {
                    setSetting(k + 190, 0);
                }
                saveSettings();
                goTo(9);
                return;
            }
            if (screen == 67) {
                selectedIndex = 0;
                String[] title = new String[1];
                title[0] = getText(89);
                setupMenu(sideMargin >> 1, padding + (padding >> 1) + 2, width - sideMargin, padding, title, 4, 0, 0, 0,
                        1, 0, 0, null, null, true, 0);
                inputState[0] = 0;
                noticeShown = false;
                String flagsName = "FLAGSS";
                flagPainter = new BarPainter(this);
                flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
                bannerImage = loadImage("MTRO1");
                // -10 marks "not yet placed" before updateRanking runs. If it is still negative
                // afterwards, finalPlace is 0; otherwise finalPlace is the place counted from 1.
                playerPosition = -10;
                updateRanking();
                layoutTable();
                if (playerPosition > -1) {
                    finalPlace = playerPosition + 1;
                } else {
                    finalPlace = 0;
                }
                setSetting(42, skillLevels[2]);
                if (finalPlace == 1) {
                    trophies[0] = true;
                }
                int mask = 0;
                for (int k = 0; k < trophies.length; k++) {
                    mask += trophies[k] ? 1 << k : 0;
                }
                setSetting(45, mask);
                // Finishing clears the progress of the mode just played, either the cup or the
                // tour, so the next run starts from course one.
                if (tourMode == 9) {
                    for (int k = 0; k < cupScores.length; k++) {
                        setSetting(k + 190, 0);
                        cupScores[k] = 0;
                    }
                    setSetting(189, 0);
                } else {
                    for (int k = 0; k < tourScores.length; k++) {
                        setSetting(k + 70, 0);
                        tourScores[k] = 0;
                    }
                    setSetting(69, 0);
                }
                saveSettings();
                setSoftKeys(3, -1, -1, false);
            } else if (screen == 86 || screen == 84) {
                selectedIndex = 0;
                String[] title = new String[1];
                title[0] = getText(212);
                if (screen == 84) {
                    title[0] = getText(213);
                }
                setupMenu(sideMargin >> 1, padding + (padding >> 1) + 2, width - sideMargin, padding, title, 4, 0, 0, 0,
                        1, 0, 0, null, null, true, 0);
                String flagsName = "FLAGSS";
                flagPainter = new BarPainter(this);
                flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
                inputState[0] = 0;
                noticeShown = false;
                playerPosition = -1;
                finalPlace = 0;
                // Slot 49 holds the player's own jumps.
                if (screen == 86) {
                    bannerImage = loadImage("MTRO3");
                    tableCells = new String[3][3];
                    for (int k = 0; k < tableCells[0].length; k++) {
                        tableCells[0][k] = "" + (k + 1);
                        // A podium entry of 49 means the player. Any other value indexes
                        // rivalNames and rivalData, so it must be below their length.
                        if (podiumThree[k] == 49) {
                            playerRank = k;
                            int flag = FLAG_INDEX[countryIndex];
                            tableCells[1][k] = flag + "\\N" + playerName;
                            playerPosition = k;
                            if (k == 0) {
                                // Winning this three-place podium sets trophy 2. Winning the
                                // two-place podium below sets trophy 1. The tour final sets trophy
                                // 0.
                                trophies[2] = true;
                            }
                            int total = 0;
                            String jumps = "";
                            // Row 49 of jumpScores holds the player's jumps. Scores are in tenths
                            // and -1 marks a jump not taken. With jumps 1205 and 1180 the total is
                            // 2385, shown as "238.5", and each jump is shown the same way.
                            for (int j = 0; j < jumpScores[49].length; j++) {
                                int score;
                                if ((score = jumpScores[49][j]) > -1) {
                                    total += score;
                                    jumps = jumps + score / 10 + "." + score % 10 + " ";
                                }
                            }
                            tableCells[2][k] = "" + total / 10 + "." + total % 10;
                            tableCells[2][k] = tableCells[2][k] + "\\N" + jumps;
                        } else {
                            int flag = FLAG_INDEX[rivalData[podiumThree[k]][1]];
                            tableCells[1][k] = flag + "\\N" + rivalNames[podiumThree[k]];
                            int total = 0;
                            String jumps = "";
                            for (int j = 0; j < jumpScores[podiumThree[k]].length; j++) {
                                int score;
                                if ((score = jumpScores[podiumThree[k]][j]) > -1) {
                                    total += score;
                                    jumps = jumps + score / 10 + "." + score % 10 + " ";
                                }
                            }
                            tableCells[2][k] = "" + total / 10 + "." + total % 10;
                            tableCells[2][k] = tableCells[2][k] + "\\N" + jumps;
                        }
                    }
                }
                if (screen == 84) {
                    bannerImage = loadImage("MTRO2");
                    tableCells = new String[3][2];
                    for (int k = 0; k < tableCells[0].length; k++) {
                        tableCells[0][k] = "" + (k + 1);
                        if (podiumTwo[k] == 49) {
                            playerRank = k;
                            int flag = FLAG_INDEX[countryIndex];
                            tableCells[1][k] = flag + "\\N" + playerName;
                            playerPosition = k;
                            if (k == 0) {
                                trophies[1] = true;
                            }
                            int total = 0;
                            String jumps = "";
                            for (int j = 0; j < jumpScores[49].length; j++) {
                                int score;
                                if ((score = jumpScores[49][j]) > -1) {
                                    total += score;
                                    jumps = jumps + score / 10 + "." + score % 10 + " ";
                                }
                            }
                            tableCells[2][k] = "" + total / 10 + "." + total % 10;
                            tableCells[2][k] = tableCells[2][k] + "\\N" + jumps;
                        } else {
                            int flag = FLAG_INDEX[rivalData[podiumTwo[k]][1]];
                            tableCells[1][k] = flag + "\\N" + rivalNames[podiumTwo[k]];
                            int total = 0;
                            String jumps = "";
                            for (int j = 0; j < jumpScores[podiumTwo[k]].length; j++) {
                                int score;
                                if ((score = jumpScores[podiumTwo[k]][j]) > -1) {
                                    total += score;
                                    jumps = jumps + score / 10 + "." + score % 10 + " ";
                                }
                            }
                            tableCells[2][k] = "" + total / 10 + "." + total % 10;
                            tableCells[2][k] = tableCells[2][k] + "\\N" + jumps;
                        }
                    }
                }
                if (playerPosition > -1) {
                    finalPlace = playerPosition + 1;
                }
                layoutTable();
                int mask = 0;
                // Trophy k is stored as bit k of setting 45, so trophies 0 and 2 give 1 + 4 = 5.
                for (int k = 0; k < trophies.length; k++) {
                    mask += trophies[k] ? 1 << k : 0;
                }
                setSetting(45, mask);
                saveSettings();
                setSoftKeys(3, -1, -1, false);
            } else if (screen == 35) {
                // The banner pairs MJUM1 with the image chosen by setting 61 plus 1.
                bannerImage = loadImagePair("MJUM1", "MJUM" + (getSetting(61) + 1));
                loadImage("MJS");
                String flagsName = "FLAGS";
                flagPainter = new BarPainter(this);
                flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
                jumpStarting = true;
                jumpRound = 1;
                inputState[0] = -1;
                skillLevels[0] = getSetting(40);
                skillLevels[1] = getSetting(41);
                skillLevels[4] = getSetting(44);
                previousSkill = skillLevels[0];
                setSoftKeys(-1, 5, -1, false);
            } else if (screen == 79) {
                layoutOffset = stringWidth(wrapLines(getText(71), width, 16, 1)[1], 1, false);
                inputState[0] = 0;
                inputState[1] = 0;
                inputState[2] = 1;
                nameCursor = 0;
                nameEditing = true;
                String flagsName = "FLAGS";
                flagPainter = new BarPainter(this);
                flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
                // The first player allocates four slots and a round limit of 2. From player 2 on,
                // an unnamed slot gets the default name followed by its number.
                if (playerCount == 0) {
                    playerNames = new String[4];
                    playerStatsC = new int[4];
                    playerStatsB = new int[4];
                    playerStatsA = new int[4];
                    playerNames = new String[4];
                    roundLimit = 2;
                }
                if (playerCount > 0) {
                    nameCursor = 0;
                    if (playerCount > 1) {
                        if (playerNames[playerCount - 1] == null) {
                            playerName = getText(133) + "" + playerCount;
                        } else {
                            playerName = playerNames[playerCount - 1];
                        }
                    }
                    for (int k = 0; k < nameChars.length; k++) {
                        nameChars[k] = ' ';
                    }
                    for (int k = 0; k < playerName.length(); k++) {
                        if (k >= 0 && k < 10) {
                            nameChars[k] = playerName.charAt(k);
                        }
                    }
                }
                setSoftKeys(3, 5, -1, false);
            }
        }
        // Screens 58 and 66 share the course detail layout in the else branch.
        if (screen != 58 && screen != 66) {
            if (screen == 53) {
                String flagsName = "FLAGS";
                flagPainter = new BarPainter(this);
                flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
                tableCells = new String[3][courseNames.length];
                for (int k = 0; k < tableCells[0].length; k++) {
                    tableCells[0][k] = FLAG_INDEX[courseData[k][3]] + "\\N" + courseNames[k];
                    tableCells[1][k] = "" + getText(63) + "\\N" + courseData[k][1] + "M";
                    tableCells[2][k] = "" + getText(117) + "\\N"
                            + (bestDistances[k] == -1 ? " "
                            : " " + (bestDistances[k] >> 1) + ((bestDistances[k] & 1) == 1 ? ".5" : ".0") + "M");
                }
                layoutTable();
                setSoftKeys(-1, 5, -1, false);
            } else if (screen == 52 || screen == 51) {
                int top = 5 + (padding << 1);
                int titleGap = padding << 1;
                int textHeight = 0;
                String[] items;
                String text;
                if (screen == 52) {
                    bannerImage = loadImage("MACH");
                    if (achievementIndex == -1) {
                        items = new String[achievements.length];
                        for (int k = 0; k < items.length; k++) {
                            items[k] = getText(75 + (k << 1));
                            this.menuActions[k] = 52;
                        }
                        text = getText(76);
                        for (int k = 0; k < items.length; k++) {
                            int needed = wrapLines(getText(76 + (k << 1)), width - (sideMargin << 1), 16, 1).length
                                    * (bigMargin + 5) + bigMargin;
                            // The box is sized for the tallest description, so moving between
                            // entries never changes the layout. Titles use text ids 75+2k and
                            // descriptions 76+2k; trophies use 118+2k and 119+2k.
                            textHeight = textHeight < needed ? needed : textHeight;
                        }
                    } else {
                        items = new String[1];
                        items[0] = getText(75 + (achievementIndex << 1));
                        text = getText(76 + (achievementIndex << 1));
                    }
                } else {
                    bannerImage = loadImage("MTRO1");
                    items = new String[3];
                    for (int k = 0; k < items.length; k++) {
                        items[k] = getText(118 + (k << 1));
                        this.menuActions[k] = 52;
                    }
                    text = getText(119);
                    for (int k = 0; k < items.length; k++) {
                        int needed = wrapLines(getText(119 + (k << 1)), width - (sideMargin << 1), 16, 1).length
                                * (bigMargin + 5) + bigMargin;
                        textHeight = textHeight < needed ? needed : textHeight;
                    }
                }
                int bannerHeight;
                if (bannerImage != null) {
                    bannerHeight = bannerImage.getHeight() + (padding >> 1);
                } else {
                    bannerHeight = padding >> 1;
                }
                // When more than 10 px are spare, the block is centred with half the spare space.
                // For example, height 320, top 25, gap 20, text 90, banner 45, bar 30 and 5 leaves
                // 105, so the offset is 52. Otherwise the text box shrinks to fit.
                if (height - top - titleGap - textHeight - bannerHeight - bottomBarHeight - (padding >> 1) > 10) {
                    layoutOffset = (height - top - titleGap - textHeight - bannerHeight - bottomBarHeight
                            - (padding >> 1)) >> 1;
                } else {
                    layoutOffset = 0;
                    textHeight = height - top - titleGap - bannerHeight - bottomBarHeight - (padding >> 1);
                }
                prepareMenu(cursorIndex);
                setupMenu(sideMargin, top + layoutOffset + (padding >> 1), width - (sideMargin << 1), padding, items, 4,
                        0, 0, 0, 1, 0, 0, null, null, true, 0);
                bodyText.setText(text, sideMargin, top + layoutOffset + titleGap + bannerHeight,
                        width - (sideMargin << 1), textHeight, 16, 1, 4, 0);
                setSoftKeys(-1, 5, -1, false);
            }
        } else {
            noticeShown = false;
            bannerImage = loadImage("MLOCK");
            int top = padding + (padding >> 1) + (padding << 1);
            if (screen == 58) {
                selectedIndex = 0;
                courseIndex = selectedIndex;
                // Entering the course list always starts at course 0.
                prepareMenu(cursorIndex);
                setupMenu((sideMargin >> 1) + 2, padding + (padding >> 1), width - sideMargin - 4, padding, courseNames,
                        4, 0, 0, 0, 1, 0, 0, null, null, true, 0);
            } else {
                if (screen == 66 && tourMode == 4) {
                    // Here setting 69 is used without the -1, so it indexes the next course to
                    // play. It must be below tourCourses.length. The course's flag comes from
                    // courseFlags at the same index.
                    selectedIndex = tourCourses[getSetting(69)];
                    courseFlag = courseFlags[getSetting(69)];
                }
                courseIndex = selectedIndex;
                String[] title = new String[1];
                title[0] = courseNames[selectedIndex];
                setupMenu(sideMargin >> 1, padding + (padding >> 1), width - sideMargin, padding, title, 4, 0, 0, 0, 1,
                        0, 0, null, null, true, 0);
            }
            int flagsTop = top + padding;
            String flagsName = "FLAGS";
            flagPainter = new BarPainter(this);
            flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
            if (flagPainter != null) {
                flagsTop += flagPainter.getHeight(0);
            }
            int textTop = flagsTop + (padding << 1);
            // Stat text ids count down from 61 by course index, so course 0 reads 61 and course 2
            // reads 59. The 500 px wrap is meant to keep one stat per line, and at least five
            // lines are indexed.
            String[] stats = wrapLines(getText(61 - courseIndex), 500, 16, 1);
            String info1 = "" + getText(62) + " " + courseData[courseIndex][0] + "M" + "\\N";
            String info2 = info1 + getText(65) + " " + stats[0] + "M" + "\\N";
            String info3 = info2 + getText(66) + " " + stats[1] + "M" + "\\N";
            String info4 = info3 + getText(68) + " " + stats[2] + "\\N";
            String info5 = info4 + "\\N";
            String info6 = info5 + getText(69) + " " + stats[3] + "\\N";
            String info7 = info6 + getText(70) + " " + stats[4] + "\\N";
            // Speed is held in tenths, so 905 shows as "90.5KM/H".
            String info8 = info7 + getText(67) + " " + courseData[courseIndex][4] / 10 + "."
                    + courseData[courseIndex][4] % 10 + "KM/H" + "\\N";
            String info = info8 + getText(63) + " " + courseData[courseIndex][1] + "M" + "\\N";
            int textHeight = wrapLines(info, width - (sideMargin << 1), 16, 1).length * (bigMargin + 5);
            // This is the free height below the text. Anything under -4 counts as 0. The text is
            // then moved down by three quarters of it, so 40 px free moves it 30 px.
            layoutOffset = height - bottomBarHeight - (padding >> 1) - textTop - textHeight;
            if (layoutOffset < -4) {
                layoutOffset = 0;
            }
            bodyText.setText(info, sideMargin, textTop + (layoutOffset * 3 >> 2), width - (sideMargin << 1),
                    height - bottomBarHeight - (padding >> 1) - (textTop + (layoutOffset * 3 >> 2)) + (bigMargin >> 1),
                    16, 1, 3, 0);
            // A locked course on the course list offers no confirm key.
            if ((unlockedMask & 1 << courseIndex) <= 0 && screen == 58) {
                setSoftKeys(-1, 5, -1, false);
            } else {
                setSoftKeys(3, 5, -1, false);
            }
        }
        if (screen == 72) {
            String flagsName = "FLAGSS";
            flagPainter = new BarPainter(this);
            flagPainter.load(flagsName, loadImagePair(flagsName, flagsName));
            playerPosition = 0;
            String[] names = sortNames(rivalNames);
            tableCells = new String[3][rivalNames.length];
            for (int k = 0; k < tableCells[0].length; k++) {
                // Row k shows rival sortOrder[k], which has to line up with the k-th name returned
                // by sortNames.
                int rival = sortOrder[k];
                tableCells[0][k] = "" + (k + 1);
                tableCells[1][k] = "";
                tableCells[1][k] = FLAG_INDEX[rivalData[rival][1]] + "+";
                tableCells[1][k] = tableCells[1][k] + names[k];
                tableCells[2][k] = entryLabel(rivalData[rival][1], true);
            }
            layoutTable();
            setSoftKeys(3, 5, -1, false);
        } else if (screen == 22) {
            exitApp();
        }
        ready = true;
    }

    /**
     * A currentTrack of -1 means no music is playing.
     */
    private void stopTrack() {
        if (currentTrack != -1) {
            tracks[currentTrack].stop();
            currentTrack = -1;
        }
    }

    /**
     * Asking for the track already playing does nothing. Music starts only in sound mode 1 with
     * audio available, and track -1 just stops playback. Tracks 0 and 3 are started with -1 and
     * all others with 1.
     */
    public final void selectMidi(int track) {
        if (track == this.currentTrack && track != -1) {
            return;
        }
        stopTrack();
        if (this.currentTrack == -1 && soundMode == 1 && track != -1 && audioAvailable) {
            tracks[track].play(track != 0 && track != 3 ? 1 : -1);
            this.currentTrack = track;
        }
    }

    /**
     * First the effect recorded by the previous call is played again, whatever the sound mode. The
     * new effect then plays only in modes 2 and 3. Effects 8, 9 and 10 map to the three players;
     * other numbers play nothing but are still recorded. Errors from the players are ignored.
     */
    private void playEffect(int effect) {
        if (this.playingTrack > -1) {
            try {
                if (this.playingTrack == 8) {
                    fxThree.play(1);
                }
                if (this.playingTrack == 9) {
                    fxTwo.play(1);
                }
                if (this.playingTrack == 10) {
                    fxOne.play(1);
                }
            } catch (Throwable e) {}
        }
        try {
            if ((soundMode == 3 || soundMode == 2) && audioAvailable) {
                if (effect == 8) {
                    fxThree.play(1);
                }
                if (effect == 9) {
                    fxTwo.play(1);
                }
                if (effect == 10) {
                    fxOne.play(1);
                }
                this.playingTrack = effect;
                return;
            }
            this.playingTrack = -1;
            return;
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * A match running 10 ticks or more, and screen 10, stop the music and suspend the game. Any
     * other screen, including a match in its first ticks, falls back to track 0.
     */
    public final void onHide() {
        reset();
        if (screen == 11 && tickCount >= 10 || screen == 10) {
            stopTrack();
            suspendGame();
            return;
        }
        selectMidi(0);
    }

    /**
     * Only the match screen stops its music here.
     */
    public final void onLeave() {
        if (screen == 11) {
            stopTrack();
        }
    }
}
