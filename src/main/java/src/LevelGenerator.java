/*
 * Builds a random brick layout as rows of ten ints: type, x, y, z, width, height, depth, bonus,
 * moveX, moveY. generate sets the field bounds and then takes one of two paths. It either stamps
 * whole tile shapes from DifficultyTable on a 20-unit grid, or grows bricks one at a time with
 * placeBrick, which may recurse to attach neighbours. With mirroring about x = 0 and/or y =
 * centerY, mirrorBrick copies each placed brick, and every row written goes through settleDepth to
 * drop it onto what lies below. All of these share one set of static fields, so generate must set
 * them before the helpers run.
 */
package src;

public final class LevelGenerator {
    /**
     * Rows the array holds; on both paths the writes are sized so brickIndex ends exactly here.
     */
    private static int brickCount;
    private static int[][] bricks;
    /**
     * Next row to write; settleDepth and mirrorBrick both act on this row, so it advances only
     * after a row is settled.
     */
    private static int brickIndex;
    private static int maxY;
    private static int minY;
    private static int minX;
    private static int maxX;
    private static int centerY;
    private static boolean mirrorY;
    private static boolean mirrorX;
    private static int fieldWidth;
    private static int fieldHeight;

    /**
     * smallLevel only affects the brick count on the one-by-one path.
     */
    public static int[][] generate(boolean smallLevel) {
        maxY = 240;
        minY = maxY / 4;
        minX = -100;
        maxX = 100;
        // With maxY 240 this is 240 - 90 = 150, the horizontal mirror line; minY is 60, so placed
        // bricks must fit within y 60..240 and x -100..100.
        centerY = maxY - maxY * 3 / 8;
        fieldWidth = 200;
        fieldHeight = maxY - minY;
        // A roll of 5 or more picks the shape path; lower rolls build bricks one by one.
        boolean useShapes = GameUtils.randomInt(6, false) >= 5;

        if (useShapes) {
            // Example: a roll of 10 gives 36 / 4 = 9 shapes, halved once per mirror axis to 4 and
            // then 2, since each mirror copies every cell.
            int shapeCount = (GameUtils.randomInt(25, false) + 26) / 4;
            mirrorX = GameUtils.randomInt(3, false) < 2;
            mirrorY = mirrorX ? GameUtils.randomInt(3, false) >= 2 : GameUtils.randomInt(4, false) >= 3;
            if (mirrorY) {
                shapeCount /= 2;
            }

            if (mirrorX) {
                shapeCount /= 2;
            }

            int[] shapeIds = new int[shapeCount];
            brickCount = 0;
            brickIndex = 0;
            for (int n = 0; n < shapeCount; n++) {
                shapeIds[n] = GameUtils.randomInt(DifficultyTable.shapeCells.length, false);
                brickCount += DifficultyTable.shapeCells[shapeIds[n]].length;
            }

            // Each cell yields one brick, plus one copy per single mirror or three copies with
            // both, so doubling once per axis sizes the array exactly.
            if (mirrorY) {
                brickCount <<= 1;
            }

            if (mirrorX) {
                brickCount <<= 1;
            }

            // Rows fill in order: each cell writes its own row, and its mirror copies take the
            // next indices.
            bricks = new int[brickCount][10];
            for (int n = 0; n < shapeCount; n++) {
                int type = GameUtils.randomInt(6, false);
                int shape = shapeIds[n];
                int cellCount = DifficultyTable.shapeCells[shape].length;
                int[][] cells = new int[cellCount][2];
                for (int cell = 0; cell < cellCount; cell++) {
                    cells[cell][0] = DifficultyTable.shapeCells[shape][cell][0];
                    cells[cell][1] = DifficultyTable.shapeCells[shape][cell][1];
                }

                int shapeWidth = DifficultyTable.shapeSizes[shape][0];
                int shapeHeight = DifficultyTable.shapeSizes[shape][1];
                // Eight orientations: 0 keeps the cells, 1 flips x, 4 flips y, 5 flips both, 2
                // transposes, 3 and 6 turn a quarter, and 7 reflects across the other diagonal.
                // The four that exchange axes swap width and height first, so the flips below use
                // the turned bounds.
                int transform = GameUtils.randomInt(8, false);
                if (transform == 2 || transform == 3 || transform == 6 || transform == 7) {
                    int swap = shapeWidth;
                    shapeWidth = shapeHeight;
                    shapeHeight = swap;
                }

                // Flip or rotate the shape's cells
                for (int cell = 0; cell < cellCount; cell++) {
                    switch (transform) {
                        case 1: {
                            cells[cell][0] = shapeWidth - cells[cell][0] - 1;
                            break;
                        }
                        case 2: {
                            int oldX = cells[cell][0];
                            cells[cell][0] = cells[cell][1];
                            cells[cell][1] = oldX;
                            break;
                        }
                        case 3: {
                            int oldX = cells[cell][0];
                            // Example: a 3 by 2 shape becomes 2 by 3, and cell (0, 1) maps to (2 -
                            // 1 - 1, 0) = (0, 0).
                            cells[cell][0] = shapeWidth - cells[cell][1] - 1;
                            cells[cell][1] = oldX;
                            break;
                        }
                        case 4: {
                            cells[cell][1] = shapeHeight - cells[cell][1] - 1;
                            break;
                        }
                        case 5: {
                            cells[cell][0] = shapeWidth - cells[cell][0] - 1;
                            cells[cell][1] = shapeHeight - cells[cell][1] - 1;
                            break;
                        }
                        case 6: {
                            int oldX = cells[cell][0];
                            cells[cell][0] = shapeWidth - cells[cell][1] - 1;
                            cells[cell][1] = oldX;
                            break;
                        }
                        case 7: {
                            int oldX = cells[cell][0];
                            cells[cell][0] = shapeWidth - cells[cell][1] - 1;
                            cells[cell][1] = shapeHeight - oldX - 1;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }

                // With a roll of 0 a shape gets offsetX -5, so its column 0 sits at x = -5 * 20 +
                // 10 = -90.
                int offsetX = GameUtils.randomInt(10 - shapeWidth + 1, false) - 5;
                // With a roll of 0 and height 2, offsetY is 12 - 0 - 2 + 1 = 11, putting row 0 at
                // y = 11 * 20 - 10 = 210.
                int offsetY = 12 - GameUtils.randomInt(9 - shapeHeight + 1, false) - shapeHeight + 1;
                // At most the first cell of a shape carries a bonus, because the flag is cleared
                // once used.
                boolean bonusPending = GameUtils.randomInt(6, false) == 0;
                for (int cell = 0; cell < cellCount; cell++) {
                    // Shape bricks are fixed 20-unit cubes with no movement, all starting at z 150
                    // before settleDepth lowers them.
                    int[] brick = new int[]{type, 0, 0, 150, 20, 20, 20, 0, 0, 0};
                    brick[1] = (offsetX + cells[cell][0]) * 20 + 10;
                    brick[2] = (offsetY + cells[cell][1]) * 20 - 10;
                    if (bonusPending) {
                        brick[7] = GameUtils.randomInt(7, false) == 0 ? 23 : GameUtils.randomInt(31, false) + 1;
                        bonusPending = false;
                    }
                    else {
                        brick[7] = 0;
                    }

                    // Write, settle, then advance: settleDepth reads the row at brickIndex, and
                    // mirrorBrick writes at the advanced index.
                    bricks[brickIndex] = brick;
                    settleDepth();
                    brickIndex++;
                    // Copies are made whatever the cell's position, so the row count computed
                    // above is met exactly.
                    if (mirrorY) {
                        mirrorBrick(0, brick);
                    }

                    if (mirrorX) {
                        mirrorBrick(1, brick);
                    }

                    if (mirrorY && mirrorX) {
                        mirrorBrick(2, brick);
                    }
                }
            }
        }
        else {
            // From level 30 on, small levels get 4 bricks; otherwise the count is a roll plus 6 or
            // 21.
            if (smallLevel && GameScene.levelIndex >= 30) {
                brickCount = 4;
            }
            else {
                brickCount = GameUtils.randomInt(smallLevel ? 8 : 20, false) + (smallLevel ? 6 : 21);
            }

            brickIndex = 0;
            mirrorX = GameUtils.randomInt(4, false) < 3;
            mirrorY = mirrorX ? GameUtils.randomInt(3, false) >= 2 : GameUtils.randomInt(4, false) >= 3;
            if (mirrorY) {
                // Rounds the count down to an even number, and with both mirrors to a multiple of
                // 4; e.g. 27 becomes 26 and then 24. This matches the group of 1, 2 or 4 rows each
                // placement writes.
                brickCount = brickCount / 2 << 1;
            }

            if (mirrorX) {
                brickCount = brickCount / 2 << 1;
            }

            if (mirrorY && mirrorX) {
                brickCount = brickCount / 4 << 2;
            }

            bricks = new int[brickCount][10];
            // Repeats until the array is full; a call writes nothing when its brick fails the
            // bounds or axis test.
            while (brickIndex < brickCount) {
                placeBrick(null, 0);
            }
        }

        // Text dump of the generated level; the result is not used
        String dump = "\t";
        for (int row = 0; row < bricks.length; row++) {
            String line = new StringBuffer().append(dump).append("{").append(bricks[row][0]).toString();
            for (int column = 1; column < bricks[row].length; column++) {
                line = new StringBuffer().append(line).append(", ").append(bricks[row][column]).toString();
            }

            if (row != bricks.length - 1) {
                dump = new StringBuffer().append(line).append("}, ").toString();
            }
            else {
                dump = new StringBuffer().append(line).append("}").toString();
            }
        }

        return bricks;
    }

    /**
     * Tries to add one brick, either fresh (prevBrick null) or flush against prevBrick on side
     * direction: 0 past its +y edge, 1 past its -y edge, 2 on its -x side, 3 on its +x side. On
     * success it writes the brick and its mirror copies, then may recurse to grow neighbours.
     */
    private static void placeBrick(int[] prevBrick, int direction) {
        // A roll of 0 gives 10, 1 to 20 give 20, 21 to 23 give 30, 24 to 28 give 40, and higher
        // rolls give 60; height uses the same bands.
        int widthRoll = GameUtils.randomInt(30, false);
        int width;
        if (widthRoll <= 0) {
            width = 10;
        }
        else if (widthRoll < 21) {
            width = 20;
        }
        else if (widthRoll < 24) {
            width = 30;
        }
        else if (widthRoll < 29) {
            width = 40;
        }
        else {
            width = 60;
        }

        int heightRoll = GameUtils.randomInt(30, false);
        int height;
        if (heightRoll <= 0) {
            height = 10;
        }
        else if (heightRoll < 21) {
            height = 20;
        }
        else if (heightRoll < 24) {
            height = 30;
        }
        else if (heightRoll < 29) {
            height = 40;
        }
        else {
            height = 60;
        }

        // Depth uses the same bands but tops out at 40.
        int depthRoll = GameUtils.randomInt(25, false);
        int depth;
        if (depthRoll <= 0) {
            depth = 10;
        }
        else if (depthRoll < 21) {
            depth = 20;
        }
        else if (depthRoll < 24) {
            depth = 30;
        }
        else {
            depth = 40;
        }

        // prevBrick holds {type, x, y, width, height} of the brick this one is placed next to
        int x = GameUtils.randomInt((fieldWidth / 2 - width / 2) / 20, true) * 20;
        if (prevBrick != null) {
            if (direction == 0) {
                // Slides along x in 10-unit steps, limited by how much the two widths exceed 20
                // together. Widths 40 and 20 give ((40 + 20) / 2 - 20) / 10 = 1, while two 20-wide
                // bricks give 0 and stay aligned.
                int shift = ((width + prevBrick[3]) / 2 - 20) / 10 > 0 ? GameUtils.randomInt(((width + prevBrick[3]) / 2 - 20) / 10, true) : 0;
                x = prevBrick[1] + shift * 10;
            }
            else if (direction == 1) {
                int shift = ((width + prevBrick[3]) / 2 - 20) / 10 > 0 ? GameUtils.randomInt(((width + prevBrick[3]) / 2 - 20) / 10, true) : 0;
                x = prevBrick[1] + shift * 10;
            }
            else if (direction == 2) {
                // Edge to edge: the new centre sits half of each width away from the neighbour's
                // centre.
                x = prevBrick[1] - prevBrick[3] / 2 - width / 2;
            }
            else if (direction == 3) {
                x = prevBrick[1] + prevBrick[3] / 2 + width / 2;
            }
        }

        // A fresh y snaps to a multiple of 20 around centerY.
        int y = centerY + GameUtils.randomInt((fieldHeight / 2 - width / 2) / 20, true) * 20;
        if (prevBrick != null) {
            if (direction == 0) {
                y = prevBrick[2] + prevBrick[4] / 2 + height / 2;
            }
            else if (direction == 1) {
                y = prevBrick[2] - prevBrick[4] / 2 - height / 2;
            }
            else if (direction == 2) {
                int shift = ((height + prevBrick[4]) / 2 - 20) / 10 > 0 ? GameUtils.randomInt(((height + prevBrick[4]) / 2 - 20) / 10, true) : 0;
                y = prevBrick[2] + shift * 10;
            }
            else if (direction == 3) {
                int shift = ((height + prevBrick[4]) / 2 - 20) / 10 > 0 ? GameUtils.randomInt(((height + prevBrick[4]) / 2 - 20) / 10, true) : 0;
                y = prevBrick[2] + shift * 10;
            }
        }

        // Each row costs 60 in z, which starts the brick above the top of every earlier row so
        // settleDepth can lower it onto the stack.
        int z = 60 * brickIndex;
        int typeRoll = GameUtils.randomInt(117, false);
        int type;
        // Only fresh bricks roll a type. Rolls below 2, 7, 12 and 27 give 20, 30, 7 and 6, and
        // game mode 4 turns 20 and 7 into 30. A neighbour copies its source's type.
        if (prevBrick == null) {
            if (typeRoll < 2 && GameScene.gameMode != 4) {
                type = 20;
            }
            else if (typeRoll < 7) {
                type = 30;
            }
            else if (typeRoll < 12) {
                type = 7;
                if (GameScene.gameMode == 4) {
                    type = 30;
                }
            }
            else if (typeRoll < 27) {
                type = 6;
            }
            else {
                type = GameUtils.randomInt(6, false);
            }
        }
        else {
            type = prevBrick[0];
        }

        // Rolls below 4 draw movement from randomInt(3, true) and below 14 from randomInt(2,
        // true); otherwise the brick is static. y rolls separately.
        int moveRollX = GameUtils.randomInt(100, false);
        int moveX;
        if (moveRollX < 4) {
            moveX = GameUtils.randomInt(3, true);
        }
        else if (moveRollX < 14) {
            moveX = GameUtils.randomInt(2, true);
        }
        else {
            moveX = 0;
        }

        int moveRollY = GameUtils.randomInt(100, false);
        int moveY;
        if (moveRollY < 4) {
            moveY = GameUtils.randomInt(3, true);
        }
        else if (moveRollY < 14) {
            moveY = GameUtils.randomInt(2, true);
        }
        else {
            moveY = 0;
        }

        // A roll of 9 or more adds a bonus: 23 when the inner roll is 0, otherwise 1 plus another
        // roll.
        int bonus = GameUtils.randomInt(10, false) < 9 ? 0 : GameUtils.randomInt(7, false) == 0 ? 23 : GameUtils.randomInt(31, false) + 1;

        // A brick crossing a mirror axis would overlap its own mirror image
        boolean blocked = false;
        // E.g. height 30 at y 170 is 20 from centerY, which is under 30, so the brick is blocked.
        if (mirrorY && Math.abs(y - centerY) < height) {
            blocked = true;
        }

        if (mirrorX && Math.abs(x) < width) {
            blocked = true;
        }

        // The test measures full width and height from the centre, so a 40-wide brick needs x
        // within -60..60. brickIndex < brickCount stops every placement once the array is full.
        if (x + width <= maxX && x - width >= minX && y + height <= maxY && y - height >= minY && brickIndex < brickCount && !blocked) {
            int[] brick = new int[]{type, x, y, z, width, height, depth, bonus, moveX, moveY};
            bricks[brickIndex] = brick;
            settleDepth();
            brickIndex++;
            // The blocked test already rejected bricks on an axis, so with a mirror on, each
            // accepted brick writes its full group of 2 or 4 rows.
            if (mirrorY && y != centerY) {
                mirrorBrick(0, brick);
            }

            if (mirrorX && x != 0) {
                mirrorBrick(1, brick);
            }

            if (mirrorY && y != centerY && mirrorX && x != 0) {
                mirrorBrick(2, brick);
            }

            // Each side recurses when its roll is 5, and types 30, 20 and 7 never grow neighbours.
            // Recursion ends as placements fail or the array fills.
            for (int side = 0; side < 4; side++) {
                if (GameUtils.randomInt(6, false) == 5 && type != 30 && type != 20 && type != 7) {
                    placeBrick(new int[]{brick[0], brick[1], brick[2], brick[4], brick[5]}, side);
                }
            }
        }
    }

    /**
     * Appends a copy of src at the current row and flips the matching movement signs: mode 0
     * reflects about y = centerY, 1 about x = 0, 2 about both. E.g. y 100 becomes 150 + 50 = 200.
     * The caller must already have advanced brickIndex past src, since the copy takes that slot.
     */
    private static void mirrorBrick(int mirrorMode, int[] src) {
        int[] dst = new int[]{src[0], src[1], src[2], src[3], src[4], src[5], src[6], src[7], src[8], src[9]};
        switch (mirrorMode) {
            case 0: {
                dst[2] = centerY + (centerY - dst[2]);
                dst[9] = -dst[9];
                break;
            }
            case 1: {
                dst[1] = -dst[1];
                dst[8] = -dst[8];
                break;
            }
            case 2: {
                dst[1] = -dst[1];
                dst[2] = centerY + (centerY - dst[2]);
                dst[8] = -dst[8];
                dst[9] = -dst[9];
                break;
            }
            default: {
                break;
            }
        }

        // The copy restarts from a z based on its own row, so it settles independently of src.
        dst[3] = 60 * brickIndex;
        bricks[brickIndex] = dst;
        settleDepth();
        brickIndex++;
    }

    // Lowers the current brick along z until it rests on an overlapping brick below it, or at 0
    private static void settleDepth() {
        // Must be called after bricks[brickIndex] is written and before brickIndex advances.
        int[] pos = new int[]{bricks[brickIndex][1], bricks[brickIndex][2], bricks[brickIndex][3]};
        int[] size = new int[]{bricks[brickIndex][4], bricks[brickIndex][5], bricks[brickIndex][6]};
        int drop = pos[2];
        boolean[] overlap = new boolean[3];
        // Only earlier rows are scanned. One counts as support when its z is lower and its
        // footprint overlaps in x and y, meaning the centre distance is under half the summed
        // sizes. The smallest gap down to a support's top wins. Example: z 180 over a support at z
        // 0 with depth 20 drops 160 to z 20. With no support, drop stays equal to z and the brick
        // lands at 0.
        for (int other = 0; other < brickIndex; other++) {
            if (brickIndex != other) {
                int[] otherPos = new int[]{bricks[other][1], bricks[other][2], bricks[other][3]};
                int[] otherSize = new int[]{bricks[other][4], bricks[other][5], bricks[other][6]};
                overlap[0] = Math.abs(pos[0] - otherPos[0]) < (size[0] + otherSize[0]) / 2;
                overlap[1] = Math.abs(pos[1] - otherPos[1]) < (size[1] + otherSize[1]) / 2;
                overlap[2] = Math.abs(pos[2] - otherPos[2]) < (pos[2] > otherPos[2] ? otherSize[2] : size[2]);
                if (otherPos[2] < pos[2] && overlap[0] && overlap[1] && pos[2] - (otherPos[2] + otherSize[2]) < drop) {
                    drop = pos[2] - (otherPos[2] + otherSize[2]);
                }
            }
        }

        bricks[brickIndex][3] -= drop;
    }
}
