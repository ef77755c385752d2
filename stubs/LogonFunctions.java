// Stand-in for the app's quote and trading server (not the real one): logon (100/1), config
// download (100/2) and the texts by alias (3501/7, 504/5).
package stubs;

import static stubs.RecordWriter.ASCII;
import static stubs.RecordWriter.BYTE;
import static stubs.RecordWriter.TEXT;

import java.util.Map;
import stubs.StandInServer.Session;

final class LogonFunctions
{
	private final StandInServer server;

	private LogonFunctions(StandInServer server)
	{
		this.server = server;
	}

	static void install(StandInServer server)
	{
		LogonFunctions f = new LogonFunctions(server);
		server.handle(100, 1, f::logon);
		server.handle(100, 2, f::config);
		server.handle(3501, 7, f::text);
		server.handle(504, 5, f::text);
	}

	/** Logon and re-logon: userKey gives the session key; loginType 1 must match a registered phone and serial. */
	private byte[] logon(Session old, Map<String, String> p) throws Exception
	{
		String key = server.decryptUserKey(p.get("userKey"));
		if (key == null || key.length() != 16)
			return RecordWriter.error("密钥无效，无法登录");
		String phone = p.getOrDefault("loginID", "");
		boolean registered = false;
		if ("1".equals(p.get("loginType")))
		{
			String serial = server.serials.get(phone);
			if (serial == null)
				return RecordWriter.error("手机号 " + phone + " 尚未注册");
			if (!StandInServer.hashString(phone + serial).equals(p.get("loginPwd")))
				return RecordWriter.error("登录密码不正确，请重新注册");
			registered = true;
		}
		Session s = server.newSession(key, registered ? phone : "");
		return new RecordWriter("login")
			.field("isok", BYTE, "是否注册")
			.field("session", ASCII, "会话")
			.field("prd_soft_versn", ASCII, "软件版本")
			.field("reginfo", TEXT, "注册说明")
			.field("help", TEXT, "帮助")
			.field("refresh", ASCII, "定时刷新")
			.field("servurl", ASCII, "服务器地址")
			.field("prd_updateinfo", TEXT, "升级说明")
			.row(registered ? 1 : 0, s.id, server.version,
				"您的手机尚未注册。请输入手机号码获取序列号，注册后即可使用行情与交易功能。",
				"注册只需手机号码；序列号通过短信验证绑定本机，请勿泄露给他人。",
				server.refresh, server.host(), server.updateInfo)
			.toBytes();
	}

	/** sys.menu and sys.conf back to back; sys.conf rows are name/value pairs (iplist, HKtime). */
	private byte[] config(Session s, Map<String, String> p)
	{
		byte[] menu = new RecordWriter("sys.menu")
			.field("id", ASCII, "菜单").field("title", TEXT, "标题")
			.row("hq", "行情").row("jy", "交易").row("zx", "资讯")
			.toBytes();
		String h = server.host();
		byte[] conf = new RecordWriter("sys.conf")
			.field("name", ASCII, "名称").field("value", ASCII, "值")
			.row("iplist", "1^" + h + "#2^" + h + "#3^" + h)
			.row("HKtime", "AM^570-720#PM^780-960")
			.toBytes();
		byte[] both = new byte[menu.length + conf.length];
		System.arraycopy(menu, 0, both, 0, menu.length);
		System.arraycopy(conf, 0, both, menu.length, conf.length);
		return both;
	}

	/** The text stored under alias=..., in field content. */
	private byte[] text(Session s, Map<String, String> p)
	{
		String text = server.texts.get(p.getOrDefault("alias", ""));
		if (text == null)
			return RecordWriter.error("没有找到内容：" + p.get("alias"));
		return new RecordWriter("text").field("content", TEXT, "内容").row(text).toBytes();
	}
}
