/*
 * Supplies three groups of server hosts plus a primary host list, all held in static arrays.
 * loadFromConfig fills the groups from the record saved under key 3 in SysDataStore.
 * useDefaultHosts fills any group still null or empty with built-in addresses, and fills the
 * primary list from setting 1. Each getter reloads only when its array is null or empty, and
 * returns the array itself, so any change a caller makes to it stays in the shared state.
 */
package com.lorvoza.androidblind.server;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.helper.SysDataStore;

import java.util.Vector;

/**
 * 主机列表类
 */
public final class HostList {

	/**
	 * 主服务器地址列表
	 */
	private static String[] primaryHosts = null;
	/**
	 * 第一组服务器地址列表
	 */
	private static String[] hostsGroup1 = null;
	/**
	 * 第二组服务器地址列表
	 */
	private static String[] hostsGroup2 = null;
	/**
	 * 第三组服务器地址列表
	 */
	private static String[] hostsGroup3 = null;

	/**
	 * Groups one to three are replaced whenever saved data parses, and the defaults then fill any
	 * group still empty. primaryHosts comes only from setting 1, never from the saved data.
	 */
	public static void ensureLoaded() {
		loadFromConfig();
		useDefaultHosts();
	}

	public static String[] getPrimaryHosts() {
		if (primaryHosts == null || primaryHosts.length <= 0) {
			loadFromConfig();
			useDefaultHosts();
		}
		return primaryHosts;
	}

	public static String[] getHostsGroup1() {
		if (hostsGroup1 == null || hostsGroup1.length <= 0) {
			loadFromConfig();
			useDefaultHosts();
		}
		return hostsGroup1;
	}

	public static String[] getHostsGroup2() {
		if (hostsGroup2 == null || hostsGroup2.length <= 0) {
			loadFromConfig();
			useDefaultHosts();
		}
		return hostsGroup2;
	}

	public static String[] getHostsGroup3() {
		if (hostsGroup3 == null || hostsGroup3.length <= 0) {
			loadFromConfig();
			useDefaultHosts();
		}
		return hostsGroup3;
	}

	/**
	 * 从本地保存的配置中读取
	 */
	private static void loadFromConfig() {
		SysDataStore ds = LorvozaApplication.getInstance().getDataStore();
		byte[] data = ds.readConfigData();

		try {
			if (data == null) {
				return;
			}
			RecordFile record = new RecordFile(data);

			Vector g1 = new Vector();
			Vector g2 = new Vector();
			Vector g3 = new Vector();

			// Rows whose first value is not "iplist" are skipped; the loop stops at the first
			// "iplist" row, whatever it holds.
			while (!record.isAtEnd()) {
				String name = record.getValueAsString(0);
				if (name.equals("iplist")) {
					// 得到服务器列表信息
					String ips = record.getValueAsString(1);
					if (ips != null && !"".equals(ips)) {
						// 解析服务器列表
						String[] ipArray = ByteUtils.split(ips, "#");
						for (int i = 0; i < ipArray.length; i++) {
							if (ipArray[i].equals("")) {
								continue;
							}
							// Each entry is group^host with an optional :port that is dropped;
							// "1^h1:80#2^h2#" puts h1 in group one and h2 in group two, and
							// entries with any other group number are ignored.
							String[] group = ByteUtils.split(ipArray[i], "^");
							String ipWithPort = group[1];
							int num = ipWithPort.indexOf(":");
							String ip = ipWithPort;
							if (num > 0) {
								ip = ipWithPort.substring(0, num);
							}
							if (group[0].equals("1")) {
								g1.addElement(ip);
							} else if (group[0].equals("2")) {
								g2.addElement(ip);
							} else if (group[0].equals("3")) {
								g3.addElement(ip);
							}
						}
						break;
					}
				} else {
					record.skipRow();
					continue;
				}
				break;
			}

			// Groups are replaced only here, after parsing ends; null data or an exception leaves
			// the previous arrays untouched, while an iplist with no usable entries leaves them
			// empty for the defaults to fill.
			hostsGroup1 = new String[g1.size()];
			g1.copyInto(hostsGroup1);

			hostsGroup2 = new String[g2.size()];
			g2.copyInto(hostsGroup2);
			hostsGroup3 = new String[g3.size()];
			g3.copyInto(hostsGroup3);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 采用默认配置
	 */
	private static void useDefaultHosts() {
		if (primaryHosts == null || primaryHosts.length <= 0) {
			primaryHosts = new String[] { LorvozaApplication.getInstance().getSettings().getValue(1) };
		}
		if (hostsGroup1 == null || hostsGroup1.length <= 0) {
			hostsGroup1 = new String[] { "203.0.113.1", "203.0.113.2" };
		}
		if (hostsGroup2 == null || hostsGroup2.length <= 0) {
			hostsGroup2 = new String[] { "203.0.113.3", "203.0.113.4" };
		}
		if (hostsGroup3 == null || hostsGroup3.length <= 0) {
			hostsGroup3 = new String[] { "203.0.113.5", "203.0.113.6" };
		}
	}
}
