/*
 * Result of shareSpaceToContact and cancelShareFile: an error map, stored as a list of key and
 * value string pairs rather than a Map.
 */
package com.alibaba.alimei.restfulapi.response.data.space;

import java.util.List;

public class SpaceShareToResult {
    public ErroInfoMap errorInfoMap;

    public static class ErroInfoMap{
        public List<Item> keyValList;
    }

    public static class Item{
        public String key;
        public String val;
    }
}
