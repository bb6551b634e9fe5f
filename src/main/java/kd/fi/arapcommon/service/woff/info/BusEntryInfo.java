/*
 * Plain holder for what has been written off on one business bill entry: transaction and local
 * amount, tax and its local amount, and recAmount with recLocAmt, tied to the source entry's
 * primary key.
 */
package kd.fi.arapcommon.service.woff.info;

import java.math.BigDecimal;

/**
 * 业务单行已冲销金额
 */
public class BusEntryInfo {

    /**
     * Primary key of the source entry these amounts belong to.
     */
    private long srcEntryPk;
    /**
     * Every amount starts null until set; nothing here defaults it to zero.
     */
    private BigDecimal amount;
    private BigDecimal localAmt;
    private BigDecimal tax;
    private BigDecimal taxLocAmt;
    private BigDecimal recAmount;
    private BigDecimal recLocAmt;

    public void setSrcEntryPk(long srcEntryPk) {
        this.srcEntryPk = srcEntryPk;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getLocalAmt() {
        return localAmt;
    }

    public void setLocalAmt(BigDecimal localAmt) {
        this.localAmt = localAmt;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getTaxLocAmt() {
        return taxLocAmt;
    }

    public void setTaxLocAmt(BigDecimal taxLocAmt) {
        this.taxLocAmt = taxLocAmt;
    }

    public BigDecimal getRecAmount() {
        return recAmount;
    }

    public void setRecAmount(BigDecimal recAmount) {
        this.recAmount = recAmount;
    }

    public BigDecimal getRecLocAmt() {
        return recLocAmt;
    }

    public void setRecLocAmt(BigDecimal recLocAmt) {
        this.recLocAmt = recLocAmt;
    }
}
