package com.lorvoza.androidblind.ui.transaction;

final class BankTransferRecord {
    public String bankName;
    public String fromAccount;
    final BankTransfer owner;
    public String remark;
    public String amountText;
    public String toAccount;



    /**
     * Stored as: outaccid→fromAccount, inaccid→toAccount, outmoney→amountText, swapserno→bankName,
     * servstate→remark.
     */
    public BankTransferRecord(BankTransfer bankTransfer, String outaccid, String inaccid, String outmoney, String swapserno, String servstate) {
        this.owner = bankTransfer;
        this.fromAccount = outaccid;
        this.toAccount = inaccid;
        this.amountText = outmoney;
        this.bankName = swapserno;
        this.remark = servstate;
    }
}
