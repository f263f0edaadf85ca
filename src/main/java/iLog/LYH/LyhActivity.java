/*
 * Live wallpaper that stacks three full-screen images and fades the middle one in and out. The
 * engine decodes the images once, rescales them whenever the surface size changes, and redraws
 * every 80 ms through a self-rescheduling Handler loop. The loop starts when the wallpaper becomes
 * visible and stops when it is hidden or its surface is destroyed. Fade level and direction are
 * kept in engine fields between frames.
 */
package iLog.LYH;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LyhActivity extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new MyWallpaperEngine();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	class MyWallpaperEngine extends Engine {

		Bitmap arBmp1;
		Bitmap arBmp2;
		Bitmap arBmp3;
		Bitmap arBmp4;
		Bitmap arBmp[];

		int scrollStarted = 0;
		int scrollX = -1;
		int alpha = 0;
		int fadingOut = 0;

		int frameDelay = 50;
		int wd, ht = 0;

		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		public MyWallpaperEngine() {
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
	        myOptions.inScaled = true;
	        myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        myOptions.inDither = false;
	        myOptions.inPurgeable = true;

			arBmp1 = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.yaabbas1,myOptions);
			arBmp2 = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.yaabbas2);
			arBmp3 = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.yaabbas3,myOptions);
			// arBmp keeps the decoded originals, so each resize scales from them rather than from
			// an earlier scaled copy.
			arBmp = new Bitmap[] {arBmp1, arBmp2, arBmp3};

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			handler.removeCallbacks(drawRunner);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Posting once is enough to start the loop, because draw reschedules itself; removing
			// the callback on hide is what stops it.
			if (visible)
				handler.post(drawRunner);
			else
				handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			wd = width;
			ht = height;
			super.onSurfaceChanged(holder, format, width, height);

		    // The layers are copies of the decoded bitmaps in arBmp, sized exactly to the surface,
		    // so they can be drawn at 0,0.
		    arBmp1 = Bitmap.createScaledBitmap(arBmp[0], wd,ht, false);
		    arBmp2 = Bitmap.createScaledBitmap(arBmp[1], wd,ht, false);
		    arBmp3 = Bitmap.createScaledBitmap(arBmp[2], wd,ht, false);
		}

		void draw() {

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);

			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = holder.lockCanvas();
			if (scrollStarted == 0) {
				scrollX = wd;
			}

			scrollStarted = 1;

			if (c != null) {
				c.drawColor(android.graphics.Color.BLACK);
				p.setAlpha(alpha);

				p2.setDither(true);
				// arBmp2 is the bottom layer, arBmp1 is blended over it at the current alpha, and
				// arBmp3 is drawn opaque on top.
				c.drawBitmap(arBmp2, 0, 0, p2);
				c.drawBitmap(arBmp1, 0, 0, p);
				c.drawBitmap(arBmp3, 0, 0, p2);

				holder.unlockCanvasAndPost(c);
			}
			// Clearing pending runs first keeps a single frame queued, even when draw was also
			// triggered by a visibility post.
			handler.removeCallbacks(drawRunner);
			handler.postDelayed(drawRunner, 80);

			// Fade the middle layer in and out
			if (alpha <= 0)
				fadingOut = 0;

			// Alpha climbs 0, 20, … 220; at 220 it turns and falls back to 0, staying inside
			// Paint's 0–255 range.
			if (alpha > 200)
				fadingOut = 1;

			if (fadingOut == 0)
				alpha = alpha + 20;
			else
				alpha = alpha - 20;

			scrollX -= 5;
		}
	}
}
