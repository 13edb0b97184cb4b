/*
 * Maps numeric group ids and positions to drawable resource ids. getIconResource is the lookup
 * path: groups 1 to 5 index into the liveGameNIcons arrays, groups 1001 to 1024 return one fixed
 * ic_expression_NNNN drawable whatever the position, and any other group yields 0. The alpha and
 * expression arrays are exposed as public static tables for direct indexing. All state is static
 * and fixed when the class loads, so no instance is needed.
 */
package unnamed;

import com.qk.butterfly.R;

/**
 * Every array lists drawable ids in name order, so index i holds the (i+1)th numbered or lettered
 * drawable, except liveGame5Icons, which starts at _0.
 */
public class LiveEmojiResources {
    /**
     * Six ids for group 1; getIconResource maps positions 1 to 6 onto indices 0 to 5, so
     * getIconResource(1, 6) returns ic_live_game_1_6, while position 0 or 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] liveGame1Icons = new int[]{
            R.drawable.ic_live_game_1_1,
            R.drawable.ic_live_game_1_2,
            R.drawable.ic_live_game_1_3,
            R.drawable.ic_live_game_1_4,
            R.drawable.ic_live_game_1_5,
            R.drawable.ic_live_game_1_6
    };
    /**
     * Three ids for group 2, reached by positions 1 to 3; for example getIconResource(2, 3) reads
     * index 2 and returns ic_live_game_2_3.
     */
    public static final int[] liveGame2Icons = new int[]{
            R.drawable.ic_live_game_2_1,
            R.drawable.ic_live_game_2_2,
            R.drawable.ic_live_game_2_3
    };
    /**
     * Two ids for group 3, so only positions 1 and 2 are valid in getIconResource; position 3
     * throws.
     */
    public static final int[] liveGame3Icons = new int[]{
            R.drawable.ic_live_game_3_1,
            R.drawable.ic_live_game_3_2
    };
    /**
     * Three ids for group 4, reached by positions 1 to 3 through the same minus-one shift as
     * groups 1 to 3.
     */
    public static final int[] liveGame4Icons = new int[]{
            R.drawable.ic_live_game_4_1,
            R.drawable.ic_live_game_4_2,
            R.drawable.ic_live_game_4_3
    };
    /**
     * Nine ids numbered _0 to _8, so the numeric suffix equals the array index; getIconResource(5,
     * 0) returns ic_live_game_5_0 and getIconResource(5, 8) returns ic_live_game_5_8, while 9
     * throws.
     */
    public static final int[] liveGame5Icons = new int[]{
            R.drawable.ic_live_game_5_0,
            R.drawable.ic_live_game_5_1,
            R.drawable.ic_live_game_5_2,
            R.drawable.ic_live_game_5_3,
            R.drawable.ic_live_game_5_4,
            R.drawable.ic_live_game_5_5,
            R.drawable.ic_live_game_5_6,
            R.drawable.ic_live_game_5_7,
            R.drawable.ic_live_game_5_8
    };

    /**
     * Six lettered ids a to f, the same length as liveGame1Icons; getIconResource does not read
     * this array, so any index into it comes from the caller and must stay within 0 to 5.
     */
    public static final int[] liveGame1AlphaIcons = new int[]{
            R.drawable.ic_live_game_1_a,
            R.drawable.ic_live_game_1_b,
            R.drawable.ic_live_game_1_c,
            R.drawable.ic_live_game_1_d,
            R.drawable.ic_live_game_1_e,
            R.drawable.ic_live_game_1_f
    };

    /**
     * Five lettered ids a to e at indices 0 to 4; its length differs from the two-element
     * liveGame3Icons, so an index valid here is not always valid there.
     */
    public static final int[] liveGame3AlphaIcons = new int[]{
            R.drawable.ic_live_game_3_a,
            R.drawable.ic_live_game_3_b,
            R.drawable.ic_live_game_3_c,
            R.drawable.ic_live_game_3_d,
            R.drawable.ic_live_game_3_e
    };

