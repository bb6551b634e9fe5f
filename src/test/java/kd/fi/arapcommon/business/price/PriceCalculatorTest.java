/*
 * Checks the price calculators against hand-worked numbers: tax-inclusive pricing with a per-unit
 * discount and local conversion both ways, tax-exclusive pricing with a percent discount, and
 * amount-based pricing at zero quantity.
 */
package kd.fi.arapcommon.business.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class PriceCalculatorTest {

    private static final BigDecimal TAX_RATE = new BigDecimal(13);

    private static void assertAmounts(String expected, BigDecimal... actual) {
        String[] values = expected.split(" ");
        // Compares by value with trailing zeros stripped, so 991.150 equals 991.15; actual values
        // beyond the expected list go unchecked.
        for (int i = 0; i < values.length; i++)
            assertEquals(new BigDecimal(values[i]).stripTrailingZeros(), actual[i].stripTrailingZeros(), "value " + i);
    }

    private static PriceLocalCalculator local(IPriceCalculate calculator, String quotation) {
        // Rate 2 at local precision 2 in every case, so direct conversion doubles and indirect
        // halves.
        PriceLocalCalculator local = new PriceLocalCalculator(calculator, new BigDecimal(2), 2, quotation);
        local.calculate();
        return local;
    }

    @Test
    void taxIncludedTotalSplitsOutTaxUnlessGivenAndTurnsLocalByQuotation() {
        IPriceCalculate c = new TaxUnitPriceCalculator(BigDecimal.TEN, new BigDecimal(113), TAX_RATE, "PERUNIT", BigDecimal.ONE, 2, BigDecimal.ZERO, BigDecimal.ZERO);
        PriceLocalCalculator indirect = local(c, "1");
        // Traced: PERUNIT discount 10×1 = 10; total 10×113−10 = 1120; tax 1120×0.13÷1.13 = 128.85;
        // amount 991.15; actual tax price 1120÷10 = 112.
        assertAmounts("10 1120 128.85 991.15 100 112", c.getDiscountamount(), c.getPricetaxtotal(), c.getTax(), c.getAmount(), c.getUnitprice(), c.getActtaxunitprice());
        // Halved: 991.15÷2 rounds up to 495.58, 128.85÷2 to 64.43, 1120÷2 to 560.
        assertAmounts("495.58 64.43 560", indirect.getLocalamt(), indirect.getTaxlocalamt(), indirect.getPricetaxtotalbase());
        PriceLocalCalculator direct = local(new TaxUnitPriceCalculator(BigDecimal.TEN, new BigDecimal(113), TAX_RATE, "NULL", BigDecimal.ONE, 2, new BigDecimal(100), BigDecimal.ZERO), "0");
        // Given tax 100 replaces the computed one: total 1130 and amount 1030, doubled to 2060,
        // 200 and 2260.
        assertAmounts("2060 200 2260", direct.getLocalamt(), direct.getTaxlocalamt(), direct.getPricetaxtotalbase());
    }

    @Test
    void unitPriceAddsTaxToDiscountedAmountAndNoQuantityGivesZeroPrices() {
        IPriceCalculate c = new UnitPriceCalculator(BigDecimal.TEN, new BigDecimal(100), TAX_RATE, "PERCENT", BigDecimal.TEN, 2, BigDecimal.ZERO, BigDecimal.ZERO);
        c.calculate();
        // PERCENT: 10×100×10÷100 = 100 discount, amount 900, tax 117, total 1017, actual prices
        // 900÷10 = 90 and 1017÷10 = 101.7.
        assertAmounts("100 900 117 1017 113 90 101.7", c.getDiscountamount(), c.getAmount(), c.getTax(), c.getPricetaxtotal(), c.getTaxunitprice(), c.getActunitprice(), c.getActtaxunitprice());
        IPriceCalculate none = new PriceTotalCalculator(BigDecimal.ZERO, new BigDecimal(100), TAX_RATE, "NULL", BigDecimal.ZERO, 2);
        none.calculate();
        // Zero quantity makes the unit price zero, so amount is 0 and the actual prices fall back
        // to the zero unit prices.
        assertAmounts("0 0 0", none.getAmount(), none.getActunitprice(), none.getActtaxunitprice());
    }
}
