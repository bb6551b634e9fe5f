/*
 * Converts quantities to a material's base unit: one method finds the rate from the cached
 * unit-conversion record for material, source and target unit, the other multiplies by it and
 * rounds to the base unit's precision.
 */
package kd.fi.arapcommon.helper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UnitConvertHelper {

    /**
     * 计量单位到基本单位的换算率：同一单位为1，否则取物料的单位换算（分子÷分母），没有时为1
     */
    public static BigDecimal getUnitRateConv(long materialId, long unitId, long baseUnitId) {
        if (unitId == baseUnitId)
            return BigDecimal.ONE;
        QFilter filter = new QFilter("material", "=", materialId).and("srcunit", "=", unitId).and("desunit", "=", baseUnitId);
        DynamicObject conv = BusinessDataServiceHelper.loadSingleFromCache("bd_measureunitconv", "numerator,denominator", new QFilter[]{filter});
        if (conv == null)
            return BigDecimal.ONE;
        // Example: numerator 12, denominator 1 gives 12, so one box counts as 12 pieces; DECIMAL64
        // keeps 16 significant digits for ratios such as 1/3 that never terminate.
        return conv.getBigDecimal("numerator").divide(conv.getBigDecimal("denominator"), MathContext.DECIMAL64);
    }

    /**
     * 基本数量 = 数量 × 换算率，按基本单位精度四舍五入
     */
    public static BigDecimal getBaseunitqty(BigDecimal qty, BigDecimal rate, DynamicObject baseUnit) {
        BigDecimal baseQty = qty.multiply(rate);
        // Without a base unit the product keeps its full scale; example qty -2 at rate 12 with
        // precision 0 gives -24.
        return baseUnit == null ? baseQty : baseQty.setScale(baseUnit.getInt("precision"), RoundingMode.HALF_UP);
    }
}
