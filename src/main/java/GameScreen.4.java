import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Front-end screens of the game: per-frame input handling, loading, settings and name entry.
public final class GameScreen extends BaseCanvas {
    public boolean soundEnabled;
    public int soundMode;
    private int menuOffset;
    private MenuItem[] menuItems;
    public Effect publicSound;
    public Effect jumpSound;
    public Effect beepSound;
    public Effect landingSound;
    private Effect mbSound;
    private Effect maSound;
    private Effect msSound;
    private int nextState;
    public boolean selectSoundPending;
    public byte fontHeight;
    public byte headerHeight;
    private String[] languageLabels;
    private int currentLanguage;
    private int languageIndex;
    private Image backgroundImage;
    private Image titleImage;
    private Image logoImage;
    private Image previewImage;
    private int[] colors = {0, 0, 0, 0, 0, 0};
    public int frameCounter;
    private int loadStep;
    public int softkeyHeight;
    public int marginX;
    private String leftLabel;
    private String rightLabel;
    private boolean softKeysShown;
    public int[] menuIds;
    private int previousState;
    private int infoHeight;
    private Menu infoBox;
    private Menu helpBox;
    private GameEngine game;
    private String nameTemplate;
    private MIDlet midlet;
    private int gameMode;
    private int playMode;
    private int listTop;
    private boolean confirmActive;
    private String dialogTitle;
    public int menuWidth;
    public String[] jumpNames;
    public short[][] jumpData;
    public String[] playerNames;
    public short[][] playerData;
    public int selectedJump;
    private int unlockedJumps;
    private boolean[] awards = new boolean[3];
    public boolean[] achievements = new boolean[10];
    public short[] records = new short[26];
    public boolean detailsShown;
    public boolean bonusUnlocked;
    public int[] results;
    public short[] cupJumps;
    private short[] cupValues;
    private boolean[] cupFlags;
    private boolean cupFlag;
    public String[] teamNames;
    public int[] teamJumpers;
    public int[] teamFlags;
    public int[] teamValues;
    public int playerCount;
    private int editPlayer;
    private int stateAfterEdit;
    public int[] teamResults;
    private int animFrame;
    private boolean altView;
    public int[] stats = {0, 0, 0, 0, 0};
    private int minSelection;
    public String playerName;
    public int playerFlag;
    private boolean clearOnEdit;
    private char[] nameChars;
    private int cursor;
    private int currentChar;
    private int[] editState = {0, 0, 0};
    public int listIndex;
    public String[][] tableRows;
    private int[] scrollState = {0, 0, 0};
    public int rowHeight;
    private int[] listRect = {0, 0, 0, 0};
    private int dragY;
    private boolean dragStarted;
    private Menu suspendBox;
    private int savedFrameCounter;
    private boolean needsRefresh;
    private static String[] locales = {"en-GB", "fr-FR", "de-DE", "es-ES", "pt-PT", "it-IT", "pl-PL"};
    protected boolean demo;
    public int demoTicks;
    public int demoReturnState;
    private int[] rowIndices;
    public boolean popupShown;
    public int selectedIndex;
    private int touchStartX;
    private int touchStartY;
    public boolean wasPressed;
    public boolean tapped;
    private long touchTime;

