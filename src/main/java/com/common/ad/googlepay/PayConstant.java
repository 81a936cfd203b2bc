/*
 * Holds a fixed catalogue of purchasable items as enum constants, each carrying a type, a pay id,
 * a title, a description, a price as text and a sku. Two static lookups scan the constants in
 * declaration order: one maps a pay id to its item, the other maps a sku to its pay id. Nothing in
 * the catalogue changes after the enum is loaded, so lookups need no locking and any thread may
 * call them.
 */
package com.common.ad.googlepay;

/**
 * Serves only as the holder of the nested PayItem enum; it has no members of its own.
 */
public class PayConstant {

    /**
     * Constant order matters only to the lookups, which return the first match; because every pay
     * id and every sku here is distinct, order does not change any result today.
     */
    public enum PayItem {
        /**
         * Each entry passes type, pay id, title, des, price and sku in that order. The title and
         * des texts are written as Unicode escapes and are shown as they stand. In every entry the
         * pay id and the sku are the same string.
         */
        a_removeads(1, "item.removeads", "\uad11\uace0 \uc81c\uac70",
                "\uac8c\uc784\uc758 \ubaa8\ub4e0 \uad11\uace0\ub97c \uc81c\uac70\ud558\uc2ed\uc2dc\uc624.", "4.99",
                "item.removeads"),
        a_stage(1, "com.wordpuzzle.kr.stage", "\uc2b9\uc9c4 \ubcf4\uc0c1",
                "\uad6c\uc785 \ud6c4 300\uace8\ub4dc\uc640 \uc544\uc774\ud15c 9\uac1c \ud68d\ub4dd \uac00\ub2a5", "0.99",
                "com.wordpuzzle.kr.stage"),
        a_xinshoua(1, "com.wordpuzzle.kr.xinshoua", "\ucd08\uc2ec\uc790 \ud2b9\ud61cA",
                "\uad6c\ub9e4 \ud6c4 1500\uac1c\uc758 \uace8\ub4dc\uc640 9\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "1.99", "com.wordpuzzle.kr.xinshoua"),
        a_xinshoub(1, "com.wordpuzzle.kr.xinshoub", "\ucd08\uc2ec\uc790 \ud2b9\ud61cB",
                "\uad6c\ub9e4 \ud6c4 800\uac1c\uc758 \uace8\ub4dc\uc640 6\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "0.99", "com.wordpuzzle.kr.xinshoub"),
        a_xinshouc(1, "com.wordpuzzle.kr.xinshouc", "\ucd08\uc2ec\uc790 \ud2b9\ud61cC",
                "\uad6c\ub9e4 \ud6c4 1200\uac1c\uc758 \uace8\ub4dc\uc640 15\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "0.99", "com.wordpuzzle.kr.xinshouc"),
        a_diamonds12(1, "item.diamonds12", "2200 \uae08\ud654",
                "\uad6c\uc785 \ud6c4 2200 \uae08\ud654\ub97c \uc5bb\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", "1.99",
                "item.diamonds12"),
        a_diamonds138(1, "item.diamonds138", "28800 \uae08\ud654",
                "\uad6c\uc785 \ud6c4 28800 \uae08\ud654\ub97c \uc5bb\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", "20.99",
                "item.diamonds138"),
        a_diamonds30(1, "item.diamonds30", "5800 \uae08\ud654",
                "\uad6c\uc785 \ud6c4 5800 \uae08\ud654\ub97c \uc5bb\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", "4.99",
                "item.diamonds30"),
        a_diamonds6(1, "item.diamonds6", "1200 \uae08\ud654",
                "\uad6c\uc785 \ud6c4 1200 \uae08\ud654\ub97c \uc5bb\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", "0.99",
                "item.diamonds6"),
        a_diamonds68(1, "item.diamonds68", "13800 \uae08\ud654",
                "\uad6c\uc785 \ud6c4 13800 \uae08\ud654\ub97c \uc5bb\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", "9.99",
                "item.diamonds68"),
        a_1800gold(1, "item.hypz.1800gold", "\ucf54\uc778\ud329 C",
                "\uad6c\ub9e4 \ud6c4 1800\uace8\ub4dc \ud68d\ub4dd\ubcf4\ub108\uc2a4 5%", "2.99", "item.hypz.1800gold"),
        a_3000gold(1, "item.hypz.3000gold", "\ucf54\uc778\ud329 D",
                "\uad6c\ub9e4 \ud6c4 3000\uace8\ub4dc \ud68d\ub4dd\ubcf4\ub108\uc2a4 10%", "4.99", "item.hypz.3000gold"),
        a_300gold(1, "item.hypz.300gold", "\ucf54\uc778\ud329 A", "\uad6c\ub9e4 \ud6c4 300\uace8\ub4dc \ud68d\ub4dd",
                "0.99", "item.hypz.300gold"),
        a_6000gold(1, "item.hypz.6000gold", "\ucf54\uc778\ud329 E",
                "\uad6c\ub9e4 \ud6c4 6000\uace8\ub4dc \ud68d\ub4dd\ubcf4\ub108\uc2a4 15%", "9.99", "item.hypz.6000gold"),
        a_600gold(1, "item.hypz.600gold", "\ucf54\uc778\ud329 B", "\uad6c\ub9e4 \ud6c4 600\uace8\ub4dc \ud68d\ub4dd",
                "0.99", "item.hypz.600gold"),
        a_doublecoin1(1, "item.hypz.doublecoin1", "\ub354\ube14 \uace8\ub4dc \ud2b9\uad8c A",
                "\uae30\uac04\ud55c\uc815 \ud2b9\uad8c\uad6c\ub9e4 \ud6c4 1200\uace8\ub4dc \ud68d\ub4dd", "0.99",
                "item.hypz.doublecoin1"),
        a_doublecoin2(1, "item.hypz.doublecoin2", "\ub354\ube14 \uace8\ub4dc \ud2b9\uad8c B",
                "\uae30\uac04\ud55c\uc815 \ud2b9\uad8c\uad6c\ub9e4 \ud6c4 3600\uace8\ub4dc \ud68d\ub4dd", "2.99",
                "item.hypz.doublecoin2"),
        a_hugebundle(1, "item.hypz.hugebundle", "\ub2e4\uc591\ud55c \uc120\ubb3c",
                "\uad6c\ub9e4 \ud6c4 1280\uace8\ub4dc\uc640 \uc544\uc774\ud15c \ud68d\ub4dd", "1.99",
                "item.hypz.hugebundle"),
        a_luxurybundle(1, "item.hypz.luxurybundle", "\ud638\ud654\ub85c\uc6b4 \uc120\ubb3c",
                "\uad6c\ub9e4 \ud6c4 4580\uace8\ub4dc\uc640 \uc544\uc774\ud15c \ud68d\ub4dd", "5.99",
                "item.hypz.luxurybundle"),
        a_richbundle(1, "item.hypz.richbundle", "\uc138\ub828\ub41c \uc120\ubb3c",
                "\uad6c\ub9e4 \ud6c4 880\uace8\ub4dc\uc640 \uc544\uc774\ud15c \ud68d\ub4dd", "0.99", "item.hypz.richbundle"),
        a_savingpot(1, "item.hypz.savingpot", "\uc800\uae08\ud1b5",
                "\uad6c\ub9e4 \ud6c4 1200-1920\uace8\ub4dc \uc911 \uc784\uc758\ub85c \ud68d\ub4dd", "1.99",
                "item.hypz.savingpot"),
        a_starterkit(1, "item.hypz.starterkit", "\ucd08\uc2ec\uc790 \ud2b9\uad8c",
                "\uae30\uac04\ud55c\uc815 \ud2b9\uad8c\uad6c\ub9e4 \ud6c4 360\uace8\ub4dc\uc640 \uc544\uc774\ud15c 10\uac1c \ud68d\ub4dd",
                "0.99", "item.hypz.starterkit"),
        a_superbundle(1, "item.hypz.superbundle", "\uac70\ub300\ud55c \uc120\ubb3c",
                "\uad6c\ub9e4 \ud6c4 2580\uace8\ub4dc\uc640 \uc544\uc774\ud15c \ud68d\ub4dd", "3.99",
                "item.hypz.superbundle"),
        a_10400(1, "com.wordpuzzle.kr.10400", "\ud55c \ucc28 \uace8\ub4dc",
                "\uad6c\ub9e4 \ud6c4 10400\uac1c\uc758 \uace8\ub4dc \ud68d\ub4dd", "15.99", "com.wordpuzzle.kr.10400"),
        a_1200(1, "com.wordpuzzle.kr.1200", "\ub354\ube14 \uace8\ub4dc",
                "\uad6c\ub9e4 \ud6c4 1200\uac1c\uc758 \uace8\ub4dc \ud68d\ub4dd", "0.99", "com.wordpuzzle.kr.1200"),
        a_13000(1, "com.wordpuzzle.kr.13000", "\ucc54\ud53c\uc5b8 \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 13000\uac1c\uc758 \uace8\ub4dc\uc640 96\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "19.99", "com.wordpuzzle.kr.13000"),
        a_1575(1, "com.wordpuzzle.kr.1575", "\ud55c \ud329 \uace8\ub4dc",
                "\uad6c\ub9e4 \ud6c4 1575\uac1c\uc758 \uace8\ub4dc \ud68d\ub4dd", "2.99", "com.wordpuzzle.kr.1575"),
        a_16500(1, "com.wordpuzzle.kr.16500", "\ud55c \ubb34\ub354\uae30 \uace8\ub4dc",
                "\uad6c\ub9e4 \ud6c4 16500\uac1c\uc758 \uace8\ub4dc \ud68d\ub4dd", "21.99", "com.wordpuzzle.kr.16500"),
        a_1800(1, "com.wordpuzzle.kr.1800", "\ud48d\ubd80\ud55c \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 1800\uac1c\uc758 \uace8\ub4dc\uc640 12\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "3.99", "com.wordpuzzle.kr.1800"),
        a_1960(1, "com.wordpuzzle.kr.1960", "\ucd9c\ud56d \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 1960\uac1c\uc758 \uace8\ub4dc 6\uac1c\uc758 \uc544\uc774\ud15c\uacfc \ubb38\uac1d \ud55c \uba85 \ud68d\ub4dd",
                "0.99", "com.wordpuzzle.kr.1960"),
        a_20000(1, "com.wordpuzzle.kr.20000", "\uc804\uc124 \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 20000\uac1c\uc758 \uace8\ub4dc\uc640 120\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "24.99", "com.wordpuzzle.kr.20000"),
        a_2750(1, "com.wordpuzzle.kr.2750", "\ud55c \ud1b5 \uace8\ub4dc",
                "\uad6c\ub9e4 \ud6c4 2750\uac1c\uc758 \uace8\ub4dc \ud68d\ub4dd", "4.99", "com.wordpuzzle.kr.2750"),
        a_3000(1, "com.wordpuzzle.kr.3000", "\uc288\ud37c \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 3000\uac1c\uc758 \uace8\ub4dc\uc640 24\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "5.99", "com.wordpuzzle.kr.3000"),
        a_3600(1, "com.wordpuzzle.kr.3600", "\ub354\ube14 \uace8\ub4dc",
                "\uad6c\ub9e4 \ud6c4 3600\uac1c\uc758 \uace8\ub4dc \ud68d\ub4dd", "2.99", "com.wordpuzzle.kr.3600"),
        a_400(1, "com.wordpuzzle.kr.400", "\ubbf8\ub2c8 \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 400\uac1c\uc758 \uace8\ub4dc\uc640 3\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "0.99", "com.wordpuzzle.kr.400"),
        a_500(1, "com.wordpuzzle.kr.500", "\ud55c \uc8fc\uba39 \uace8\ub4dc",
                "\uad6c\ub9e4 \ud6c4 500\uac1c\uc758 \uace8\ub4dc \ud68d\ub4dd", "0.99", "com.wordpuzzle.kr.500"),
        a_5175(1, "com.wordpuzzle.kr.5175", "\uc5c4\uccad\ub09c \uace8\ub4dc",
                "\uad6c\ub9e4 \ud6c4 5175\uac1c\uc758 \uace8\ub4dc \ud68d\ub4dd", "8.99", "com.wordpuzzle.kr.5175"),
        a_5600(1, "com.wordpuzzle.kr.5600", "\ud2b9\uc120 \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 5600\uac1c\uc758 \uace8\ub4dc\uc640 48\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "9.99", "com.wordpuzzle.kr.5600"),
        a_900(1, "com.wordpuzzle.kr.900", "\uc815\uad50 \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 900\uac1c\uc758 \uace8\ub4dc\uc640 6\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "1.99", "com.wordpuzzle.kr.900"),
        a_9000(1, "com.wordpuzzle.kr.9000", "\uace0\uae09 \ud328\ud0a4\uc9c0",
                "\uad6c\ub9e4 \ud6c4 9000\uac1c\uc758 \uace8\ub4dc\uc640 72\uac1c\uc758 \uc544\uc774\ud15c \ud68d\ub4dd",
                "14.99", "com.wordpuzzle.kr.9000"),
        /**
         * This is the only entry whose type is 2; every other entry passes 1. Code that branches
         * on type treats this item apart from all the rest.
         */
        a_adplus(2, "com.wordpuzzle.kr.adplus", "\uad11\uace0 \uc81c\uac70 \ud328\ud0a4\uc9c0",
                "\uad6c\uc785 \ud6c4 \ud31d\uc5c5 \uad11\uace0 \uc81c\uac70 \ubc0f \uc544\uc774\ud15c 12\uac1c \ud68d\ub4dd \uac00\ub2a5",
                "3.99", "com.wordpuzzle.kr.adplus"),
        a_chuxuguan(1, "com.wordpuzzle.kr.chuxuguan", "\uc800\uae08\ud1b5",
                "\uad6c\ub9e4 \ud6c4 \uc800\uae08\ud1b5 \uae30\ub2a5 \ud68d\ub4dd", "1.99", "com.wordpuzzle.kr.chuxuguan"),
        a_rotation(1, "com.wordpuzzle.kr.rotation", "\ud589\uc6b4 \ub864\ub81b",
                "\uad6c\uc785 \ud6c4 \ucd5c\uace0 6800\uace8\ub4dc \ud68d\ub4dd \uac00\ub2a5", "0.99",
                "com.wordpuzzle.kr.rotation");

        /**
         * Taken as given. Only the values 1 and 2 occur across the constants.
         */
        public final int type;
        /**
         * Used as the key in getItemByPayId and returned by getProductIdBySku. It is never null,
         * since each constant passes a literal, which lets the lookups call equals on it without a
         * null check.
         */
        public final String payId;
        public final String title;
        public final String des;
        /**
         * Kept as decimal text such as "0.99" rather than a number, so any arithmetic on it needs
         * parsing first; no currency is stored with it.
         */
        public final String price;
        /**
         * The key getProductIdBySku matches on. It equals payId in every constant, so a found sku
         * always maps back to itself.
         */
        public final String sku;

        /**
         * Each field is assigned once, here, and is final. An entry is therefore fixed for the
         * life of the process.
         */
        PayItem(int type, String id, String title, String des, String price, String sku) {
            this.type = type;
            this.payId = id;
            this.title = title;
            this.des = des;
            this.price = price;
            this.sku = sku;
        }

        /**
         * Finds the item whose payId equals the argument, by a linear scan. For example
         * "item.diamonds6" yields a_diamonds6. An unknown or null pay id gives null, because
         * equals against null is false, so callers must check the result.
         */
        public static PayItem getItemByPayId(String payId) {
            // values() returns a fresh copy of the constant array on each call; with a few dozen
            // entries the scan stays short.
            for (PayItem item : PayItem.values()) {
                // The comparison is exact and case-sensitive, with no trimming, so
                // "Item.diamonds6" or a value with trailing spaces finds nothing.
                if (item.payId.equals(payId)) {
                    return item;
                }
            }
            // Reached when no constant matches, including when payId is null.
            return null;
        }

        /**
         * Maps a sku to the payId of the first constant with that sku. Since the two strings
         * coincide in every entry, a known sku comes back unchanged, for example
         * "item.hypz.300gold" gives "item.hypz.300gold".
         */
        public static String getProductIdBySku(String sku) {
            for (PayItem item : PayItem.values()) {
                // As in getItemByPayId, the comparison is exact, and a null sku simply never
                // matches.
                if (item.sku.equals(sku)) {
                    return item.payId;
                }
            }
            // Unlike getItemByPayId, a miss here gives an empty string instead of null. Callers
            // can tell a miss only by checking for that empty result.
            return "";
        }
    }
}
