/*
 * Finishes the bills that a conversion builds as write-off copies of receivable or payable
 * business bills. initVariable runs first and records the target entity key and whether it is the
 * receivable side; afterConvert then uses both to load source and adjustment bills. When the
 * "isselfwoff" option is present, each target bill gets a number and flags, its entries get prices
 * from their un-written-off quantities, and business dates follow the write-off mode. Every target
 * is then linked to the business bill behind its adjustment source, and book dates are set last.
 * The isAmt field carries one bill's payment property from buildWoffBill into setTrgEntry.
 */
package kd.fi.arapcommon.convert;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.fi.arapcommon.business.price.IPriceCalculate;
import kd.fi.arapcommon.business.price.PriceLocalCalculator;
import kd.fi.arapcommon.business.price.PriceTotalCalculator;
import kd.fi.arapcommon.business.price.TaxUnitPriceCalculator;
import kd.fi.arapcommon.business.price.UnitPriceCalculator;
import kd.fi.arapcommon.enums.BillStatusEnum;
import kd.fi.arapcommon.helper.BookDateHelper;
import kd.fi.arapcommon.helper.UnitConvertHelper;
import kd.fi.arapcommon.service.woff.info.BusEntryInfo;
import kd.fi.arapcommon.util.EmptyUtils;

/**
 * 业务单冲销转换插件
 * AR：应收业务单；AP：应付业务单
 */
public class WoffBillConvertPlugin extends AbstractConvertPlugIn {

    private static final Log logger = LogFactory.getLog(WoffBillConvertPlugin.class);
    /**
     * Name of the target main entity, set in initVariable; it is also the entity used to load
     * source and adjustment bills and to ask the coding rule for a number.
     */
    private String busEntityKey;
    /**
     * Read from "payproperty.isbasedonamt" of the bill being built, just before its entries are
     * processed, so setTrgEntry sees that bill's value; null before any bill is built, which
     * setTrgEntry treats as false.
     */
    private Boolean isAmt;

    /**
     * True only when the target is "ar_busbill"; it picks between the ar_ and ap_ entity names and
     * between receivable and price-tax-total field names.
     */
    private boolean isAr = false;

    @Override
    public void initVariable(InitVariableEventArgs e) {
        super.initVariable(e);
        // Must be set here because afterConvert and every loader below read busEntityKey.
        this.busEntityKey = getTgtMainType().getName();
        if ("ar_busbill".equals(busEntityKey))
            isAr = true;
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet dataSet = e.getTargetExtDataEntitySet();
        // Only data entities of the target main entity are processed; the array order drives the
        // later loops.
        ExtendedDataEntity[] trgDatas = dataSet.FindByEntityKey(this.busEntityKey);
        // Both lookups run against the target bills' sourcebillid values, so they are loaded
        // before any target is changed.
        List<DynamicObject> trgBills = Stream.of(trgDatas).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        //获取源业务单
        Map<String, DynamicObject> sourBills = getSourBills(trgBills);
        //获取已审核的冲销调整单
        Map<String, List<DynamicObject>> woffBillMap = getWoffBills(trgBills);
        //冲销业务单
        Set<DynamicObject> woffBills = new HashSet<>(trgDatas.length);
        
        // Only the presence of the key is tested, not its value; without it no bill is numbered or
        // repriced and the woffBills set stays empty.
        if (getOption().getVariables().containsKey("isselfwoff")) {//转单动作前端带参数
            for (DynamicObject trgBill : trgBills) {
                woffBills.add(trgBill);
                buildWoffBill(trgBill, woffBillMap, sourBills);
            }
            // 根据冲销模式设置业务日期
            setBizDate4SelfWoff(trgBills);
        }

        // Runs for every target bill, whether or not the self write-off branch ran.
        processMostBusBill(trgDatas);

        // Receives only the bills collected in the self write-off branch.
        setBookDate(woffBills);
    }

    /**
     * 设置记账日期
     *
     * @param woffBills
     */
    private void setBookDate(Set<DynamicObject> woffBills) {
        Map<String, String> paramMap = this.getOption().getVariables();
        // A missing mode is null, which is not "reval", so book dates are still set.
        String woffMode = paramMap.get("woffmode");
        //重评估模式不在此设置
        if (!"reval".equals(woffMode))
            BookDateHelper.setBookDate(woffBills.toArray(new DynamicObject[0]), "ar_busbill".equals(busEntityKey));
    }

