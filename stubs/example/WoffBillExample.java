// The start: plays the Kingdee Cosmic platform's conversion engine for one AR self write-off in part mode.
package example;

import java.math.BigDecimal;
import java.sql.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.fi.arapcommon.convert.WoffBillConvertPlugin;

public class WoffBillExample {

    public static DynamicObject obj(Object... values) {
        DynamicObject obj = new DynamicObject();
        for (int i = 0; i < values.length; i += 2)
            obj.set((String) values[i], values[i + 1]);
        return obj;
    }

    /** Creates the plugin for the target entity with the variables, and runs it on the converted bill. */
    public static DynamicObject convert(String entity, DynamicObject bill, String... variables) {
        WoffBillConvertPlugin plugin = new WoffBillConvertPlugin();
        plugin.setTgtMainType(new MainEntityType(entity));
        for (int i = 0; i < variables.length; i += 2)
            plugin.getOption().getVariables().put(variables[i], variables[i + 1]);
        ExtendedDataEntitySet converted = new ExtendedDataEntitySet();
        converted.add(entity, new ExtendedDataEntity(bill));
        plugin.initVariable(new InitVariableEventArgs());
        // Raises only initVariable and then afterConvert on the bill as given. The platform's
        // engine first builds the target bill from the source by field mapping.
        plugin.afterConvert(new AfterConvertEventArgs(converted));
        return bill;
    }

    static void print(DynamicObject obj, String... keys) {
        for (String key : keys)
            System.out.print(key + " " + obj.get(key) + "  ");
        System.out.println();
    }

    public static void main(String[] args) {
        DynamicObject org = obj("id", 1L);
        BusinessDataServiceHelper.save("ar_init", obj("org", org, "isfinishinit", true));
        BusinessDataServiceHelper.save("ar_closeaccount", obj("org", org, "currentdate", Date.valueOf("2026-11-01")));
        //物料基本单位为个，1箱 = 12个
        DynamicObject material = obj("id", 100L, "baseunit", obj("id", 11L, "precision", 0));
        BusinessDataServiceHelper.save("bd_measureunitconv", obj("material", 100L, "srcunit", 12L, "desunit", 11L, "numerator", 12, "denominator", 1));
        CodeRuleServiceHelper.setRule("ar_busbill", "ARWO-");

        DynamicObject currency = obj("amtprecision", 2);
        DynamicObject bill = obj("org", org, "sourcebillid", 500L, "bizdate", Date.valueOf("2026-10-05"), "currency", currency,
                "basecurrency", currency, "exchangerate", BigDecimal.ONE, "quotation", "0");
        bill.getDynamicObjectCollection("entry").add(obj("e_material", material, "e_measureunit", obj("id", 12L), "e_unwoffqty", -2,
                "e_unitprice", 100, "e_taxrate", 13, "e_discountmode", "PERCENT", "e_discountrate", 10));
        bill.getDynamicObjectCollection("entry").add(obj("e_unwoffqty", -3, "e_unitprice", 50, "e_taxrate", 13,
                "e_discountmode", "PERUNIT", "e_discountrate", 2));
        convert("ar_busbill", bill, "isselfwoff", "true", "woffmode", "part");

        print(bill, "billno", "isadjust", "isselfwoff", "bizdate", "bookdate");
        for (DynamicObject entry : bill.getDynamicObjectCollection("entry"))
            print(entry, "e_discountamount", "e_unitcoefficient", "e_baseunitqty");
    }
}
