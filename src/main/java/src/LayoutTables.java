package src;

/**
 * Placeholder layouts: the level design data for these tables is missing, so each holds a few
 * plain bricks in LayoutTables2's ten-int row layout, enough for the level to be played and
 * cleared.
 */
public final class LayoutTables {
   public static final int[][] primaryTable = new int[][]{{0, -40, 110, 0, 20, 20, 20, 0, 0, 0}, {1, 0, 110, 0, 20, 20, 20, 0, 0, 0}, {2, 40, 110, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] secondaryTable = new int[][]{{1, -60, 130, 0, 20, 20, 20, 0, 0, 0}, {2, -20, 130, 0, 20, 20, 20, 0, 0, 0}, {3, 20, 130, 0, 20, 20, 20, 0, 0, 0}, {4, 60, 130, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] tertiaryTable = new int[][]{{2, -40, 150, 0, 20, 20, 20, 0, 0, 0}, {3, -20, 150, 0, 20, 20, 20, 0, 0, 0}, {4, 0, 150, 0, 20, 20, 20, 0, 0, 0}, {5, 20, 150, 0, 20, 20, 20, 0, 0, 0}, {6, 40, 150, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] quaternaryTable = new int[][]{{3, -40, 170, 0, 20, 20, 20, 0, 0, 0}, {4, 0, 170, 0, 20, 20, 20, 0, 0, 0}, {5, 40, 170, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] quinaryTable = new int[][]{{4, -60, 190, 0, 20, 20, 20, 0, 0, 0}, {5, -20, 190, 0, 20, 20, 20, 0, 0, 0}, {6, 20, 190, 0, 20, 20, 20, 0, 0, 0}, {0, 60, 190, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] senaryTable = new int[][]{{5, -40, 110, 0, 20, 20, 20, 0, 0, 0}, {6, -20, 110, 0, 20, 20, 20, 0, 0, 0}, {0, 0, 110, 0, 20, 20, 20, 0, 0, 0}, {1, 20, 110, 0, 20, 20, 20, 0, 0, 0}, {2, 40, 110, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] septenaryTable = new int[][]{{6, -40, 130, 0, 20, 20, 20, 0, 0, 0}, {0, 0, 130, 0, 20, 20, 20, 0, 0, 0}, {1, 40, 130, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] octonaryTable = new int[][]{{0, -60, 150, 0, 20, 20, 20, 0, 0, 0}, {1, -20, 150, 0, 20, 20, 20, 0, 0, 0}, {2, 20, 150, 0, 20, 20, 20, 0, 0, 0}, {3, 60, 150, 0, 20, 20, 20, 0, 0, 0}};
   public static final int[][] nonaryTable = new int[][]{{1, -40, 170, 0, 20, 20, 20, 0, 0, 0}, {2, -20, 170, 0, 20, 20, 20, 0, 0, 0}, {3, 0, 170, 0, 20, 20, 20, 0, 0, 0}, {4, 20, 170, 0, 20, 20, 20, 0, 0, 0}, {5, 40, 170, 0, 20, 20, 20, 0, 0, 0}};
}