    private void setBizDate4SelfWoff(List<DynamicObject> trgBills) {
        Map<String, String> paramMap = this.getOption().getVariables();
        String woffMode = paramMap.get("woffmode");
        //批量冲销，按源单设置业务日期
        if ("batch".equals(woffMode)) {
            // In batch mode the "bizdate" variable is a JSON list of maps, each holding the "id"
            // of a source bill and its "bizdate" text.
            List<Map<String, Object>> listMap = SerializationUtils.fromJsonString(paramMap.get("bizdate"), List.class);
            for (Map<String, Object> bizDate : listMap) {
                Long id = (Long) bizDate.get("id");
                try {
                    // A text that does not parse is logged and only that item is skipped; the
                    // remaining items are still applied.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) bizDate.get("bizdate"));
                    for (DynamicObject trgBill : trgBills) {
                        // Targets are matched by their sourcebillid; e.g. an item with id 100 sets
                        // the date on every target whose sourcebillid is "100".
                        Long srcBusId = Long.valueOf(trgBill.getString("sourcebillid"));
                        // compareTo compares the numeric values, so two distinct Long objects with
                        // equal values still match.
                        if (srcBusId.compareTo(id) == 0)
                            trgBill.set("bizdate", date);
                    }
                } catch (ParseException e) {
                    logger.error("context", e.getMessage());
                }
            }
        } else if ("part".equals(woffMode)) {
            // In part mode only the first target bill is read and adjusted, and its org decides
            // which initialization and closing records are loaded.
            DynamicObject org = trgBills.get(0).getDynamicObject("org");
            long orgId = org.getLong("id");
            // The date is moved only after the org has finished initialization.
            DynamicObject init = BusinessDataServiceHelper.loadSingleFromCache(isAr ? "ar_init" : "ap_init", "isfinishinit",
                    new QFilter[]{new QFilter("org", "=", orgId)});
            boolean isfinishinit = init.getBoolean("isfinishinit");

            if (isfinishinit) {
                DynamicObject closeAccount = BusinessDataServiceHelper.loadSingleFromCache(isAr ? "ar_closeaccount" : "ap_closeaccount", "currentdate",
                        new QFilter[]{new QFilter("org", "=", orgId)});
                Date currentdate = closeAccount.getDate("currentdate");
                Date bizdate = trgBills.get(0).getDate("bizdate");
                // The business date is moved forward, never back; e.g. a bill dated in an earlier
                // month than the current closing date takes the closing date, while a later bill
                // keeps its own date.
                if (currentdate.after(bizdate))
                    trgBills.get(0).set("bizdate", currentdate);
            }
        }
    }

    /**
     * 构建冲销业务单
     *
     * @param trgBill
     * @param woffBillMap
     * @param sourBills
     */
    private void buildWoffBill(DynamicObject trgBill, Map<String, List<DynamicObject>> woffBillMap, Map<String, DynamicObject> sourBills) {
        //生成冲销单号
        if (EmptyUtils.isEmpty(trgBill.getString("billno"))) {
            // A number is requested only when the bill has none, using the bill's org id as text.
            String number = CodeRuleServiceHelper.getNumber(this.busEntityKey, trgBill, trgBill.getDynamicObject("org").getPkValue().toString());
            if (EmptyUtils.isEmpty(number)) {
                // The exception stops the conversion, so no write-off bill is produced without a
                // number.
                throw new KDBizException(ResManager.loadKDString("没有编码规则不能冲回。", "WoffBillConvertPlugin_0", "fi-arapcommon", new Object[0]));  //类型：转单插件-冲销 消息：无法获取编码。 解决方案：修改编码规则或授权
            }
            trgBill.set("billno", number);
        }
        //是否调整
        trgBill.set("isadjust", Boolean.TRUE);
        //冲销业务单
        trgBill.set("isselfwoff", Boolean.TRUE);
        //红冲处理
        final BigDecimal rate = trgBill.getBigDecimal("exchangerate");
        // Exchange rate and quotation are passed through unchanged to the local-currency
        // calculator for every entry.
        final String quotation = trgBill.getString("quotation");

        final DynamicObjectCollection trgEntries = trgBill.getDynamicObjectCollection("entry");
        final DynamicObject currency = trgBill.getDynamicObject("currency");
        // Amounts in the bill currency round to the currency's amtprecision and local amounts to
        // the base currency's.
        final int precision = currency.getInt("amtprecision");
        final DynamicObject basecurrency = trgBill.getDynamicObject("basecurrency");
        final int localprecision = basecurrency.getInt("amtprecision");
        final boolean includeTax = trgBill.getBoolean("isincludetax");
        final boolean ispricetotal = trgBill.getBoolean("ispricetotal");
        // Must be set before the entry loop, since setTrgEntry reads this field rather than a
        // parameter.
        isAmt = trgBill.getBoolean("payproperty.isbasedonamt");
        for (final DynamicObject trgEntry : trgEntries) {
            //红冲处理
            this.setTrgEntry(trgEntry, rate, includeTax, ispricetotal, precision, localprecision, quotation);
        }
    }

