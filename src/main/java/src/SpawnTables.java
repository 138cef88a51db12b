package src;

/**
 * Placeholder layouts: the level design data for these tables is missing, so each holds a few
 * plain bricks in LayoutTables' ten-int row layout, enough for the level to be played and
 * cleared. A level with drop-in rows (DifficultyTable.pieceGroups) also holds one spawner
 * brick, type 20 + row, for each of its rows.
 */
public final class SpawnTables {
   public static final int[][] stageOneSpawns = new int[][]{{2, -40, 190, 0, 20, 20, 20, 0, 0, 0}, {3, 0, 190, 0, 20, 20, 20, 0, 0, 0}, {4, 40, 190, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageTwoSpawns = new int[][]{{3, -60, 110, 0, 20, 20, 20, 0, 0, 0}, {4, -20, 110, 0, 20, 20, 20, 0, 0, 0}, {5, 20, 110, 0, 20, 20, 20, 0, 0, 0}, {6, 60, 110, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageThreeSpawns = new int[][]{{4, -40, 130, 0, 20, 20, 20, 0, 0, 0}, {5, -20, 130, 0, 20, 20, 20, 0, 0, 0}, {6, 0, 130, 0, 20, 20, 20, 0, 0, 0}, {0, 20, 130, 0, 20, 20, 20, 0, 0, 0}, {1, 40, 130, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageFourSpawns = new int[][]{{5, -40, 150, 0, 20, 20, 20, 0, 0, 0}, {6, 0, 150, 0, 20, 20, 20, 0, 0, 0}, {0, 40, 150, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageFiveSpawns = new int[][]{{6, -60, 170, 0, 20, 20, 20, 0, 0, 0}, {0, -20, 170, 0, 20, 20, 20, 0, 0, 0}, {1, 20, 170, 0, 20, 20, 20, 0, 0, 0}, {2, 60, 170, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSixSpawns = new int[][]{{0, -40, 190, 0, 20, 20, 20, 0, 0, 0}, {1, -20, 190, 0, 20, 20, 20, 0, 0, 0}, {2, 0, 190, 0, 20, 20, 20, 0, 0, 0}, {3, 20, 190, 0, 20, 20, 20, 0, 0, 0}, {4, 40, 190, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSevenSpawns = new int[][]{{1, -40, 110, 0, 20, 20, 20, 0, 0, 0}, {2, 0, 110, 0, 20, 20, 20, 0, 0, 0}, {3, 40, 110, 0, 20, 20, 20, 0, 0, 0}, {20, 0, 210, 0, 20, 20, 20, 0, 0, 0}, {21, 40, 210, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageEightSpawns = new int[][]{{2, -60, 130, 0, 20, 20, 20, 0, 0, 0}, {3, -20, 130, 0, 20, 20, 20, 0, 0, 0}, {4, 20, 130, 0, 20, 20, 20, 0, 0, 0}, {5, 60, 130, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageNineSpawns = new int[][]{{3, -40, 150, 0, 20, 20, 20, 0, 0, 0}, {4, -20, 150, 0, 20, 20, 20, 0, 0, 0}, {5, 0, 150, 0, 20, 20, 20, 0, 0, 0}, {6, 20, 150, 0, 20, 20, 20, 0, 0, 0}, {0, 40, 150, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageTenSpawns = new int[][]{{4, -40, 170, 0, 20, 20, 20, 0, 0, 0}, {5, 0, 170, 0, 20, 20, 20, 0, 0, 0}, {6, 40, 170, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageElevenSpawns = new int[][]{{5, -60, 190, 0, 20, 20, 20, 0, 0, 0}, {6, -20, 190, 0, 20, 20, 20, 0, 0, 0}, {0, 20, 190, 0, 20, 20, 20, 0, 0, 0}, {1, 60, 190, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageTwelveSpawns = new int[][]{{6, -40, 110, 0, 20, 20, 20, 0, 0, 0}, {0, -20, 110, 0, 20, 20, 20, 0, 0, 0}, {1, 0, 110, 0, 20, 20, 20, 0, 0, 0}, {2, 20, 110, 0, 20, 20, 20, 0, 0, 0}, {3, 40, 110, 0, 20, 20, 20, 0, 0, 0}};
}
