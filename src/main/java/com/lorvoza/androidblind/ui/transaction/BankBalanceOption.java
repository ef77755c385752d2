/*
 * One bank account choice of the bank balance query screen: bank name and code, money type and two
 * password flags held as ints, kept together with the BankBalanceQuery passed in.
 */
package com.lorvoza.androidblind.ui.transaction;

final class BankBalanceOption {
    final BankBalanceQuery owner;
    public String bankName;
    public String bankCode;
    public String moneyType;
    public int fundPwdFlag;
    public int bankPwdFlag;




    /**
     * Parameters come in a different order from the fields: code before name, and the
     * bank-password flag before the fund-password flag.
     */
    public BankBalanceOption(BankBalanceQuery bankbalance, String bankcode, String bankname, int bankpwdflag, int fundpwdflag, String moneytype) {
        this.owner = bankbalance;
        this.bankCode = bankcode;
        this.bankName = bankname;
        this.bankPwdFlag = bankpwdflag;
        this.fundPwdFlag = fundpwdflag;
        this.moneyType = moneytype;
    }
}
