package com.evladex.remoteshot.util;

public class BitmapUtil {

	/**
	 * 카메라 프리뷰 프레임(YUV420SP, NV21)을 ARGB 픽셀 배열로 변환한다.
	 * Y 평면(width*height) 뒤에 V,U 가 번갈아 오는 절반 크기의 평면이 이어진다.
	 */
	public static void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height) {
		int frameSize = width * height;

		for (int j = 0; j < height; j++) {
			// 두 줄마다 하나의 VU 줄을 공유한다.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++) {
				int yp = j * width + i;
				int y = (0xff & yuv420sp[yp]) - 16;
				if (y < 0) {
					y = 0;
				}
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}

				// BT.601 계수를 1024배 한 정수 연산
				int y1192 = 1192 * y;
				int r = y1192 + 1634 * v;
				int g = y1192 - 833 * v - 400 * u;
				int b = y1192 + 2066 * u;

				r = clamp(r);
				g = clamp(g);
				b = clamp(b);

				// Each channel is 18 bits; the shifts take its top 8. Y byte 235 with U=V=128
				// gives 1192*219=261048, so 254 each.
				rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	private static int clamp(int value) {
		if (value < 0) {
			return 0;
		}
		// 262143 is 2^18 - 1, the most whose top 8 bits fit a byte.
		if (value > 262143) {
			return 262143;
		}
		return value;
	}
}