    /**
     * Eight lettered ids a to h at indices 0 to 7, one fewer than the nine-element liveGame5Icons.
     */
    public static final int[] liveGame5AlphaIcons = new int[]{
            R.drawable.ic_live_game_5_a,
            R.drawable.ic_live_game_5_b,
            R.drawable.ic_live_game_5_c,
            R.drawable.ic_live_game_5_d,
            R.drawable.ic_live_game_5_e,
            R.drawable.ic_live_game_5_f,
            R.drawable.ic_live_game_5_g,
            R.drawable.ic_live_game_5_h
    };

    /**
     * Ten lettered ids a to j at indices 0 to 9; there is no liveGame6Icons and getIconResource
     * has no case 6, so a group 6 lookup through that method returns 0.
     */
    public static final int[] liveGame6AlphaIcons = new int[]{
            R.drawable.ic_live_game_6_a,
            R.drawable.ic_live_game_6_b,
            R.drawable.ic_live_game_6_c,
            R.drawable.ic_live_game_6_d,
            R.drawable.ic_live_game_6_e,
            R.drawable.ic_live_game_6_f,
            R.drawable.ic_live_game_6_g,
            R.drawable.ic_live_game_6_h,
            R.drawable.ic_live_game_6_i,
            R.drawable.ic_live_game_6_j
    };


