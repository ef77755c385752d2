package com.lorvoza.androidblind.ui.transaction;

final class BankBalanceEntry {
    final BankBalanceQuery owner;
    public String accountNo;
    public String bankName;
    public String remark;
    public int sortOrder;
    public int status;




    /**
     * bankcode is stored in bankName and bankname in accountNo; read fields by these assignments.
     */
    public BankBalanceEntry(BankBalanceQuery bankbalance, String bankcode, String bankname, int tranid, int groupid, String fundeffect1) {
        this.owner = bankbalance;
        this.bankName = bankcode;
        this.accountNo = bankname;
        this.status = tranid;
        this.sortOrder = groupid;
        this.remark = fundeffect1;
    }
}
