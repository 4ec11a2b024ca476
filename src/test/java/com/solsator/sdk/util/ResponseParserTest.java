/*
 * Feeds hand-written JSON answers, parsed into BusinessResponse, to ResponseParser and checks the
 * page totals and result values it derives from them.
 */
package com.solsator.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.PageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private static BusinessResponse answer(String json) {
        return JSON.parseObject(json, BusinessResponse.class);
    }

    @Test
    public void pageTotalIsTheServerCountUnlessFewerThanTheItemsReceived() {
        // With 2 items and a total of 40, the total is the server's count, 40.
        PageList<Integer> page = ResponseParser.parsePageList(
                answer("{\"status\":\"ok\",\"result\":{\"list\":[1,2],\"total\":40}}"), Integer.class, "list", "total");
        assertEquals(40, page.getTotal());
        assertEquals(2, page.getData().size());

        // With 3 items but a total of 1, the total is raised to the item count, 3.
        page = ResponseParser.parsePageList(
                answer("{\"status\":\"ok\",\"result\":{\"list\":[1,2,3],\"total\":1}}"), Integer.class, "list", "total");
        assertEquals(3, page.getTotal());
    }

    @Test
    public void pageWithoutItsCountOrFromAFailedAnswerHasTotalMinusOne() {
        // An ok status with no total field gives -1, and isSuccess reports false for this answer
        // even though its status is ok.
        BusinessResponse noCount = answer("{\"status\":\"ok\",\"result\":{\"list\":[1]}}");
        assertEquals(-1, ResponseParser.parsePageList(noCount, Integer.class, "list", "total").getTotal());
        assertFalse(noCount.isSuccess());

        // A failed answer that has no result at all also yields -1 rather than throwing.
        BusinessResponse failed = answer("{\"status\":\"error\",\"errorCode\":\"X\"}");
        assertEquals(-1, ResponseParser.parsePageList(failed, Integer.class, "list", "total").getTotal());
    }

    @Test
    public void stringResultKeepsItsJsonFormAndParsesBack() {
        // A plain string result still counts as success, and parseObjectField returns it as "abc"
        // when passed null as its third argument.
        BusinessResponse response = answer("{\"status\":\"ok\",\"result\":\"abc\"}");
        assertTrue(response.isSuccess());
        assertEquals("abc", ResponseParser.parseObjectField(response, String.class, null));
    }
}
