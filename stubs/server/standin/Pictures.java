/*
 * Stand-in server part: the picture hosts (lsimage1/lsimage2.shop-img.example in stubs/hosts).
 * Each picture URL the data names is served as a small PNG made here, coloured by its path, so
 * different pictures differ.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;

import javax.imageio.ImageIO;

final class Pictures {

	private static final int WIDTH = 24;
	private static final int HEIGHT = 16;

	private Pictures() {
	}

	/** Serves the picture at this absolute http URL; null or "" is no picture. */
	static void add(String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		URI uri = URI.create(url);
		LifeServer.route("GET " + uri.getHost() + uri.getRawPath(), Pictures::picture);
	}

	private static void picture(Call call) throws Exception {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(call.path.hashCode() | 0x404040).getRGB();
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		call.answer(200, "image/png", png.toByteArray());
	}
}
