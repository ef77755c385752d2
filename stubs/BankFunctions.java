// Stand-in for the app's quote and trading server (not the real one): the bank accounts linked to a
// fund account, the bank list (3500/9 and 500/20, one table), transfers both ways (500/21), the bank
// balance request (500/67) and the transfer records (500/22). Money moves between the bank balance
// and the fund account's cash (TradingFunctions.Account.cash, in fen).
package stubs;

import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.TEXT;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.StandInServer.Session;
import stubs.TradingFunctions.Account;

public final class BankFunctions
{
	/** Transfer types as the app numbers them (banktrantype). */
	public static final int TO_SECURITIES = 1, TO_BANK = 2, BALANCE = 4;

	/** One bank account: bankpassword null means none is asked; fundPassword asks the trading password for securities to bank. */
	public static final class Bank
	{
		public final String code, name, password;
		public final boolean fundPassword;
		public long balance; // fen

		Bank(String code, String name, String password, boolean fundPassword, long balance)
		{
			this.code = code;
			this.name = name;
			this.password = password;
			this.fundPassword = fundPassword;
			this.balance = balance;
		}
	}

	private final TradingFunctions trading;
	private final Map<String, List<Bank>> banks = new ConcurrentHashMap<>(); // fundid -> banks
	private final Map<String, List<Object[]>> records = new ConcurrentHashMap<>(); // fundid -> transfer rows
	private int serial;

	private BankFunctions(TradingFunctions trading)
	{
		this.trading = trading;
	}

	static BankFunctions install(StandInServer server)
	{
		BankFunctions f = new BankFunctions(server.trading);
		server.handle(3500, 9, f::bankList);
		server.handle(500, 20, f::bankList);
		server.handle(500, 21, f::transfer);
		server.handle(500, 67, f::balance);
		server.handle(500, 22, f::records);
		return f;
	}

	/** Links a bank account (balance in fen) to the fund account. */
	public Bank openBank(Account a, String code, String name, String password, boolean fundPassword, long balance)
	{
		Bank b = new Bank(code, name, password, fundPassword, balance);
		banks.computeIfAbsent(a.fundid, k -> new ArrayList<>()).add(b);
		return b;
	}

	private Bank bank(Account a, String code)
	{
		for (Bank b : banks.getOrDefault(a.fundid, List.of()))
			if (b.code.equals(code))
				return b;
		return null;
	}

	private static String yuan(long fen)
	{
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/** A row per bank and transfer type (1, 2 and the balance query 4), all in 人民币. */
	private byte[] bankList(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		RecordWriter w = new RecordWriter("banks").field("banktrantype", ASCII, "转帐类型").field("bankcode", ASCII, "银行代码")
			.field("bankname", TEXT, "银行名称").field("bankpwdflag", ASCII, "银行密码").field("fundpwdflag", ASCII, "资金密码")
			.field("moneytype", ASCII, "币种");
		for (Bank b : banks.getOrDefault(a.fundid, List.of()))
			for (int type : new int[] { TO_SECURITIES, TO_BANK, BALANCE })
				w.row(String.valueOf(type), b.code, b.name, b.password == null ? "0" : "1",
					type == TO_BANK && b.fundPassword ? "1" : "0", "0");
		return w.toBytes();
	}

	private synchronized String record(Account a, Bank b, String type, long amount, String bankBalance)
	{
		String sno = String.valueOf(++serial);
		records.computeIfAbsent(a.fundid, k -> new ArrayList<>()).add(new Object[] { sno, b.name, type, yuan(amount), bankBalance });
		return sno;
	}

	private static byte[] serialNumber(String sno)
	{
		return new RecordWriter("sno").field("sno", ASCII, "流水号").row(sno).toBytes();
	}

	/** banktrantype 1 moves tranamt from the bank to the fund account, 2 back; the flags decide which password is checked. */
	private byte[] transfer(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		Bank b = bank(a, p.getOrDefault("bankcode", ""));
		if (b == null)
			return RecordWriter.error("未开通此银行的转帐");
		String type = p.getOrDefault("banktrantype", "");
		boolean toSecurities = String.valueOf(TO_SECURITIES).equals(type);
		if (!toSecurities && !String.valueOf(TO_BANK).equals(type))
			return RecordWriter.error("转帐类型有误");
		if (toSecurities && b.password != null && !b.password.equals(p.get("bankpwd")))
			return RecordWriter.error("银行密码错误");
		if (!toSecurities && b.fundPassword && !a.password.equals(p.get("fundpwd")))
			return RecordWriter.error("资金密码错误");
		long amount;
		try
		{
			amount = new BigDecimal(p.getOrDefault("tranamt", "")).movePointRight(2).longValueExact();
		}
		catch (ArithmeticException | NumberFormatException e)
		{
			return RecordWriter.error("转帐金额有误");
		}
		if (amount <= 0)
			return RecordWriter.error("转帐金额有误");
		synchronized (a)
		{
			if ((toSecurities ? b.balance : a.cash) < amount)
				return RecordWriter.error(toSecurities ? "银行余额不足" : "可取资金不足");
			b.balance += toSecurities ? -amount : amount;
			a.cash += toSecurities ? amount : -amount;
		}
		return serialNumber(record(a, b, toSecurities ? "银行转证券" : "证券转银行", amount, ""));
	}

	/** Checks the bank password when the bank asks for one and puts the balance in the transfer records. */
	private byte[] balance(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		Bank b = bank(a, p.getOrDefault("bankcode", ""));
		if (b == null)
			return RecordWriter.error("未开通此银行的转帐");
		if (b.password != null && !b.password.equals(p.get("bankpwd")))
			return RecordWriter.error("银行密码错误");
		return serialNumber(record(a, b, "查询银行余额", 0, yuan(b.balance)));
	}

	/** The account's transfer records, oldest first. */
	private byte[] records(Session s, Map<String, String> p)
	{
		Account a = trading.trader(p);
		if (a == null)
			return RecordWriter.error("交易未登录或已超时，请重新登录");
		RecordWriter w = new RecordWriter("records").field("sno", ASCII, "流水号").field("~bankcode", TEXT, "银行")
			.field("~banktranid", TEXT, "转帐类型").field("fundeffect1", ASCII, "转帐金额").field("bankbal", ASCII, "银行余额");
		synchronized (this)
		{
			for (Object[] r : records.getOrDefault(a.fundid, List.of()))
				w.row(r);
		}
		return w.toBytes();
	}
}
