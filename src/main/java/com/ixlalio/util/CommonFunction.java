/*
 * Static helpers used across the app: screen and package info, date text, a loading dialog, the
 * storage permission check, list and WebView setup, round portraits, logout requests and PDF
 * export. For export, getBitmapByView or captureWebView works out the full content size and passes
 * it to writePdf. writePdf draws the view into a bitmap, deflates its RGB bytes and builds a
 * one-page PDF by hand, tracking byte offsets for the cross-reference table.
 */
package com.ixlalio.util;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixlalio.R;
import com.ixlalio.url.Field;
import com.ixlalio.url.HttpUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.Header;

/**
 * 公共方法
 */
public class CommonFunction {

	public static int GetScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return getPackageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return getPackageInfo(context).versionName;
	}

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	/**
	 * 例如 getStringTimeByLong(0, "yyyy-MM-dd") 为 "1970-01-01"(按本地时区)
	 */
	public static String getStringTimeByLong(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		return new LoadingProgressDialog(context, msg, R.drawable.loading_frame);
	}

	/**
	 * 检查读写存储卡权限，没有时向用户申请，并返回false
	 */
	public static boolean isGrantExternalRW(Activity activity) {
		// Only API 23 and up grant permissions at run time, so older systems get true. The request
		// is asynchronous with request code 1, so false means the caller must wait for the
		// activity's permission result before writing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			return false;
		}
		return true;
	}

	public static void setActionBar(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	/**
	 * 使嵌套在滚动视图中的ListView显示全部条目
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measuring with 0 specs (UNSPECIFIED) gives each row its natural height; e.g. three
			// 100-pixel rows with 2-pixel dividers give 304. The list must already have layout
			// params.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static void setWebviewConfigure(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// Wide viewport together with overview mode fits the page's width to the view.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * 裁成以短边为直径的圆形图片
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first so that SRC_IN keeps the image only where the circle is
		// opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Crops the centre square, e.g. 200 by 100 gives size 100, left 50, top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	public static void LogoutUser(Context context) {
		logout(context, HttpUrl.LogoutUser);
	}

	public static void LogoutCas(Context context) {
		logout(context, HttpUrl.LogoutCas);
	}

	public static void LogoutYunGu(Context context) {
		logout(context, HttpUrl.LogoutYunGu);
	}

	/**
	 * Posts with its own client over the cookies stored now, so clearing the cookies and replacing
	 * the shared client right after does not stop the logout.
	 */
	private static void logout(Context context, String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(context));
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * 滚动视图的全部内容保存为PDF
	 */
	public static boolean getBitmapByView(ScrollView scrollView, Activity activity, String pdfName) {
		int height = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			// Adds up the heights of the ScrollView's children, which is the full scrolled content
			// rather than only the visible part.
			height += scrollView.getChildAt(i).getHeight();
		}
		return writePdf(scrollView, scrollView.getWidth(), height, pdfName);
	}

	/**
	 * 网页的全部内容保存为PDF；网页还没有布局时按屏幕大小
	 */
	public static boolean captureWebView(WebView webView, Activity activity, String fileName) {
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// getContentHeight is in CSS pixels, so density turns it into view pixels, e.g. 2000 at
		// density 2 is 4000; the view's own height is the minimum.
		int height = Math.max((int) (webView.getContentHeight() * screen.density), webView.getHeight());
		return writePdf(webView, webView.getWidth() > 0 ? webView.getWidth() : screen.widthPixels,
				height > 0 ? height : screen.heightPixels, fileName);
	}

	public static boolean captureWebViewKitKat(WebView webView, Activity activity, String fileName) {
		return captureWebView(webView, activity, fileName);
	}

	/**
	 * Draws the view into a bitmap and saves it as a one-page PDF under the report folder: the
	 * page is the bitmap, an RGB image compressed with Flate.
	 */
	private static boolean writePdf(View view, int width, int height, String fileName) {
		if (width <= 0 || height <= 0)
			return false;
		File dir = new File(Environment.getExternalStorageDirectory() + Field.pdf_path);
		if (!dir.exists() && !dir.mkdirs())
			return false;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The white fill comes first because alpha is dropped below, and transparent areas would
		// otherwise come out black.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixels are already copied out, so the bitmap is freed before compressing; a 1080 by
		// 4000 page still holds 4.32 million ints, about 17 MB.
		bitmap.recycle();
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(image);
		try {
			for (int p : pixels) {
				// write keeps only the low 8 bits, so these three calls emit the red, green and
				// blue of each ARGB pixel; alpha is not written.
				deflater.write(p >> 16);
				deflater.write(p >> 8);
				deflater.write(p);
			}
			// Closing finishes the deflate stream, so image.size() below is the full compressed
			// length for /Length.
			deflater.close();
			// The cm matrix stretches the unit image to the page, whose size in points equals the
			// pixel size.
			String content = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
			// Objects are numbered by position from 1 (catalog, pages, page, content, image),
			// matching the references 2 0 R to 5 0 R.
			String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
					"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
							+ "] /Contents 4 0 R /Resources << /XObject << /Im0 5 0 R >> >> >>",
					"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
					"<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
							+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.size()
							+ " >>\nstream\n" };
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			pdf.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
			int[] offsets = new int[objects.length];
			for (int i = 0; i < objects.length; i++) {
				// ISO-8859-1 writes one byte per character, so the buffer size is the byte offset
				// the xref table needs for each object.
				offsets[i] = pdf.size();
				pdf.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes("ISO-8859-1"));
				// The image dictionary ends at stream, so the compressed bytes and endstream are
				// appended here.
				if (i == objects.length - 1) {
					image.writeTo(pdf);
					pdf.write("\nendstream".getBytes("ISO-8859-1"));
				}
				pdf.write("\nendobj\n".getBytes("ISO-8859-1"));
			}
			int xref = pdf.size();
			StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
			for (int offset : offsets)
				tail.append(String.format("%010d 00000 n \n", offset));
			// startxref gives the byte offset of the xref keyword.
			tail.append("trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
			pdf.write(tail.toString().getBytes("ISO-8859-1"));
			// An existing file with the same name is overwritten.
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				pdf.writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
