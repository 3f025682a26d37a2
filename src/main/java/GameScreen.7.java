import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose render draws the screen chosen by screenId. While painting it also turns a pending
 * pointer press into direction hits, because the hit areas come from the layout computed here.
 */
public final class GameScreen extends BaseCanvas {
    private int currentTrack;
    public byte bigMargin;
    public byte padding;
    private String[] hintTexts2;
    private int hintIndex;
    private Image logoImage;
    private Image panelImage;
    private Image cursorImage;
    public BarPainter flagsLayer;
    /**
     * Only indices 1, 2 and 4 are read here, as fill colours for the bottom bar and the pause box.
     */
    private int[] colors = new int[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
    public int frameCounter;
    private int frameCounter2;
    public int bottomBarHeight;
    public int sideMargin;
    private String actionLabel;
    private String altActionLabel;
    private String centerLabel;
    private boolean hasMessage;
    private String[] buttonLabels;
    public int[] actionCodes;
    private int dragY;
    private Menu infoPanel;
    private Menu dialogPanel;
    private boolean isModal;
    private ListMenu listMenu;
    private String titleText;
    private int gameMode;
    private int headerHeight;
    private boolean confirmMode;
    private String appVersion;
    public int buttonHeight;
    public String[] countryNames;
    public short[][] countryStats;
    public int maxLevel;
    private int flagsMask;
    private boolean[] medalFlags = new boolean[3];
    public boolean[] achieved = new boolean[10];
    public boolean hasNewAchievement;
    private int dialogState;
    public int level;
    private int cursorIndex;
    public int[] keyCodes = new int[]{0, 0, 0, 0, 0};
    public String defaultName;
    public int difficulty;
    private char[] charBuffer;
    private int charIndex;
    /**
     * Index 0 is the focused field (0 name, 1 flag, 2 colour, as the highlights show). Index 1 is
     * the colour choice and index 2 the flag choice.
     */
    private int[] editState = new int[]{0, 0, 0};
    /**
     * Thirteen entries: maps a value 0 to 12 to a flag frame index. Values 0 and 8 share frame 0.
     */
    public static final int[] RANK_MAP = {0, 4, 6, 7, 9, 5, 3, 1, 0, 10, 11, 8, 2};
    /**
     * Dark half of each of the five selectable bar colours, paired by index with barColorLight.
     */
    private static final int[] barColorDark = {1059912, 1053205, 12375266, 6488583, 1055304};
    private static final int[] barColorLight = {5746940, 4476243, 16777215, 14362681, 5733628};
    public int lastIndex2;
    public String[][] itemGrid;
    private Menu confirmMenu;
    protected boolean hasPrefixMarker;
    public boolean dirty;
    public int cursorIndex2;
    public boolean armed;

    /**
     * Paints one frame. It also updates confirmMode, maxLevel and the hit flags as side effects,
     * so it is not a pure drawing pass.
     */
    public final void render(Graphics g) {

        g.setClip(0, 0, width, height);
        // The confirm menu replaces the whole screen. The early return also skips every overlay
        // below and the reset of armed at the end, so a pending press stays armed while this menu
        // is up.
        if (confirmMenu != null) {
            g.setColor(0);
            g.setClip(0, 0, width, height);
            g.fillRect(0, 0, width, height);
            confirmMenu.paint(g);
            return;
        }
        g.setColor(255 << 16 | 255 << 8 | 255 << 0);
        if (screenId == 11) {
            if (frameCounter2 >= 10) {
                listMenu.paint(g);
                drawText(g, getString(17), width - 3 - measureText(getString(17), 1, true), height - padding + 2, 1, 4, 0, 0);
            } else {
                // loading screen with a progress bar in the bottom bar
                drawTitleBar(g, "", true);
                int extraY = height - bottomBarHeight - (padding >> 1);
                if (cursorImage != null) {
                    extraY -= cursorImage.getHeight();
                    drawFocusBox(g, sideMargin, extraY - 4, width - (sideMargin << 1), cursorImage.getHeight() + 4);
                    // Shift binds looser than minus, so "width - w >> 1" means (width - w) / 2:
                    // with width 240 and an image 40 wide, x is 100. The anchor 20 is Graphics.TOP
                    // | Graphics.LEFT (16 | 4). Both patterns recur throughout this method.
                    g.drawImage(cursorImage, width - cursorImage.getWidth() >> 1, extraY - 2, 20);
                }
                int extraY2 = 0;
                // Precedence makes this (extraY - (height - extraY) - buttonHeight) / 2.
                extraY2 = extraY - (height - extraY) - buttonHeight >> 1;
                drawFocusBox(g, sideMargin, height - extraY + extraY2, width - (sideMargin << 1), buttonHeight);
                infoPanel.paint(g);

                g.setColor(0x80);
                int extraY3;
                // Progress has ten steps: frameCounter2 = 4 gives 5 / 10, half the width. From
                // frameCounter2 >= 10 on, the branch above shows the list instead.
                if ((extraY3 = frameCounter2 + 1) > 10) {
                    extraY3 = 10;
                }
                g.setColor(colors[1]);
                g.fillRect(0, height - bottomBarHeight, width, bottomBarHeight);
                g.setColor(colors[2]);
                // Tiles, progress fill and label are all limited to the bottom bar. The fill
                // starts one row below the bar top.
                g.setClip(0, height - bottomBarHeight, width, bottomBarHeight);
                if (panelImage != null) {
                    for (int i = 0; i < width; i += panelImage.getWidth()) {
                        g.drawImage(panelImage, i, height - bottomBarHeight, 20);
                    }
                }
                BarPainter.fillGradient(g, 0, (height - bottomBarHeight) + 1, (width * extraY3) / 10, bottomBarHeight, 0xFFC000, 0xFF8000, false);
                drawText(g, getString(107),
                        (width - measureText(getString(107), 1, false)) >> 1,
                        (height - bottomBarHeight) + ((bottomBarHeight - bigMargin) >> 1) + 1, 1, 12, 0, 0);
            }
        } else if (screenId == 10) {
            // pause screen
            listMenu.paint(g);
            g.setColor(colors[4]);

            g.setClip(0, 0, width, height);

            int extraY2;
            // The pause box inset is clamped to at least sideMargin / 4 and then to at most width
            // / 5. The upper bound is applied last, so it wins if the two conflict.
            if ((extraY2 = (width - buttonHeight - (sideMargin << 1) >> 1) - 8) < (sideMargin >> 2)) {
                extraY2 = sideMargin >> 2;
            }
            if (extraY2 > width / 5) {
                extraY2 = width / 5;
            }
            int extraY = 0;
            int extraY3 = 0;

            // Pause box body: 8 * padding + 48 high, centred vertically and raised by 2 * padding.
            int extraY4 = padding * 8 + 48;
            int extraY5 = (height - extraY4 >> 1) - (padding << 1);
            g.fillRect(extraY2, extraY5, width - (extraY2 << 1), extraY4 + (padding << 1));
            drawFocusBox(g, extraY2, extraY5, width - (extraY2 << 1), extraY4 + (padding << 1));
            drawText(g, getString(6), (width - measureText(getString(6), 0, true)) >> 1, extraY5 + (padding << 1) / 3, 0, 0, 0, 0);
            if (dragY == 1) {
                drawText(g, getString(15), (width - measureText(getString(15), 0, true)) >> 1, extraY5 + (padding << 1) / 3 + (padding + (padding >> 1)), 0, 0, 0, 0);
            }
            if (confirmMode) {
                int extraY6 = 0;
                String[] extraY7 = wrapLines(getString(31), (width - (extraY2 << 1)) - sideMargin, 8, 1);
                for (int extraY8 = 0; extraY8 < extraY7.length; extraY8++) {
                    // Centres up to four wrapped lines in the box. With more than four lines the
                    // offset turns negative and the text starts above the box body.
                    drawText(g, extraY7[extraY8], (width - measureText(extraY7[extraY8], 1, false)) >> 1, (extraY5 + (padding << 1)) + ((4 - extraY7.length) * (padding + (padding >> 1)) >> 1) + ((bigMargin + 4) * extraY8), 1, 8, 1, 0);
                }
                render2(g);
            } else if (dragY > 10) {
                // info box sized from dragY, titled with the version string
                int extraY6 = (height - dragY >> 1) - padding - (padding >> 1);
                drawFocusBox(g, sideMargin >> 1, extraY6, width - sideMargin, dragY + padding + (padding >> 1));
                drawText(g, appVersion, (width - measureText(appVersion, 0, true)) >> 1, extraY6 + (padding >> 2), 0, 0, 0, 0);
                dialogPanel.paint(g);
            } else {
                render2(g);
            }

        } else if (screenId == 4) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            drawTitleBar(g, "", false);
            g.setColor(0x80);
            int extraY;
            // Each frame adds a tenth of the width, and the fill stops growing at 12 tenths. From
            // the tenth frame on it already spans the full width.
            if ((extraY = frameCounter2 + 1) > 12) {
                extraY = 12;
            }
            BarPainter.fillGradient(g, 0, height - (bottomBarHeight >> 1), (width * extraY) / 10, bottomBarHeight, 0xFFC000, 0xFF8000, false);
        } else if (screenId == 3) {
            if (hintIndex != -1) {
                // hintTexts2 holds four entries per action code, and element 1 of each group is
                // shown. Action code 3 reads index 13.
                drawTitle(g, hintTexts2[(actionCodes[cursorIndex2] << 2) + 1]);
            } else {
                drawTitleBar(g, "", false);
                infoPanel.setText(hintTexts2[(actionCodes[cursorIndex2] << 2) + 1]);
                infoPanel.paint(g);
            }
            render2(g);
        } else if (screenId != 2 && screenId != 1) {
            if (screenId != 33 && screenId != 79) {
                if (screenId == 6) {
                    drawTitleBar(g, "", false);
                    render2(g);
                    infoPanel.paint(g);
                } else if (screenId == 5) {
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    drawTitleBar(g, "", true);
                } else if (screenId == 8) {
                    drawTitle(g, getString(hasPrefixMarker ? 159 : 19));
                    render2(g);
                } else if (screenId != 13 && screenId != 15) {
                    if (screenId != 14 && screenId != 50 && screenId != 54 && screenId != 78 && screenId != 55) {
                        if (screenId >= 36 && screenId <= 39) {
                            int top = headerHeight;
                            int titleId = 34;
                            if (screenId == 36) {
                                titleId = 18;
                            } else if (screenId == 38) {
                                titleId = 167;
                            } else if (screenId == 39) {
                                titleId = 177;
                            }
                            // small screens get the compact title bar
                            if (height < 160) {
                                top = 8;
                                drawTitleBar(g, getString(titleId), false);
                            } else {
                                drawTitle(g, getString(titleId));
                            }
                            drawFocusBox(g, sideMargin >> 1, top + padding + (padding >> 1), width - sideMargin, height - (top + padding + padding) - bottomBarHeight);
                            infoPanel.paint(g);
                        } else if (screenId == 69) {
                            g.setColor(16316663);
                            g.fillRect(0, 0, width, height);
                            g.drawImage(logoImage, width - logoImage.getWidth() >> 1, infoPanel.getContentHeight(true) - logoImage.getHeight() >> 1, 20);
                            infoPanel.paint(g);
                            if (altActionLabel != "") {
                                render2(g);
                            }
                        } else if (screenId != 58 && screenId != 66) {
                            if (screenId != 64 && screenId != 81 && screenId != 65) {
                                if (screenId != 67 && screenId != 86 && screenId != 84) {
                                    if (screenId == 53) {
                                        int extraY = 10 + padding + (padding >> 1);
                                        drawTitleBar(g, getString(26), false);
                                        drawFocusBox(g, sideMargin >> 1, extraY, width - sideMargin, height - extraY - bottomBarHeight - (padding >> 1));
                                        // The table overhangs both screen edges by 5 pixels.
                                        drawTable(g, itemGrid, -5, extraY + padding + (padding >> 1), width + 10, (height - bottomBarHeight) - extraY - (padding << 1) - padding - (padding >> 1), true, true, -1, 2);
                                    } else if (screenId != 52 && screenId != 51) {
                                        if (screenId == 72) {
                                            drawTitle(g, getString(181));
                                            int extraY = headerHeight + padding + (padding >> 1);
                                            drawFocusBox(g, sideMargin >> 1, extraY, width - sideMargin, height - bottomBarHeight - extraY - (padding >> 1));
                                            int[] columnWidths = new int[]{0, 1100, 0};
                                            drawTable(g, itemGrid, sideMargin >> 1, extraY + (padding << 1), width - sideMargin, (height - bottomBarHeight) - extraY - (padding << 1) - (padding << 1), true, lastIndex2, 0, columnWidths);

                                            if (cursorIndex2 == 1) {
                                                // code entry overlay
                                                String codeSample = "WWWWWWWWWW";
                                                drawFocusBox(g, sideMargin >> 1, (height >> 1) - (padding << 1), width - sideMargin, padding << 2);
                                                Object unusedRef = null;
                                                drawText(g, getString(182), (width - measureText(getString(182), 1, false)) >> 1, (height >> 1) - padding - (padding >> 1), 1, 16, 0, 0);
                                                int extraY6 = height >> 1;

                                                for (int charPos = 0; charPos < 10; ++charPos) {
                                                    String prefix = "";
                                                    String charText;
                                                    if (' ' == charBuffer[charPos]) {
                                                        charText = prefix + " ";
                                                    } else {
                                                        charText = prefix + charBuffer[charPos];
                                                    }
                                                    // Slot i starts at left edge + i * (width of "W" +
                                                    // 2), and each character is centred in a cell as
                                                    // wide as "W".
                                                    drawText(g, charText, ((width - measureText(codeSample, 2, true)) >> 1) + charPos * (2 + measureText("W", 0, true)) + ((measureText("W", 0, true) - measureText(charText, 0, true)) >> 1), height >> 1, 0, charIndex == charPos ? 4 : 0, 0, 0);
                                                    if (charIndex == charPos) {
                                                        drawText(g, "{", ((width - measureText(codeSample, 2, true)) >> 1) + charPos * (2 + measureText("W", 0, true)) + ((measureText("W", 0, true) - measureText("{", 0, true)) >> 1), (height >> 1) + padding, 0, 4, 0, 0);
                                                    }
                                                }
                                                int extraY10 = (width - measureText(codeSample, 2, true)) >> 1;
                                                int extraY11 = ((width - measureText(codeSample, 2, true)) >> 1) + measureText(codeSample, 2, true);

                                                // The arrows blink: visible for 15 of every 32
                                                // frames (low five bits 17 to 31).
                                                if ((frameCounter & 0x1f) > 16) {
                                                    drawText(g, "<", extraY10 - 10 - measureText("<", 1, false), extraY6, 0, 0, 0, 0);
                                                    drawText(g, ">", extraY11 + 10, extraY6, 0, 0, 0, 0);
                                                }

                                                int extraY9 = height >> 1;
                                                // map a pending pointer press onto the arrow keys
                                                if (armed) {
                                                    armed = false;
                                                    if (x < extraY10 && y > extraY9 - (bigMargin << 1) && y < extraY9 + (bigMargin << 1) + bigMargin) {
                                                        leftHit = true;
                                                    }
                                                    if (x > extraY11 && y > extraY9 - (bigMargin << 1) && y < extraY9 + (bigMargin << 1) + bigMargin) {
                                                        rightHit = true;
                                                    }
                                                    if (x > extraY10 && x < extraY11 && y > extraY9 - (bigMargin << 1) && y < extraY9 + (bigMargin >> 1)) {
                                                        upHit = true;
                                                    }
                                                    if (x > extraY10 && x < extraY11 && y > extraY9 + padding - (bigMargin >> 1) && y < extraY9 + padding + (bigMargin << 1)) {
                                                        downHit = true;
                                                    }
                                                }
                                            }
                                        } else if (screenId == 35) {
                                            // player profile: name, flag, country and four stat rows
                                            int unused = 0;
                                            drawTitleBar(g, getString(180), false);
                                            int top = 5 + bigMargin + (bigMargin >> 1);
                                            g.setClip(0, 0, width, height);
                                            byte margin = bigMargin;
                                            // The label column fits the widest of strings 124 to
                                            // 127. The value column fits the widest of strings 129
                                            // to 132 and of string 128 followed by three "W".
                                            int labelWidth = measureText(getString(124), 1, false) > measureText(getString(126), 1, false)
                                                    ? measureText(getString(124), 1, false) : measureText(getString(126), 1, false);
                                            int labelWidth2 = measureText(getString(125), 1, false) > labelWidth ? measureText(getString(125), 1, false) : labelWidth;
                                            int maxLabelWidth = measureText(getString(127), 1, false) > labelWidth2 ? measureText(getString(127), 1, false) : labelWidth2;
                                            int valueWidth = 0;
                                            for (int row = 0; row < 4; row++) {
                                                valueWidth = measureText(getString(row + 129), 0, true) > valueWidth ? measureText(getString(row + 129), 0, true) : valueWidth;
                                            }
                                            int maxValueWidth = measureText(getString(128) + " WWW", 0, true) > valueWidth
                                                    ? measureText(getString(128) + " WWW", 0, true) : valueWidth;
                                            int rowWidth;
                                            // On short screens the value prints on the label's
                                            // line after a single space, so only a short sample
                                            // width is reserved.
                                            if (height < 160) {
                                                rowWidth = maxLabelWidth + measureText(" L3", 1, false);
                                            } else {
                                                rowWidth = maxLabelWidth + maxValueWidth;
                                            }
                                            int boxWidth = measureText(defaultName, 1, false) > rowWidth ? measureText(defaultName, 1, false) : rowWidth;
                                            // Centres a box of width boxWidth + 2 * margin.
                                            int boxX = width - boxWidth - (margin << 1) >> 1;
                                            int headBoxHeight = (bigMargin << 1) + padding + bigMargin - 6;
                                            if (flagsLayer != null) {
                                                headBoxHeight += flagsLayer.getFrameHeight(0);
                                            }
                                            int rowHeight = (bigMargin << 1) + 1 + padding - 6;
                                            if (height < 160) {
                                                rowHeight = (bigMargin << 1) - 6;
                                            }
                                            int freeSpace;
                                            // Five gaps share the leftover height: one above the
                                            // header box and one above each of the four rows.
                                            // Height 320, bottom bar 30, top 20, header 60 and
                                            // rows of 30 leave 90, giving a gap of 18. On short
                                            // screens the result can be negative and the boxes
                                            // overlap.
                                            int gap = (freeSpace = height - bottomBarHeight - top - headBoxHeight - (rowHeight << 2)) / 5;
                                            int headTop = top - 2;
                                            drawFocusBox(g, boxX, headTop + 3, boxWidth + (margin << 1), headBoxHeight);
                                            int lineY = headTop + bigMargin;
                                            drawText(g, defaultName, boxX + (boxWidth - measureText(defaultName, 0, true) >> 1) + margin, lineY, 0,
                                                    editState[0] == 0 ? 4 : 0, 0, 0);
                                            if (flagsLayer != null) {
                                                int flagX = boxX + (boxWidth + (margin << 1) - flagsLayer.getFrameWidth(0) >> 1);
                                                int flagY = lineY + (padding + (bigMargin >> 2));
                                                // difficulty indexes RANK_MAP, so it must be 0 to
                                                // 12.
                                                flagsLayer.drawFrame(g, flagX, flagY, RANK_MAP[difficulty]);
                                                lineY = flagY + (flagsLayer.getFrameHeight(0) + (bigMargin >> 2));
                                            }
                                            drawText(g, getLine(difficulty, false),
                                                    boxX + (boxWidth - measureText(getLine(difficulty, false), 1, false) >> 1) + margin, lineY, 1,
                                                    8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                                            Object unusedRef = null;
                                            for (int row = 0; row < 4; row++) {
                                                int rowTop = top - 2 + gap + headBoxHeight + (rowHeight + gap) * row;
                                                drawFocusBox(g, boxX, rowTop + 3, boxWidth + (margin << 1), rowHeight);
                                                int textY = rowTop + (bigMargin >> 1);
                                                textY++;
                                                drawText(g, getString(row + 124) + ":", boxX + margin, textY, 1, 8, 0, 0);
                                                // Rows read keyCodes 1, 0, 4 and 3 in that order.
                                                // Rows 0 to 2 print the string at 129 + value, while
                                                // row 3 prints the number itself.
                                                int stat = keyCodes[1];
                                                if (row == 1) {
                                                    stat = keyCodes[0];
                                                } else if (row == 2) {
                                                    stat = keyCodes[4];
                                                } else if (row == 3) {
                                                    stat = keyCodes[3];
                                                }
                                                String valuePrefix;
                                                if (height < 160) {
                                                    valuePrefix = " ";
                                                } else {
                                                    valuePrefix = getString(128);
                                                    textY += bigMargin + 1;
                                                }
                                                String valueText;
                                                if (row == 3) {
                                                    valueText = valuePrefix + " " + stat;
                                                } else {
                                                    valueText = valuePrefix + " " + getString(stat + 129);
                                                }
                                                drawText(g, valueText, boxX + margin + boxWidth - measureText(valueText, 0, true), textY, 0, 0, 0, 0);
                                            }
                                        }
                                    } else {
                                        int top = 5 + padding + (padding >> 1);
                                        drawTitleBar(g, screenId == 52 ? getString(25) : getString(24), false);
                                        drawFocusBox(g, sideMargin >> 1, top + buttonHeight, width - sideMargin, height - bottomBarHeight - top - (padding >> 1) - (buttonHeight << 1));
                                        render2(g);
                                        if (cursorImage != null) {
                                            // Screen 52 reads achieved (10 entries) and the other
                                            // screen reads medalFlags (3 entries), so cursorIndex2
                                            // must be below the matching length.
                                            boolean marked = screenId == 52 ? achieved[cursorIndex2] : medalFlags[cursorIndex2];
                                            int imageY = top + (buttonHeight + (padding << 1) + 3);
                                            g.setClip(0, 0, width, height);
                                            if (marked) {
                                                g.drawImage(cursorImage, width - cursorImage.getWidth() >> 1, imageY, 20);
                                            }
                                        }
                                        infoPanel.paint(g);
                                    }
                                } else {
                                    drawTitleBar(g, "", false);
                                    drawFocusBox(g, sideMargin >> 1, padding, width - sideMargin, height - bottomBarHeight - padding - (padding >> 1));
                                    render2(g);
                                    if (screenId == 86 || screenId == 84) {
                                        int nameY = (padding << 1) + padding;
                                        // maxLevel must be a valid row of both countryNames and
                                        // countryStats. Column 3 of the stats row gives the flag
                                        // value.
                                        String countryName = countryNames[maxLevel];
                                        int nameX = width - measureText(countryName, 1, false) >> 1;
                                        if (flagsLayer != null) {
                                            int flagGap = bigMargin >> 1;
                                            // The name moves right by half of the flag width plus
                                            // the gap, so the flag, gap and name stay centred
                                            // together. The flag is drawn to the left of the name.
                                            nameX += flagsLayer.getFrameWidth(0) + flagGap >> 1;
                                            // Aligns the flag's bottom with the bottom of a text
                                            // line bigMargin high.
                                            flagsLayer.drawFrame(g, nameX - flagsLayer.getFrameWidth(0) - flagGap, nameY + (bigMargin - flagsLayer.getFrameHeight(0)),
                                                    RANK_MAP[countryStats[maxLevel][3]]);
                                        }
                                        drawText(g, countryName, nameX, nameY, 1, 16, 0, 0);
                                    }
                                    int tableTop = padding << 2;
                                    // Room for the table: 8 * padding + padding / 4.
                                    int tableHeight = (padding << 1 << 2) + (padding >> 2);
                                    int spacing = height - bottomBarHeight - padding - tableTop - tableHeight >> 1;
                                    if (dialogState == 1) {
                                        int contentHeight = tableHeight + (padding << 2);
                                        if (cursorImage != null) {
                                            contentHeight += cursorImage.getHeight();
                                        }
                                        spacing = (height - bottomBarHeight - padding - tableTop - contentHeight) / 3;
                                    }
                                    // not enough room for both parts: show them one at a time
                                    if (spacing < 6 && dialogState == 1) {
                                        confirmMode = true;
                                        int contentHeight = (padding << 1 << 2) + (padding >> 2);
                                        spacing = height - bottomBarHeight - padding - tableTop - contentHeight >> 1;
                                    }
                                    // Second page of the split layout: the table is hidden, and
                                    // the prompt and image are centred in the space it used.
                                    if (editState[0] == 1 && confirmMode) {
                                        int contentHeight = padding << 2;
                                        if (cursorImage != null) {
                                            contentHeight += cursorImage.getHeight();
                                        }
                                        spacing = height - bottomBarHeight - padding - tableTop - contentHeight >> 1;
                                    }
                                    int rowY = tableTop + spacing;
                                    if (editState[0] == 0) {
                                        drawText(g, getString(150), width - measureText(getString(150), 0, true) >> 1, rowY - 4, 0, 0, 0, 0);
                                        if (screenId == 67) {
                                            int[] columnWidths = {0, 1100, 0};
                                            drawTable(g, itemGrid, sideMargin >> 1, rowY + padding, width - sideMargin, (padding + (padding >> 1)) * 3,
                                                    false, lastIndex2, 0, columnWidths);
                                        } else {
                                            drawTable(g, itemGrid, sideMargin >> 1, rowY + padding, width - sideMargin,
                                                    (padding << 1) * 3 - (screenId == 84 ? (int) padding : -(padding + (padding >> 1) + 4)),
                                                    true, false, lastIndex2, 1);
                                        }
                                        rowY += spacing + (padding << 1 << 2) + (padding >> 1);
                                    }
                                    // The prompt appears either on page 0 when everything fits, or
                                    // on page 1 when the layout was split.
                                    if (dialogState == 1 && (editState[0] == 0 && !confirmMode || editState[0] == 1 && confirmMode)) {
                                        drawText(g, getString(135), width - measureText(getString(135), 0, true) >> 1, rowY, 0, 4, 0, 0);
                                        int imageY = rowY + (padding << 1);
                                        if (cursorImage != null) {
                                            g.setClip(0, 0, width, height);
                                            g.drawImage(cursorImage, width - cursorImage.getWidth() >> 1, imageY, 20);
                                            imageY += cursorImage.getHeight() + padding;
                                        }
                                        drawText(g, getString(217), width - measureText(getString(217), 1, false) >> 1, imageY, 1, 16, 0, 0);
                                    }
                                }
                            } else {
                                drawTitleBar(g, "", false);
                                drawFocusBox(g, sideMargin >> 1, padding, width - sideMargin, height - bottomBarHeight - padding - (padding >> 1));
                                render2(g);
                                if (screenId == 65) {
                                    drawTable(g, itemGrid, sideMargin >> 1, padding << 2, width - sideMargin,
                                            height - bottomBarHeight - (padding << 2) - padding - (padding >> 1), true, true, lastIndex2, 3);
                                } else if (screenId != 64 && screenId != 81) {
                                    drawTable(g, itemGrid, sideMargin >> 1, padding << 2, width - sideMargin,
                                            height - bottomBarHeight - (padding << 2) - padding - (padding >> 1), true, true, lastIndex2, 0);
                                } else {
                                    int[] columnWidths = {0, 1100, 0};
                                    drawTable(g, itemGrid, sideMargin >> 1, padding << 2, width - sideMargin,
                                            height - bottomBarHeight - (padding << 2) - padding - (padding >> 1), true, lastIndex2, 0, columnWidths);
                                }
                            }
                        } else {
                            drawTitleBar(g, "", false);
                            if (screenId == 58) {
                                // On screen 58 the list cursor drives maxLevel during paint. On
                                // screen 66 the value left from earlier is used, and it must be a
                                // valid row of countryNames and countryStats.
                                maxLevel = cursorIndex2;
                            }
                            drawFocusBox(g, sideMargin >> 1, padding, width - sideMargin, height - bottomBarHeight - padding - (padding >> 1));
                            render2(g);
                            int nameY;
                            int labelY = (nameY = (padding >> 1) + (padding << 1) + (buttonHeight >> 3)) + ((padding >> 1) + (buttonHeight >> 3));
                            String countryLine = getLine(countryStats[maxLevel][3], false);
                            drawText(g, countryLine, width - measureText(countryLine, 0, true) >> 1, labelY, 0, 0, 0, 0);
                            int flagY = labelY + (padding + (padding >> 2));
                            if (flagsLayer != null) {
                                flagsLayer.drawFrame(g, width - flagsLayer.getFrameWidth(0) >> 1, flagY, RANK_MAP[countryStats[maxLevel][3]]);
                            }
                            // blinking marker for entries whose bit is not set in flagsMask
                            if (screenId == 58 && cursorImage != null && (flagsMask & 1 << maxLevel) == 0 && (frameCounter & 7) > 3) {
                                int markerY = padding + 2;
                                // The clip is as wide as half the image and starts at the draw
                                // position, so only the left half of cursorImage is visible.
                                g.setClip(width - (cursorImage.getWidth() >> 1) >> 1, markerY, cursorImage.getWidth() >> 1,
                                        cursorImage.getHeight());
                                g.drawImage(cursorImage, width - (cursorImage.getWidth() >> 1) >> 1, markerY, 20);
                            }
                            infoPanel.paint(g);
                            if (confirmMode) {
                                // The content is set only while dirty is false, so it is not
                                // rebuilt on every frame.
                                if (!dirty) {
                                    setContent(getString(197), getString(146), "ICON8");
                                }
                                paintContent(g);
                            }
                        }
                    } else {
                        int titleId = 15;
                        switch (screenId) {
                            case 50:
                                titleId = 28;
                                break;
                            case 54:
                                titleId = 27;
                                break;
                            case 78:
                                titleId = 138;
                                break;
                            default:
                                break;
                        }
                        if (screenId == 55) {
                            switch (gameMode) {
                                case 4:
                                    titleId = 89;
                                    break;
                                case 7:
                                    titleId = 213;
                                    break;
                                case 8:
                                    titleId = 212;
                                    break;
                                case 9:
                                    titleId = 214;
                                    break;
                                default:
                                    break;
                            }
                        }
                        drawTitle(g, titleId == -1 ? "" : getString(titleId));
                        render2(g);
                    }
                } else {
                    int top = headerHeight;
                    if (height < 160) {
                        top = 8;
                        drawTitleBar(g, getString(16), false);
                    } else {
                        drawTitle(g, getString(16));
                    }
                    drawFocusBox(g, sideMargin >> 1, top + padding + (padding >> 1), width - sideMargin, height - (top + padding + padding) - bottomBarHeight);
                    infoPanel.paint(g);
                }
            } else {
                // name, flag and color selection (or level selection on screen 79)
                int extraY = 0;
                drawTitleBar(g, screenId == 33 ? getString(115) : getString(138), false);
                int extraY7 = 5 + bigMargin;
                String modCount = "WWWWWWWWWWWW";
                // The column is as wide as the widest of string 108, twelve "W", "< string 113 >",
                // string 184 and buttonHeight, plus 4 below.
                int extraY9 = measureText(getString(108), 1, false) > measureText("WWWWWWWWWWWW", 1, false) ? measureText(getString(108), 1, false) : measureText("WWWWWWWWWWWW", 1, false);
                int extraY9b = measureText("< " + getString(113) + " >", 1, false) > extraY9 ? measureText("< " + getString(113) + " >", 1, false) : extraY9;
                int extraY9c = measureText(getString(184), 1, false) > extraY9b ? measureText(getString(184), 1, false) : extraY9b;
                int extraY10 = buttonHeight > extraY9c ? buttonHeight : extraY9c;
                extraY10 += 4;
                int arraySize = 0;
                int halfMargin = bigMargin >> 1;
                // Left edge that centres the column box, whose width is extraY10 + 2 * halfMargin.
                int extraY11 = width - extraY10 - (halfMargin << 1) >> 1;
                String protectedString = "";
                int extraY15 = 0;
                int extraY17 = (bigMargin << 2) + bigMargin + (bigMargin >> 1) - 4;
                int extraY18 = (bigMargin << 2) + bigMargin - 4;
                if (flagsLayer != null) {
                    extraY18 += flagsLayer.getFrameHeight(0);
                }
                int extraY19 = 0;
                int extraY20 = (bigMargin << 2) + bigMargin - 4;
                int extraY21;
                // Three boxes leave four gaps of free height, one above each box and one below the
                // last.
                int extraY22 = (extraY21 = height - bottomBarHeight - extraY7 - extraY17 - extraY18 - extraY20) >> 2;
                // Lowered by one only after the gap is computed, so the gap keeps its value.
                extraY7--;

                if (screenId == 79 && cursorIndex == 0) {
                    int extraY24 = padding << 2;
                    int extraY25;
                    int extraY26 = (extraY25 = height - bottomBarHeight - extraY7 - extraY24) >> 1;
                    drawFocusBox(g, extraY11, extraY7 + extraY26 + 2, extraY10 + (halfMargin << 1), extraY24);
                    int w2 = measureText(getString(224), 1, false);
                    int extraY28 = 0;
                    if (w2 < extraY10) {
                        drawText(g, getString(224),
                                extraY11 + (extraY10 - measureText(getString(224), 1, false) >> 1) + halfMargin,
                                extraY7 + extraY26 + bigMargin, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                    } else {
                        // Assumes the label wraps to at least two lines, and only the first two
                        // are drawn.
                        String[] strings = wrapLines(getString(224), extraY10 - 2, 16, 1);
                        drawText(g, strings[0],
                                extraY11 + (extraY10 - measureText(strings[0], 1, false) >> 1) + halfMargin,
                                extraY7 + extraY26 + bigMargin - 5, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                        drawText(g, strings[1],
                                extraY11 + (extraY10 - measureText(strings[1], 1, false) >> 1) + halfMargin,
                                extraY7 + extraY26 + (bigMargin << 1) - 5, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                        extraY28 = bigMargin >> 1;
                    }
                    // Pushes the level number down by half a line when the label took two lines,
                    // plus one pixel in both cases.
                    extraY28++;
                    drawText(g, "" + level, extraY11 + (extraY10 - measureText("" + level, 0, true) >> 1) + halfMargin,
                            extraY7 + extraY26 + extraY24 - bigMargin - padding + extraY28, 0, 0 + (editState[0] == 0 ? 4 : 0), 0, 0);
                    int extraY29 = extraY11 + bigMargin + (extraY10 >> 1) - measureText("W", 1, true);
                    int extraY30 = extraY11 + bigMargin + (extraY10 >> 1);
                    // The arrows blink: visible when the low three bits of frameCounter are 4 to
                    // 7.
                    if (editState[0] == 0 && (frameCounter & 7) > 3) {
                        // The arrows hint at stepping only within 2 to 4. Pointer hits below are
                        // set regardless of the bounds.
                        if (level > 2) {
                            drawText(g, "<", extraY29 - 10 - measureText("<", 0, true), extraY7 + extraY26 + extraY24 - bigMargin - padding + extraY28, 0, 4, 0, 0);
                        }
                        if (level < 4) {
                            drawText(g, ">", extraY30 + 10 + measureText(">", 0, true), extraY7 + extraY26 + extraY24 - bigMargin - padding + extraY28, 0, 4, 0, 0);
                        }
                    }
                    if (armed) {
                        armed = false;
                        if (x < extraY29 && y > extraY7 + extraY26 && y < extraY7 + extraY26 + extraY24) {
                            leftHit = true;
                        }
                        if (x > extraY30 && y > extraY7 + extraY26 && y < extraY7 + extraY26 + extraY24) {
                            rightHit = true;
                        }
                    }
                } else {
                    drawFocusBox(g, extraY11, extraY7 + extraY22 + 2, extraY10 + (halfMargin << 1), extraY17);
                    drawText(g, getString(108), extraY11 + (extraY10 - measureText(getString(108), 1, false) >> 1) + halfMargin, extraY7 + extraY22 + bigMargin, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);

                    byte extraY31 = bigMargin;
                    // Ten name slots, and charBuffer must hold at least 10 chars. Spaces show as
                    // "-" so empty slots stay visible.
                    for (int extraY32 = 0; extraY32 < 10; extraY32++) {
                        String extraY33 = "";
                        if (' ' == charBuffer[extraY32]) {
                            protectedString = extraY33 + "-";
                        } else {
                            protectedString = extraY33 + charBuffer[extraY32];
                        }
                        drawText(g, protectedString, extraY11 + halfMargin + (extraY10 - measureText(modCount, 1, false) >> 1) + measureText("W", 1, false) + (extraY32 * (1 + measureText("W", 0, false))), extraY7 + extraY22 + (bigMargin << 1) + extraY31, 0, 8, 0, 0);
                    }
                    int extraY34 = extraY11 + halfMargin + (extraY10 - measureText(modCount, 1, false) >> 1) + measureText("W", 1, false);
                    int extraY35 = extraY11 + halfMargin + (extraY10 - measureText(modCount, 1, false) >> 1) + measureText("W", 1, false) + (10 * (1 + measureText("W", 0, false)));
                    if (editState[0] == 0 && (frameCounter & 7) > 3) {
                        drawText(g, "<", extraY34 - 10, extraY7 + extraY22 + (bigMargin << 1) + extraY31, 0, 8, 0, 0);
                        drawText(g, ">", extraY35 + 10 - measureText(">", 1, false), extraY7 + extraY22 + (bigMargin << 1) + extraY31, 0, 8, 0, 0);
                    }

                    if (armed && editState[0] == 0) {
                        armed = false;
                        if (x < extraY34 && y > extraY7 + extraY22 + (bigMargin << 1) && y < extraY7 + extraY22 + (bigMargin << 1) + (bigMargin * 3)) {
                            leftHit = true;
                        }
                        if (x > extraY35 && y > extraY7 + extraY22 + (bigMargin << 1) && y < extraY7 + extraY22 + (bigMargin << 1) + (bigMargin * 3)) {
                            rightHit = true;
                        }
                        if (x > extraY34 && x < extraY35 && y > extraY7 + extraY22 + (bigMargin << 1) - (bigMargin << 1) && y < extraY7 + extraY22 + (bigMargin << 1) + bigMargin) {
                            upHit = true;
                        }
                        if (x > extraY34 && x < extraY35 && y > extraY7 + extraY22 + (bigMargin << 1) + (bigMargin << 1) && y < extraY7 + extraY22 + (bigMargin << 1) + (bigMargin << 2) + bigMargin) {
                            downHit = true;
                        }
                    }
                    if (editState[0] == 0 && (frameCounter & 7) > 3) {
                        // The caret sits under slot charIndex, centred in a cell as wide as "W".
                        drawText(g, "{", extraY11 + halfMargin + (extraY10 - measureText(modCount, 1, false) >> 1) + measureText("W", 1, false) + (measureText("W", 0, false) >> 1) - (measureText("}", 0, false) >> 1) + (charIndex * (1 + measureText("W", 0, false))), extraY7 + extraY22 + (bigMargin * 3) + extraY31 + 2, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                    }

                    drawFocusBox(g, extraY11, extraY7 + (extraY22 << 1) + extraY17 + 2, extraY10 + (halfMargin << 1), extraY18);
                    int extraY36 = extraY7 + (extraY22 << 1) + extraY17 + bigMargin;
                    drawText(g, getString(184), extraY11 + (extraY10 - measureText(getString(184), 1, false) >> 1) + halfMargin, extraY36, 1, 8 + (editState[0] == 1 ? 4 : 0), 0, 0);

                    int flagTextY = extraY36 + bigMargin;
                    int extraY37 = extraY11 + (extraY10 >> 1);
                    if (flagsLayer != null) {
                        // The flag index editState[2] goes through RANK_MAP, so it must be 0 to
                        // 12.
                        extraY37 = extraY11 + (extraY10 + (halfMargin << 1) - flagsLayer.getFrameWidth(RANK_MAP[editState[2]]) >> 1);
                        int extraY39 = flagTextY + (bigMargin >> 1);
                        flagsLayer.drawFrame(g, extraY37, extraY39, RANK_MAP[editState[2]]);
                        if (editState[0] == 1 && (frameCounter & 7) > 3) {
                            drawText(g, "<", extraY37 - 20, extraY39 + (flagsLayer.getFrameHeight(0) - bigMargin >> 1), 0, 8 + (editState[0] == 1 ? 4 : 0), 0, 0);
                            drawText(g, ">", extraY37 + flagsLayer.getFrameWidth(RANK_MAP[editState[2]]) + 20 - measureText(">", 1, false), extraY39 + (flagsLayer.getFrameHeight(0) - bigMargin >> 1), 0, 8 + (editState[0] == 1 ? 4 : 0), 0, 0);
                        }
                        flagTextY = extraY39 + ((bigMargin >> 1) + flagsLayer.getFrameHeight(0));
                    }

                    drawText(g, getLine(editState[2], false), extraY11 + (extraY10 - measureText(getLine(editState[2], false), 1, false) >> 1) + halfMargin, flagTextY, 1, 8 + (editState[0] == 1 ? 4 : 0), 0, 0);

                    if (armed && editState[0] == 1) {
                        armed = false;
                        if (x < extraY37 && y > extraY7 + (extraY22 << 1) + extraY17 + 2 && y < extraY7 + (extraY22 << 1) + extraY17 + 2 + extraY18) {
                            leftHit = true;
                        }
                        if (x > extraY37 + 10 && y > extraY7 + (extraY22 << 1) + extraY17 + 2 && y < extraY7 + (extraY22 << 1) + extraY17 + 2 + extraY18) {
                            rightHit = true;
                        }
                    }

                    drawFocusBox(g, extraY11, extraY7 + (extraY22 << 1) + extraY22 + extraY17 + extraY18 + 2, extraY10 + (halfMargin << 1), extraY20);
                    int extraY39 = extraY7 + (extraY22 << 1) + extraY22 + extraY17 + extraY18 + bigMargin;
                    drawText(g, getString(113), extraY11 + (extraY10 - measureText(getString(113), 1, false) >> 1) + halfMargin, extraY39, 1, 8 + (editState[0] == 2 ? 4 : 0), 0, 0);
                    int swatchY = extraY39 + (bigMargin + (bigMargin >> 1));

                    // The swatch is as wide as a flag frame when flags exist, otherwise 3 *
                    // padding.
                    int extraY40 = padding * 3;
                    if (flagsLayer != null) {
                        extraY40 = flagsLayer.getFrameWidth(0);
                    }

                    g.setClip(0, 0, width, height);
                    int swatchHeight = bigMargin + (bigMargin >> 1);
                    drawFocusBox(g, extraY11 + halfMargin + (extraY10 - extraY40 >> 1), swatchY, extraY40 - 1, swatchHeight - 1);
                    // editState[1] picks a pair from barColorDark and barColorLight and must be 0
                    // to 4.
                    g.setColor(barColorDark[editState[1]]);
                    g.fillRect(extraY11 + halfMargin + (extraY10 - extraY40 >> 1), swatchY, extraY40, swatchHeight);
                    g.setColor(barColorLight[editState[1]]);
                    // The swatch is dark on the left half and light on the right. A gradient over
                    // the middle half blends the two.
                    g.fillRect(extraY11 + halfMargin + (extraY10 - extraY40 >> 1) + (extraY40 >> 1), swatchY, extraY40 >> 1, swatchHeight);
                    BarPainter.fillGradient(g, extraY11 + halfMargin + (extraY10 - extraY40 >> 1) + (extraY40 >> 2), swatchY, extraY40 >> 1, swatchHeight, barColorDark[editState[1]], barColorLight[editState[1]], false);
                    if (editState[0] == 2 && (frameCounter & 7) > 3) {
                        drawText(g, "<", extraY11 + halfMargin + (extraY10 - extraY40 >> 1) - 20, swatchY + (bigMargin >> 2), 0, 8 + (editState[0] == 2 ? 4 : 0), 0, 0);
                        drawText(g, ">", extraY11 + halfMargin + (extraY10 - extraY40 >> 1) + extraY40 + 20 - measureText(">", 1, false), swatchY + (bigMargin >> 2), 0, 8 + (editState[0] == 2 ? 4 : 0), 0, 0);
                    }

                    if (armed && editState[0] == 2) {
                        armed = false;
                        if (x < extraY11 + halfMargin + (extraY10 - measureText(protectedString, 1, false) >> 1) + 15 && y > extraY7 + (extraY22 << 1) + extraY22 + extraY17 + extraY18 && y < extraY7 + (extraY22 << 1) + extraY22 + extraY17 + extraY18 + extraY20) {
                            leftHit = true;
                        }
                        if (x > extraY11 + halfMargin + (extraY10 - measureText(protectedString, 1, false) >> 1) + measureText(protectedString, 1, false) - 15 && y > extraY7 + (extraY22 << 1) + extraY22 + extraY17 + extraY18 && y < extraY7 + (extraY22 << 1) + extraY22 + extraY17 + extraY18 + extraY20) {
                            rightHit = true;
                        }
                    }
                }
            }
        } else {
            // splash screens 1 and 2
            g.setColor(16316663);
            g.fillRect(0, 0, width, height);

            if (logoImage != null) {
                g.drawImage(logoImage, width - logoImage.getWidth() >> 1, height - logoImage.getHeight() >> 1, 20);
            } else {
                String modCount = "NORTHWIND STUDIO";
                if (screenId == 1) {
                    modCount = "BLUEHARBOR PUBLISHING";
                }
                drawText(g, modCount, width - measureText(modCount, 1, false) >> 1, height - bigMargin >> 1, 1, 20, 0, 0);
            }
        }
        if (screenId != 30 && screenId != 70) {
            if (screenId == 9) {
                drawTitle(g, getString(9));
                render2(g);
            } else if (screenId == 7) {
                // Later drawing in this frame is limited to the bottom bar until something resets
                // the clip.
                g.setClip(0, height - bottomBarHeight, width, bottomBarHeight);
            }
        } else {
            drawTitle(g, "");
            if (screenId == 70) {
                infoPanel.paint(g);
            } else {
                // The lines are rewrapped every frame and stacked upwards from the anchor. With 3
                // lines and bigMargin 12, the step is 16 and the lines start at anchor - 48, - 32
                // and - 16.
                buttonLabels = wrapLines(titleText, width - (sideMargin >> 1), 16, 1);
                for (int i = 0; i < buttonLabels.length; i++) {
                    drawText(g, buttonLabels[i], (width - measureText(buttonLabels[i], 1, false)) >> 1, (screenId == 30 ? height >> 1 : height - bottomBarHeight) - bigMargin - 4 - ((buttonLabels.length - 1) * (bigMargin + 4)) + ((bigMargin + 4) * i), 1, 16, 0, 0);
                }
                render2(g);
            }
        }
        // Screens 10 and 11 never show the achievement popup. On the other screens the confirm
        // content takes priority over the popup while confirmMode is set.
        if (!confirmMode || screenId == 10 || screenId == 11) {
            if (hasNewAchievement && screenId != 10 && screenId != 11) {
                if (!dirty) {
                    // The content is set only while dirty is false, so it is not rebuilt on every
                    // frame.
                    setContent(getString(145), appVersion, "ICON11");
                }
                paintContent(g);
            }
        } else {
            paintContent(g);
        }

        if (hasMessage) {
            // The labels are drawn with the full-screen clip, whatever clip earlier drawing left.
            g.setClip(0, 0, width, height);
            // The modal variant repaints the bar background and a one-pixel top line before the
            // labels.
            if (isModal) {
                g.setColor(colors[1]);
                g.fillRect(0, height - bottomBarHeight, width, bottomBarHeight);
                g.setColor(0x010101);
                g.fillRect(0, height - bottomBarHeight, width, 1);

                g.setColor(colors[2]);

                g.setClip(0, height - bottomBarHeight, width, bottomBarHeight);
                if (panelImage != null) {
                    for (int i = 0; i < width; i += panelImage.getWidth()) {
                        g.drawImage(panelImage, i, height - bottomBarHeight, 20);
                    }
                }
            }

            // Centres the label line in the bar. A bar of 30 with bigMargin 12 puts text 9 pixels
            // down, plus one.
            int y = height - bottomBarHeight + ((bottomBarHeight - bigMargin) >> 1);
            y++;
            if (actionLabel != "") {
                drawText(g, actionLabel, 4, y, 1, 20, 0, 0);
            }
            if (altActionLabel != "") {
                drawText(g, altActionLabel, -4, y, 1, 20, 2, width - measureText(altActionLabel, 1, false));
            }
            if (centerLabel != "") {
                drawText(g, centerLabel, width - measureText(centerLabel, 1, false) >> 1, y, 1, 20, 0, 0);
            }

        }
        // Cleared at the end of every frame, so a pointer press is turned into leftHit, rightHit,
        // upHit or downHit only by the frame that paints its hit areas. The hit areas are computed
        // from this frame's layout. A press that no branch tests is dropped.
        armed = false;

    }
}
