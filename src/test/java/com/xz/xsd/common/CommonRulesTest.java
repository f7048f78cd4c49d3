/*
 * Checks the input validators in CommonUtil, the fen-to-yuan formatting in AmountUnit and the
 * PayType names, all without a server. Each validator answers false for null instead of throwing.
 */
package com.xz.xsd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.xz.xsd.common.enums.PayType;
import com.xz.xsd.common.utils.AmountUnit;
import com.xz.xsd.common.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input and money rules that the login, register and payment screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(CommonUtil.isMobile("13800138000"));
        // Fails only on the leading digit.
        assertFalse(CommonUtil.isMobile("23800138000"));
        // Ten digits and twelve digits below both fail, so exactly eleven digits are required.
        assertFalse(CommonUtil.isMobile("1380013800"));
        assertFalse(CommonUtil.isMobile("138001380001"));
        assertFalse(CommonUtil.isMobile("1380013800a"));
        assertFalse(CommonUtil.isMobile(null));
    }

    @Test
    public void passwordIsSixToSixteenCharacters() {
        // Exactly six characters, the lower bound; sixteen on the next line is the upper bound.
        assertTrue(CommonUtil.isPassword("abc123"));
        assertTrue(CommonUtil.isPassword("abcdefghij123456"));
        assertFalse(CommonUtil.isPassword("abc12"));
        assertFalse(CommonUtil.isPassword("abcdefghij1234567"));
        // Six spaces have a valid length but are refused.
        assertFalse(CommonUtil.isPassword("      "));
        assertFalse(CommonUtil.isPassword(null));
    }

    @Test
    public void smsCodeIsSixDigits() {
        // The leading zero counts, since the code is checked as text, not as a number.
        assertTrue(CommonUtil.isVcode("012345"));
        assertFalse(CommonUtil.isVcode("12345"));
        assertFalse(CommonUtil.isVcode("12345a"));
        assertFalse(CommonUtil.isVcode(null));
    }

    @Test
    public void amountHasAtMostTwoDecimals() {
        // Whole amounts need no decimal point.
        assertTrue(CommonUtil.isAmount("100"));
        assertTrue(CommonUtil.isAmount("0.5"));
        assertTrue(CommonUtil.isAmount("12.34"));
        assertFalse(CommonUtil.isAmount("12.345"));
        // Only a dot separates decimals.
        assertFalse(CommonUtil.isAmount("1,5"));
        assertFalse(CommonUtil.isAmount("-1"));
        assertFalse(CommonUtil.isAmount(null));
    }

    /**
     * The 5-second limit fails the test if isEmail takes that long on the 45-character input with
     * no '@'.
     */
    @Test(timeout = 5000)
    public void emailNeedsLocalPartDomainAndTld() {
        assertTrue(CommonUtil.isEmail("user.name@mail.example.com"));
        assertFalse(CommonUtil.isEmail("abcdefghijklmnopqrstuvwxyz0123456789abcdefgh!"));
        assertFalse(CommonUtil.isEmail("user@example"));
        assertFalse(CommonUtil.isEmail("user@@example.com"));
        assertFalse(CommonUtil.isEmail("@example.com"));
        assertFalse(CommonUtil.isEmail(null));
    }

    @Test
    public void fenConvertsToYuanWithTwoDecimals() {
        // Fen divided by 100: 12345 becomes 123.45.
        assertEquals("123.45", AmountUnit.fenToYuan(12345L));
        // 5 fen gives "0.05", keeping the leading zero and both decimals.
        assertEquals("0.05", AmountUnit.fenToYuan(5L));
        assertEquals("100.00", AmountUnit.fenToYuan(10000L));
        // The second argument sets the decimals: 12300 fen is 123.00 yuan, and it needs none.
        assertEquals("123", AmountUnit.fenToYuan(12300L, 0));
    }

    @Test(expected = ArithmeticException.class)
    public void fenToYuanRefusesToRoundAwayFen() {
        // 123.45 with one decimal would drop 5 fen, so the call throws rather than round.
        AmountUnit.fenToYuan(12345L, 1);
    }

    @Test
    public void payTypeCodesMapToTheirNames() {
        assertEquals("余额支付", PayType.getPayName(1));
        assertEquals("微信支付", PayType.getPayName(2));
        assertEquals("支付宝", PayType.getPayName(3));
        // An unknown code and null both give an empty name.
        assertEquals("", PayType.getPayName(4));
        assertEquals("", PayType.getPayName(null));
    }
}