    /**
     * Sixteen ids, _1 to _16 at indices 0 to 15; the trailing comma after the last entry adds no
     * element. For group 1001 getIconResource returns the separate ic_expression_1001 drawable and
     * does not index this array.
     */
    public static final int[] expression1001Icons = new int[]{
            R.drawable.ic_expression_1001_1,
            R.drawable.ic_expression_1001_2,
            R.drawable.ic_expression_1001_3,
            R.drawable.ic_expression_1001_4,
            R.drawable.ic_expression_1001_5,
            R.drawable.ic_expression_1001_6,
            R.drawable.ic_expression_1001_7,
            R.drawable.ic_expression_1001_8,
            R.drawable.ic_expression_1001_9,
            R.drawable.ic_expression_1001_10,
            R.drawable.ic_expression_1001_11,
            R.drawable.ic_expression_1001_12,
            R.drawable.ic_expression_1001_13,
            R.drawable.ic_expression_1001_14,
            R.drawable.ic_expression_1001_15,
            R.drawable.ic_expression_1001_16,
    };
    /**
     * Eleven ids, _1 to _11, so the last valid index is 10.
     */
    public static final int[] expression1002Icons = new int[]{
            R.drawable.ic_expression_1002_1,
            R.drawable.ic_expression_1002_2,
            R.drawable.ic_expression_1002_3,
            R.drawable.ic_expression_1002_4,
            R.drawable.ic_expression_1002_5,
            R.drawable.ic_expression_1002_6,
            R.drawable.ic_expression_1002_7,
            R.drawable.ic_expression_1002_8,
            R.drawable.ic_expression_1002_9,
            R.drawable.ic_expression_1002_10,
            R.drawable.ic_expression_1002_11,
    };
    /**
     * Eight ids, _1 to _8 at indices 0 to 7.
     */
    public static final int[] expression1003Icons = new int[]{
            R.drawable.ic_expression_1003_1,
            R.drawable.ic_expression_1003_2,
            R.drawable.ic_expression_1003_3,
            R.drawable.ic_expression_1003_4,
            R.drawable.ic_expression_1003_5,
            R.drawable.ic_expression_1003_6,
            R.drawable.ic_expression_1003_7,
            R.drawable.ic_expression_1003_8,
    };
    /**
     * Five ids, _1 to _5; index 4 is the last valid one.
     */
    public static final int[] expression1004Icons = new int[]{
            R.drawable.ic_expression_1004_1,
            R.drawable.ic_expression_1004_2,
            R.drawable.ic_expression_1004_3,
            R.drawable.ic_expression_1004_4,
            R.drawable.ic_expression_1004_5,
    };
    /**
     * Fifteen ids, _1 to _15; as in every expression table, suffix n sits at index n minus 1.
     */
    public static final int[] expression1005Icons = new int[]{
            R.drawable.ic_expression_1005_1,
            R.drawable.ic_expression_1005_2,
            R.drawable.ic_expression_1005_3,
            R.drawable.ic_expression_1005_4,
            R.drawable.ic_expression_1005_5,
            R.drawable.ic_expression_1005_6,
            R.drawable.ic_expression_1005_7,
            R.drawable.ic_expression_1005_8,
            R.drawable.ic_expression_1005_9,
            R.drawable.ic_expression_1005_10,
            R.drawable.ic_expression_1005_11,
            R.drawable.ic_expression_1005_12,
            R.drawable.ic_expression_1005_13,
            R.drawable.ic_expression_1005_14,
            R.drawable.ic_expression_1005_15,
    };
    /**
     * Ten ids, _1 to _10 at indices 0 to 9.
     */
    public static final int[] expression1006Icons = new int[]{
            R.drawable.ic_expression_1006_1,
            R.drawable.ic_expression_1006_2,
            R.drawable.ic_expression_1006_3,
            R.drawable.ic_expression_1006_4,
            R.drawable.ic_expression_1006_5,
            R.drawable.ic_expression_1006_6,
            R.drawable.ic_expression_1006_7,
            R.drawable.ic_expression_1006_8,
            R.drawable.ic_expression_1006_9,
            R.drawable.ic_expression_1006_10,
    };
    /**
     * Fifteen ids, _1 to _15 at indices 0 to 14.
     */
    public static final int[] expression1007Icons = new int[]{
            R.drawable.ic_expression_1007_1,
            R.drawable.ic_expression_1007_2,
            R.drawable.ic_expression_1007_3,
            R.drawable.ic_expression_1007_4,
            R.drawable.ic_expression_1007_5,
            R.drawable.ic_expression_1007_6,
            R.drawable.ic_expression_1007_7,
            R.drawable.ic_expression_1007_8,
            R.drawable.ic_expression_1007_9,
            R.drawable.ic_expression_1007_10,
            R.drawable.ic_expression_1007_11,
            R.drawable.ic_expression_1007_12,
            R.drawable.ic_expression_1007_13,
            R.drawable.ic_expression_1007_14,
            R.drawable.ic_expression_1007_15,
    };
    /**
     * Fifteen ids for group 1008; index 14 holds ic_expression_1008_15.
     */
    public static final int[] expression1008Icons = new int[]{
            R.drawable.ic_expression_1008_1,
            R.drawable.ic_expression_1008_2,
            R.drawable.ic_expression_1008_3,
            R.drawable.ic_expression_1008_4,
            R.drawable.ic_expression_1008_5,
            R.drawable.ic_expression_1008_6,
            R.drawable.ic_expression_1008_7,
            R.drawable.ic_expression_1008_8,
            R.drawable.ic_expression_1008_9,
            R.drawable.ic_expression_1008_10,
            R.drawable.ic_expression_1008_11,
            R.drawable.ic_expression_1008_12,
            R.drawable.ic_expression_1008_13,
            R.drawable.ic_expression_1008_14,
            R.drawable.ic_expression_1008_15,
    };
    /**
     * Fifteen ids for group 1009 at indices 0 to 14.
     */
    public static final int[] expression1009Icons = new int[]{
            R.drawable.ic_expression_1009_1,
            R.drawable.ic_expression_1009_2,
            R.drawable.ic_expression_1009_3,
            R.drawable.ic_expression_1009_4,
            R.drawable.ic_expression_1009_5,
            R.drawable.ic_expression_1009_6,
            R.drawable.ic_expression_1009_7,
            R.drawable.ic_expression_1009_8,
            R.drawable.ic_expression_1009_9,
            R.drawable.ic_expression_1009_10,
            R.drawable.ic_expression_1009_11,
            R.drawable.ic_expression_1009_12,
            R.drawable.ic_expression_1009_13,
            R.drawable.ic_expression_1009_14,
            R.drawable.ic_expression_1009_15,
    };
    /**
     * Seven ids, _1 to _7; index 7 would be out of bounds.
     */
    public static final int[] expression1010Icons = new int[]{
            R.drawable.ic_expression_1010_1,
            R.drawable.ic_expression_1010_2,
            R.drawable.ic_expression_1010_3,
            R.drawable.ic_expression_1010_4,
            R.drawable.ic_expression_1010_5,
            R.drawable.ic_expression_1010_6,
            R.drawable.ic_expression_1010_7,
    };
    /**
     * Eight ids, _1 to _8 at indices 0 to 7.
     */
    public static final int[] expression1011Icons = new int[]{
            R.drawable.ic_expression_1011_1,
            R.drawable.ic_expression_1011_2,
            R.drawable.ic_expression_1011_3,
            R.drawable.ic_expression_1011_4,
            R.drawable.ic_expression_1011_5,
            R.drawable.ic_expression_1011_6,
            R.drawable.ic_expression_1011_7,
            R.drawable.ic_expression_1011_8,
    };
    /**
     * Eight ids for group 1012 at indices 0 to 7.
     */
    public static final int[] expression1012Icons = new int[]{
            R.drawable.ic_expression_1012_1,
            R.drawable.ic_expression_1012_2,
            R.drawable.ic_expression_1012_3,
            R.drawable.ic_expression_1012_4,
            R.drawable.ic_expression_1012_5,
            R.drawable.ic_expression_1012_6,
            R.drawable.ic_expression_1012_7,
            R.drawable.ic_expression_1012_8,
    };
    /**
     * Eight ids for group 1013 at indices 0 to 7.
     */
    public static final int[] expression1013Icons = new int[]{
            R.drawable.ic_expression_1013_1,
            R.drawable.ic_expression_1013_2,
            R.drawable.ic_expression_1013_3,
            R.drawable.ic_expression_1013_4,
            R.drawable.ic_expression_1013_5,
            R.drawable.ic_expression_1013_6,
            R.drawable.ic_expression_1013_7,
            R.drawable.ic_expression_1013_8,
    };
    /**
     * Twenty ids, the longest table here, _1 to _20 at indices 0 to 19.
     */
    public static final int[] expression1014Icons = new int[]{
            R.drawable.ic_expression_1014_1,
            R.drawable.ic_expression_1014_2,
            R.drawable.ic_expression_1014_3,
            R.drawable.ic_expression_1014_4,
            R.drawable.ic_expression_1014_5,
            R.drawable.ic_expression_1014_6,
            R.drawable.ic_expression_1014_7,
            R.drawable.ic_expression_1014_8,
            R.drawable.ic_expression_1014_9,
            R.drawable.ic_expression_1014_10,
            R.drawable.ic_expression_1014_11,
            R.drawable.ic_expression_1014_12,
            R.drawable.ic_expression_1014_13,
            R.drawable.ic_expression_1014_14,
            R.drawable.ic_expression_1014_15,
            R.drawable.ic_expression_1014_16,
            R.drawable.ic_expression_1014_17,
            R.drawable.ic_expression_1014_18,
            R.drawable.ic_expression_1014_19,
            R.drawable.ic_expression_1014_20,
    };
    /**
     * Fifteen ids, _1 to _15 at indices 0 to 14.
     */
    public static final int[] expression1015Icons = new int[]{
            R.drawable.ic_expression_1015_1,
            R.drawable.ic_expression_1015_2,
            R.drawable.ic_expression_1015_3,
            R.drawable.ic_expression_1015_4,
            R.drawable.ic_expression_1015_5,
            R.drawable.ic_expression_1015_6,
            R.drawable.ic_expression_1015_7,
            R.drawable.ic_expression_1015_8,
            R.drawable.ic_expression_1015_9,
            R.drawable.ic_expression_1015_10,
            R.drawable.ic_expression_1015_11,
            R.drawable.ic_expression_1015_12,
            R.drawable.ic_expression_1015_13,
            R.drawable.ic_expression_1015_14,
            R.drawable.ic_expression_1015_15,
    };
    /**
     * Eight ids, _1 to _8 at indices 0 to 7.
     */
    public static final int[] expression1016Icons = new int[]{
            R.drawable.ic_expression_1016_1,
            R.drawable.ic_expression_1016_2,
            R.drawable.ic_expression_1016_3,
            R.drawable.ic_expression_1016_4,
            R.drawable.ic_expression_1016_5,
            R.drawable.ic_expression_1016_6,
            R.drawable.ic_expression_1016_7,
            R.drawable.ic_expression_1016_8,
    };
    /**
     * Fifteen ids for group 1017 at indices 0 to 14.
     */
    public static final int[] expression1017Icons = new int[]{
            R.drawable.ic_expression_1017_1,
            R.drawable.ic_expression_1017_2,
            R.drawable.ic_expression_1017_3,
            R.drawable.ic_expression_1017_4,
            R.drawable.ic_expression_1017_5,
            R.drawable.ic_expression_1017_6,
            R.drawable.ic_expression_1017_7,
            R.drawable.ic_expression_1017_8,
            R.drawable.ic_expression_1017_9,
            R.drawable.ic_expression_1017_10,
            R.drawable.ic_expression_1017_11,
            R.drawable.ic_expression_1017_12,
            R.drawable.ic_expression_1017_13,
            R.drawable.ic_expression_1017_14,
            R.drawable.ic_expression_1017_15,
    };
    /**
     * Eight ids for group 1018 at indices 0 to 7.
     */
    public static final int[] expression1018Icons = new int[]{
            R.drawable.ic_expression_1018_1,
            R.drawable.ic_expression_1018_2,
            R.drawable.ic_expression_1018_3,
            R.drawable.ic_expression_1018_4,
            R.drawable.ic_expression_1018_5,
            R.drawable.ic_expression_1018_6,
            R.drawable.ic_expression_1018_7,
            R.drawable.ic_expression_1018_8,
    };
    /**
     * Four ids, the shortest expression table, at indices 0 to 3.
     */
    public static final int[] expression1019Icons = new int[]{
            R.drawable.ic_expression_1019_1,
            R.drawable.ic_expression_1019_2,
            R.drawable.ic_expression_1019_3,
            R.drawable.ic_expression_1019_4,
    };
    /**
     * Eight ids, _1 to _8 at indices 0 to 7.
     */
    public static final int[] expression1020Icons = new int[]{
            R.drawable.ic_expression_1020_1,
            R.drawable.ic_expression_1020_2,
            R.drawable.ic_expression_1020_3,
            R.drawable.ic_expression_1020_4,
            R.drawable.ic_expression_1020_5,
            R.drawable.ic_expression_1020_6,
            R.drawable.ic_expression_1020_7,
            R.drawable.ic_expression_1020_8,
    };
    /**
     * Fifteen ids for group 1021 at indices 0 to 14.
     */
    public static final int[] expression1021Icons = new int[]{
            R.drawable.ic_expression_1021_1,
            R.drawable.ic_expression_1021_2,
            R.drawable.ic_expression_1021_3,
            R.drawable.ic_expression_1021_4,
            R.drawable.ic_expression_1021_5,
            R.drawable.ic_expression_1021_6,
            R.drawable.ic_expression_1021_7,
            R.drawable.ic_expression_1021_8,
            R.drawable.ic_expression_1021_9,
            R.drawable.ic_expression_1021_10,
            R.drawable.ic_expression_1021_11,
            R.drawable.ic_expression_1021_12,
            R.drawable.ic_expression_1021_13,
            R.drawable.ic_expression_1021_14,
            R.drawable.ic_expression_1021_15,
    };
    /**
     * Fifteen ids for group 1022 at indices 0 to 14.
     */
    public static final int[] expression1022Icons = new int[]{
            R.drawable.ic_expression_1022_1,
            R.drawable.ic_expression_1022_2,
            R.drawable.ic_expression_1022_3,
            R.drawable.ic_expression_1022_4,
            R.drawable.ic_expression_1022_5,
            R.drawable.ic_expression_1022_6,
            R.drawable.ic_expression_1022_7,
            R.drawable.ic_expression_1022_8,
            R.drawable.ic_expression_1022_9,
            R.drawable.ic_expression_1022_10,
            R.drawable.ic_expression_1022_11,
            R.drawable.ic_expression_1022_12,
            R.drawable.ic_expression_1022_13,
            R.drawable.ic_expression_1022_14,
            R.drawable.ic_expression_1022_15,
    };
    /**
     * Five ids, _1 to _5 at indices 0 to 4.
     */
    public static final int[] expression1023Icons = new int[]{
            R.drawable.ic_expression_1023_1,
            R.drawable.ic_expression_1023_2,
            R.drawable.ic_expression_1023_3,
            R.drawable.ic_expression_1023_4,
            R.drawable.ic_expression_1023_5,
    };
    /**
     * Six ids, _1 to _6; 1024 is the highest group id getIconResource handles.
     */
    public static final int[] expression1024Icons = new int[]{
            R.drawable.ic_expression_1024_1,
            R.drawable.ic_expression_1024_2,
            R.drawable.ic_expression_1024_3,
            R.drawable.ic_expression_1024_4,
            R.drawable.ic_expression_1024_5,
            R.drawable.ic_expression_1024_6,
    };
    /**
     * Returns a drawable id for groupId and position, or 0 when groupId matches no case. Groups 1
     * to 4 treat position as one-based and subtract 1, group 5 treats it as zero-based, and groups
     * 1001 to 1024 ignore it. An out-of-range position for groups 1 to 5 throws
     * ArrayIndexOutOfBoundsException rather than returning 0, so callers must bound it by the
     * matching array's length.
     */
    public static int getIconResource(final int groupId, final int position) {
        switch (groupId) {
            // One-based: position 1 reads index 0 and position 0 would read index -1 and throw.
            case 1:
                return liveGame1Icons[position - 1];
            case 2:
                return liveGame2Icons[position - 1];
            case 3:
                return liveGame3Icons[position - 1];
            case 4:
                return liveGame4Icons[position - 1];
            case 5:
                // group 5 starts at ic_live_game_5_0, so the position is used as is
                return liveGame5Icons[position];
            // Expression groups return one fixed drawable per group, not an element of the
            // expressionNNNNIcons arrays, so any position, even a negative one, gives the same
            // result.
            case 1001:
                return R.drawable.ic_expression_1001;
            case 1002:
                return R.drawable.ic_expression_1002;
            case 1003:
                return R.drawable.ic_expression_1003;
            case 1004:
                return R.drawable.ic_expression_1004;
            case 1005:
                return R.drawable.ic_expression_1005;
            case 1006:
                return R.drawable.ic_expression_1006;
            case 1007:
                return R.drawable.ic_expression_1007;
            case 1008:
                return R.drawable.ic_expression_1008;
            case 1009:
                return R.drawable.ic_expression_1009;
            case 1010:
                return R.drawable.ic_expression_1010;
            case 1011:
                return R.drawable.ic_expression_1011;
            case 1012:
                return R.drawable.ic_expression_1012;
            case 1013:
                return R.drawable.ic_expression_1013;
            case 1014:
                return R.drawable.ic_expression_1014;
            case 1015:
                return R.drawable.ic_expression_1015;
            case 1016:
                return R.drawable.ic_expression_1016;
            case 1017:
                return R.drawable.ic_expression_1017;
            case 1018:
                return R.drawable.ic_expression_1018;
            case 1019:
                return R.drawable.ic_expression_1019;
            case 1020:
                return R.drawable.ic_expression_1020;
            case 1021:
                return R.drawable.ic_expression_1021;
            case 1022:
                return R.drawable.ic_expression_1022;
            case 1023:
                return R.drawable.ic_expression_1023;
            case 1024:
                return R.drawable.ic_expression_1024;
        }
        // Reached for any unmatched groupId, such as 0, 6 or 1025; 0 is not a valid Android
        // resource id, so a caller can test the result against it.
        return 0;
    }
}
