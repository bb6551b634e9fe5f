/*
 * Prices a line from its total amount: the unit price is amount divided by quantity to 10 places,
 * zero when quantity is zero, with tax and discount amount passed as zero.
 */
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * 按金额计算：以 金额÷数量 为单价，无传入的税额和折扣额
 */
public class PriceTotalCalculator extends UnitPriceCalculator {

    public PriceTotalCalculator(BigDecimal qty, BigDecimal amount, BigDecimal taxRate, String discountMode, BigDecimal discountRate, int precision) {
        super(qty, qty.signum() == 0 ? BigDecimal.ZERO : divide(amount, qty), taxRate, discountMode, discountRate, precision, BigDecimal.ZERO, BigDecimal.ZERO);
    }
}
