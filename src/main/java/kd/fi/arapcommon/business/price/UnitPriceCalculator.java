/*
 * Prices a line from a tax-exclusive unit price. calculate() settles the discount amount, hands
 * the rounded discounted total qty×price−discount to split(), which a subclass overrides to decide
 * whether that total excludes or includes tax, and then derives the actual unit prices by dividing
 * amount and price-tax total by quantity. All results sit in fields the getters return, so they
 * are null before calculate() runs; split() must set amount, tax, pricetaxtotal, unitprice and
 * taxunitprice because calculate() reads them afterwards.
 */
package kd.fi.arapcommon.business.price;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 按单价（不含税）计算；金额按精度、除出的单价保留10位，四舍五入
 */
public class UnitPriceCalculator implements IPriceCalculate {

    protected final BigDecimal price;
    protected final BigDecimal taxRate; //税率，已由百分数换成小数
    protected final BigDecimal givenTax;
    private final BigDecimal qty;
    private final String discountMode;
    private final BigDecimal discountRate;
    protected final int precision;
    protected BigDecimal amount;
    protected BigDecimal tax;
    protected BigDecimal pricetaxtotal;
    protected BigDecimal unitprice;
    protected BigDecimal taxunitprice;
    private BigDecimal discountamount;
    private BigDecimal actunitprice;
    private BigDecimal acttaxunitprice;

    public UnitPriceCalculator(BigDecimal qty, BigDecimal unitprice, BigDecimal taxRate, String discountMode, BigDecimal discountRate, int precision, BigDecimal tax, BigDecimal discountAmt) {
        this.qty = qty;
        this.price = unitprice;
        this.taxRate = taxRate.movePointLeft(2);
        this.discountMode = discountMode;
        this.discountRate = discountRate;
        this.precision = precision;
        this.givenTax = tax;
        // Stays the discount amount unless calculate() recomputes it for PERCENT or PERUNIT mode.
        this.discountamount = discountAmt;
    }

    @Override
    public void calculate() {
        //折扣额：按比例 数量×单价×折扣率÷100，按单位 数量×单位折扣额，其他取传入的折扣额
        if ("PERCENT".equals(discountMode))
            discountamount = round(qty.multiply(price).multiply(discountRate).movePointLeft(2));
        else if ("PERUNIT".equals(discountMode))
            discountamount = round(qty.multiply(discountRate));
        // Example: qty 10, price 100, PERCENT rate 10 gives discount 100 and total 900; under any
        // other mode the passed discount amount is subtracted unchanged.
        split(round(qty.multiply(price).subtract(discountamount)));
        // With zero quantity the actual prices fall back to the plain unit prices instead of
        // dividing by zero.
        boolean noQty = qty.signum() == 0;
        actunitprice = noQty ? unitprice : divide(amount, qty);
        acttaxunitprice = noQty ? taxunitprice : divide(pricetaxtotal, qty);
    }

    /**
     * 成交额为不含税金额，税额未传入时按金额×税率
     */
    protected void split(BigDecimal total) {
        amount = total;
        // Example: 900 at 0.13 gives 117 and a price-tax total of 1017; any non-zero given tax is
        // used as is.
        tax = givenTax.signum() != 0 ? givenTax : round(amount.multiply(taxRate));
        pricetaxtotal = amount.add(tax);
        unitprice = price;
        // Not rounded: 100 at 0.13 gives 113.00.
        taxunitprice = price.multiply(BigDecimal.ONE.add(taxRate));
    }

    protected BigDecimal round(BigDecimal value) {
        return value.setScale(precision, RoundingMode.HALF_UP);
    }

    protected static BigDecimal divide(BigDecimal value, BigDecimal divisor) {
        // Always 10 decimal places, independent of the amount precision; a zero divisor throws
        // ArithmeticException, which is why calculate() checks quantity first.
        return value.divide(divisor, 10, RoundingMode.HALF_UP);
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public BigDecimal getTax() {
        return tax;
    }

    @Override
    public BigDecimal getPricetaxtotal() {
        return pricetaxtotal;
    }

    @Override
    public BigDecimal getDiscountamount() {
        return discountamount;
    }

    @Override
    public BigDecimal getUnitprice() {
        return unitprice;
    }

    @Override
    public BigDecimal getTaxunitprice() {
        return taxunitprice;
    }

    @Override
    public BigDecimal getActunitprice() {
        return actunitprice;
    }

    @Override
    public BigDecimal getActtaxunitprice() {
        return acttaxunitprice;
    }
}