    /**
     * 构建冲销分量数
     *
     * @param sourcebill
     * @param trgEntry
     * @param woffMap
     * @param isAr
     */
    private void buildWoffEntry(DynamicObject sourcebill, DynamicObject trgEntry, Map<Object, BusEntryInfo> woffMap, boolean isAr) {
        // Each source row whose primary key equals the target row's e_srcentryid sets the four
        // target amounts to the negated sum of the source value and the accumulated written-off
        // value; e.g. source 100 and accumulated 30 give -130. Rows with no accumulated entry are
        // left as they are.
        sourcebill.getDynamicObjectCollection("entry").forEach(v -> {
            if ((Long) v.getPkValue() == trgEntry.getLong("e_srcentryid")) {
                BusEntryInfo busEntryInfo = woffMap.get(v.getPkValue());
                if (busEntryInfo != null) {
                    trgEntry.set("e_amount", v.getBigDecimal("e_amount").add(busEntryInfo.getAmount()).negate());
                    trgEntry.set("e_localamt", v.getBigDecimal("e_localamt").add(busEntryInfo.getLocalAmt()).negate());
                    trgEntry.set("e_tax", v.getBigDecimal("e_tax").add(busEntryInfo.getTax()).negate());
                    trgEntry.set("e_taxlocalamt", v.getBigDecimal("e_taxlocalamt").add(busEntryInfo.getTaxLocAmt()).negate());
                }
            }
        });
    }

    /**
     * 获取已审核的冲销调整单数据
     *
     * @param targetBills
     * @return
     */
    private Map<String, List<DynamicObject>> getWoffBills(List<DynamicObject> targetBills) {
        // Adjustment bills qualify when they point at one of the targets' source bills, are
        // adjustments, are not write-off business and are audited.
        List<String> sourceBillIds = targetBills.stream().map(v -> v.getString("sourcebillid")).collect(Collectors.toList());
        // The receivable side loads e_recamount and e_reclocalamt, the payable side
        // e_pricetaxtotal and e_pricetaxtotalbase, matching what getWoffInfoMap reads.
        String selector = this.isAr ? "sourcebillid,e_srcentryid,e_amount,e_localamt,e_tax,e_taxlocalamt,e_tax,e_taxlocalamt,e_recamount,e_reclocalamt"
                : "sourcebillid,e_srcentryid,e_amount,e_localamt,e_tax,e_taxlocalamt,e_tax,e_taxlocalamt,e_pricetaxtotal,e_pricetaxtotalbase";
        QFilter qf = new QFilter("sourcebillid", "in", sourceBillIds);
        qf.and("isadjust", "=", Boolean.TRUE);
        qf.and("writeoffbusiness", "=", Boolean.FALSE);
        qf.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());

