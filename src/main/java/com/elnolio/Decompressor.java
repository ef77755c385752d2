package com.elnolio;

import com.client.data.ByteUtils;
import java.util.zip.Inflater;

public final class Decompressor {

	/**
	 * 解压工具 byte[] 类型
	 * 
	 * @param compressed 数组类型的压缩数据
	 * @return 解压后的数据
	 */
	public static byte[] decompress(byte[] compressed) {
		// Null is returned for input shorter than its length, for an out-of-range length, or when
		// inflating throws.
		byte[] decompressedData = null;
		if (compressed.length < 4)
			return decompressedData;
		// 字节长度的前4个byte存储长度值
		int length = ByteUtils.readInt(compressed, 0);
		int inflated = 0;

		byte[] stream = new byte[compressed.length - 4];
		System.arraycopy(compressed, 4, stream, 0,
				stream.length);
		// deflate 每个输入字节最多还原出 1032 个字节，超出的长度值无法由输入数据产生
		if (length < 0 || length > (long) stream.length * 1032L)
			return decompressedData;

		// 将压缩的数据交给Inflater处理
		Inflater decompressor = new Inflater();
		// 设置将要被解压缩的压缩字节数据
		decompressor.setInput(stream, 0, stream.length);
		try {
			// 解压缩并读进下面的缓冲数组
			decompressedData = new byte[length];
			int offset = 0;
			// Inflates at most 256 bytes per call, and the last call is trimmed to the space left.
			int readSize = 256;
			while (offset < decompressedData.length && inflated != -1) {
				if (decompressedData.length - offset <= 256) {
					readSize = decompressedData.length - offset;
				}
				// 返回实际解压出的字节数
				inflated = decompressor.inflate(decompressedData, offset,
						readSize);
				offset += inflated;
				// 数据已结束或不完整时不会再有输出，停止循环
				if (inflated == 0 && (decompressor.finished()
						|| decompressor.needsInput() || decompressor.needsDictionary())) {
					// When the stream ends early the loop stops, and the rest of the array stays
					// zero.
					break;
				}
			}
		} catch (Exception e) {
			decompressedData = null;
		} finally {
			decompressor.end();
		}
		return decompressedData;
	}

}
