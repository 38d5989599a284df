/*
 * 替代实现：APK 工具调用的外部 pHash 程序 lib/run 的替代品(由同目录的 run 脚本启动)。
 * 计算图像的 DCT 感知哈希：缩放为 32x32 灰度图，做二维 DCT，取左上角除去第 0 行和第 0 列的 8x8 低频系数，
 * 大于其中位数的位置 1，得到 64 位哈希。
 * 输出：第 1 行为图像路径，第 2 行为十六进制的哈希值。
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class PHash {

	private static final int SIZE = 32;

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("用法: run IMAGE");
			System.exit(2);
		}
		BufferedImage image = ImageIO.read(new File(args[0]));
		if (image == null) {
			System.err.println("无法读取图像: " + args[0]);
			System.exit(1);
		}
		System.out.println(args[0]);
		System.out.println(String.format("%016x", hash(image)));
	}

	static long hash(BufferedImage image) {
		//透明部分按白底处理
		BufferedImage small = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, SIZE, SIZE);
		g.drawImage(image.getScaledInstance(SIZE, SIZE, Image.SCALE_AREA_AVERAGING), 0, 0, null);
		g.dispose();

		double[][] gray = new double[SIZE][SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				int rgb = small.getRGB(x, y);
				gray[y][x] = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
			}
		}

		double[][] cos = new double[9][SIZE];
		for (int u = 0; u < 9; u++) {
			for (int x = 0; x < SIZE; x++) {
				cos[u][x] = Math.cos((2 * x + 1) * u * Math.PI / (2 * SIZE));
			}
		}
		double[] coeffs = new double[64];
		for (int u = 1; u <= 8; u++) {
			for (int v = 1; v <= 8; v++) {
				double sum = 0;
				for (int y = 0; y < SIZE; y++) {
					for (int x = 0; x < SIZE; x++) {
						sum += gray[y][x] * cos[u][y] * cos[v][x];
					}
				}
				coeffs[(u - 1) * 8 + (v - 1)] = sum;
			}
		}
		double[] sorted = coeffs.clone();
		Arrays.sort(sorted);
		double median = (sorted[31] + sorted[32]) / 2;
		long hash = 0;
		for (int i = 0; i < 64; i++) {
			if (coeffs[i] > median) {
				hash |= 1L << i;
			}
		}
		return hash;
	}
}
