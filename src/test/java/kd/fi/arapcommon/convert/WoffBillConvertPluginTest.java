/*
 * Runs the write-off conversion plug-in on hand-built bills and checks what it writes back: self
 * write-off numbering and flags, entry discounts and base-unit quantities, amount-based payable
 * lines, the business and book dates chosen per write-off mode, and tracing of the earliest
 * business bill through an adjusting bill. Bills are DynamicObjects built from name-value pairs,
 * and convert returns the very bill it was given, so assertions read fields straight off the
 * objects passed in. Records saved through BusinessDataServiceHelper and rules set through
 * CodeRuleServiceHelper serve as what the conversion looks up.
 */
package kd.fi.arapcommon.convert;

import static example.WoffBillExample.convert;
import static example.WoffBillExample.obj;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

class WoffBillConvertPluginTest {

    private static final Date OCT_5 = Date.valueOf("2026-10-05");
    private static final Date NOV_1 = Date.valueOf("2026-11-01");

    /**
     * Sets name-value pairs in order; a later pair overwrites an earlier one, and an odd count
     * fails on values[i + 1].
     */
    private static DynamicObject with(DynamicObject obj, Object... values) {
        for (int i = 0; i < values.length; i += 2)
            obj.set((String) values[i], values[i + 1]);
        return obj;
    }

    private static DynamicObjectCollection lines(DynamicObject... entries) {
        DynamicObjectCollection lines = new DynamicObjectCollection();
        lines.addAll(Arrays.asList(entries));
        return lines;
    }

    private static DynamicObject entry(Object... values) {
        // Default prices 100 and 113 at 13 percent; pairs passed in override them because with()
        // sets them afterwards.
        return with(obj("e_unitprice", 100, "e_taxunitprice", 113, "e_taxrate", 13), values);
    }

    private static DynamicObject bill(Object... values) {
        // Org 1, the same currency object as transaction and base currency with precision 2, rate
        // 1 and quotation "0"; pairs passed in override any of these.
        DynamicObject currency = obj("amtprecision", 2);
        return with(obj("org", obj("id", 1L), "sourcebillid", 500L, "bizdate", OCT_5, "currency", currency,
                "basecurrency", currency, "exchangerate", 1, "quotation", "0"), values);
    }

    /**
     * Takes alternating field names and expected values, each compared ignoring trailing zeros.
     */
    private static void assertAmounts(DynamicObject obj, String... expected) {
        for (int i = 0; i < expected.length; i += 2)
            assertEquals(new BigDecimal(expected[i + 1]).stripTrailingZeros(), obj.getBigDecimal(expected[i]).stripTrailingZeros(), expected[i]);
    }

    @Test
    void selfWoffBillGetsNumberFlagsAndEntriesByPriceMode() {
        // Generated numbers must start with this prefix and be followed by four digits.
        CodeRuleServiceHelper.setRule("ar_busbill", "ARWO-");
        // For material 100 one unit 12 equals 12 of unit 11, the base unit.
        BusinessDataServiceHelper.save("bd_measureunitconv", obj("material", 100L, "srcunit", 12L, "desunit", 11L, "numerator", 12, "denominator", 1));
        DynamicObject piece = obj("id", 11L, "precision", 0);
        DynamicObject box = entry("e_unwoffqty", -2, "e_discountmode", "PERCENT", "e_discountrate", 10,
                "e_material", obj("id", 100L, "baseunit", piece), "e_measureunit", obj("id", 12L));
        DynamicObject perUnit = entry("e_unwoffqty", -3, "e_discountmode", "PERUNIT", "e_discountrate", 2);
        DynamicObject excluded = convert("ar_busbill", bill("entry", lines(box, perUnit)), "isselfwoff", "true");
        assertTrue(excluded.getString("billno").matches("ARWO-\\d{4}"));
        assertEquals(true, excluded.get("isadjust"));
        assertEquals(true, excluded.get("isselfwoff"));
        // Traced: -2×100×10% gives -20; base quantity -2×12 = -24 at piece precision 0.
        assertAmounts(box, "e_discountamount", "-20", "e_unitcoefficient", "12", "e_baseunitqty", "-24");
        assertSame(piece, box.get("e_baseunit"));
        // With no material or unit the expected coefficient is 1, so base quantity equals -3;
        // per-unit discount -3×2 = -6.
        assertAmounts(perUnit, "e_discountamount", "-6", "e_unitcoefficient", "1", "e_baseunitqty", "-3");

        DynamicObject taxPercent = entry("e_unwoffqty", -3, "e_discountmode", "PERCENT", "e_discountrate", 10);
        DynamicObject own = entry("e_unwoffqty", -1, "e_discountmode", "NULL", "e_discountamount", -5);
        // A bill that already has a number keeps it; with tax included the percent discount is
        // expected on the tax price: -3×113×10% = -33.9.
        DynamicObject included = convert("ar_busbill", bill("entry", lines(taxPercent, own), "billno", "KEEP", "isincludetax", true), "isselfwoff", "true");
        assertEquals("KEEP", included.get("billno"));
        assertAmounts(taxPercent, "e_discountamount", "-33.9");
        // Under mode NULL the entry's own discount amount is expected to stay as given.
        assertAmounts(own, "e_discountamount", "-5");
    }