        DynamicObject[] woffBillInfos = BusinessDataServiceHelper.load(this.busEntityKey, selector, new QFilter[]{qf});
        // Grouped by the sourcebillid text; source bills without qualifying adjustments have no
        // key.
        return Arrays.stream(woffBillInfos).collect(Collectors.groupingBy(v -> v.getString("sourcebillid")));
    }

    /**
     * 单据行维度维度统计，已冲销金额
     *
     * @param trgBill
     * @param woffBillMap
     * @return
     */
    private Map<Object, BusEntryInfo> getWoffInfoMap(DynamicObject trgBill, Map<String, List<DynamicObject>> woffBillMap) {
        // Sums written-off amounts per source row id across all adjustment bills of the target's
        // source; e.g. two rows for the same source row with amounts 10 and 20 give 30. The first
        // row seen seeds the totals, later ones add to them, and the result is empty when nothing
        // matches.
        Map<Object, BusEntryInfo> woffMap = new HashMap<>();
        if (woffBillMap.size() > 0) {
            List<DynamicObject> woffBills = woffBillMap.get(trgBill.getString("sourcebillid"));
            if (woffBills != null && woffBills.size() > 0) {
                for (DynamicObject woffBill : woffBills) {
                    DynamicObjectCollection entries = woffBill.getDynamicObjectCollection("entry");
                    for (DynamicObject entry : entries) {
                        BusEntryInfo busEntryInfo = woffMap.get(entry.getLong("e_srcentryid"));
                        if (busEntryInfo == null) {
                            busEntryInfo = new BusEntryInfo();
                            busEntryInfo.setSrcEntryPk(entry.getLong("e_srcentryid"));
                            busEntryInfo.setAmount(entry.getBigDecimal("e_amount"));
                            busEntryInfo.setLocalAmt(entry.getBigDecimal("e_localamt"));
                            busEntryInfo.setTax(entry.getBigDecimal("e_tax"));
                            busEntryInfo.setTaxLocAmt(entry.getBigDecimal("e_taxlocalamt"));

                            // The receivable or price-tax total is chosen by side, the same as in
                            // the loader's selector.
                            busEntryInfo.setRecAmount(entry.getBigDecimal(this.isAr ? "e_recamount" : "e_pricetaxtotal"));
                            busEntryInfo.setRecLocAmt(entry.getBigDecimal(this.isAr ? "e_reclocalamt" : "e_pricetaxtotalbase"));
                            woffMap.put(entry.getLong("e_srcentryid"), busEntryInfo);
                        } else {
                            busEntryInfo.setAmount(busEntryInfo.getAmount().add(entry.getBigDecimal("e_amount")));
                            busEntryInfo.setLocalAmt(busEntryInfo.getLocalAmt().add(entry.getBigDecimal("e_localamt")));
                            busEntryInfo.setTax(busEntryInfo.getTax().add(entry.getBigDecimal("e_tax")));
                            busEntryInfo.setTaxLocAmt(busEntryInfo.getTaxLocAmt().add(entry.getBigDecimal("e_taxlocalamt")));

                            busEntryInfo.setRecAmount(busEntryInfo.getRecAmount().add(entry.getBigDecimal(this.isAr ? "e_recamount" : "e_pricetaxtotal")));
                            busEntryInfo.setRecLocAmt(busEntryInfo.getRecLocAmt().add(entry.getBigDecimal(this.isAr ? "e_reclocalamt" : "e_pricetaxtotalbase")));
                        }
                    }
                }
            }
        }
        return woffMap;
    }

    /**
     * Prices one target entry starting from its un-written-off quantity; the calculator kind
     * depends on amount mode, then on whether prices include tax.
     */
    private void setTrgEntry(DynamicObject trgEntry, BigDecimal rate, boolean includeTax, boolean ispricetotal, int precision, int localprecision, String quotation) {
        //取未冲销数量和未冲销不含税金额
        BigDecimal quantity = trgEntry.getBigDecimal("e_unwoffqty");
        BigDecimal unwoffnotaxamt = trgEntry.getBigDecimal("e_unwoffnotaxamt");
        IPriceCalculate calculator;
        BigDecimal taxRate = trgEntry.getBigDecimal("e_taxrate");
        String discountMode = trgEntry.getString("e_discountmode");
        BigDecimal discountRate = trgEntry.getBigDecimal("e_discountrate");
        BigDecimal discountAmt = trgEntry.getBigDecimal("e_discountamount");
        BigDecimal amount = trgEntry.getBigDecimal("e_amount");
        //按金额时数量取未冲销金额的符号，否则按含税单价或单价计算
        if (isAmt != null && isAmt) {
            // In amount mode the quantity becomes the sign of the un-written-off amount, e.g. -250
            // gives -1, unless the row is a gift or its amount is zero, in which case the
            // un-written-off quantity stays.
            if (!trgEntry.getBoolean("e_ispresent") && amount.compareTo(BigDecimal.ZERO) != 0)
                quantity = new BigDecimal(unwoffnotaxamt.compareTo(BigDecimal.ZERO));
            trgEntry.set("e_quantity", quantity); //冲销数量
            trgEntry.set("e_unwoffqty", quantity);
            //金额模式时控制折扣率为0
            discountMode = "NULL";
            trgEntry.set("e_discountmode",discountMode);
            discountRate = BigDecimal.ZERO;
            trgEntry.set("e_discountrate",discountRate);
            // Amount mode derives prices from the amount; the other two modes start from the
            // stored tax or tax-free unit price with a zero discount base.
            calculator = new PriceTotalCalculator(quantity, amount, taxRate, discountMode, discountRate, precision);
        } else if (includeTax) {
            calculator = new TaxUnitPriceCalculator(quantity, trgEntry.getBigDecimal("e_taxunitprice"), taxRate, discountMode, discountRate, precision, BigDecimal.ZERO, discountAmt);
        } else
            calculator = new UnitPriceCalculator(quantity, trgEntry.getBigDecimal("e_unitprice"), taxRate, discountMode, discountRate, precision, BigDecimal.ZERO, discountAmt);
        // Wraps the bill-currency calculator so local amounts use the bill rate, base-currency
        // precision and quotation.
        PriceLocalCalculator localCalculator = new PriceLocalCalculator(calculator, rate, localprecision, quotation);
        localCalculator.calculate();
        BigDecimal convertRate = trgEntry.getBigDecimal("e_unitcoefficient"); //换算率
        DynamicObject material = trgEntry.getDynamicObject("e_material"); //物料
        DynamicObject measureUnit = trgEntry.getDynamicObject("e_measureunit");
        DynamicObject baseUnit = trgEntry.getDynamicObject("e_baseunit");
        // An empty conversion rate is filled and stored: from the material's units when there is a
        // material, otherwise 1.
        if (EmptyUtils.isEmpty(convertRate)) {
            if (!ObjectUtils.isEmpty(material)) {
                // A missing base unit falls back to the material's base unit, and a missing
                // measure unit to the base unit, so the rate lookup always has both ids.
                if (ObjectUtils.isEmpty(baseUnit)) {
                    baseUnit = material.getDynamicObject("baseunit");
                    trgEntry.set("e_baseunit", baseUnit);
                }
                if (measureUnit == null) {
                    measureUnit = baseUnit;
                }
                convertRate = UnitConvertHelper.getUnitRateConv(material.getLong("id"), measureUnit.getLong("id"),
                        baseUnit.getLong("id"));
            } else {
                convertRate = BigDecimal.ONE;
            }
            trgEntry.set("e_unitcoefficient", convertRate);
        }
        // Base quantity is filled only when empty, using the quantity chosen above, which in
        // amount mode is the derived sign.
        if (EmptyUtils.isEmpty(trgEntry.getBigDecimal("e_baseunitqty"))) {
            trgEntry.set("e_baseunitqty", UnitConvertHelper.getBaseunitqty(quantity, convertRate, baseUnit));
        }
        // The computed discount amount is written in every mode.
        trgEntry.set("e_discountamount", localCalculator.getDiscountamount());
        // Only amount mode writes prices back, since in the other modes the unit or tax unit price
        // was an input.
        if (isAmt != null && isAmt) {
            //保存计算后的单价
            trgEntry.set("e_unitprice", localCalculator.getUnitprice());
            trgEntry.set("e_taxunitprice", localCalculator.getTaxunitprice());
            trgEntry.set("e_actunitprice", localCalculator.getActunitprice());
            trgEntry.set("e_acttaxunitprice", localCalculator.getActtaxunitprice());
        }
    }

    /**
     * 处理最原始业务单
     *
     * @param entities
     */
    private void processMostBusBill(ExtendedDataEntity[] entities) {
        // step1: 找到本次转单操作中被反写调整的所有单据
        Set<Long> allAdjustBillId
                = Arrays.stream(entities)
                .map(entity -> entity.getDataEntity().getLong("sourcebillid"))
                .collect(Collectors.toSet());

        // Ids and source references of the adjustment bills and their rows are all the linking
        // step needs.
        String selector = "id,sourcebillid," +
                "entry.id,entry.e_srcentryid,entry.e_srcbillid," +
                "mostsrcbusbillid,entry.e_mostsrcbusentryid, entry.e_mostsrcbusbillid";

        // step2: 根据id批量查找到所有单据, 构建 【id_DynamicObject】map
        DynamicObject[] allAdjustBill
                = BusinessDataServiceHelper.load(
                busEntityKey,
                selector,
                new QFilter[]{new QFilter("id", "in", allAdjustBillId), new QFilter("isadjust", "=", Boolean.TRUE)});
        // When no target points at an adjustment bill, nothing is linked.
        if (EmptyUtils.isEmpty(allAdjustBill)) {
            return;
        }

        Map<Long, DynamicObject> allAdjustBillMap = new HashMap<>(64);
        // Rows of all loaded adjustment bills share one map keyed by row id, so a target row finds
        // its source row without knowing the bill.
        Map<Long, DynamicObject> busBillRowMap = new HashMap<>(64);
        for (DynamicObject busBill : allAdjustBill) {
            allAdjustBillMap.put(busBill.getLong("id"), busBill);
            DynamicObjectCollection entry = busBill.getDynamicObjectCollection("entry");
            for (DynamicObject row : entry) {
                busBillRowMap.put(row.getLong("id"), row);
            }
        }

        // step3: 批量获取到最原始的业务单和行
        for (ExtendedDataEntity entity : entities) {
            DynamicObject writeOffBill = entity.getDataEntity();
            DynamicObject srcAdjustBill = allAdjustBillMap.get(writeOffBill.getLong("sourcebillid"));

            // Only targets whose source is an adjustment bill are linked; e.g. a target with
            // sourcebillid 200, whose adjustment bill 200 has sourcebillid 100, gets
            // mostsrcbusbillid 100.
            if (!EmptyUtils.isEmpty(srcAdjustBill)) {
                writeOffBill.set("mostsrcbusbillid", srcAdjustBill.getLong("sourcebillid"));
                DynamicObjectCollection entry = writeOffBill.getDynamicObjectCollection("entry");
                for (DynamicObject row : entry) {
                    // Each target row follows its e_srcentryid to the adjustment row and copies
                    // that row's own source row and bill ids; rows without a match keep their
                    // values.
                    DynamicObject srcAdjustRow = busBillRowMap.get(row.getLong("e_srcentryid"));
                    if (srcAdjustRow != null) {
                        row.set("e_mostsrcbusentryid", srcAdjustRow.get("e_srcentryid"));
                        row.set("e_mostsrcbusbillid", srcAdjustRow.get("e_srcbillid"));
                    }
                }
            }
        }
    }

    /**
     * 获取源业务单
     *
     * @param trgBills
     * @return
     */
    private Map<String, DynamicObject> getSourBills(List<DynamicObject> trgBills) {
        // Source bills are loaded once for all targets with their entry amounts, using the same
        // receivable or payable field choice as getWoffBills.
        Set<Long> sourBillIds = trgBills.stream().map(v -> v.getLong("sourcebillid")).collect(Collectors.toSet());
        String selector = this.isAr ? "e_amount,e_localamt,e_tax,e_taxlocalamt,e_tax,e_taxlocalamt,e_recamount,e_reclocalamt"
                : "e_amount,e_localamt,e_tax,e_taxlocalamt,e_tax,e_taxlocalamt,e_pricetaxtotal,e_pricetaxtotalbase";
        DynamicObject[] result = BusinessDataServiceHelper.load(this.busEntityKey, selector, new QFilter[]{new QFilter("id", "in", sourBillIds)});
        // Keyed by the id as text, the same form as the targets' sourcebillid strings.
        return Arrays.stream(result).collect(Collectors.toMap(v -> v.getString("id"), v -> v));
    }

}
