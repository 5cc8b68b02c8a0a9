// Stand-in for the phone's JPEG encoder under Robolectric, whose YuvImage.compressToJpeg writes
// nothing: encodes the NV21 data of the given rectangle with javax.imageio.
package tk.altelio.shadows;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage
{
	@RealObject
	private YuvImage realImage;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream)
	{
		// Every image is read as NV21 here, whereas Android's compressToJpeg also accepts YUY2.
		// There is no check of the rectangle against the image bounds, which Android rejects with
		// IllegalArgumentException.
		byte[] data = realImage.getYuvData();
		int[] strides = realImage.getStrides();
		int chromaStart = strides[0] * realImage.getHeight();
		BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < rectangle.height(); y++)
		{
			for (int x = 0; x < rectangle.width(); x++)
			{
				int column = rectangle.left + x;
				int row = rectangle.top + y;
				int luma = data[row * strides[0] + column] & 0xff;
				// NV21: after the luma plane, one V,U pair for each 2x2 block of pixels.
				int chroma = chromaStart + (row / 2) * strides[1] + (column & ~1);
				int v = (data[chroma] & 0xff) - 128;
				int u = (data[chroma + 1] & 0xff) - 128;
				int red = clamp(luma + 1.402 * v);
				int green = clamp(luma - 0.344 * u - 0.714 * v);
				int blue = clamp(luma + 1.772 * u);
				image.setRGB(x, y, (red << 16) | (green << 8) | blue);
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam parameters = writer.getDefaultWriteParam();
		parameters.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		parameters.setCompressionQuality(quality / 100f);
		try (ImageOutputStream output = ImageIO.createImageOutputStream(stream))
		{
			writer.setOutput(output);
			writer.write(null, new IIOImage(image, null, null), parameters);
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
		finally
		{
			writer.dispose();
		}
	}

	private static int clamp(double value)
	{
		return (int) Math.max(0, Math.min(255, value));
	}
}
