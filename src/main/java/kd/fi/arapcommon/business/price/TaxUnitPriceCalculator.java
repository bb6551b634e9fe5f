/*
 * Prices a line from a tax-inclusive unit price, so the discounted total is treated as the
 * price-tax total and tax is split out of it.
 */
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 按含税单价计算
 */
public class TaxUnitPriceCalculator extends UnitPriceCalculator {

    public TaxUnitPriceCalculator(BigDecimal qty, BigDecimal taxunitprice, BigDecimal taxRate, String discountMode, BigDecimal discountRate, int precision, BigDecimal tax, BigDecimal discountAmt) {
        super(qty, taxunitprice, taxRate, discountMode, discountRate, precision, tax, discountAmt);
    }

    /**
     * 成交额为价税合计，税额未传入时按价税合计×税率÷(1+税率)
     */
    @Override
    protected void split(BigDecimal total) {
        BigDecimal onePlusRate = BigDecimal.ONE.add(taxRate);
        pricetaxtotal = total;
        // Example: total 1120 at 13% gives 1120×0.13÷1.13 = 128.85, leaving amount 991.15.
        tax = givenTax.signum() != 0 ? givenTax : total.multiply(taxRate).divide(onePlusRate, precision, RoundingMode.HALF_UP);
        amount = total.subtract(tax);
        // 113÷1.13 gives 100, kept to 10 places.
        unitprice = divide(price, onePlusRate);
        taxunitprice = price;
    }
}
