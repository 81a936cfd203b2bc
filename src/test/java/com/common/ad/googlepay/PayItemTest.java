/*
 * Checks the PayConstant.PayItem lookups. getItemByPayId returns the matching enum constant with
 * its price and type, or null for an unknown or null id. getProductIdBySku returns the product id
 * for a known SKU and an empty string otherwise.
 */
package com.common.ad.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PayItemTest {

    @Test
    public void itemsAreFoundByPayIdAndSku() {
        PayConstant.PayItem removeAds = PayConstant.PayItem.getItemByPayId("item.removeads");
        assertSame(PayConstant.PayItem.a_removeads, removeAds);
        assertEquals("4.99", removeAds.price);
        assertEquals(2, PayConstant.PayItem.getItemByPayId("com.wordpuzzle.kr.adplus").type);
        assertNull(PayConstant.PayItem.getItemByPayId("item.unknown"));
        assertNull(PayConstant.PayItem.getItemByPayId(null));

        assertEquals("item.hypz.300gold", PayConstant.PayItem.getProductIdBySku("item.hypz.300gold"));
        assertEquals("", PayConstant.PayItem.getProductIdBySku("item.unknown"));
        assertEquals("", PayConstant.PayItem.getProductIdBySku(null));
    }
}
