/*
 * One bank account choice of the bank transfer screen, with the same data as the balance option
 * but with both password flags kept as strings.
 */
package com.lorvoza.androidblind.ui.transaction;

final class BankTransferOption {
    public String fundPwdFlag;
    public String bankCode;
    final BankTransfer owner;
    public String moneyType;
    public String bankPwdFlag;
    public String bankName;



    /**
     * Argument order is code, name, bank-password flag, fund-password flag, money type; the flags
     * are stored as given, unparsed.
     */
    public BankTransferOption(BankTransfer bankTransfer, String bankcode, String bankname, String bankpwdflag, String fundpwdflag, String moneytype) {
        this.owner = bankTransfer;
        this.bankCode = bankcode;
        this.bankName = bankname;
        this.bankPwdFlag = bankpwdflag;
        this.fundPwdFlag = fundpwdflag;
        this.moneyType = moneytype;
    }
}
