/*
 * Wraps one line's price calculator and converts its amount, tax and price-tax total into local
 * currency at a fixed rate and precision. calculate() runs the wrapped calculation first and then
 * converts, so the three local getters return null until it has been called. Discount and the four
 * unit prices are passed through from the wrapped calculator without conversion.
 */
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 计算后按汇率折本位币：直接汇率(0)乘、间接汇率(1)除
 */
public class PriceLocalCalculator {

    private final IPriceCalculate calculator;
    private final BigDecimal rate;
    private final int localprecision;
    private final String quotation;
    private BigDecimal localamt;
    private BigDecimal taxlocalamt;
    private BigDecimal pricetaxtotalbase;

    public PriceLocalCalculator(IPriceCalculate calculator, BigDecimal rate, int localprecision, String quotation) {
        this.calculator = calculator;
        this.rate = rate;
        this.localprecision = localprecision;
        this.quotation = quotation;
    }

    public void calculate() {
        // Must come first: the conversions below read the values this call fills in.
        calculator.calculate();
        localamt = toLocal(calculator.getAmount());
        taxlocalamt = toLocal(calculator.getTax());
        pricetaxtotalbase = toLocal(calculator.getPricetaxtotal());
    }

    /**
     * Any quotation other than "1", null included, multiplies; both paths round half-up to the
     * local precision. With rate 2 and precision 2, 991.15 becomes 495.58 by dividing (495.575
     * rounds up) and 1982.30 by multiplying. A zero rate under quotation "1" throws
     * ArithmeticException.
     */
    private BigDecimal toLocal(BigDecimal value) {
        if ("1".equals(quotation))
            return value.divide(rate, localprecision, RoundingMode.HALF_UP);
        return value.multiply(rate).setScale(localprecision, RoundingMode.HALF_UP);
    }

    public BigDecimal getLocalamt() {
        return localamt;
    }

    public BigDecimal getTaxlocalamt() {
        return taxlocalamt;
    }

    public BigDecimal getPricetaxtotalbase() {
        return pricetaxtotalbase;
    }

    public BigDecimal getDiscountamount() {
        return calculator.getDiscountamount();
    }

    public BigDecimal getUnitprice() {
        return calculator.getUnitprice();
    }

    public BigDecimal getTaxunitprice() {
        return calculator.getTaxunitprice();
    }

    public BigDecimal getActunitprice() {
        return calculator.getActunitprice();
    }

    public BigDecimal getActtaxunitprice() {
        return calculator.getActtaxunitprice();
    }
}
