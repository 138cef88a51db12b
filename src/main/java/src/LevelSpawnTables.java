package src;

/**
 * Placeholder layouts: the level design data for these tables is missing, so each holds a few
 * plain bricks in LayoutTables' ten-int row layout, enough for the level to be played and
 * cleared. A level with drop-in rows (DifficultyTable.pieceGroups) also holds one spawner
 * brick, type 20 + row, for each of its rows.
 */
public final class LevelSpawnTables {
   public static final int[][] stageSpawnData0 = new int[][]{{0, -40, 130, 0, 20, 20, 20, 0, 0, 0}, {1, 0, 130, 0, 20, 20, 20, 0, 0, 0}, {2, 40, 130, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData1 = new int[][]{{1, -60, 150, 0, 20, 20, 20, 0, 0, 0}, {2, -20, 150, 0, 20, 20, 20, 0, 0, 0}, {3, 20, 150, 0, 20, 20, 20, 0, 0, 0}, {4, 60, 150, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData2 = new int[][]{{2, -40, 170, 0, 20, 20, 20, 0, 0, 0}, {3, -20, 170, 0, 20, 20, 20, 0, 0, 0}, {4, 0, 170, 0, 20, 20, 20, 0, 0, 0}, {5, 20, 170, 0, 20, 20, 20, 0, 0, 0}, {6, 40, 170, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData3 = new int[][]{{3, -40, 190, 0, 20, 20, 20, 0, 0, 0}, {4, 0, 190, 0, 20, 20, 20, 0, 0, 0}, {5, 40, 190, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData4 = new int[][]{{4, -60, 110, 0, 20, 20, 20, 0, 0, 0}, {5, -20, 110, 0, 20, 20, 20, 0, 0, 0}, {6, 20, 110, 0, 20, 20, 20, 0, 0, 0}, {0, 60, 110, 0, 20, 20, 20, 0, 0, 0}, {20, 0, 210, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData5 = new int[][]{{5, -40, 130, 0, 20, 20, 20, 0, 0, 0}, {6, -20, 130, 0, 20, 20, 20, 0, 0, 0}, {0, 0, 130, 0, 20, 20, 20, 0, 0, 0}, {1, 20, 130, 0, 20, 20, 20, 0, 0, 0}, {2, 40, 130, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData6 = new int[][]{{6, -40, 150, 0, 20, 20, 20, 0, 0, 0}, {0, 0, 150, 0, 20, 20, 20, 0, 0, 0}, {1, 40, 150, 0, 20, 20, 20, 0, 0, 0}, {20, 0, 210, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData7 = new int[][]{{0, -60, 170, 0, 20, 20, 20, 0, 0, 0}, {1, -20, 170, 0, 20, 20, 20, 0, 0, 0}, {2, 20, 170, 0, 20, 20, 20, 0, 0, 0}, {3, 60, 170, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData8 = new int[][]{{1, -40, 190, 0, 20, 20, 20, 0, 0, 0}, {2, -20, 190, 0, 20, 20, 20, 0, 0, 0}, {3, 0, 190, 0, 20, 20, 20, 0, 0, 0}, {4, 20, 190, 0, 20, 20, 20, 0, 0, 0}, {5, 40, 190, 0, 20, 20, 20, 0, 0, 0}, {20, 0, 210, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData9 = new int[][]{{2, -40, 110, 0, 20, 20, 20, 0, 0, 0}, {3, 0, 110, 0, 20, 20, 20, 0, 0, 0}, {4, 40, 110, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData10 = new int[][]{{3, -60, 130, 0, 20, 20, 20, 0, 0, 0}, {4, -20, 130, 0, 20, 20, 20, 0, 0, 0}, {5, 20, 130, 0, 20, 20, 20, 0, 0, 0}, {6, 60, 130, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData11 = new int[][]{{4, -40, 150, 0, 20, 20, 20, 0, 0, 0}, {5, -20, 150, 0, 20, 20, 20, 0, 0, 0}, {6, 0, 150, 0, 20, 20, 20, 0, 0, 0}, {0, 20, 150, 0, 20, 20, 20, 0, 0, 0}, {1, 40, 150, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] stageSpawnData12 = new int[][]{{5, -40, 170, 0, 20, 20, 20, 0, 0, 0}, {6, 0, 170, 0, 20, 20, 20, 0, 0, 0}, {0, 40, 170, 0, 20, 20, 20, 0, 0, 0}};
}
