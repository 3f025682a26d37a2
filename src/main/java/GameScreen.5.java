import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
    public byte padding;
    private Image backgroundImage;
    private Image bgLineImage;
    private int[] colors = {0, 0, 0, 0, 0, 0};
    public int frameCounter;
    public int sideMargin;
    private int gameMode;
    private int headerHeight;
    public String[] itemNames;
    public short[][] itemData;
    private int ownRow;
    public int[] scores;
    public String[] groupNames;
    public int[] groupRanks;
    public int groupCount;
    public int[] groupScores;
    public int[] highlights = new int[3];
    public String defaultName;
    public int difficulty;
    /**
     * Indexed by rank levels 0 to 12; the value shown before "+" in ranking names comes from here.
     */
    public static final int[] RANK_MAP = {0, 4, 6, 7, 9, 5, 3, 1, 0, 10, 11, 8, 2};
    public int selectedRow;
    public String[][] rankingTable;
    private int[] rowHeights = {0, 0, 0};
    private boolean canScrollDown;
    public int dragThreshold;
    public boolean active;
    private int[] bounds = {0, 0, 0, 0};
    private int dragStartY;
    private boolean dragging;
    private int lastDragX;
    private int endTick;
    public boolean isRepeating;
    public boolean armed;

    public final void buildRankingTable() {
        int[][] entries = new int[scores.length][2];
        if (gameMode == 9) {
            entries = new int[groupScores.length][2];
        }
        for (int i = 0; i < entries.length; i++) {
            entries[i][0] = scores[i];
            if (gameMode == 9) {
                entries[i][0] = groupScores[i];
            }
            entries[i][1] = i;
        }
        // 49 marks the player's own entry, 150 and up the group entries
        entries[entries.length - 1][1] = 49;
        if (gameMode == 9) {
            entries[entries.length - 1][1] = 150;
            entries[entries.length - 2][1] = 151;
            if (groupCount > 2) {
                entries[entries.length - 3][1] = 152;
            }
            if (groupCount > 3) {
                entries[entries.length - 4][1] = 153;
            }
        }
        // bubble sort: higher score first, equal scores ordered by name
        for (int pass = 0; pass < entries.length - 1; pass++) {
            for (int k = 0; k < entries.length - 1; k++) {
                boolean nameFirst = false;
                if (entries[k + 1][0] == entries[k][0]) {
                    String nextName;
                    // Ids above 100 only occur in mode 9, where 150 to 153 index groupNames from 0
                    // to 3.
                    if (gameMode == 9 && entries[k + 1][1] > 100) {
                        nextName = groupNames[entries[k + 1][1] - 150];
                    } else if (entries[k + 1][1] == 49) {
                        nextName = defaultName;
                    } else {
                        nextName = itemNames[entries[k + 1][1]];
                    }
                    String name;
                    if (gameMode == 9 && entries[k][1] > 100) {
                        name = groupNames[entries[k][1] - 150];
                    } else if (entries[k][1] == 49) {
                        name = defaultName;
                    } else {
                        name = itemNames[entries[k][1]];
                    }
                    // On equal scores the alphabetically earlier name moves up, so ties end in
                    // ascending name order.
                    if (nextName.compareTo(name) < 0) {
                        nameFirst = true;
                    }
                }
                // Swaps both score and id together so each id stays attached to its score.
                if (entries[k + 1][0] > entries[k][0] || nameFirst) {
                    int score = entries[k + 1][0];
                    entries[k + 1][0] = entries[k][0];
                    entries[k][0] = score;
                    int id = entries[k + 1][1];
                    entries[k + 1][1] = entries[k][1];
                    entries[k][1] = id;
                }
            }
        }
        int groupsSeen = 0;
        if (screenId == 67) {
            // This screen lists only the top three entries.
            rankingTable = new String[3][3];
        } else {
            rankingTable = new String[3][entries.length];
        }
        for (int row = 0; row < rankingTable[0].length; row++) {
            // Column 0 holds the 1-based place, so row 0 shows "1".
            rankingTable[0][row] = new StringBuffer().append("").append(row + 1).toString();
            // The first group row found becomes the selected row; later group rows fill highlights
            // in order, up to three of them.
            if (gameMode == 9 && entries[row][1] > 100) {
                if (groupsSeen == 0) {
                    ownRow = row;
                    selectedRow = row;
                    groupsSeen++;
                } else {
                    highlights[groupsSeen - 1] = row;
                    groupsSeen++;
                }
                rankingTable[1][row] = new StringBuffer().append(RANK_MAP[groupRanks[entries[row][1] - 150]]).append("+")
                        .append(groupNames[entries[row][1] - 150]).toString();
            } else if (entries[row][1] == 49) {
                ownRow = row;
                rankingTable[1][row] = new StringBuffer().append(RANK_MAP[difficulty]).append("+")
                        .append(defaultName).toString();
                selectedRow = row;
            } else {
                // The second column is the RANK_MAP value, "+", then the name. Each rank index
                // used here must be in 0 to 12.
                rankingTable[1][row] = new StringBuffer().append(RANK_MAP[itemData[entries[row][1]][1]]).append("+")
                        .append(itemNames[entries[row][1]]).toString();
            }
            rankingTable[2][row] = new StringBuffer().append("").append(entries[row][0]).toString();
        }
    }

    private void drawTitle(Graphics graphics, String title) {
        drawTitleBar(graphics, title, true);
    }

    private void drawTitleBar(Graphics graphics, String title, boolean filled) {
        graphics.setClip(0, 0, width, height);
        graphics.setColor(13488617);
        graphics.fillRect(0, 0, width, height);
        if (backgroundImage != null) {
            // Anchor 20 is TOP|LEFT, so the image's bottom edge sits on the screen's bottom edge.
            graphics.drawImage(backgroundImage, 0, height - backgroundImage.getHeight(), 20);
        }
        int lineY = headerHeight;
        if (screenId == 52 || screenId == 51 || screenId == 53) {
            lineY = 5;
        }
        if (screenId == 35 || screenId == 33 || screenId == 79 || screenId == 72) {
            lineY = 5;
        }
        if (height < 160 && (screenId == 13 || screenId == 36 || screenId == 37 || screenId == 38 || screenId == 39)) {
            lineY = 5;
        }
        // The line image is drawn only when it fits above the title baseline.
        if (bgLineImage != null && filled && lineY > bgLineImage.getHeight()) {
            // Subtraction binds tighter than the shift, so this centers the image. Width 240 with
            // an image 100 wide gives x 70.
            graphics.drawImage(bgLineImage, width - bgLineImage.getWidth() >> 1, 5, 20);
        }
        if (title == "") {
            return;
        }
        int textWidth;
        if ((textWidth = measureText(title, 0, true)) > width) {
            // Only the first two wrapped lines are drawn; any further lines are dropped.
            String[] parts = wrapLines(title, width - (sideMargin >> 1), 4, 0);
            drawText(graphics, parts[0], width - measureText(parts[0], 0, true) >> 1, lineY - 2, 0, 4, 0, 0);
            drawText(graphics, parts[1], width - measureText(parts[1], 0, true) >> 1, lineY + padding - 1, 0, 4, 0, 0);
            return;
        }
        drawText(graphics, title, width - textWidth >> 1, lineY, 0, 4, 0, 0);
    }

    public final void drawFocusBox(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(colors[4]);
        graphics.setClip(0, 0, width, height);
        graphics.setClip(x, y, w, h);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(65793);
        // The outline sits one pixel outside the box, and the two edge colors below set top/left
        // apart from right/bottom.
        graphics.drawRect(x - 1, y - 1, w + 2, h + 2);
        GradientPainter.draw(graphics, x, y, w, h, colors[4], colors[5], true);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(3165785);
        graphics.drawLine(x, y, x + w, y);
        graphics.drawLine(x, y, x, y + h);
        graphics.setColor(16711422);
        graphics.drawLine(x + w, y, x + w, y + h);
        graphics.drawLine(x, y + h, x + w, y + h);
    }

    /**
     * With keepBetween, returns the text between the first start and the first end, or the text
     * unchanged if end is missing or comes first; for example "x[ab]y" with "[" and "]" gives
     * "ab". Without it, only the first start is replaced by end, so "a%Sb" with "%S" and "X" gives
     * "aXb".
     */
    protected static String replaceBetween(String text, String start, String end, boolean keepBetween) {
        int startIndex;
        if ((startIndex = text.indexOf(start)) != -1) {
            if (keepBetween) {
                int endIndex;
                if ((endIndex = text.indexOf(end)) != -1 && endIndex > startIndex) {
                    String inner;
                    return inner = text.substring(startIndex + start.length(), endIndex);
                }
                return text;
            }
            String before = text.substring(0, startIndex);
            String result = new StringBuffer().append(before).append(end).toString();
            int afterStart;
            if ((afterStart = startIndex + start.length()) < text.length()) {
                result = new StringBuffer().append(result).append(text.substring(afterStart)).toString();
            }
            return result;
        }
        return text;
    }

    private void handleSwipe(int x, int y, int w, int h) {
        if (pressed && !isRepeating) {
            dragging = true;
        }
        if (!pressed && isRepeating) {
            dragging = false;
        }
        if (pressed && pointerX > x && pointerX < x + w && pointerY > y && pointerY < y + h) {
            // Records the anchor X on the first in-bounds frame of a press, so a press that starts
            // outside the rectangle anchors when it enters it.
            if (pressed && (!isRepeating || dragging)) {
                lastDragX = pointerX;
                dragging = false;
            }
            if (pressed && isRepeating) {
                int diff;
                // Moving left by more than a quarter of the width fires a right swipe and
                // re-anchors. With w 200, that takes over 50 px per step.
                if ((diff = lastDragX - pointerX) > w >> 2) {
                    swipeRightHeld = true;
                    swipeRightFired = true;
                    lastDragX = pointerX;
                }
                if (diff < -(w >> 2)) {
                    swipeLeftHeld = true;
                    swipeLeftFired = true;
                    lastDragX = pointerX;
                }
            }
        }
    }

    public final void resetScroll() {
        // Index 1 is moved by swipes and index 2 by up/down input.
        rowHeights[1] = 0;
        rowHeights[2] = 0;
        rowHeights[0] = 0;
        canScrollDown = false;
        dragThreshold = 0;
        active = true;
        frameCounter = 0;
    }

    public final void handlePress() {
        tapUp = false;
        tapDown = false;
        if (pointerX > bounds[0] - padding && pointerX < bounds[0] + bounds[2] + padding) {
            // A tap near the top edge counts only if both pointerY and endTick fall within
            // 2*padding above to padding below bounds[1]. It consumes armed and clears pressed, so
            // the same press does not also start a drag.
            if (armed && pointerY > bounds[1] - (padding << 1) && pointerY < bounds[1] + padding && endTick > bounds[1] - (padding << 1) && endTick < bounds[1] + padding) {
                tapUp = true;
                armed = false;
                pressed = false;
            }
            if (armed && pointerY > bounds[1] + bounds[3] - (padding << 1) && pointerY < bounds[1] + bounds[3] + padding && endTick > bounds[1] + bounds[3] - (padding << 1) && endTick < bounds[1] + bounds[3] + padding) {
                tapDown = true;
                armed = false;
                pressed = false;
            }
        }
        if (pressed && !isRepeating) {
            dragging = true;
        }
        if (!pressed && isRepeating) {
            dragging = false;
        }
        if (pressed && pointerX > bounds[0] && pointerX < bounds[0] + bounds[2] && pointerY > bounds[1] && pointerY < bounds[1] + bounds[3]) {
            if (pressed && (!isRepeating || dragging)) {
                dragStartY = pointerY;
                dragging = false;
            }
            int diff;
            if (pressed && isRepeating && ((diff = dragStartY - pointerY) > dragThreshold || diff < -dragThreshold)) {
                // The step is the drag distance in whole thresholds, so with dragThreshold 10 a 25
                // px upward drag gives diff 25 and step 2; the leftover 5 px is lost because the
                // anchor moves to the current pointer.
                int step = diff / dragThreshold;
                dragStartY = pointerY;
                rowHeights[2] += step;
                if (rowHeights[2] < 0) {
                    rowHeights[2] = 0;
                }
            }
        }
    }

    public final void updateScroll() {
        if (swipeLeftHeld || swipeLeftFired) {
            rowHeights[1]--;
            swipeLeftFired = false;
            swipeLeftHeld = false;
        }
        if (swipeRightHeld || swipeRightFired) {
            // Without canScrollDown the right-swipe flags stay set, so the step is taken on a
            // later frame once scrolling is allowed.
            if (canScrollDown) {
                rowHeights[1]++;
                swipeRightFired = false;
                swipeRightHeld = false;
            }
        }
        if (pressedUp || tapUp) {
            // Key and tap steps wait until frameCounter passes 3, which throttles a held key to
            // one row per four or more frames.
            if (frameCounter > 3) {
                rowHeights[2]--;
                frameCounter = 0;
            }
        }
        if (pressedDown || tapDown) {
            if (frameCounter > 3) {
                rowHeights[2]++;
                frameCounter = 0;
            }
        }
        // Only the lower bound is clamped here; any upper limit is left to the caller.
        if (rowHeights[1] < 0) {
            rowHeights[1] = 0;
        }
        if (rowHeights[2] < 0) {
            rowHeights[2] = 0;
        }
    }

    /** Splits text at each literal "\N" marker. */
    private static String[] splitByNewline(String text) {
        int length = text.length();
        int i = 0;
        int count = 1;
        while (i < length) {
            char ch;
            // Counts two-character backslash-N markers. "a\Nb" gives {"a","b"}, a trailing marker
            // gives an empty last part, and empty text gives {""}.
            if ((ch = text.charAt(i)) == '\\' && i < length - 1 && text.charAt(i + 1) == 'N') {
                count++;
                i += 2;
            } else {
                i++;
            }
        }
        String[] result = new String[count];
        for (int k = 0; k < result.length; k++) {
            result[k] = "";
        }
        int idx = 0;
        int j = 0;
        while (j < length) {
            char ch;
            // The idx bound keeps a marker from stepping past the last slot.
            if ((ch = text.charAt(j)) == '\\' && j < length - 1 && text.charAt(j + 1) == 'N' && idx < result.length - 1) {
                idx++;
                j += 2;
            } else {
                result[idx] = new StringBuffer().append(result[idx]).append("").append(ch).toString();
                j++;
            }
        }
        return result;
    }

    public final void drawTable(Graphics graphics, String[][] rows, int panelX, int panelY, int panelW, int panelH,
                                boolean minimal, boolean alt, int startRow, int count) {
        drawTableCells(graphics, rows, panelX, panelY, panelW, panelH, alt, startRow, count, null);
    }

}
