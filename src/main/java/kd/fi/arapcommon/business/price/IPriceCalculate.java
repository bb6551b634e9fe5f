/*
 * Contract for pricing one bill line: calculate() fills the amounts, tax, discount and unit prices
 * that the getters then return.
 */
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;

/**
 * 单行价格计算
 */
public interface IPriceCalculate {

    void calculate();

    BigDecimal getAmount();

    BigDecimal getTax();

    BigDecimal getPricetaxtotal();

    BigDecimal getDiscountamount();

    BigDecimal getUnitprice();

    BigDecimal getTaxunitprice();

    BigDecimal getActunitprice();

    BigDecimal getActtaxunitprice();
}
