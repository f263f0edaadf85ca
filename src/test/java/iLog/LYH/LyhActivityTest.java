/*
 * Robolectric tests for the LyhActivity wallpaper service and its engine. Each test starts from an
 * engine created through the service, with drawing allowed and a 40x30 surface. It then drives
 * surface, visibility and main-looper events and compares the text the shadow canvas recorded with
 * frames built by frames().
 */
package iLog.LYH;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LyhActivityTest {
	private LyhActivity.MyWallpaperEngine engine;
	private SurfaceHolder holder;
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	@Before
	public void startAsTheSystemDoes() {
		engine = (LyhActivity.MyWallpaperEngine) Robolectric.setupService(LyhActivity.class).onCreateEngine();
		// Robolectric attaches no window: allow drawing as the system would.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		holder = engine.getSurfaceHolder();
		// The 40x30 size set here is the one frames() expects every layer to be scaled to.
		engine.onSurfaceChanged(holder, 0, 40, 30);
	}

	@Test
	public void isFoundAsAWallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		assertEquals("android.permission.BIND_WALLPAPER", service.serviceInfo.permission);
		// Building WallpaperInfo reads the service's wallpaper meta-data, which is why the query
		// asks for GET_META_DATA.
		assertEquals(LyhActivity.class.getName(), new WallpaperInfo(context, service).getServiceName());
	}

	@Test
	public void scalesTheLayersAgainOnRotation() {
		engine.onSurfaceChanged(holder, 0, 30, 40);
		for (Bitmap layer : new Bitmap[] {engine.arBmp1, engine.arBmp2, engine.arBmp3})
			assertEquals("30x40", layer.getWidth() + "x" + layer.getHeight());
		// The size goes back to 40x30 before drawing so the single frame matches frames(1); the
		// resizes themselves record no frame.
		engine.onSurfaceChanged(holder, 0, 40, 30);
		engine.draw();
		assertEquals(frames(1), drawn());
	}

	@Test
	public void drawsTheLayersEvery80msWithTheMiddleOneFading() {
		engine.onVisibilityChanged(true);
		// A second visible call must not start a second loop, or the frame count below would
		// double.
		engine.onVisibilityChanged(true);
		looper.idle();
		// The first frame runs on idle() and sets 20. Each 80 ms step then adds 20 up to 220,
		// subtracts 20 down to 0 and rises again, giving 23 values and 24 frames.
		int[] alphas = {20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220,
				200, 180, 160, 140, 120, 100, 80, 60, 40, 20, 0, 20};
		for (int alpha : alphas) {
			assertEquals(alpha, engine.alpha);
			looper.idleFor(Duration.ofMillis(80));
		}
		assertEquals(frames(alphas.length + 1), drawn());
	}

	@Test
	public void drawsOnceTheSurfaceIsValid() {
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", false);
		// Nothing is drawn while drawing is disallowed, yet one frame appears 80 ms later, so
		// draw() must post itself again.
		engine.draw();
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		looper.idleFor(Duration.ofMillis(80));
		assertEquals(frames(1), drawn());
	}

	@Test
	public void stopsWhenHiddenOrDestroyed() {
		engine.onVisibilityChanged(true);
		looper.idle();
		engine.onVisibilityChanged(false);
		looper.idleFor(Duration.ofSeconds(1));
		// Alpha stays at the first frame's 20, so hiding stopped the loop.
		assertEquals(20, engine.alpha);
		engine.onVisibilityChanged(true);
		looper.idle();
		engine.onSurfaceDestroyed(holder);
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(frames(2), drawn());
	}

	private String drawn() {
		Canvas canvas = ReflectionHelpers.getField(Shadow.extract(holder.getSurface()), "canvas");
		// The shadow canvas description holds every draw call made so far, so it covers all
		// frames.
		return shadowOf(canvas).getDescription();
	}

	/** Black, then the bottom, middle and top layers. */
	private static String frames(int count) {
		String frame = "draw color -16777216";
		for (int layer : new int[] {2, 1, 3})
			frame += "\nBitmap for resource:iLog.LYH:drawable/yaabbas" + layer + " scaled to 40 x 30";
		return frame.repeat(count);
	}
}