    @Test
    void amountBasedApBillTakesQuantitySignAndPricesFromAmount() {
        // Amount-based payable line: quantities are expected to shrink to the sign only, discount
        // is cleared, unit price becomes 1000 from the amount and tax price 1000×1.13 = 1130.
        DynamicObject line = entry("e_quantity", -5, "e_unwoffqty", -5, "e_amount", -1000, "e_unwoffnotaxamt", -1000,
                "e_discountmode", "PERCENT", "e_discountrate", 10);
        DynamicObject gift = entry("e_ispresent", true, "e_unwoffqty", -2, "e_amount", -10, "e_unwoffnotaxamt", -10);
        convert("ap_busbill", bill("billno", "A1", "entry", lines(line, gift), "payproperty", obj("isbasedonamt", true)), "isselfwoff", "true");
        assertAmounts(line, "e_quantity", "-1", "e_unwoffqty", "-1", "e_discountrate", "0", "e_discountamount", "0",
                "e_unitprice", "1000", "e_taxunitprice", "1130", "e_actunitprice", "1000", "e_acttaxunitprice", "1130");
        assertEquals("NULL", line.get("e_discountmode"));
        // The present line is expected to get quantity -2 from its unwritten-off quantity rather
        // than the sign-only -1.
        assertAmounts(gift, "e_quantity", "-2");
    }

    @Test
    void refusesSelfWoffWithoutCodeRule() {
        // A null prefix leaves payable bills without a code rule; the expected message says a bill
        // cannot be reversed without one.
        CodeRuleServiceHelper.setRule("ap_busbill", null);
        KDBizException e = assertThrows(KDBizException.class, () -> convert("ap_busbill", bill(), "isselfwoff", "true"));
        assertEquals("没有编码规则不能冲回。", e.getMessage());
    }

    @Test
    void batchTakesBizDateOfItsSourceBill() {
        // Batch mode receives business dates as JSON keyed by source bill id; bill 900 is listed
        // and takes that date, bill 901 is not and keeps its own.
        String[] batch = {"isselfwoff", "true", "woffmode", "batch", "bizdate", "[{\"id\":900,\"bizdate\":\"2026-10-20 00:00:00\"}]"};
        assertEquals(Date.valueOf("2026-10-20"), convert("ap_busbill", bill("billno", "B1", "sourcebillid", 900L), batch).getDate("bizdate"));
        assertEquals(OCT_5, convert("ap_busbill", bill("billno", "B2", "sourcebillid", 901L), batch).getDate("bizdate"));
    }

    @Test
    void partMovesBizDateToLaterClosingDateOfFinishedInit() {
        // Org 21 finished initialisation and closes later, org 22 has not finished, org 23
        // finished but closes earlier; only org 21's business date is expected to move.
        BusinessDataServiceHelper.save("ar_init", obj("org", 21L, "isfinishinit", true), obj("org", 22L), obj("org", 23L, "isfinishinit", true));
        BusinessDataServiceHelper.save("ar_closeaccount", obj("org", 21L, "currentdate", NOV_1),
                obj("org", 22L, "currentdate", NOV_1), obj("org", 23L, "currentdate", Date.valueOf("2026-09-01")));
        String[] part = {"isselfwoff", "true", "woffmode", "part"};
        assertEquals(NOV_1, convert("ar_busbill", bill("billno", "P1", "org", obj("id", 21L)), part).getDate("bizdate"));
        assertEquals(OCT_5, convert("ar_busbill", bill("billno", "P2", "org", obj("id", 22L)), part).getDate("bizdate"));
        assertEquals(OCT_5, convert("ar_busbill", bill("billno", "P3", "org", obj("id", 23L)), part).getDate("bizdate"));
    }

    @Test
    void bookDateTakesLaterClosingDateBesidesRevalAndPlainConversion() {
        BusinessDataServiceHelper.save("ap_init", obj("org", 31L, "isfinishinit", true));
        BusinessDataServiceHelper.save("ap_closeaccount", obj("org", 31L, "currentdate", NOV_1));
        // A self write-off keeps its business date but is expected to book at the later closing
        // date.
        DynamicObject booked = convert("ap_busbill", bill("billno", "K1", "org", obj("id", 31L)), "isselfwoff", "true");
        assertEquals(OCT_5, booked.getDate("bizdate"));
        assertEquals(NOV_1, booked.getDate("bookdate"));
        // Reval mode and a conversion without variables are both expected to leave bookdate unset.
        assertNull(convert("ap_busbill", bill("billno", "K2", "org", obj("id", 31L)), "isselfwoff", "true", "woffmode", "reval").getDate("bookdate"));
        assertNull(convert("ap_busbill", bill("org", obj("id", 31L))).getDate("bookdate"));
    }

    @Test
    void mostOriginalBusBillIsTracedThroughAdjustBill() {
        // Bill 700 adjusts bill 600 and its entry 7001 points to entry 6001; bill 701 shares the
        // source but is not an adjusting bill.
        BusinessDataServiceHelper.save("ar_busbill", obj("id", 700L, "isadjust", true, "sourcebillid", 600L,
                "entry", lines(obj("id", 7001L, "e_srcentryid", 6001L, "e_srcbillid", 600L))), obj("id", 701L, "sourcebillid", 600L));
        DynamicObject traced = entry("e_srcentryid", 7001L);
        DynamicObject other = entry("e_srcentryid", 7999L);
        // Converting from 700 traces back to bill 600; only the entry whose source is 7001 gets
        // the earliest entry and bill ids.
        assertEquals(600L, convert("ar_busbill", bill("sourcebillid", 700L, "entry", lines(traced, other))).get("mostsrcbusbillid"));
        assertEquals(6001L, traced.get("e_mostsrcbusentryid"));
        assertEquals(600L, traced.get("e_mostsrcbusbillid"));
        assertNull(other.get("e_mostsrcbusentryid"));
        // A source that is not an adjusting bill yields no earliest bill id.
        assertNull(convert("ar_busbill", bill("sourcebillid", 701L)).get("mostsrcbusbillid"));
    }
}
