/*
 * Holds constant lookup tables: a palette of packed color integers, five cell shapes with their
 * bounding sizes, and four per-level arrays indexed 0 to 53. A level's data is read by using one
 * index across levelTables, levelKinds, levelColors and pieceGroups. Adding, removing or moving a
 * level therefore means editing all four arrays at the same position. The level arrays hold
 * references to arrays declared in five other classes, so loading this class also initializes
 * those classes.
 */
package src;

/**
 * Holds only static data and has no methods, so every length and alignment rule below is kept by
 * hand.
 */
public final class DifficultyTable {
    /**
     * Eight colors. levelColors reuses most of these values but also holds 8947848, 0 and 2236962,
     * which are not in this array.
     */
    public static final int[] palette = new int[] { 16711680, 65280, 255, 16776960, 65535, 16711935, 16777215, 1118481 };

    /**
     * Each shape is a list of {first, second} offset pairs measured from a shared origin at {0,
     * 0}. Shape 0 has three cells and shapes 1 to 4 have four. Index i here matches shapeSizes[i].
     */
    public static final int[][][] shapeCells = new int[][][] {
        { { 0, 0 }, { 0, 1 }, { 0, 2 } },
        { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 2, 0 } },
        { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 2, 1 } },
        { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } },
        { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 2 } }
    };

    /**
     * Each pair is one more than the largest first and second offset in the matching shapeCells
     * entry. For shape 4, the offsets reach first 1 and second 2, giving {2, 3}; shape 0 reaches 0
     * and 2, giving {1, 3}. Recompute the pair whenever a shape's cells change.
     */
    public static final int[][] shapeSizes = new int[][] {
        { 1, 3 }, { 3, 2 }, { 3, 2 }, { 2, 2 }, { 2, 3 }
    };

    /**
     * Position i holds the table whose name ends in i, from level00 to level53, taken in blocks:
     * LayoutTables for 0 to 8 and 49 to 53, SpawnTables for 9 to 18, LevelSpawnTables for 19 to
     * 28, LevelData for 29 to 38 and LevelTables for 39 to 48. The entries are the same array
     * objects as the source fields, so writing into one is seen through both.
     */
    public static final int[][][] levelTables = new int[][][] {
        LayoutTables.level00,
        LayoutTables.level01,
        LayoutTables.level02,
        LayoutTables.level03,
        LayoutTables.level04,
        LayoutTables.level05,
        LayoutTables.level06,
        LayoutTables.level07,
        LayoutTables.level08,
        SpawnTables.level09,
        SpawnTables.level10,
        SpawnTables.level11,
        SpawnTables.level12,
        SpawnTables.level13,
        SpawnTables.level14,
        SpawnTables.level15,
        SpawnTables.level16,
        SpawnTables.level17,
        SpawnTables.level18,
        LevelSpawnTables.level19,
        LevelSpawnTables.level20,
        LevelSpawnTables.level21,
        LevelSpawnTables.level22,
        LevelSpawnTables.level23,
        LevelSpawnTables.level24,
        LevelSpawnTables.level25,
        LevelSpawnTables.level26,
        LevelSpawnTables.level27,
        LevelSpawnTables.level28,
        LevelData.level29,
        LevelData.level30,
        LevelData.level31,
        LevelData.level32,
        LevelData.level33,
        LevelData.level34,
        LevelData.level35,
        LevelData.level36,
        LevelData.level37,
        LevelData.level38,
        LevelTables.level39,
        LevelTables.level40,
        LevelTables.level41,
        LevelTables.level42,
        LevelTables.level43,
        LevelTables.level44,
        LevelTables.level45,
        LevelTables.level46,
        LevelTables.level47,
        LevelTables.level48,
        LayoutTables.level49,
        LayoutTables.level50,
        LayoutTables.level51,
        LayoutTables.level52,
        LayoutTables.level53
    };

    /**
     * Holds one value from 1 to 5 per level, 54 in all, read with the same index as levelTables.
     * No 0 and no value above 5 appears.
     */
    public static final int[] levelKinds = new int[] {
        1,
        4,
        3,
        3,
        4,
        2,
        4,
        4,
        2,
        5,
        1,
        2,
        1,
        5,
        2,
        1,
        2,
        3,
        4,
        5,
        5,
        4,
        3,
        2,
        5,
        1,
        5,
        1,
        5,
        2,
        4,
        3,
        2,
        3,
        4,
        1,
        4,
        5,
        4,
        1,
        3,
        2,
        5,
        5,
        2,
        3,
        1,
        5,
        5,
        1,
        5,
        1,
        2,
        5
    };

    /**
     * Holds one color per level, aligned with levelTables. Indices 23 and 29 use 8947848, index 50
     * uses 0 and index 52 uses 2236962, and all four of those indices also have non-empty
     * pieceGroups entries. Every other value here also appears in palette.
     */
    public static final int[] levelColors = new int[] {
        65535,
        65280,
        16776960,
        16711935,
        255,
        16776960,
        65280,
        65535,
        16711680,
        16711935,
        255,
        16711680,
        65535,
        65280,
        255,
        16711935,
        16776960,
        16711680,
        65535,
        65280,
        16776960,
        16711935,
        255,
        8947848,
        255,
        16711935,
        16776960,
        65280,
        65535,
        8947848,
        65535,
        65280,
        16776960,
        16711935,
        255,
        16711935,
        16776960,
        65280,
        65535,
        16711680,
        255,
        16711680,
        65535,
        65280,
        16776960,
        16711935,
        16777215,
        65535,
        16711680,
        16777215,
        0,
        16777215,
        2236962,
        16711680
    };

    /**
     * Holds one group per level and runs parallel to levelTables, with 54 entries. A level with
     * nothing extra gets a zero-length array, not null, so any entry can be looped over without a
     * null check. Only indices 15, 23, 25, 27, 29, 32, 46, 50 and 52 are non-empty. For example,
     * index 15 sits beside SpawnTables.level15 in levelTables and adds level15Row0
     * and level15Row1. Count positions carefully when moving entries, since the empty ones
     * all look alike.
     */
    public static final int[][][][] pieceGroups = new int[][][][] {
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[][][] {
            SpawnTables.level15Row0,
            SpawnTables.level15Row1
        },
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[][][] {
            LevelSpawnTables.level23Row0
        },
        new int[0][][],
        new int[][][] {
            LevelSpawnTables.level25Row0
        },
        new int[0][][],
        new int[][][] {
            LevelSpawnTables.level27Row0
        },
        new int[0][][],
        new int[][][] {
            LevelData.level29Row0
        },
        new int[0][][],
        new int[0][][],
        new int[][][] {
            LevelData.level32Row0,
            LevelData.level32Row1
        },
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[][][] {
            LevelTables.level46Row0,
            LevelTables.level46Row1
        },
        new int[0][][],
        new int[0][][],
        new int[0][][],
        new int[][][] {
            LayoutTables.level50Row0,
            LayoutTables.level50Row1,
            LayoutTables.level50Row2
        },
        new int[0][][],
        new int[][][] {
            LayoutTables.level52Row0
        },
        new int[0][][]
    };
}
