/*
 * Static bitmap helpers: decode image files scaled to fit within or crop to a target size, and
 * convert between Bitmap, Drawable, byte arrays and Base64 text. They can also save a bitmap as a
 * PNG on external storage. Scaled decoding reads the file's bounds first, then decodes coarsely
 * with inSampleSize and finishes with an exact Matrix scale, recycling intermediate bitmaps.
 * Cropping builds on the same helpers by decoding a bitmap that covers the target and cutting its
 * centre.
 */
package com.branofen.app.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具类
 */
public class ImageUtils {

	/**
	 * Holds width and height; getImageSize fills it from a bounds-only decode.
	 */
	public static class ImageSize {
		public int width;
		public int height;

		public ImageSize() {
		}

		public ImageSize(int w, int h) {
			width = w;
			height = h;
		}
	}

	/**
	 * 获取设置好边界的图片，供TextView显示
	 * 
	 * @param context
	 * @param id
	 */
	public static Drawable getTVDrawable(Context context, int id) {
		// Sets the bounds to the drawable's minimum size so it can be used where explicit bounds
		// are required, such as TextView.setCompoundDrawables.
		Drawable drawable = context.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * 通过uri获取图片路径
	 * @param activity
	 * @param uri
	 * @return 图片路径
	 */
	public static String imageUriToPath(Activity activity, Uri uri) {
		String[] imgs = { Media.DATA };
		// Reads the MediaStore DATA column for the uri and returns the value from the first row.
		Cursor cursor = activity.managedQuery(uri, imgs, null, null, null);
		int columnIndex = cursor.getColumnIndex(Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(columnIndex);
	}

	/**
	 * 从文件中获取缩放至指定宽高内的位图
	 * 
	 * @param imagePath
	 *            文件路径
	 * @param width
	 *            缩放至的最大宽度
	 * @param height
	 *            缩放至的最大高度
	 * @return 缩放好的图片
	 */
	public static final Bitmap bitmapFromFile(final String imagePath,
			final int width, final int height) {
		Bitmap rBitmap = null;
		// When neither bound is positive, the file is decoded at full size.
		if (width > 0 || height > 0) {
			ImageSize sSize = getImageSize(imagePath);
			// Scaling happens only when the image exceeds a bound; an image already inside both
			// bounds is decoded unchanged.
			if (width < sSize.width || height < sSize.height) {
				if (width > 0 && height <= 0) {
					rBitmap = bitmapFromFileByWidth(imagePath, width);
				} else if (width <= 0 && height > 0) {
					rBitmap = bitmapFromFileByHeight(imagePath, height);

				} else {
					// With both bounds positive, the side needing the larger reduction decides.
					// For a 4000x3000 image and an 800x800 target, xS is 5 and yS is 4, so it
					// scales by width to about 800x600, which fits both. A tie scales by height.
					int xS = getCeilScale(width, sSize.width);
					int yS = getCeilScale(height, sSize.height);
					if (xS > yS) {
						rBitmap = bitmapFromFileByWidth(imagePath, width);
					} else {
						rBitmap = bitmapFromFileByHeight(imagePath, height);

					}

				}
			} else {
				rBitmap = BitmapFactory.decodeFile(imagePath);
			}
		} else {
			rBitmap = BitmapFactory.decodeFile(imagePath);
		}
		return rBitmap;

	}

	/**
	 * 从文件中获取按比例缩放的裁剪位图
	 * 
	 * @param imagePath
	 *            文件路径
	 * @param width
	 *            缩放至的宽度
	 * @param height
	 *            缩放至的高度
	 * @return 缩放裁剪好的位图
	 */
	public static final Bitmap bitmapFromFileCrop(final String imagePath,
			final int width, final int height) {
		Bitmap rBitmap = null;
		rBitmap = bitmapFromFile(imagePath, width, height);
		ImageSize sSize = getImageSize(imagePath);
		// Crops only when both bounds are positive and the image exceeds one of them; otherwise
		// the fitted bitmap from bitmapFromFile is returned as is.
		if (width < sSize.width || height < sSize.height) {
			if (width > 0 && height > 0) {
				int xS = getCeilScale(width, sSize.width);
				int yS = getCeilScale(height, sSize.height);
				int x = 0;
				int y = 0;
				// Crops from a bitmap that covers the target (scaled by the shorter side), not
				// from the fitted one; a side that still comes out short is kept whole.
				rBitmap.recycle();
				Bitmap coverBitmap = xS > yS ? bitmapFromFileByHeight(imagePath, height)
						: bitmapFromFileByWidth(imagePath, width);
				// Centres the cut along the long side. For a 4000x3000 file and an 800x800 target,
				// the height path decodes at sample 4 to 1000x750 and does not enlarge it. That
				// gives x = 100 and a result of 800x750.
				if (xS > yS) {
					x = (coverBitmap.getWidth() - width) >> 1;
				} else if (xS < yS) {
					y = (coverBitmap.getHeight() - height) >> 1;
				}
				rBitmap = Bitmap.createBitmap(coverBitmap, x, y,
						Math.min(width, coverBitmap.getWidth()),
						Math.min(height, coverBitmap.getHeight()));
				// createBitmap can return the source itself when the cut spans the whole bitmap;
				// recycling it then would recycle the result.
				if (rBitmap != coverBitmap) {
					coverBitmap.recycle();
				}
			}
		}
		return rBitmap;
	}

	/**
	 * 从文件中获取缩放至指定宽度的位图
	 * 
	 * @param imagePath
	 *            文件路径
	 * @param width
	 *            缩放至的最大宽度
	 * @return 缩放好的图片
	 */
	private static final Bitmap bitmapFromFileByWidth(final String imagePath,
			final int width) {
		Bitmap rBitmap = null;
		ImageSize iSize = ImageUtils.getImageSize(imagePath);
		// The coarse sample only needs to get near the width; the Matrix scale below makes it
		// exact. For 4000 pixels to 800, the scale is 5, the decoder uses 4, giving 1000 pixels,
		// which is then scaled by 0.8.
		int scale = getCeilScale(width, iSize.width);
		Bitmap roughBitmap = bitmapFromFileByScale(imagePath, scale);
		if (null == roughBitmap) {
			return null;
		} else {
			rBitmap = scaleBitmapByWidth(roughBitmap, width);
			// createBitmap may hand back the same object when no scaling is applied, so the rough
			// bitmap is recycled only when a new one was made.
			if (null != roughBitmap && roughBitmap != rBitmap) {
				roughBitmap.recycle();
				roughBitmap = null;
			}
		}
		return rBitmap;
	}

	/**
	 * 从文件中获取缩放至指定高度的位图
	 * 
	 * @param imagePath
	 *            文件路径
	 * @param height
	 *            缩放至的最大高度
	 * @return 缩放好的图片
	 */
	private static final Bitmap bitmapFromFileByHeight(final String imagePath,
			final int height) {
		Bitmap rBitmap = null;
		ImageSize iSize = ImageUtils.getImageSize(imagePath);
		// Same two-stage decode as bitmapFromFileByWidth, measured on height.
		int scale = getCeilScale(height, iSize.height);
		Bitmap roughBitmap = bitmapFromFileByScale(imagePath, scale);
		if (null == roughBitmap) {
			return null;
		} else {
			rBitmap = scaleBitmapByHeight(roughBitmap, height);
			if (null != roughBitmap && roughBitmap != rBitmap) {
				roughBitmap.recycle();
				roughBitmap = null;
			}
		}
		return rBitmap;
	}

	/**
	 * 按长度伸缩比例的缩放位图
	 * 
	 * @param roughBitmap
	 *            缩放前的位图
	 * @param width
	 *            缩放至的最大宽度
	 * @return 缩放好的图片
	 */
	public static final Bitmap scaleBitmapByWidth(final Bitmap roughBitmap,
			final int width) {
		// The factor is target width over current width. A bitmap already narrower than the target
		// keeps factor 1, so this never enlarges.
		float scale = (float) width / roughBitmap.getWidth();
		if (roughBitmap.getWidth() < width) {
			scale = 1;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		return Bitmap.createBitmap(roughBitmap, 0, 0,
				roughBitmap.getWidth(), roughBitmap.getHeight(), matrix, false);

	}

	/**
	 * 按高度伸缩比例的缩放位图
	 * 
	 * @param roughBitmap
	 *            缩放前的位图
	 * @param height
	 *            缩放至的最大高度
	 * @return 缩放好的图片
	 */
	public static final Bitmap scaleBitmapByHeight(final Bitmap roughBitmap,
			final int height) {
		Bitmap rBitmap = null;
		// A null bitmap gives a null result; scaleBitmapByWidth has no such check.
		if (null == roughBitmap) {
			rBitmap = null;
		} else {
			float scale = (float) height / roughBitmap.getHeight();
			if (roughBitmap.getHeight() < height) {
				scale = 1;
			}
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			rBitmap = Bitmap.createBitmap(roughBitmap, 0, 0,
					roughBitmap.getWidth(), roughBitmap.getHeight(), matrix,
					false);
		}

		return rBitmap;
	}

	/**
	 * 从文件中获取按比例缩放的位图
	 * 
	 * @param imagePath
	 *            文件路径
	 * @param scale
	 *            缩放比例
	 * @return 缩放好的图片
	 */
	public static final Bitmap bitmapFromFileByScale(final String imagePath,
			final int scale) {
		Options options = new Options();
		// Values of 1 or less decode at full size; larger values shrink each side by about that
		// factor.
		options.inSampleSize = scale;
		options.inScaled = true;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	private static final int getCeilScale(final int hopeNumber,
			final int baseNumber) {
		// Ceiling ratio of base to hope; for example, 3000 and 800 give 3.75, rounded up to 4.
		// Callers in this class pass only a positive hopeNumber.
		return (int) Math.ceil(baseNumber / (double) hopeNumber);
	}

	/**
	 * 获取文件中图片的原始尺寸
	 * 
	 * @param imagePath
	 *            文件路径
	 * @return 该图片原始尺寸
	 */
	public static final ImageSize getImageSize(final String imagePath) {
		ImageSize imageSize = new ImageSize();
		Options options = new Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds, no pixels are allocated and only outWidth and outHeight are
		// filled; a file that cannot be decoded leaves them at -1.
		BitmapFactory.decodeFile(imagePath, options);
		imageSize.width = options.outWidth;
		imageSize.height = options.outHeight;
		return imageSize;
	}

	/**
	 * 获取图片的原始尺寸
	 * 
	 * @param imageBytes
	 *            图片位数组
	 * @return 该图片原始尺寸
	 */
	public static final ImageSize getImageSize(byte[] imageBytes) {
		ImageSize imageSize = new ImageSize();
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		imageSize.width = options.outWidth;
		imageSize.height = options.outHeight;
		return imageSize;
	}

	/**
	 * Bitmap→Drawable
	 * 
	 * @param bitmap
	 * @return
	 */
	public static final Drawable bitmap2Drawable(Bitmap bitmap) {
		@SuppressWarnings("deprecation")
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		return bd;
	}

	/**
	 * Bitmap→byte[]
	 * 
	 * @param bitmap
	 * @return
	 */
	public static final byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 100, so any alpha channel is lost. Closing a ByteArrayOutputStream has
		// no effect, so the empty catch loses nothing.
		bitmap.compress(CompressFormat.JPEG, 100, bos);
		byte[] result = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * bitmap to base64 string
	 * */
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			// A null bitmap skips encoding and returns null.
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				/* 创建一个原始位图的压缩版的位图到指定的输出流。 */
				bitmap.compress(CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				// 对字节数组进行Base64编码，得到Base64编码的字符串
				byte[] bitmapBytes = baos.toByteArray();
				// Base64.DEFAULT wraps the output with line breaks, so the text contains newlines.
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * base64 string to bitmap
	 * */
	public static Bitmap base64ToBitmap(String base64Data) {
		// 将Base64格式的字符串转为图片
		byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
		// Returns null when the decoded bytes are not an image BitmapFactory can read.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Drawable→Bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static final Bitmap drawable2Bitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables that are not fully opaque get ARGB_8888 to keep transparency; opaque ones use
		// the smaller RGB_565.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		// This changes the drawable's own bounds, which stay changed wherever else it is drawn.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * byte[]→Bitmap
	 * 
	 * @param imageBytes
	 * @return
	 */
	public static final Bitmap bytes2Bitmap(byte[] imageBytes) {
		return BitmapFactory
				.decodeByteArray(imageBytes, 0, imageBytes.length);
	}

	/**
	 * byte[]→按比例缩放的Bitmap
	 * 
	 * @param imageBytes
	 * @param scale
	 * @return
	 */
	public static final Bitmap bytes2BitmapByScale(byte[] imageBytes, int scale) {
		Options opts = new Options();
		// 缩放标识符
		opts.inScaled = true;
		// 缩放比例
		opts.inSampleSize = scale;
		// For example, a scale of 2 decodes a 2000x1000 image to 1000x500.
		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,
				opts);
	}

	/**
	 * Drawable→byte[]
	 * 
	 * @param drawable
	 * @return
	 */
	public static final byte[] drawable2Bytes(Drawable drawable) {
		// Goes through bitmap2Bytes, so the bytes are JPEG and transparency is dropped.
		return bitmap2Bytes(drawable2Bitmap(drawable));
	}

	/**
	 * byte[]→Drawable
	 * 
	 * @param imageBytes
	 * @return
	 */
	public static final Drawable bytes2Drawable(byte[] imageBytes) {
		Bitmap bitmap = bytes2Bitmap(imageBytes);
		// 返回的Drawable仍使用该位图，不能回收
		return bitmap2Drawable(bitmap);

	}

	public static void savePhotoToSDCard(String path, String photoName,
			Bitmap photoBitmap) {
		// Nothing is written unless external storage is mounted; the method returns silently
		// otherwise.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				// Opening the stream creates or truncates the file before the bitmap is checked,
				// so a null bitmap leaves an empty file.
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// The quality value has no effect for PNG, which is lossless; the stream is
					// flushed only when compress reports success.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (FileNotFoundException e) {
				// On an error the possibly partial file is deleted.
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
