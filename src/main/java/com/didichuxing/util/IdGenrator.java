/*
 * Builds a 16-byte identifier from a local IPv4 address, the current time in seconds, the process
 * id and a counter, and returns it through AlgorithmUtil.toHexString. Each integer part is written
 * big-endian, with the high byte first. The counter is shared by all calls and starts at a random
 * value, so IDs made in the same second by the same process still differ.
 */
package com.didichuxing.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <h3>ID生成器</h3>
 * 
 * <pre>
 * ID共16个字节，按顺序拆分得4部分：
 * ip(4byte) 
 * time(4byte) 
 * pid(4byte)  
 * counter(4byte) 
 * </pre>
 * 
 * <ul>
 * 具体说明：
 * <li><b>ip</b> 第一个非回环网卡上的ipv4地址；无网络地址时使用随机4个字节数代替；</li>
 * <li><b>time</b> time_t unix新纪元(1970年)时间，精确到秒；</li>
 * <li><b>pid</b> 当前进程号；</li>
 * <li><b>counter</b> 一个自增的数（初始值：随机数）对应的字节序；</li>
 * </ul>
 * 
 */
public final class IdGenrator {
	/**
	 * getAndIncrement wraps from Integer.MAX_VALUE to Integer.MIN_VALUE, so the counter never
	 * fails; its values only repeat after 2^32 calls.
	 */
	private final static AtomicInteger sCounter = new AtomicInteger(
			new SecureRandom().nextInt());

	public final static String generate() {
		final byte[] id = new byte[16];
		int pos = 0; // 指向填充记录时记录的偏移
		// 00 - 03，填充IP，为空时填充随机数（4字节）
		final InetAddress ip = getIpv4Address();
		// An IPv4 address gives exactly four bytes; with no address, a four-byte buffer is filled
		// with random bytes instead.
		final byte[] ipByte = null != ip ? ip.getAddress() : new byte[4];

		if (null == ip) {
			new SecureRandom().nextBytes(ipByte);
		}

		System.arraycopy(ipByte, 0, id, pos, ipByte.length);
		pos += ipByte.length;

		// 04 - 07，填充时间
		int time = (int) ((System.currentTimeMillis() / 1000) & 0xFFFFFFFF);
		// The int cast keeps the low 32 bits of the seconds, and each shift takes one byte, so
		// 0x12345678 is stored as 12 34 56 78.
		id[pos++] = (byte) ((time >> 24) & 0xFF);
		id[pos++] = (byte) ((time >> 16) & 0xFF);
		id[pos++] = (byte) ((time >> 8) & 0xFF);
		id[pos++] = (byte) (time & 0xFF);

		// 08 - 11，填充pid
		int pid = android.os.Process.myPid();
		id[pos++] = (byte) ((pid >> 24) & 0xFF);
		id[pos++] = (byte) ((pid >> 16) & 0xFF);
		id[pos++] = (byte) ((pid >> 8) & 0xFF);
		id[pos++] = (byte) (pid & 0xFF);

		// 12 - 15，填充自增计数
		int inc = sCounter.getAndIncrement();
		id[pos++] = (byte) ((inc >> 24) & 0xFF);
		id[pos++] = (byte) ((inc >> 16) & 0xFF);
		id[pos++] = (byte) ((inc >> 8) & 0xFF);
		id[pos++] = (byte) (inc & 0xFF);

		return AlgorithmUtil.toHexString(id);
	}

	private final static InetAddress getIpv4Address() {
		NetworkInterface[] nis = NetworkUtil
				.listNetworkInterfaces(new NetworkUtil.NetworkInterfaceFilter() {

					@Override
					public boolean accept(NetworkInterface ni) {
						boolean hit = false;
						try {
							// An interface whose flags cannot be read is excluded.
							hit = !ni.isLoopback() && !ni.isVirtual();
						} catch (SocketException ignored) {
							// filtered
						}
						return hit;
					}
				});

		InetAddress ia = null;
		if (null != nis && nis.length > 0) {
			// Only the first accepted interface is examined; if it has no IPv4 address, the result
			// is null even when a later interface has one.
			NetworkInterface ni = nis[0]; // 取第一个网卡上的ipv4地址
			InetAddress[] intes = NetworkUtil.listInetAddresses(ni,
					new NetworkUtil.InetAddressFilter() {

						@Override
						public boolean accept(InetAddress inet) {
							return inet instanceof Inet4Address;
						}
					});

			if (null != intes && intes.length > 0) {
				ia = intes[0];
			}
		}

		return ia;
	}
}
