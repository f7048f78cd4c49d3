/*
 * Converts amounts in fen, hundredths of a yuan, into yuan strings.
 */
package com.xz.xsd.common.utils;

import java.math.BigDecimal;

public class AmountUnit {

    /**
     * 将金额从分换算成元
     * @param scale 保留几位小数点
     */
    public static String fenToYuan(Long fen, int scale) {
        // For example, 12345 fen gives 123.45, while 12345 fen at scale 1 throws
        // ArithmeticException because setScale is given no rounding mode.
        return String.valueOf(new BigDecimal(fen).divide(new BigDecimal(100)).setScale(scale));
    }

    /**
     * 将金额从分换算元，并保留两位小数点
     */
    public static String fenToYuan(Long fen) {
        return fenToYuan(fen, 2);
    }

}
