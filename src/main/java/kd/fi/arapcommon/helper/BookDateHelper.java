/*
 * Fills bookdate on receivable or payable bills, one bill at a time, by reading the organisation's
 * initialisation and close-account records from the cache, using the ar_ or ap_ entity according
 * to isAr.
 */
package kd.fi.arapcommon.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BookDateHelper {

    /**
     * 记账日期取业务日期；已结束初始化且关账当前日期晚于业务日期时取当前日期
     */
    public static void setBookDate(DynamicObject[] bills, boolean isAr) {
        for (DynamicObject bill : bills) {
            Date bookdate = bill.getDate("bizdate");
            QFilter[] orgFilter = new QFilter[]{new QFilter("org", "=", bill.getDynamicObject("org").getLong("id"))};
            // Looked up per bill, not per organisation; a missing or unfinished initialisation
            // record leaves the business date.
            DynamicObject init = BusinessDataServiceHelper.loadSingleFromCache(isAr ? "ar_init" : "ap_init", "isfinishinit", orgFilter);
            if (init != null && init.getBoolean("isfinishinit")) {
                DynamicObject closeAccount = BusinessDataServiceHelper.loadSingleFromCache(isAr ? "ar_closeaccount" : "ap_closeaccount", "currentdate", orgFilter);
                // Requires a close-account record for every organisation whose initialisation is
                // finished.
                Date currentdate = closeAccount.getDate("currentdate");
                // Strictly later only: an equal closing date keeps the business date.
                if (currentdate.after(bookdate))
                    bookdate = currentdate;
            }
            bill.set("bookdate", bookdate);
        }
    }
}
