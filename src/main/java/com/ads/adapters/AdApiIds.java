package com.ads.adapters;

/**
 * Each row is {platId, apiId}. Ids 522 and 524 appear in both tables.
 */
public class AdApiIds {
    public static final int[][] ADV_VIDEO_INTERS_API_IDS = {{522, 22},
            {524, 24}};


    public static final int[][] ADV_API_IDS = {{501, 2}, {502, 4},
            {503, 5}, {504, 6},
            {505, 7}, {506, 8},
            {507, 9}, {508, 10},
            {509, 11}, {510, 12},
            {511, 13}, {512, 14},
            {513, 15}, {514, 16},
            {515, 17}, {516, 18},
            {517, 1}, {518, 3},
            {519, 19}, {520, 20},
            {521, 21}, {522, 22}, {523, 23}, {524, 24},
            {525, 25}, {526, 26}, {527, 27},
            {528, 28}, {529, 29}, {530, 30},
            {531, 31}, {532, 32}, {533, 33},
            {534, 34}, {535, 35}, {536, 36},
            {537, 37}, {538, 38}, {539, 39},
            {540, 40}};

    /**
     * Finds the id pair whose first entry matches the given platform id.
     * @param platId platform id
     * @return int[]  {platid ,apiId}, or null if none matches
     */
    public static int[] getApiIds(int platId) {
        // Returns the first matching row itself, not a copy, so a caller that writes into it
        // changes the shared table. An unknown platId gives null.
        for(int[] ids : ADV_API_IDS){
            if(ids[0] == platId){
                return ids;
            }
        }

        return null;
    }

    /**
     * Finds the video inters id pair whose first entry matches the given platform id.
     * @param platId platform id
     * @return int[]  {platid ,apiId}, or null if none matches
     */
    public static int[] getVideoIntersApiIds(int platId) {
        // Same lookup over the video inters table; it also returns the shared row or null.
        for(int[] ids : ADV_VIDEO_INTERS_API_IDS){
            if(ids[0] == platId){
                return ids;
            }
        }

        return null;
    }



}
