/*
 * Chooses which server address to connect to. shuffleAndLoad lays the HostList groups end to end
 * in one address array, groups one to three and then the primary hosts, shuffling within each
 * group and recording where each group starts. selectGroup jumps to a group start, skipCurrent
 * moves on after a failure, and getCurrentAddress reads the chosen entry. Latencies recorded per
 * index feed the timeout methods. All arrays are null until shuffleAndLoad has run, so it must
 * come first.
 */
package com.lorvoza.androidblind.server;

import java.util.Random;

/**
 * 服务器选择类
 */
public final class ServerSelector {
	private static ServerSelector instance = null;

	/**
	 * 服务器地址数组
	 */
	private String[] addresses;
	/**
	 * 各地址分组的起始索引
	 */
	private int[] groupStarts;
	/**
	 * 各服务器的延迟
	 */
	private int[] latencies;
	/**
	 * 各服务器订阅通道的延迟
	 */
	private int[] backupLatencies;
	/**
	 * 当前使用的服务器组
	 */
	private int groupIndex;
	/**
	 * 当前使用的服务器索引
	 */
	private int currentIndex;
	/**
	 * 最新访问的服务器组
	 */
	private int lastGroup;
	/**
	 * 最新访问的服务器类型
	 */
	private int lastType;
	/**
	 * 主服务器组的起始索引
	 */
	private int primaryStart;
	/**
	 * 主服务器组的地址个数
	 */
	private int primaryCount;

	/**
	 * 构造方法
	 */
	private ServerSelector() {
	}

	public static synchronized ServerSelector getInstance() {
		if (instance == null) {
			instance = new ServerSelector();
		}
		return instance;
	}

	/**
	 * 10 seconds for channel 0 or below while the current server's recorded latency is at most
	 * 10000, else 15 seconds; latencies are 0 right after shuffleAndLoad.
	 */
	public final int getTimeout(int channelIndex) {
		int timeout;
		if (channelIndex <= 0 && latencies[currentIndex] <= 10000) {
			timeout = 10000;
		} else {
			timeout = 15000;
		}
		return timeout;
	}

	/**
	 * 
	 * @param channelIndex
	 *            连接渠道索引
	 * @param isSubscribe
	 *            是否为订阅通道
	 * @return 超时时间
	 */
	public final int getTimeoutByType(int channelIndex, boolean isSubscribe) {
		// Non-subscribe channels always get 20 seconds; subscribe channels follow the getTimeout
		// rule but read backupLatencies.
		int timeout;
		if (isSubscribe) {
			if (channelIndex <= 0 && backupLatencies[currentIndex] <= 10000) {
				timeout = 10000;
			} else {
				timeout = 15000;
			}
		} else {
			timeout = 20000;
		}
		return timeout;
	}

	public final synchronized void setLatency(int index, int latency) {
		latencies[index] = latency;
	}

	public final synchronized void selectAddress(String address) {
		// Searching from the end means the last matching entry wins; groupIndex then points at
		// that entry rather than at a group start, and an unknown address changes nothing.
		for (int i = addresses.length - 1; i >= 0; i--) {
			if (address.equals(addresses[i])) {
				groupIndex = i;
				currentIndex = groupIndex;
				break;
			}
		}
	}