    /**
     * Runs one frame of the front end: touch-to-key translation, suspend handling, then the
     * handler for the current state, then the shared tap rules. States are screen ids passed to
     * setScreen. Many handlers clear the key flags they consume, so a press is acted on only once.
     */
    public final void processFrame() {
        // The counter stands still in the in-game menu (state 10), so timers tied to it do not run
        // while that menu is open.
        if (state != 10) {
            frameCounter++;
        }
        if (needsRefresh) {
            buildMenu();
            needsRefresh = false;
        }
        // while suspended only the suspend text is shown
        if (suspended && state >= 2) {
            if (suspendBox == null) {
                suspendBox = new Menu(this);
                String s = "";
                needsRefresh = false;
                // The resource holds one string per language, read in sequence. Every string must
                // be read to move the reader forward, but only the chosen language is kept. All
                // seven are kept if no language has been chosen yet (setting 1 is 0).
                ByteReader lg = openResource("SSC");
                for (int i = 0; i < 7; i++) {
                    String s1 = lg.readString();
                    if (i == readSetting(2) || readSetting(1) == 0) {
                        s = new StringBuffer().append(s).append(s1).append("\\N").toString();
                    }
                }
                // Each kept string ends with the two-character \N line marker. The substring drops
                // the final one, so "A\NB\N" becomes "A\NB".
                suspendBox.open(s.substring(0, s.length() - 2), 0, 0, width, height, 8, 1, 1, 0);
                // The counter is saved here and put back on resume, so timed screens do not count
                // the suspended frames.
                savedFrameCounter = frameCounter;
                // The first suspended frame only builds the box. Later suspended frames just
                // update it.
                return;
            }
            suspendBox.update();
            return;
        }
        if (suspendBox != null) {
            frameCounter = savedFrameCounter;
            suspendBox = null;
            // On resume inside a loaded game, the pause menu is rebuilt and needsRefresh is set,
            // so it is built again at the start of the next frame.
            if (state == 11 && loadStep >= 10) {
                needsRefresh = true;
                buildMenu();
            }
        }
        int px = this.pointerX;
        int py = this.pointerY;
        // a short tap near the press position counts as a click
        if (!wasPressed && pointerDown) {
            touchStartX = px;
            touchStartY = py;
            touchTime = System.currentTimeMillis();
        }
        // A tap is a release that lands less than 10 px from the press point on both axes. For
        // example, a press at (100, 200) and release at (109, 191) counts, but a release at (110,
        // 200) does not. touchTime then becomes press time minus release time, which is the
        // negative hold duration.
        if (wasPressed && !pointerDown && px < touchStartX + 10 && px > touchStartX - 10 && py < touchStartY + 10
                && py > touchStartY - 10) {
            tapped = true;
            touchTime -= System.currentTimeMillis();
        }
        // A tap in the bottom band (three font heights tall) acts as a soft key. The left third of
        // the width is the left key and the right third is the right key. pointerDown is cleared
        // so the same touch is not reused this frame.
        if (this.pointerX < width / 3 && this.pointerY > height - fontHeight * 3 && tapped) {
            leftSoftKey = true;
            pointerDown = false;
            tapped = false;
        }
        if (this.pointerX > (width << 1) / 3 && this.pointerY > height - fontHeight * 3 && tapped) {
            rightSoftKey = true;
            pointerDown = false;
            tapped = false;
        }
        // touchTime holds minus the hold duration here, so a press held longer than 2000 ms is not
        // treated as a tap.
        if (tapped && touchTime < -2000L) {
            tapped = false;
        }
        // Key sounds play on states from 8 up, except 10, 11 and 69, and on the language screen
        // once a language is set. They only play when the soft-key labels are shown and the
        // matching label is not empty.
        if ((leftSoftKey || rightSoftKey || firePressed || key5Pressed)
                && (state >= 8 && state != 11 && state != 10 && state != 69 || state == 3 && readSetting(1) == 1)) {
            if (rightSoftKey && softKeysShown && rightLabel != "") {
                playEffect(10);
            }
            if ((leftSoftKey || firePressed || key5Pressed) && softKeysShown && leftLabel != "") {
                playEffect(9);
            }
        }
        // State 11 loads the game one part per frame for loadStep 0–9, so the screen keeps
        // updating. Step 10 drops the front-end images once. After that the game runs every frame.
        if (state == 11) {
            if (game != null) {
                if (loadStep < 10) {
                    game.loadPart(loadStep);
                    loadStep++;
                    infoBox.update();
                } else {
                    // This runs once: loadStep moves to 11, and later frames only call
                    // game.update().
                    if (loadStep == 10) {
                        titleImage = null;
                        backgroundImage = null;
                        logoImage = null;
                        previewImage = null;
                        System.gc();
                        loadStep++;
                    }
                    game.update();
                }
            }
            // The pause menu is available only after loading has finished, and not while the game
            // is in mode 117.
            if (rightSoftKey && loadStep >= 10 && game.mode != 117) {
                rightSoftKey = false;
                buildMenu();
                return;
            }
        } else if (state == 10) {
            // Navigation is only handled while no help text is open. The help box does its own
            // scrolling.
            if (infoHeight < 10) {
                handleInput();
            }
            // This branch handles the main menu and an open help text. The else branch handles the
            // confirmation list and the help topic list.
            if (!confirmActive && infoHeight != 1) {
                if (infoHeight > 10) {
                    helpBox.update();
                    if (rightSoftKey) {
                        rightSoftKey = false;
                        // Closing a help text goes back to the four help topics. Topic ids 36–39
                        // are picked up in the else branch below.
                        confirmActive = false;
                        infoHeight = 1;
                        int i = 0;
                        String[] ss;
                        (ss = new String[4])[0] = getString(18);
                        menuIds[0] = 36;
                        ss[1] = getString(34);
                        menuIds[1] = 37;
                        ss[2] = getString(167);
                        menuIds[2] = 38;
                        ss[3] = getString(177);
                        menuIds[3] = 39;
                        configure(width - menuWidth - marginX >> 1, headerHeight << 1, menuWidth + marginX,
                                height - softkeyHeight - headerHeight, ss, 4, 0, 0, 4, 1, 0, 0, null, null, false, 1);
                        setButtonLabels(3, 5, -1, false);
                    }
                } else if (!leftSoftKey && !firePressed && !key5Pressed) {
                    // The right key in the main in-game menu resumes play. loadStep 11 skips the
                    // load and cleanup steps. Mode 117 is set again if the game is in it.
                    if (rightSoftKey) {
                        rightSoftKey = false;
                        softKeysShown = false;
                        state = 11;
                        loadStep = 11;
                        if (game.mode == 117) {
                            game.setMode(117);
                        }
                        playTrack(3);
                    }
                } else {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    switch (menuIds[this.selectedIndex]) {
                        case 6:
                            {
                                // The sound option cycles: off, then mode 1, then mode 2 (music
                                // stopped), then off again. Mode 3 goes to mode 1. Turning sound
                                // off also resets the mode to 1, so the stored value is 1 in that
                                // case.
                                if (!soundEnabled) {
                                    soundEnabled = true;
                                    soundMode = 1;
                                    playTrack(3);
                                } else if (soundMode == 3) {
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundMode = 1;
                                } else if (soundMode == 1) {
                                    stopTrack();
                                    soundMode = 2;
                                } else if (soundMode == 2) {
                                    stopTrack();
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundMode = 1;
                                    soundEnabled = false;
                                }
                                // Setting 3 keeps the sound mode across runs.
                                writeSetting(3, soundMode);
                                saveSettings();
                                Object o = null;
                                String s;
                                if (!soundEnabled) {
                                    s = new StringBuffer().append(getString(10)).append(" ").append(getString(14))
                                            .toString();
                                } else {
                                    s = getString(11);
                                    if (soundMode == 2) {
                                        s = getString(12);
                                    }
                                    if (soundMode == 3) {
                                        s = getString(149);
                                    }
                                }
                                setMenuLabel(this.selectedIndex, s);
                                break;
                            }
                        case 14:
                            {
                                infoHeight = 1;
                                int i = 0;
                                String[] ss;
                                (ss = new String[4])[0] = getString(18);
                                menuIds[0] = 36;
                                ss[1] = getString(34);
                                menuIds[1] = 37;
                                ss[2] = getString(167);
                                menuIds[2] = 38;
                                ss[3] = getString(177);
                                menuIds[3] = 39;
                                configure(width - menuWidth - marginX >> 1, headerHeight << 1, menuWidth + marginX,
                                        height - softkeyHeight - headerHeight, ss, 4, 0, 0, 4, 1, 0, 0, null, null,
                                        false, 1);
                                break;
                            }
                        // Ids 43 and 46 both resume the game. Id 46 also switches the game to mode
                        // 100.
                        case 43:
                        case 46:
                            rightSoftKey = false;
                            softKeysShown = false;
                            state = 11;
                            playTrack(3);
                            loadStep = 11;
                            if (menuIds[this.selectedIndex] == 46) {
                                game.setMode(100);
                                break;
                            }
                            if (game.mode == 117) {
                                game.setMode(117);
                            }
                            break;
                        // Id 44 opens a two-item yes/no list. The reply is handled in the
                        // confirmActive branch below.
                        case 44:
                            {
                                confirmActive = true;
                                String[] ss;
                                (ss = new String[2])[0] = getString(0);
                                ss[1] = getString(2);
                                configure(width - menuWidth - marginX >> 1, headerHeight << 1, menuWidth + marginX,
                                        height - softkeyHeight, ss, 4, 0, 0, 4, 1, 1, 0, null, null, false, 1);
                                break;
                            }
                        // Setting 64 is 1 only during the first game started from name entry.
                        // Leaving that game marks it as done (2) and goes to menu 54. Otherwise it
                        // returns to screen 14.
                        case 47:
                            selectSoundPending = true;
                            game.stop();
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }
                            if (readSetting(64) == 1) {
                                writeSetting(64, 2);
                                saveSettings();
                                setScreen(54);
                                break;
                            }
                            setScreen(14);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    if (confirmActive) {
                        // Item 0 of the confirmation list stops the game and returns to the main
                        // menu (8). Item 1 rebuilds the in-game menu.
                        if (this.selectedIndex == 0) {
                            selectSoundPending = true;
                            confirmActive = false;
                            game.stop();
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }
                            setScreen(8);
                        } else if (this.selectedIndex == 1) {
                            confirmActive = false;
                            buildMenu();
                        }
                    } else {
                        setButtonLabels(-1, 5, -1, false);
                        // The title string follows the topic id: 36 uses string 18, 37 uses 34, 38
                        // uses 167, and 39 uses 177.
                        int i = 34;
                        if (menuIds[this.selectedIndex] == 36) {
                            i = 18;
                        } else if (menuIds[this.selectedIndex] == 38) {
                            i = 167;
                        } else if (menuIds[this.selectedIndex] == 39) {
                            i = 177;
                        }
                        dialogTitle = getString(i);
                        String s = buildHelpText(menuIds[this.selectedIndex]);
                        // The height is lines × (fontHeight + 5) + fontHeight. With 4 lines and
                        // fontHeight 12, that is 4 × 17 + 12 = 80. It is capped so the box fits
                        // between the two soft-key bars.
                        infoHeight = wrapLines(s, width - (marginX << 1), 16, 1).length * (fontHeight + 5) + fontHeight;
                        if (infoHeight > height - (softkeyHeight << 1) - 2) {
                            infoHeight = height - (softkeyHeight << 1) - 2;
                        }
                        helpBox.open(s, marginX, softkeyHeight, width - (marginX << 1), height - (softkeyHeight << 1),
                                16, 1, 1, 0);
                    }
                }
                // The right key closes whichever layer is open and returns to the main in-game
                // menu (infoHeight 0).
                if (rightSoftKey) {
                    rightSoftKey = false;
                    confirmActive = false;
                    infoHeight = 0;
                    buildMenu();
                    setButtonLabels(3, 5, -1, false);
                }
            }
        } else if (state != 16 && state != 17) {
            // State 4 runs one load step each time the frame counter passes 2, which is every
            // third frame. It waits 60 frames before step 12. Steps 1, 10 and 11 do no work. Step
            // 12 moves to the main menu.
            if (state == 4) {
                // loading runs one step every few frames
                int i = 2;
                if (loadStep == 11) {
                    i = 60;
                }
                if (frameCounter > i) {
                    frameCounter = 0;
                    if (loadStep == 0) {
                        Object o = null;
                        demo = false;
                        demoTicks = 0;
                        try {
                            // Demo mode is on unless the application property matches the expected
                            // string exactly. If the lookup throws, demo stays false as set just
                            // above.
                            String appProperty = midlet.getAppProperty("C2M-Demo");
                            demo = appProperty == null || appProperty.compareTo("YOUR_UNLOCK_CODE") != 0;
                        } catch (Throwable e1) {}
                        previousState = 0;
                        // The template is "A" followed by four underscores, five characters in
                        // total.
                        nameTemplate = "A";
                        for (int i1 = 1; i1 < 5; i1++) {
                            nameTemplate = new StringBuffer().append(nameTemplate).append("_").toString();
                        }
                        // Setting 0 is the first-start flag. While it is 0, every stored slot is
                        // given its default. Otherwise, the in-memory copies are read back from
                        // the stored slots.
                        if (readSetting(0) == 0) {
                            // first start: write default settings
                            writeSetting(0, 1);
                            // Eight default scores are seeded into each of the two tables (index 0
                            // and 1).
                            for (int i1 = 0; i1 < 2; i1++) {
                                addHighScore(10000, "ALPHA", i1);
                                addHighScore(9000, "BRAVO", i1);
                                addHighScore(8000, "CEDAR", i1);
                                addHighScore(7000, "DELTA", i1);
                                addHighScore(6000, "EMBER", i1);
                                addHighScore(5000, "FROST", i1);
                                addHighScore(4000, "GROVE", i1);
                                addHighScore(3000, "HAVEN", i1);
                            }
                            writeSetting(4, 1);
                            writeSetting(5, 0);
                            writeSetting(11, 0);
                            writeSetting(60, 0);
                            for (int i1 = 0; i1 < 4; i1++) {
                                writeSetting(i1 + 132, 0);
                                writeSetting(i1 + 136, 1);
                                writeSetting(i1 + 245, 85);
                            }
                            writeSetting(12, 0);
                            for (int i1 = 0; i1 < achievements.length; i1++) {
                                achievements[i1] = false;
                            }
                            writeSetting(48, 0);
                            writeSetting(49, 0);
                            // Records use slots 13–38, one per entry of records (26). A value of
                            // -1 means no record.
                            for (int i1 = 0; i1 < records.length; i1++) {
                                records[i1] = -1;
                                writeSetting(i1 + 13, -1);
                            }
                            writeSetting(45, 0);
                            for (int i1 = 0; i1 < awards.length; i1++) {
                                awards[i1] = false;
                            }
                            writeSetting(46, 0);
                            bonusUnlocked = false;
                            writeSetting(64, 0);
                            stats[2] = 0;
                            writeSetting(42, 0);
                            stats[0] = 0;
                            stats[1] = 0;
                            stats[3] = 85;
                            writeSetting(40, stats[0]);
                            writeSetting(41, stats[1]);
                            writeSetting(43, stats[3]);
                            results = new int[50];
                            // Results use slots 70–119 and team results use slots 190–239, 50
                            // each.
                            for (int i1 = 0; i1 < results.length; i1++) {
                                results[i1] = 0;
                                writeSetting(i1 + 70, 0);
                            }
                            writeSetting(69, 0);
                            teamResults = new int[50];
                            for (int i1 = 0; i1 < teamResults.length; i1++) {
                                teamResults[i1] = 0;
                                writeSetting(i1 + 190, 0);
                            }
                            teamFlags = new int[4];
                            teamJumpers = new int[4];
                            // Team jumper choices use slots 132–135 and team flags use 136–139,
                            // one per team member.
                            for (int i1 = 0; i1 < teamFlags.length; i1++) {
                                teamJumpers[i1] = 0;
                                writeSetting(i1 + 132, 0);
                                teamFlags[i1] = 1;
                                writeSetting(i1 + 136, 1);
                            }
                            this.teamNames = new String[4];
                            writeSetting(47, 0);
                            unlockedJumps = 0;
                            // Slots 250–739 hold 49 player names of 10 characters each. -1 means
                            // the default name is used.
                            for (int i1 = 0; i1 < 490; i1++) {
                                writeSetting(i1 + 250, -1);
                            }
                            playerFlag = 1;
                            writeSetting(62, 1);
                        } else {
                            int b1 = readSetting(12);
                            for (int i1 = 0; i1 < achievements.length; i1++) {
                                // Setting 12 is a bit set, and achievement i is bit i. For
                                // example, a stored 5 sets achievements 0 and 2.
                                achievements[i1] = (b1 & 1 << i1) != 0;
                            }
                            int b2 = readSetting(45);
                            // Setting 45 is read the same way for awards, with bit i for award i.
                            for (int i1 = 0; i1 < awards.length; i1++) {
                                awards[i1] = (b2 & 1 << i1) != 0;
                            }
                            for (int i1 = 0; i1 < records.length; i1++) {
                                records[i1] = (short) readSetting(i1 + 13);
                            }
                            writeSetting(46, 0);
                            bonusUnlocked = readSetting(46) == 1;
                            stats[2] = readSetting(42);
                            stats[1] = readSetting(41);
                            stats[0] = readSetting(40);
                            stats[3] = readSetting(43);
                            results = new int[50];
                            for (int i1 = 0; i1 < results.length; i1++) {
                                results[i1] = readSetting(i1 + 70);
                            }
                            // Setting 47 is the unlocked-jump bit mask, with bit i for jump index
                            // i. 0 means it has not been built yet, and step 3 then builds it.
                            unlockedJumps = readSetting(47);
                            teamResults = new int[50];
                            for (int i1 = 0; i1 < teamResults.length; i1++) {
                                teamResults[i1] = readSetting(i1 + 190);
                            }
                            playerCount = readSetting(249);
                            teamFlags = new int[4];
                            teamJumpers = new int[4];
                            teamValues = new int[4];
                            for (int i1 = 0; i1 < teamFlags.length; i1++) {
                                teamFlags[i1] = readSetting(i1 + 136);
                                teamJumpers[i1] = readSetting(i1 + 132);
                                teamValues[i1] = readSetting(i1 + 245);
                            }
                            this.teamNames = new String[4];
                            // Team member i has name slots 145 + i × 10 to 154 + i × 10. For
                            // example, member 2 uses 165–174. Spaces and NUL characters are left
                            // out of the name.
                            for (int i1 = 0; i1 < 4; i1++) {
                                this.teamNames[i1] = "";
                                for (int i2 = 0; i2 < 10; i2++) {
                                    if (i2 >= 0 && i2 < 10) {
                                        nameChars[i2] = (char) readSetting(145 + i1 * 10 + i2);
                                        if (' ' != nameChars[i2] && '\0' != nameChars[i2]) {
                                            StringBuffer buffer = new StringBuffer();
                                            String[] names = this.teamNames;
                                            names[i1] = buffer.append(names[i1]).append("").append(nameChars[i2])
                                                    .toString();
                                        }
                                    }
                                }
                            }
                            playerFlag = readSetting(62);
                        }
                        saveSettings();
                    }
                    // Step 2 must run before step 3, because step 3 builds the unlocked mask from
                    // jumpNames.
                    if (loadStep == 2) {
                        ByteReader lg = openResource("C");
                        colors[0] = lg.readInt();
                        colors[1] = lg.readInt();
                        colors[2] = lg.readInt();
                        colors[3] = lg.readInt();
                        colors[4] = lg.readInt();
                        colors[5] = lg.readInt();
                        setButtonLabels(-1, -1, -1, true);
                        ByteReader lg1;
                        short count = (lg1 = openResource("JI")).readShort();
                        jumpNames = new String[count];
                        jumpData = new short[count][6];
                        // Records are filled from the last index down, so the first record in the
                        // resource goes to the highest jump index.
                        for (int i1 = count - 1; i1 >= 0; i1--) {
                            jumpNames[i1] = lg1.readString();
                            jumpData[i1][0] = lg1.readShort();
                            jumpData[i1][1] = lg1.readShort();
                            jumpData[i1][2] = lg1.readShort();
                            jumpData[i1][3] = lg1.readShort();
                            jumpData[i1][4] = lg1.readShort();
                            jumpData[i1][5] = lg1.readShort();
                        }
                    }
                    if (loadStep == 3) {
                        ByteReader lg;
                        short count = (lg = openResource("PI")).readShort();
                        this.playerNames = new String[count];
                        playerData = new short[count][2];
                        for (int i1 = 0; i1 < count; i1++) {
                            this.playerNames[i1] = lg.readString();
                            playerData[i1][0] = lg.readShort();
                            playerData[i1][1] = lg.readShort();
                        }
                        // stored names replace the default ones
                        int i1 = this.playerNames.length < 49 ? this.playerNames.length : 49;
                        for (int i2 = 0; i2 < i1; i2++) {
                            if (readSetting(250 + i2 * 10) != -1) {
                                int i3 = 0;
                                this.playerNames[i2] = "";
                                for (int i4 = 0; i4 < 10; i4++) {
                                    int b1;
                                    // Only codes above 31 are kept, so -1 and control values in
                                    // unused slots add nothing.
                                    if ((b1 = readSetting(250 + i2 * 10 + i4)) > 31) {
                                        StringBuffer buffer = new StringBuffer();
                                        String[] names = this.playerNames;
                                        names[i2] = buffer.append(names[i2]).append((char) b1).toString();
                                    }
                                }
                            }
                        }
                        ByteReader lg1;
                        short cupCount = (lg1 = openResource("WCI")).readShort();
                        cupJumps = new short[cupCount];
                        cupFlags = new boolean[cupCount];
                        cupValues = new short[cupCount];
                        for (int i2 = 0; i2 < cupCount; i2++) {
                            cupJumps[i2] = lg1.readShort();
                            cupValues[i2] = lg1.readShort();
                            cupFlags[i2] = lg1.readByte() == 1;
                        }
                        // The first build unlocks every jump, then clears the bit of each cup
                        // jump. With 3 jumps the mask is 7. If jump 1 is a cup jump, the stored
                        // mask becomes 5.
                        if (unlockedJumps == 0) {
                            for (int i2 = 0; i2 < jumpNames.length; i2++) {
                                unlockedJumps += 1 << i2;
                            }
                            for (int i2 = 0; i2 < cupJumps.length; i2++) {
                                if ((unlockedJumps & 1 << cupJumps[i2]) > 0) {
                                    unlockedJumps -= 1 << cupJumps[i2];
                                }
                            }
                            writeSetting(47, unlockedJumps);
                            saveSettings();
                        }
                    }
                    if (loadStep == 4) {
                        // Setting 60 is 0 until a name has been entered. Until then, the default
                        // name (string 133) is used, padded with spaces to 10 characters or cut to
                        // 10.
                        if (readSetting(60) == 0) {
                            playerName = getString(133);
                            int i1;
                            for (i1 = 0; i1 < playerName.length(); i1++) {
                                if (i1 >= 0 && i1 < 10) {
                                    nameChars[i1] = playerName.charAt(i1);
                                }
                            }
                            for (; i1 < 10; i1++) {
                                if (i1 >= 0 && i1 < 10) {
                                    nameChars[i1] = ' ';
                                }
                            }
                        } else {
                            // The player name uses slots 50–59. Spaces and NUL characters are left
                            // out when building playerName.
                            for (int i1 = 0; i1 < 10; i1++) {
                                if (i1 >= 0 && i1 < 10) {
                                    nameChars[i1] = (char) readSetting(i1 + 50);
                                    if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                        playerName = new StringBuffer().append(playerName).append("")
                                                .append(nameChars[i1]).toString();
                                    }
                                }
                            }
                        }
                    }
                    if (loadStep == 5) {
                        // Only entries 0 and 3 are loaded in this step.
                        menuItems = new MenuItem[4];
                        menuItems[0] = loadMenuItem("MMENU");
                        menuItems[3] = loadMenuItem("MINGAME");
                    }
                    if (loadStep == 6) {
                        publicSound = loadSound("WPUBLIC", 0);
                    }
                    if (loadStep == 7) {
                        beepSound = loadSound("WBEEP", 0);
                        jumpSound = loadSound("WJUMP", 0);
                    }
                    if (loadStep == 8) {
                        landingSound = loadSound("WLANDING", 0);
                    }
                    if (loadStep == 9) {
                        mbSound = loadSound("WMB", 0);
                        maSound = loadSound("WMA", 0);
                        msSound = loadSound("WMS", 0);
                    }
                    if (loadStep == 12) {
                        setScreen(8);
                    }
                    loadStep++;
                }
            } else if (state == 3) {
                handleInput();
                if (currentLanguage != -1) {
                    // Each language has four labels. Entry (id × 4) + 3 is used as the right-key
                    // text in the highlighted language. It applies only after a language has been
                    // chosen once.
                    rightLabel = languageLabels[(menuIds[this.selectedIndex] << 2) + 3];
                }
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    selectSoundPending = true;
                    languageIndex = menuIds[this.selectedIndex];
                    writeSetting(1, 1);
                    writeSetting(2, languageIndex);
                    saveSettings();
                    // On the first choice there is no previous screen, so the flow continues to
                    // the sound question (6). Later choices return to settings (9).
                    if (currentLanguage == -1) {
                        currentLanguage = languageIndex;
                        loadStrings(false);
                        selectSoundPending = false;
                        setScreen(6);
                    } else {
                        currentLanguage = languageIndex;
                        loadStrings(false);
                        previousState = 3;
                        setScreen(9);
                    }
                }
                // The right key only backs out if a language is already set. On the first run, a
                // language must be picked.
                if (rightSoftKey) {
                    rightSoftKey = false;
                    if (currentLanguage != -1) {
                        languageIndex = currentLanguage;
                        previousState = 3;
                        setScreen(9);
                    }
                }
            } else if (state == 1) {
                // States 1 and 2 each stay on screen for 80 frames.
                if (frameCounter > 80) {
                    setScreen(2);
                }
            } else if (state == 2) {
                if (frameCounter > 80) {
                    // Setting 1 records whether a language has been chosen, and setting 2 holds
                    // its index.
                    if (readSetting(1) == 0) {
                        currentLanguage = -1;
                        if (locales[languageIndex] == null) {
                            languageIndex = 0;
                            while (languageIndex < locales.length && locales[languageIndex] == null) {
                                languageIndex++;
                            }
                        }
                        setScreen(3);
                        return;
                    }
                    languageIndex = readSetting(2);
                    currentLanguage = languageIndex;
                    loadStrings(false);
                    setScreen(6);
                }
            } else if (state == 33 || state == 79) {
                // State 79 with editPlayer 0 picks the number of players, from 2 to 4. After that,
                // editPlayer counts through the players starting at 1.
                if (state == 79 && editPlayer == 0) {
                    // number of players
                    if (leftPressed || key4Pressed) {
                        key4Pressed = false;
                        leftPressed = false;
                        playerCount--;
                        if (playerCount < 2) {
                            playerCount = 2;
                        }
                    }
                    if (rightPressed || key6Pressed) {
                        key6Pressed = false;
                        rightPressed = false;
                        playerCount++;
                        if (playerCount > 4) {
                            playerCount = 4;
                        }
                    }
                    if (leftSoftKey || firePressed) {
                        firePressed = false;
                        leftSoftKey = false;
                        editPlayer = 1;
                        setScreen(79);
                    }
                } else if (editState[0] == 0) {
                    // name entry: left/right moves the cursor, up/down changes the character
                    if (leftPressed || key4Pressed) {
                        key4Pressed = false;
                        leftPressed = false;
                        cursor--;
                    }
                    if (rightPressed || key6Pressed) {
                        key6Pressed = false;
                        rightPressed = false;
                        cursor++;
                    }
                    if (cursor > 9) {
                        cursor = 9;
                    } else if (cursor < 0) {
                        cursor = 0;
                    }
                    // Code 64 stands for a blank position while editing. A space is shown and
                    // stored as 64 here and written back as a space.
                    currentChar = nameChars[cursor];
                    if (32 == currentChar) {
                        currentChar = 64;
                    }
                    if (!upPressed && !key2Pressed) {
                        if (downPressed || key8Pressed) {
                            key8Pressed = false;
                            downPressed = false;
                            // The first up or down press after entering the screen clears the
                            // whole name instead of changing a character.
                            if (clearOnEdit) {
                                clearOnEdit = false;
                                for (int i = 0; i < nameChars.length; i++) {
                                    nameChars[i] = ' ';
                                }
                            } else {
                                // Down steps through the codes in the order 0–9, blank, then A–Z,
                                // and wraps to 0 after Z. For example, '9' (57) becomes 58, which
                                // jumps to 64 (blank). Blank becomes 'A' (65).
                                currentChar++;
                            }
                            if (currentChar > 90) {
                                currentChar = 48;
                            }
                            if (currentChar > 57 && currentChar < 64) {
                                currentChar = 64;
                            }
                        }
                    } else {
                        key2Pressed = false;
                        upPressed = false;
                        if (clearOnEdit) {
                            clearOnEdit = false;
                            for (int i = 0; i < nameChars.length; i++) {
                                nameChars[i] = ' ';
                            }
                        } else {
                            // Up runs the same cycle in reverse. Blank (64) becomes 63 and jumps
                            // to '9'. Below '0' it wraps to 'Z'.
                            currentChar--;
                        }
                        if (currentChar < 48) {
                            currentChar = 90;
                        }
                        if (currentChar > 57 && currentChar < 64) {
                            currentChar = 57;
                        }
                    }
                    if (currentChar != 64) {
                        nameChars[cursor] = (char) currentChar;
                    } else {
                        nameChars[cursor] = ' ';
                    }
                    if (leftSoftKey || firePressed || key5Pressed) {
                        key5Pressed = false;
                        firePressed = false;
                        leftSoftKey = false;
                        editState[0] = 1;
                    }
                } else if (editState[0] == 1) {
                    if (leftPressed || key4Pressed) {
                        key4Pressed = false;
                        leftPressed = false;
                        // Flags run from 1 to 12 and wrap at both ends.
                        if (editState[2] > 1) {
                            editState[2]--;
                        } else {
                            editState[2] = 12;
                        }
                    }
                    if (rightPressed || key6Pressed) {
                        key6Pressed = false;
                        rightPressed = false;
                        if (editState[2] < 12) {
                            editState[2]++;
                        } else {
                            editState[2] = 1;
                        }
                    }
                    if (leftSoftKey || firePressed || key5Pressed) {
                        key5Pressed = false;
                        firePressed = false;
                        leftSoftKey = false;
                        editState[0] = 2;
                    }
                } else if (editState[0] == 2) {
                    if (leftPressed || key4Pressed) {
                        key4Pressed = false;
                        leftPressed = false;
                        // Jumpers run from 0 to 4 and wrap at both ends. The preview loads image
                        // "MJUM" + (n + 1), so jumper 2 shows MJUM3, with MJUM1 as the fallback.
                        if (editState[1] > 0) {
                            editState[1]--;
                        } else {
                            editState[1] = 4;
                        }
                        previewImage = loadImageOrDefault("MJUM1",
                                new StringBuffer().append("MJUM").append(editState[1] + 1).toString());
                    }
                    if (rightPressed || key6Pressed) {
                        key6Pressed = false;
                        rightPressed = false;
                        if (editState[1] < 4) {
                            editState[1]++;
                        } else {
                            editState[1] = 0;
                        }
                        previewImage = loadImageOrDefault("MJUM1",
                                new StringBuffer().append("MJUM").append(editState[1] + 1).toString());
                    }
                    if (leftSoftKey || firePressed || key5Pressed) {
                        key5Pressed = false;
                        firePressed = false;
                        leftSoftKey = false;
                        if (state == 33) {
                            writeSetting(61, editState[1]);
                            writeSetting(62, editState[2]);
                            playerFlag = editState[2];
                            writeSetting(60, 1);
                            playerName = "";
                            int i;
                            // i stops at the first non-space character. If it reaches 10, the name
                            // is all blank and the default name is used.
                            for (i = 0; i < 10 && ' ' == nameChars[i]; i++) {}
                            if (i != 10) {
                                for (int i1 = 0; i1 < 10; i1++) {
                                    writeSetting(i1 + 50, nameChars[i1]);
                                    if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                        playerName = new StringBuffer().append(playerName).append("")
                                                .append(nameChars[i1]).toString();
                                    }
                                }
                            } else {
                                // empty name: use the default one
                                playerName = getString(133);
                                int i1;
                                for (i1 = 0; i1 < playerName.length(); i1++) {
                                    // The default name is written from slot 50 on, without a
                                    // length check. It must be at most 10 characters, or it spills
                                    // into slot 60 and beyond.
                                    writeSetting(i1 + 50, playerName.charAt(i1));
                                }
                                for (; i1 < 10; i1++) {
                                    writeSetting(i1 + 50, 32);
                                }
                            }
                            saveSettings();
                            // Setting 64 at 0 means no game has been played yet. The first
                            // confirmed name then starts a game directly in mode 1.
                            if (readSetting(64) == 0) {
                                gameMode = 1;
                                writeSetting(64, 1);
                                setScreen(11);
                            } else {
                                setScreen(54);
                            }
                        } else if (state == 79) {
                            this.teamNames[editPlayer - 1] = "";
                            // Only play mode 9 stores team members in the settings. Other team
                            // modes keep them in memory only.
                            if (playMode == 9) {
                                writeSetting(249, playerCount);
                                writeSetting(132 + (editPlayer - 1), editState[1]);
                                writeSetting(136 + (editPlayer - 1), editState[2]);
                                // 85 is the default team value, the same as the default of
                                // stats[3].
                                writeSetting(245 + (editPlayer - 1), 85);
                            }
                            teamJumpers[editPlayer - 1] = editState[1];
                            teamFlags[editPlayer - 1] = editState[2];
                            teamValues[editPlayer - 1] = 85;
                            playerName = "";
                            int i;
                            for (i = 0; i < 10 && ' ' == nameChars[i]; i++) {}
                            if (i != 10) {
                                for (int i1 = 0; i1 < 10; i1++) {
                                    if (playMode == 9) {
                                        writeSetting(145 + 10 * (editPlayer - 1) + i1, nameChars[i1]);
                                    }
                                    if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                        StringBuffer buffer = new StringBuffer();
                                        String[] names = this.teamNames;
                                        int i2 = editPlayer - 1;
                                        names[i2] = buffer.append(names[i2]).append("").append(nameChars[i1])
                                                .toString();
                                    }
                                }
                            } else {
                                playerName = getString(133);
                                if (playMode == 9) {
                                    int i1;
                                    for (i1 = 0; i1 < playerName.length(); i1++) {
                                        writeSetting(145 + 10 * (editPlayer - 1) + i1, playerName.charAt(i1));
                                    }
                                    for (; i1 < 10; i1++) {
                                        writeSetting(145 + 10 * (editPlayer - 1) + i1, 32);
                                    }
                                }
                            }
                            saveSettings();
                            editPlayer++;
                            // Team arrays have four entries, so editing stops after member 4 or
                            // after the chosen player count.
                            if (editPlayer < 5 && editPlayer <= playerCount) {
                                setScreen(79);
                            } else {
                                // Characters from slots 50–59 are appended to playerName again,
                                // because team editing reused it.
                                for (int i1 = 0; i1 < 10; i1++) {
                                    if (i1 >= 0 && i1 < 10) {
                                        nameChars[i1] = (char) readSetting(i1 + 50);
                                        if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                            playerName = new StringBuffer().append(playerName).append("")
                                                    .append(nameChars[i1]).toString();
                                        }
                                    }
                                }
                                if (playMode == 9) {
                                    // Setting 140 marks a stored team. Menu 78 then loads the team
                                    // instead of asking for names again.
                                    writeSetting(140, 1);
                                }
                                saveSettings();
                                setScreen(stateAfterEdit);
                            }
                            saveSettings();
                        }
                    }
                }
                if (rightSoftKey) {
                    rightSoftKey = false;
                    if (editState[0] > 0) {
                        editState[0]--;
                    } else if (state == 79) {
                        if (editPlayer > 0) {
                            editPlayer--;
                            setScreen(79);
                        } else {
                            previousState = 78;
                            setScreen(54);
                        }
                    } else {
                        previousState = 54;
                        setScreen(8);
                    }
                }
            }
        }
        if (state == 78) {
            handleInput();
            if (leftSoftKey || firePressed || key5Pressed) {
                key5Pressed = false;
                firePressed = false;
                leftSoftKey = false;
                selectSoundPending = true;
                switch (menuIds[this.selectedIndex]) {
                    case 60:
                        playMode = 10;
                        gameMode = 10;
                        editPlayer = 0;
                        stateAfterEdit = 58;
                        setScreen(79);
                        break;
                    case 61:
                        selectSoundPending = true;
                        gameMode = 9;
                        playMode = 9;
                        // The stored team is used only if setting 140 shows one was saved.
                        // Otherwise, the team members are entered first.
                        if (readSetting(140) == 0) {
                            editPlayer = 0;
                            stateAfterEdit = 55;
                            setScreen(79);
                            break;
                        }
                        playerCount = readSetting(249);
                        for (int i = 0; i < teamFlags.length; i++) {
                            teamFlags[i] = readSetting(i + 136);
                            teamJumpers[i] = readSetting(i + 132);
                            teamValues[i] = readSetting(i + 245);
                        }
                        this.teamNames = new String[4];
                        for (int i = 0; i < 4; i++) {
                            this.teamNames[i] = "";
                            for (int i1 = 0; i1 < 10; i1++) {
                                if (i1 >= 0 && i1 < 10) {
                                    nameChars[i1] = (char) readSetting(145 + i * 10 + i1);
                                    if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                        StringBuffer buffer = new StringBuffer();
                                        String[] names = this.teamNames;
                                        names[i] = buffer.append(names[i]).append("").append(nameChars[i1]).toString();
                                    }
                                }
                            }
                        }
                        setScreen(55);
                        break;
                    default:
                        break;
                }
            }
            if (rightSoftKey) {
                rightSoftKey = false;
                selectSoundPending = true;
                previousState = state;
                setScreen(54);
            }
        } else if (state == 6) {
            handleInput();
            infoBox.update();
            if (leftSoftKey || firePressed || key5Pressed) {
                key5Pressed = false;
                firePressed = false;
                leftSoftKey = false;
                switch (menuIds[this.selectedIndex]) {
                    case 0:
                        soundEnabled = true;
                        break;
                    case 2:
                        soundEnabled = false;
                        break;
                    default:
                        break;
                }
                setScreen(4);
            }
        } else if (state == 5) {
            // The splash screen leaves on fire or 5, or after 100 frames.
            if (key5Pressed || firePressed || frameCounter > 100) {
                setScreen(8);
            }
        } else if (state == 7) {
            // State 7 is a short pause of 4 frames before moving to nextState.
            if (frameCounter > 4) {
                setScreen(nextState);
            }
        } else if (state == 8) {
            handleInput();
            if (leftSoftKey || firePressed || key5Pressed) {
                key5Pressed = false;
                firePressed = false;
                leftSoftKey = false;
                switch (menuIds[this.selectedIndex]) {
                    case 9:
                        selectSoundPending = true;
                        setScreen(menuIds[this.selectedIndex]);
                        break;
                    case 13:
                    case 14:
                    case 37:
                    case 50:
                        selectSoundPending = true;
                        setScreen(menuIds[this.selectedIndex]);
                        break;
                    case 22:
                        demoReturnState = 22;
                        // Exit goes through a yes/no dialog. Its yes screen is 70 (buy prompt) in
                        // demo mode, otherwise 69.
                        showDialog(getString(32), getString(0), getString(2), demo ? 70 : 69, state, false);
                        previousState = 22;
                        break;
                    case 54:
                        selectSoundPending = true;
                        if (readSetting(60) == 0) {
                            setScreen(33);
                            break;
                        }
                        setScreen(54);
                        break;
                    case 60:
                        selectSoundPending = true;
                        gameMode = 3;
                        setScreen(58);
                        break;
                    case 71:
                        if (demo) {
                            selectSoundPending = true;
                            demoReturnState = 8;
                            setScreen(70);
                            break;
                        }
                        showDialog(getString(163), getString(0), getString(2), 71, 8, false);
                        previousState = 71;
                        break;
                    default:
                        break;
                }
            }
            if (rightSoftKey) {
                rightSoftKey = false;
                showDialog(getString(32), getString(0), getString(2), demo ? 70 : 69, state, false);
                previousState = 22;
            }
        } else {
            if (state == 31) {
                // reset all progress
                key5Pressed = false;
                firePressed = false;
                leftPressed = false;
                writeSetting(40, 0);
                stats[0] = 0;
                writeSetting(41, 0);
                stats[1] = 0;
                writeSetting(42, 0);
                stats[2] = 0;
                writeSetting(43, 85);
                stats[3] = 85;
                writeSetting(44, 0);
                stats[4] = 0;
                for (int i = 0; i < records.length; i++) {
                    records[i] = -1;
                    writeSetting(i + 13, -1);
                }
                for (int i = 0; i < achievements.length; i++) {
                    achievements[i] = false;
                }
                writeSetting(12, 0);
                for (int i = 0; i < awards.length; i++) {
                    awards[i] = false;
                }
                writeSetting(45, 0);
                writeSetting(60, 0);
                writeSetting(64, 0);
                writeSetting(69, 0);
                for (int i = 0; i < results.length; i++) {
                    writeSetting(i + 70, 0);
                    results[i] = 0;
                }
                writeSetting(48, 0);
                writeSetting(49, 0);
                saveSettings();
                setScreen(9);
                return;
            }
            if (state == 73) {
                // restore the default player names
                for (int i = 0; i < 490; i++) {
                    writeSetting(i + 250, -1);
                }
                ByteReader lg;
                short count = (lg = openResource("PI")).readShort();
                this.playerNames = new String[count];
                playerData = new short[count][2];
                for (int i = 0; i < count; i++) {
                    this.playerNames[i] = lg.readString();
                    playerData[i][0] = lg.readShort();
                    playerData[i][1] = lg.readShort();
                }
                saveSettings();
                setScreen(9);
                return;
            }
            if (state == 9) {
                int i = 0;
                handleInput();
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = 9;
                    setScreen(8);
                }
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    switch (menuIds[this.selectedIndex]) {
                        case 3:
                            selectSoundPending = true;
                            setScreen(3);
                            break;
                        case 6:
                            {
                                if (!soundEnabled) {
                                    soundEnabled = true;
                                    soundMode = 1;
                                    playTrack(3);
                                } else if (soundMode == 3) {
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundMode = 1;
                                } else if (soundMode == 1) {
                                    stopTrack();
                                    soundMode = 2;
                                } else if (soundMode == 2) {
                                    stopTrack();
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundMode = 1;
                                    soundEnabled = false;
                                }
                                writeSetting(3, soundMode);
                                saveSettings();
                                Object o = null;
                                String s;
                                if (!soundEnabled) {
                                    s = new StringBuffer().append(getString(10)).append(" ").append(getString(14))
                                            .toString();
                                } else {
                                    s = getString(11);
                                    if (soundMode == 2) {
                                        s = getString(12);
                                    }
                                    if (soundMode == 3) {
                                        s = getString(149);
                                    }
                                }
                                setMenuLabel(this.selectedIndex, s);
                                break;
                            }
                        case 31:
                            showDialog(getString(112), getString(0), getString(2), 31, state, false);
                            break;
                        case 72:
                            selectSoundPending = true;
                            setScreen(72);
                            break;
                        case 73:
                            showDialog(getString(227), getString(0), getString(2), 73, state, false);
                            break;
                        case 80:
                            showDialog(getString(137), getString(0), getString(2), 80, state, false);
                            break;
                        default:
                            break;
                    }
                }
            } else if (state == 13) {
                infoBox.update();
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = state;
                    loadFonts();
                    setScreen(8);
                }
            } else if (state == 14) {
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    selectSoundPending = true;
                    // Id 57 starts the tutorial game (mode 1) and marks the first game as done in
                    // setting 64.
                    if (menuIds[this.selectedIndex] == 57) {
                        gameMode = 1;
                        writeSetting(64, 2);
                        setScreen(11);
                    } else {
                        setScreen(menuIds[this.selectedIndex]);
                    }
                }
                handleInput();
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = state;
                    setScreen(8);
                }
            } else if (state >= 36 && state <= 39) {
                infoBox.update();
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = state;
                    setScreen(14);
                }
            } else if (state == 15) {
                infoBox.update();
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = state;
                    setScreen(8);
                }
            } else if (state == 70) {
                infoBox.update();
                // The buy screen stays open until the right key is pressed. If it was not opened
                // from the main menu, it also closes after 140 frames.
                if (!rightSoftKey && (demoReturnState == 8 || frameCounter <= 140)) {
                    if (leftSoftKey) {
                        reset();
                        if (hasBuyUrl()) {
                            setScreen(71);
                        }
                    }
                } else {
                    previousState = 71;
                    selectSoundPending = true;
                    setScreen(demoReturnState == 8 ? 8 : 69);
                }
            } else if (state == 69) {
                infoBox.update();
                handleInput();
                // In demo mode, the exit screen ignores input for its first 80 frames. It then
                // quits on the right key (if there is a buy link) or after the timeout: 80 frames
                // in demo mode, 70 otherwise.
                if (!demo || frameCounter > 80) {
                    if (rightSoftKey && hasBuyUrl() || frameCounter > (demo ? 80 : 70)) {
                        stopTrack();
                        quit();
                    } else if (leftSoftKey) {
                        reset();
                        if (hasBuyUrl()) {
                            setScreen(71);
                        }
                    }
                }
            } else if (state == 54) {
                handleInput();
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    switch (menuIds[this.selectedIndex]) {
                        case 61:
                            selectSoundPending = true;
                            playMode = 4;
                            if (readSetting(60) == 0) {
                                setScreen(33);
                                break;
                            }
                            setScreen(55);
                            break;
                        case 78:
                            selectSoundPending = true;
                            setScreen(78);
                            break;
                        case 83:
                            selectSoundPending = true;
                            playMode = 7;
                            // previousState is set to the id of the menu item that started the
                            // mode (83 or 85). Backing out of screen 66 relies on this.
                            this.selectedIndex = 4;
                            setScreen(66);
                            break;
                        case 85:
                            selectSoundPending = true;
                            playMode = 8;
                            // random unlocked jump
                            this.selectedIndex = random(435) % 25;
                            while ((unlockedJumps & 1 << this.selectedIndex) == 0) {
                                this.selectedIndex++;
                                if (this.selectedIndex > 24) {
                                    this.selectedIndex = 0;
                                }
                            }
                            setScreen(66);
                            break;
                        default:
                            break;
                    }
                }
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = state;
                    setScreen(8);
                }
            } else if (state == 55) {
                handleInput();
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    switch (menuIds[this.selectedIndex]) {
                        case 11:
                        case 59:
                            {
                                // Setting 69 is the index of the next cup jump in solo play. Team
                                // mode 9 uses setting 189 instead.
                                int b1 = readSetting(69);
                                if (playMode == 9) {
                                    b1 = readSetting(189);
                                }
                                selectedJump = cupJumps[b1];
                                cupFlag = cupFlags[b1];
                                // Id 11 plays the cup jump in the current play mode. Id 59 plays
                                // it in mode 2.
                                if (menuIds[this.selectedIndex] == 11) {
                                    gameMode = playMode;
                                } else {
                                    gameMode = 2;
                                }
                                setScreen(11);
                                break;
                            }
                        case 35:
                            selectSoundPending = true;
                            setScreen(menuIds[this.selectedIndex]);
                            break;
                        case 65:
                            selectSoundPending = true;
                            setScreen(65);
                            break;
                        default:
                            break;
                    }
                }
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = state;
                    // Team modes 9 and 10 go back to the team menu (78). Other modes go back to
                    // menu 54.
                    if (playMode != 9 && playMode != 10) {
                        setScreen(54);
                    } else {
                        previousState = 61;
                        setScreen(78);
                    }
                }
            } else if (state == 50) {
                handleInput();
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    selectSoundPending = true;
                    setScreen(menuIds[this.selectedIndex]);
                }
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = state;
                    setScreen(8);
                }
            } else if (state == 58) {
                // jump selection
                int previousIndex = this.selectedIndex;
                // Any left or right movement closes the locked-jump notice.
                if (confirmActive && (key4Pressed || key6Pressed || leftPressed || rightPressed)) {
                    confirmActive = false;
                }
                // A tap in the band just below the header acts as left or right. The left third of
                // the width counts as left and the right third as right.
                if (tapped && this.pointerY > headerHeight && this.pointerY < headerHeight + (headerHeight << 1)) {
                    if (this.pointerX < width / 3) {
                        key4Pressed = true;
                        tapped = false;
                    }
                    if (this.pointerX > width - width / 3) {
                        key6Pressed = true;
                        tapped = false;
                    }
                }
                setListArea(marginX, headerHeight, width - marginX, height - softkeyHeight - headerHeight);
                handleInput();
                if (this.selectedIndex != previousIndex) {
                    // The wrapped text must give at least five lines, because ss[0] to ss[4] are
                    // used below.
                    String[] ss = wrapLines(getString(61 - this.selectedIndex), 500, 16, 1);
                    String s = new StringBuffer().append("").append(getString(62)).append(" ")
                            .append(jumpData[this.selectedIndex][0]).append("M").append("\\N").toString();
                    String s1 = new StringBuffer().append(s).append(getString(65)).append(" ").append(ss[0]).append("M")
                            .append("\\N").toString();
                    String s2 = new StringBuffer().append(s1).append(getString(66)).append(" ").append(ss[1])
                            .append("M").append("\\N").toString();
                    String s3 = new StringBuffer().append(s2).append(getString(68)).append(" ").append(ss[2])
                            .append("\\N").toString();
                    String s4 = new StringBuffer().append(s3).append("\\N").toString();
                    String s5 = new StringBuffer().append(s4).append(getString(69)).append(" ").append(ss[3])
                            .append("\\N").toString();
                    String s6 = new StringBuffer().append(s5).append(getString(70)).append(" ").append(ss[4])
                            .append("\\N").toString();
                    // Speed is stored in tenths, so a stored 925 shows as "92.5KM/H".
                    String s7 = new StringBuffer().append(s6).append(getString(67)).append(" ")
                            .append(jumpData[this.selectedIndex][4] / 10).append(".")
                            .append(jumpData[this.selectedIndex][4] % 10).append("KM/H").append("\\N").toString();
                    String s8 = new StringBuffer().append(s7).append(getString(63)).append(" ")
                            .append(jumpData[this.selectedIndex][1]).append("M").append("\\N").toString();
                    infoBox.setText(s8);
                    // Locked jumps show no select label. Selecting one opens a notice instead of
                    // starting it.
                    if ((unlockedJumps & 1 << this.selectedIndex) > 0) {
                        setButtonLabels(3, 5, -1, false);
                    } else {
                        setButtonLabels(-1, 5, -1, false);
                    }
                }
                infoBox.update();
                if (leftSoftKey || firePressed) {
                    firePressed = false;
                    leftSoftKey = false;
                    selectSoundPending = true;
                    selectedJump = this.selectedIndex;
                    if (confirmActive) {
                        confirmActive = false;
                    } else if ((unlockedJumps & 1 << this.selectedIndex) > 0) {
                        setScreen(11);
                    } else {
                        confirmActive = true;
                    }
                }
                if (rightSoftKey) {
                    selectSoundPending = true;
                    previousState = state;
                    if (gameMode == 3) {
                        setScreen(8);
                    } else if (gameMode == 10) {
                        setScreen(78);
                    } else {
                        setScreen(54);
                    }
                }
            } else if (state != 64 && state != 65 && state != 81) {
                if (state != 67 && state != 86 && state != 84) {
                    if (state == 66) {
                        infoBox.update();
                        handleInput();
                        if (leftSoftKey || firePressed) {
                            firePressed = false;
                            leftSoftKey = false;
                            selectSoundPending = true;
                            if (state == 66) {
                                gameMode = playMode;
                            }
                            setScreen(11);
                        }
                        if (rightSoftKey) {
                            selectSoundPending = true;
                            previousState = state;
                            if (playMode != 7 && playMode != 8) {
                                if (state == 66) {
                                    setScreen(65);
                                }
                            } else {
                                if (playMode == 7) {
                                    previousState = 83;
                                }
                                if (playMode == 8) {
                                    previousState = 85;
                                }
                                setScreen(54);
                            }
                        }
                    } else if (state == 53) {
                        handlePress();
                        updateScroll();
                        if (rightSoftKey) {
                            selectSoundPending = true;
                            previousState = state;
                            setScreen(50);
                        }
                    } else if (state != 52 && state != 51) {
                        if (state == 35) {
                            // The animation frame moves every fourth frame and cycles from 1 to 5.
                            if ((frameCounter & 3) == 1) {
                                animFrame++;
                                if (animFrame > 5) {
                                    animFrame = 1;
                                }
                            }
                            int i = 0;
                            int i1 = 0;
                            if (key2Pressed || upPressed) {
                                upPressed = false;
                                key2Pressed = false;
                                if (!altView) {
                                    altView = true;
                                }
                            }
                            if (key8Pressed || downPressed) {
                                upPressed = false;
                                key2Pressed = false;
                                if (altView) {
                                    altView = false;
                                }
                            }
                            if (key4Pressed || leftPressed) {
                                leftPressed = false;
                                key4Pressed = false;
                                // Selection stays between minSelection + 1 and 3.
                                if (this.selectedIndex > minSelection + 1) {
                                    this.selectedIndex--;
                                }
                            }
                            if (key6Pressed || rightPressed) {
                                rightPressed = false;
                                key6Pressed = false;
                                if (this.selectedIndex < 3) {
                                    this.selectedIndex++;
                                }
                            }
                            if (rightSoftKey || key5Pressed || firePressed) {
                                firePressed = false;
                                key5Pressed = false;
                                rightSoftKey = false;
                                selectSoundPending = true;
                                previousState = state;
                                setScreen(55);
                            }
                            if (leftSoftKey) {
                                leftSoftKey = false;
                            }
                        }
                    } else {
                        int previousIndex = this.selectedIndex;
                        setListArea(marginX, listTop, width - (marginX << 1), height - listTop - softkeyHeight);
                        handleInput();
                        if (this.selectedIndex != previousIndex) {
                            // Screen 52 shows string 76 + 2 × index. The other list shows image
                            // "MTRO" + (index + 1) with string 119 + 2 × index. For example, index
                            // 2 uses string 80 or 123.
                            if (state == 52) {
                                infoBox.setText(getString(76 + (this.selectedIndex << 1)));
                            } else {
                                previewImage = loadImage(
                                        new StringBuffer().append("MTRO").append(1 + this.selectedIndex).toString());
                                infoBox.setText(getString(119 + (this.selectedIndex << 1)));
                            }
                        }
                        infoBox.update();
                        if (rightSoftKey) {
                            selectSoundPending = true;
                            previousState = state;
                            setScreen(50);
                        }
                    }
                } else {
                    handleInput();
                    handlePress();
                    updateScroll();
                    if (leftSoftKey || firePressed || key5Pressed) {
                        key5Pressed = false;
                        firePressed = false;
                        leftSoftKey = false;
                        // In this branch, the first select press with a notice open only moves
                        // editState[0] to 1.
                        if (confirmActive && editState[0] == 0) {
                            editState[0] = 1;
                        } else {
                            selectSoundPending = true;
                            setScreen(54);
                        }
                    }
                }
            } else {
                handlePress();
                updateScroll();
                handleInput();
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    if (state != 64 && state != 81) {
                        if (state == 65) {
                            selectSoundPending = true;
                            if (state == 65) {
                                setScreen(66);
                            }
                        }
                    } else if (confirmActive) {
                        confirmActive = false;
                        popupShown = false;
                    } else if (detailsShown) {
                        detailsShown = false;
                    } else {
                        selectSoundPending = true;
                        // When cup progress reaches the number of cup jumps, the cup is over and
                        // the flow goes to screen 67. Otherwise it goes back to the cup menu.
                        if (playMode == 4 && readSetting(69) >= cupJumps.length) {
                            setScreen(67);
                        } else if (playMode == 9 && readSetting(189) >= cupJumps.length) {
                            setScreen(67);
                        } else {
                            setScreen(55);
                        }
                    }
                }
                if (state == 65 && rightSoftKey) {
                    rightSoftKey = false;
                    selectSoundPending = true;
                    setScreen(55);
                }
            }
        }
        if (state == 72) {
            // player name list: row 0 scrolls, row 1 edits the selected name
            if (this.selectedIndex == 0) {
                key2Pressed = false;
                key8Pressed = false;
                // Touching the header-height band just above the list acts as up, and the band
                // just below it acts as down. The list rectangle is x, y, width, height.
                if (pointerDown && this.pointerX > listRect[0] - headerHeight
                        && this.pointerX < listRect[0] + listRect[2] + headerHeight) {
                    if (this.pointerY > listRect[1] - (headerHeight << 1) && this.pointerY < listRect[1] + headerHeight) {
                        key2Pressed = true;
                    }
                    if (this.pointerY > listRect[1] + listRect[3] - headerHeight
                            && this.pointerY < listRect[1] + listRect[3] + (headerHeight << 1)) {
                        key8Pressed = true;
                    }
                }
                if (pointerDown && !wasPressed) {
                    dragStarted = true;
                }
                if (!pointerDown && wasPressed) {
                    dragStarted = false;
                }
                if (pointerDown && this.pointerX > listRect[0] && this.pointerX < listRect[0] + listRect[2]
                        && this.pointerY > listRect[1] && this.pointerY < listRect[1] + listRect[3]) {
                    // The drag anchor is set on a new press, and again on the first in-list frame
                    // after dragStarted.
                    if (pointerDown && (!wasPressed || dragStarted)) {
                        dragY = this.pointerY;
                        dragStarted = false;
                    }
                    int i;
                    // Scrolling moves in whole rows once the finger has moved more than one row
                    // from the anchor. With rowHeight 20 and a drag of 45 px upward, i / rowHeight
                    // gives 2 rows forward. The anchor then resets, so the leftover 5 px is
                    // dropped.
                    if (pointerDown && wasPressed && ((i = dragY - this.pointerY) > rowHeight || i < -rowHeight)) {
                        int i1 = i / rowHeight;
                        dragY = this.pointerY;
                        scrollState[2] += i1;
                        if (scrollState[2] < 0) {
                            scrollState[2] = 0;
                        }
                        listIndex += i1;
                        if (listIndex > this.tableRows[0].length - 1) {
                            listIndex = this.tableRows[0].length - 1;
                        }
                        if (listIndex < 0) {
                            listIndex = 0;
                        }
                    }
                }
                // Key moves happen at most once per 4 frames while inside the visible rows. At the
                // window edge the counter is not reset, so later moves are not held back.
                if (frameCounter > 3 && (downPressed || key8Pressed)) {
                    if (listIndex < scrollState[2] + scrollState[0] - 1) {
                        frameCounter = 0;
                    }
                    if (listIndex < this.tableRows[0].length - 1) {
                        listIndex++;
                    }
                }
                if (frameCounter > 3 && (upPressed || key2Pressed)) {
                    if (listIndex > scrollState[2] + 1) {
                        frameCounter = 0;
                    }
                    if (listIndex > 0) {
                        listIndex--;
                    }
                }
                updateScroll();
            }
            if (this.selectedIndex == 1) {
                if (leftPressed || key4Pressed) {
                    key4Pressed = false;
                    leftPressed = false;
                    cursor--;
                }
                if (rightPressed || key6Pressed) {
                    key6Pressed = false;
                    rightPressed = false;
                    cursor++;
                }
                if (cursor > 9) {
                    cursor = 9;
                } else if (cursor < 0) {
                    cursor = 0;
                }
                currentChar = nameChars[cursor];
                if (32 == currentChar) {
                    currentChar = 64;
                }
                int i = 0;
                // The index in charMap of the current character. A character not in charMap starts
                // from index 0.
                for (int i1 = 0; i1 < charMap.length; i1++) {
                    if (currentChar == charMap[i1]) {
                        i = i1;
                    }
                }
                if (upPressed || key2Pressed) {
                    key2Pressed = false;
                    upPressed = false;
                    if (--i < 0) {
                        i = charMap.length - 1;
                    }
                }
                if (downPressed || key8Pressed) {
                    key8Pressed = false;
                    downPressed = false;
                    i++;
                    if (i > charMap.length - 1) {
                        i = 0;
                    }
                }
                currentChar = charMap[i];
                if (currentChar != 64) {
                    nameChars[cursor] = (char) currentChar;
                } else {
                    nameChars[cursor] = ' ';
                }
            }
            if (leftSoftKey || firePressed) {
                firePressed = false;
                leftSoftKey = false;
                selectSoundPending = true;
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 1;
                    String s;
                    // rowIndices maps a list row to its player index. The name is copied into the
                    // editor, cut to 10 characters or padded with spaces.
                    int length = (s = this.playerNames[rowIndices[listIndex]]).length();
                    int i = nameChars.length < length ? nameChars.length : length;
                    for (int i1 = 0; i1 < nameChars.length; i1++) {
                        if (i1 < i) {
                            nameChars[i1] = s.charAt(i1);
                        } else {
                            nameChars[i1] = ' ';
                        }
                    }
                } else {
                    this.selectedIndex = 0;
                    int i = rowIndices[listIndex];
                    String s = "";
                    int i1 = 0;
                    // length of the name without trailing spaces
                    for (int i2 = nameChars.length - 1; i2 >= 0; i2--) {
                        if (nameChars[i2] != ' ' && i1 == 0) {
                            i1 = i2 + 1;
                        }
                    }
                    for (int i2 = 0; i2 < i1; i2++) {
                        s = new StringBuffer().append(s).append("").append(nameChars[i2]).toString();
                    }
                    int i2 = 0;
                    // All 10 slots are cleared to -1 first, so a shorter name leaves no old
                    // characters behind.
                    for (int i3 = 0; i3 < 10; i3++) {
                        writeSetting(250 + i * 10 + i3, -1);
                    }
                    int i3 = s.length() < 10 ? s.length() : 10;
                    for (int i4 = 0; i4 < i3; i4++) {
                        writeSetting(250 + i * 10 + i4, nameChars[i4]);
                    }
                    this.playerNames[i] = s;
                    String s1 = this.tableRows[1][listIndex];
                    String s2 = "";
                    for (int i4 = 0; i4 < s1.length() && s1.charAt(i4) != '+'; i4++) {
                        s2 = new StringBuffer().append(s2).append(s1.charAt(i4)).toString();
                    }
                    // The row text keeps everything before '+' and replaces what follows. For
                    // example, "12+OLD" becomes "12+NEW".
                    this.tableRows[1][listIndex] = new StringBuffer().append(s2).append("+").append(s).toString();
                    saveSettings();
                }
            }
            if (rightSoftKey) {
                rightSoftKey = false;
                if (this.selectedIndex == 1) {
                    this.selectedIndex = 0;
                } else {
                    firePressed = false;
                    leftSoftKey = false;
                    selectSoundPending = true;
                    setScreen(9);
                }
            }
        }
        if (state == 30) {
            handleInput();
            if (leftSoftKey || firePressed || key5Pressed) {
                key5Pressed = false;
                firePressed = false;
                leftSoftKey = false;
                selectSoundPending = true;
                setScreen(menuIds[this.selectedIndex]);
            }
            if (rightSoftKey) {
                rightSoftKey = false;
                // The right key goes to the second item's screen.
                setScreen(menuIds[1]);
            }
        }
        // on these screens a tap acts as the select key
        if (tapped && (state == 64 || state == 66 || state == 58 || state == 65 || state == 67 || state == 84
                || state == 86)) {
            key5Pressed = true;
            leftSoftKey = true;
            tapped = false;
        }
        // A tap not used by the end of the frame is dropped. States 33, 72, 79 and 35 are left out
        // of this clearing.
        if (state != 33 && state != 72 && state != 79 && state != 35) {
            tapped = false;
        }
        // Stores this frame's touch state. Press and release are detected next frame by comparing
        // with it.
        wasPressed = pointerDown;
    }
}