	public final synchronized void shuffleAndLoad() {
		// 重新加载服务器列表
		HostList.ensureLoaded();
		String[] group1 = HostList.getHostsGroup1();
		String[] group2 = HostList.getHostsGroup2();
		String[] group3 = HostList.getHostsGroup3();
		String[] primaryHosts = HostList.getPrimaryHosts();

		int len1 = group1.length;
		int len2 = group2.length;
		int len3 = group3.length;
		int len4 = primaryHosts.length;

		groupStarts = new int[4];
		groupStarts[1] = len1;
		groupStarts[2] = len1 + len2;
		groupStarts[3] = len1 + len2 + len3;
		addresses = new String[len1 + len2 + len3 + len4];
		latencies = new int[len1 + len2 + len3 + len4];
		backupLatencies = new int[len1 + len2 + len3 + len4];
		Random rand = new Random();
		int pos;
		// Each step picks pos in [i, max) and moves that host to i, shifting the ones between up
		// by one; [a, b, c] with pos 2 at i 0 becomes [c, a, b]. The HostList arrays are reordered
		// in place.
		for (int i = 0, max = len1; i < max; i++) {
			latencies[i] = 0;
			backupLatencies[i] = 0;
			if (max - i == 1) {
				addresses[i] = group1[i];
				break;
			}
			pos = rand.nextInt(max - i) + i;
			String tmp;
			if (pos > i) {
				tmp = group1[pos];
				while (pos > i) {
					group1[pos] = group1[pos - 1];
					pos--;
				}
				group1[i] = tmp;
			}
			addresses[i] = group1[i];
		}

		for (int i = 0, max = len2; i < max; i++) {
			latencies[i + len1] = 0;
			backupLatencies[i + len1] = 0;
			if (max - i == 1) {
				addresses[i + len1] = group2[i];
				break;
			}
			pos = rand.nextInt(max - i) + i;
			String tmp;
			if (pos > i) {
				tmp = group2[pos];
				while (pos > i) {
					group2[pos] = group2[pos - 1];
					pos--;
				}
				group2[i] = tmp;
			}
			addresses[i + len1] = group2[i];
		}

		for (int i = 0, max = len3; i < max; i++) {
			latencies[i + len1 + len2] = 0;
			backupLatencies[i + len1 + len2] = 0;
			if (max - i == 1) {
				addresses[i + len1 + len2] = group3[i];
				break;
			}
			pos = rand.nextInt(max - i) + i;
			String tmp;
			if (pos > i) {
				tmp = group3[pos];
				while (pos > i) {
					group3[pos] = group3[pos - 1];
					pos--;
				}
				group3[i] = tmp;
			}
			addresses[i + len1 + len2] = group3[i];
		}

		primaryStart = len1 + len2 + len3;
		primaryCount = len4;

		for (int i = 0, max = len4; i < max; i++) {
			latencies[i + len1 + len2 + len3] = 0;
			backupLatencies[i + len1 + len2 + len3] = 0;
			if (max - i == 1) {
				addresses[i + len1 + len2 + len3] = primaryHosts[i];
				break;
			}
			pos = rand.nextInt(max - i) + i;
			String tmp;
			if (pos > i) {
				tmp = primaryHosts[pos];
				while (pos > i) {
					primaryHosts[pos] = primaryHosts[pos - 1];
					pos--;
				}
				primaryHosts[i] = tmp;
			}
			addresses[i + len1 + len2 + len3] = primaryHosts[i];
		}

		// Resetting lastGroup and lastType to -1 makes the next selectGroup run its choice even
		// when its arguments match the previous call.
		groupIndex = 0;
		currentIndex = 0;
		lastGroup = -1;
		lastType = -1;
	}

	public final synchronized void skipCurrent(int index) {
		// Only the reported index advances the pointer, so a second report about an index already
		// left does nothing; with 7 addresses, 6 wraps to 0.
		if (index == currentIndex) {
			currentIndex = (currentIndex + 1) % addresses.length;
		}
	}

	public final synchronized void setBackupLatency(int channelIndex, int latency) {
		backupLatencies[channelIndex] = latency;
	}

	public final int getCurrent() {
		return currentIndex;
	}

	public final synchronized void selectGroup(int group, int type) {
		if (lastGroup != group || lastType != type) {
			int newIndex;
			lastGroup = group;
			lastType = type;
			// With group lengths 2, 2, 2 and 1 the starts are 0, 2, 4 and 6: type 1 picks 0, type
			// 2 picks 2, type 4 picks 4, any other type picks 6, and group 2 always picks 6, the
			// primary hosts.
			if (group != 2) {
				if (type == 1) {
					newIndex = groupStarts[0];
				} else if (type == 2) {
					newIndex = groupStarts[1];
				} else if (type == 4) {
					newIndex = groupStarts[2];
				} else {
					newIndex = groupStarts[3];
				}
			} else {
				newIndex = groupStarts[3];
			}
			// currentIndex is reset only when the start differs, so a new group and type pair that
			// maps to the active start keeps the server skipCurrent already moved to.
			if (newIndex != groupIndex) {
				groupIndex = newIndex;
				currentIndex = groupIndex;
			}
		}
	}

	/**
	 * The range is inclusive. With primaryStart 6 and primaryCount 1, only index 6 matches.
	 */
	public final synchronized boolean isInPrimaryRange(int index) {
		if (index >= primaryStart && index <= (primaryStart + primaryCount - 1)) {
			return true;
		} else {
			return false;
		}
	}

	public final String getCurrentAddress() {
		return addresses[currentIndex];
	}
}
