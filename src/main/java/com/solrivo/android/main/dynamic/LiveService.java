/*
 * Provides a live wallpaper that either shows one picture at a time from picture_tbl or animates a
 * pool of picture sprites. When the service starts, the table is filled from bundled assets if it
 * has no rows. Each LiveEngine reads its settings from preferences in onCreate and keeps them
 * current through a shared-preference listener. Drawing runs on the engine's Handler:
 * drawAndSchedule draws a frame and reposts refreshRunnable, which advances the picture or adds a
 * sprite before drawing again. Sprites are built on background threads and added to a list guarded
 * by its own lock.
 */
package com.solrivo.android.main.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.model.BitmapSprite;
import com.solrivo.android.main.utility.LayoutConfig;
import com.solrivo.android.main.utility.Preferences;
import com.solrivo.android.main.utility.WallpaperUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveService extends WallpaperService {
	@Override
	public void onCreate() {
		super.onCreate();

		DatabaseHelper db = WallpaperUtils.getDatabase(this.getApplicationContext());
		// Counts the rows so that assets are imported only into an empty table. The cursor is
		// closed on both paths.
		Cursor curs = db.rawQuery("select count(_id) from picture_tbl");
		if (curs.moveToFirst() && curs.getInt(0) > 0) {
			curs.close();
			return;
		}
		curs.close();

		WallpaperUtils.importAssetPictures(db, this.getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new LiveEngine();
	}

	/** Wallpaper engine drawing a static picture or moving picture sprites. */
	final class LiveEngine extends Engine implements GestureDetector.OnGestureListener {
		private boolean visible;
		private final Handler handler = new Handler();

		/**
		 * Runs on each refresh tick. In static mode it advances to the next picture id, and in
		 * dynamic mode it tries to add one more sprite. It then calls drawAndSchedule, which draws
		 * and posts this runnable again.
		 */
		private final Runnable refreshRunnable = new Runnable() {
			public void run() {
				if (!LiveEngine.this.dynamicMode) {
					LiveEngine.this.updateCurrentId();
				} else {
					LiveEngine.this.loadPicture();
				}
				LiveEngine.this.drawAndSchedule();
			}
		};

		/** Swiping distance to trigger a swipe event. */
		private final int flingDistance = 30;

		/** Touch event tracker. */
		GestureDetector gestureDetector;

		/**
		 * Id bounds passed to sprite creation and drawing. onCreate reads them from preferences
		 * "8" and "7", with -1 as the default.
		 */
		int filterMinId = -1;
		int filterMaxId = -1;

		List<BitmapSprite> pictureItems;
		private long currentPictureId = 0;

		public int speed;

		// wallpaper parameters
		private boolean refreshOnVisible = true;
		private boolean scheduleEnabled = true;
		/**
		 * Delay in milliseconds between refresh ticks; only applySettings sets it.
		 */
		private int frameDelay;
		private boolean dynamicMode = LayoutConfig.ENABLED;
		private boolean touchEnabled = LayoutConfig.ANIMATED;
		/** Picture pool type. */
		private int pictureSource = 0;
		private int maxCacheSize = 10;

		/**
		 * True while a background sprite load is running. loadPicture returns early while it is
		 * set, and the load thread clears it on every exit path: a null sprite, a successful add,
		 * or an exception.
		 */
		public AtomicBoolean loading;

		LiveEngine() {
			super();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LiveService.this.getApplicationContext());
			prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);

			this.gestureDetector = new GestureDetector(LiveService.this, this);
			this.pictureItems = new ArrayList<BitmapSprite>();
			this.loading = new AtomicBoolean();
		}

		/**
		 * In dynamic mode it reads the speed from preference "I", with LayoutConfig.getColumnCount
		 * as the default, and raises values of zero or less to 1. It fixes the frame delay at 6 ms
		 * and gives every cached sprite that speed while keeping the sign of dx and dy; a zero
		 * component becomes positive. In static mode the delay is preference "5" in seconds, so
		 * the default 10 gives 10000 ms.
		 */
		public void applySettings() {
			if (this.dynamicMode) {
				this.speed = Preferences.getInt(LiveService.this.getApplicationContext(), "I",
						LayoutConfig.getColumnCount(LiveService.this.getApplicationContext()));
				if (this.speed <= 0) {
					this.speed = 1;
				}

				this.frameDelay = 6;

				// apply speed to dynamic images
				final List<BitmapSprite> list = this.pictureItems;
				final int newSpeed = this.speed;

				// Locked because loader threads and the preference listener change this list from
				// other code paths.
				synchronized (list) {
					for (final BitmapSprite sprite : list) {
						if (sprite.dx < 0) {
							sprite.dx = -newSpeed;
						} else {
							sprite.dx = newSpeed;
						}

						if (sprite.dy < 0) {
							sprite.dy = -newSpeed;
						} else {
							sprite.dy = newSpeed;
						}
					}
				}
			} else {
				this.frameDelay = Preferences.getInt(LiveService.this.getApplicationContext(), "5", 10) * 1000;
			}
		}

		/** Loads a new picture item in the background, only dynamic. */
		protected void loadPicture() {
			// max size reached, do not create
			if (this.pictureItems.size() >= this.maxCacheSize) {
				return;
			}

			// another thread loading, do not load
			if (this.loading.get()) {
				return;
			}

			// Set before the thread starts, so a later call made before the thread finishes sees
			// the flag and does not start another load.
			this.loading.set(true);

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						final BitmapSprite sprite = WallpaperUtils
								.createSprite(LiveEngine.this.pictureSource, LiveEngine.this.filterMinId, LiveEngine.this.filterMaxId,
										LiveEngine.this.speed, LiveService.this.getApplicationContext());
						if (sprite == null) {
							LiveEngine.this.loading.set(false);
							return;
						}

						// The add and the flag reset happen under the same list lock that
						// applySettings and the preference listener use.
						synchronized (LiveEngine.this.pictureItems) {
							LiveEngine.this.pictureItems.add(sprite);
							LiveEngine.this.loading.set(false);
						}
					} catch (final Exception ex) {
						LiveEngine.this.loading.set(false);
					}
				}

			}).start();
		}

		/**
		 * Keeps the previous id when pickNextPictureId returns -1.
		 */
		protected void updateCurrentId() {
			final int id = WallpaperUtils.pickNextPictureId(LiveService.this.getApplicationContext());
			if (id == -1) {
				return;
			}

			this.currentPictureId = id;
		}

		@Override
		public void onCreate(final SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			this.setTouchEventsEnabled(true);

			this.pictureSource = Preferences.getInt(LiveService.this.getApplicationContext(), "K", 0);
			this.maxCacheSize = Preferences.getInt(LiveService.this.getApplicationContext(), "H", 10);
			// dynamicMode must be read before applySettings, because applySettings branches on it.
			this.dynamicMode = Preferences.getBoolean(LiveService.this.getApplicationContext(), "F",
					LayoutConfig.ENABLED);
			this.applySettings();
			this.touchEnabled = Preferences.getBoolean(LiveService.this.getApplicationContext(), "G",
					LayoutConfig.ANIMATED);
			this.refreshOnVisible = Preferences.getBoolean(LiveService.this.getApplicationContext(), "1", true);
			this.scheduleEnabled = Preferences.getBoolean(LiveService.this.getApplicationContext(), "2", true);
			this.filterMinId = Preferences.getInt(LiveService.this.getApplicationContext(), "8", -1);
			this.filterMaxId = Preferences.getInt(LiveService.this.getApplicationContext(), "7", -1);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels any pending refresh and unregisters the listener, so no draws or preference
			// callbacks reach a destroyed engine.
			this.handler.removeCallbacks(this.refreshRunnable);
			PreferenceManager.getDefaultSharedPreferences(LiveService.this.getApplicationContext())
					.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
		}

		@Override
		public void onVisibilityChanged(final boolean visible) {
			this.visible = visible;
			// When shown, it may first advance the content if preference "1" allows it, then draws
			// and restarts the refresh loop. When hidden, it only cancels the pending refresh.
			if (visible) {
				if (this.refreshOnVisible) {
					if (!this.dynamicMode) {
						this.updateCurrentId();
					} else {
						this.loadPicture();
					}
				}

				this.drawAndSchedule();
			} else {
				this.handler.removeCallbacks(this.refreshRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
			super.onSurfaceChanged(holder, format, width, height / 2);
		}

		@Override
		public void onSurfaceCreated(final SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(final SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops drawAndSchedule from reposting and makes drawStatic return
			// without drawing.
			this.visible = false;
			this.handler.removeCallbacks(this.refreshRunnable);
		}

		@Override
		public void onTouchEvent(final MotionEvent event) {
			// Gestures are handled only in static mode with touch enabled; every event is still
			// passed to the superclass.
			if (!this.dynamicMode && this.touchEnabled) {
				this.gestureDetector.onTouchEvent(event);
			}

			super.onTouchEvent(event);
		}

		final void drawAndSchedule() {
			if (!this.dynamicMode) {
				this.drawStatic();
			} else {
				this.drawDynamic();
			}

			// Removing before posting leaves at most one pending refreshRunnable, because both
			// visibility changes and the runnable itself call this method.
			this.handler.removeCallbacks(this.refreshRunnable);

			// only for static mode and schedule not enabled, do not re-schedule another draw and schedule
			if (!this.dynamicMode && !this.scheduleEnabled) {
				return;
			}

			// Dynamic mode ignores scheduleEnabled and keeps ticking every frameDelay ms while
			// visible.
			if (this.visible) {
				this.handler.postDelayed(this.refreshRunnable, this.frameDelay);
			}
		}

		/**
		 * Draws pictureItems onto a locked canvas. It returns without drawing when the holder is
		 * null, its surface is invalid, or checking the surface throws.
		 */
		private void drawDynamic() {
			final SurfaceHolder holder = this.getSurfaceHolder();
			if (holder == null) {
				return;
			}

			try {
				if (!holder.getSurface().isValid()) {
					return;
				}
			} catch (final Exception ex) {
				return;
			}

			Canvas canvas = null;
            // The canvas is posted in finally only if one was obtained, so an exception while
            // drawing still releases the surface.
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    WallpaperUtils.drawSprites(canvas, this.pictureItems, this.filterMinId, this.filterMaxId);
                }
			} finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Draws a static picture.
         */
        final void drawStatic() {
            // Unlike drawDynamic, this method also checks visibility, because the fling handler
            // and the preference listener call it directly.
            if (!this.visible) {
                return;
            }

            SurfaceHolder holder = this.getSurfaceHolder();
            if (holder == null) {
                return;
            }

            try {
                if (!holder.getSurface().isValid()) {
                    return;
                }
            } catch (final Exception ex) {
                return;
            }


            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    WallpaperUtils.drawPicture(canvas, this.filterMinId, this.filterMaxId, this.currentPictureId, LiveService.this.getApplicationContext());
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
		}

		@Override
		public boolean onDown(final MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			// A fling counts only when its horizontal travel exceeds 30 pixels. For example,
			// moving from x=100 to x=60 (40 pixels) is a left swipe that advances, and moving from
			// 60 to 100 goes back. Smaller flings return false.
			if (Math.abs(e1.getX() - e2.getX()) > this.flingDistance) {
				if (e1.getX() > e2.getX()) {
					// swipe left
					this.updateCurrentId();
				} else {
					// swipe right, go back to previous
					int id = -1;
                    Context context = LiveService.this.getApplicationContext();
                    DatabaseHelper dbh = DatabaseHelper.getInstance(context);
                    if (!dbh.isAvailable()) {
                        id = -1;
                    } else {
                        // Picks the largest _id below the id stored in preference "6" among rows
                        // whose dynamic value is above -1. With a stored id of 5 and rows 2, 4 and
                        // 7, it picks 4. If no row is lower, the second query wraps around to the
                        // highest such id, here 7.
                        String sql = "select _id from picture_tbl where _id<" + Preferences.getInt(context, "6", -1)
                                + " and dynamic >-1 order by _id desc LIMIT 1";
                        Cursor curs = dbh.rawQuery(sql);
                        if (curs.moveToFirst()) {
                            id = curs.getInt(0);
                        } else {
                            // no picture with an id lower than the
                            // current id, wrap around to the highest id
                            curs.close();

                            sql = "select _id from picture_tbl where dynamic>-1 order by _id desc LIMIT 1";
                            curs = dbh.rawQuery(sql);
                            if (curs.moveToFirst()) {
                                id = curs.getInt(0);
                            } else {
                                id = -1;
                            }
                        }

                        curs.close();

                        if (id != -1) {
                            // Writes the chosen id back to "6" so the next backward swipe
                            // continues from it.
                            Preferences.setInt(context, "6", id);

                        }
                    }



					if (id != -1) {
						this.currentPictureId = id;
					}
				}

				// Redraws at once rather than waiting for the next scheduled tick.
				this.drawStatic();
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onLongPress(final MotionEvent e) {
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(final MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent e) {
			return false;
		}

		/** Preference change watcher. */
		SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
				if ("K".equals(key)) {
					LiveEngine.this.pictureSource = Preferences.getInt(LiveService.this.getApplicationContext(), "K", 0);
					try {
						// Changing the picture source drops all cached sprites so new ones come
						// from the new pool; the list is cleared under its lock.
						synchronized (LiveEngine.this.pictureItems) {
							LiveEngine.this.pictureItems.clear();
						}
					} catch (final Exception ex) {
						ex.printStackTrace();
					}
				}

				// A new cache limit takes effect on the next loadPicture call; sprites already
				// beyond it are kept.
				if ("H".equals(key)) {
					LiveEngine.this.maxCacheSize = Preferences.getInt(LiveService.this.getApplicationContext(), "H", 10);
				}

				// Switching mode reapplies speed or delay, and switching to static redraws at
				// once. The running refresh loop picks up the new mode on its next tick.
				if ("F".equals(key)) {
					LiveEngine.this.dynamicMode = Preferences.getBoolean(LiveService.this.getApplicationContext(), "F",
							LayoutConfig.ENABLED);
					LiveEngine.this.applySettings();
					if (!LiveEngine.this.dynamicMode) {
						LiveEngine.this.drawStatic();
					}
				}

				// A speed change rewrites the dx and dy of cached sprites through applySettings.
				if ("I".equals(key)) {
					LiveEngine.this.applySettings();
				}

				if ("G".equals(key)) {
					LiveEngine.this.touchEnabled = Preferences.getBoolean(LiveService.this.getApplicationContext(), "G",
							LayoutConfig.ANIMATED);
				}

				// Key "C" is read directly as a long and replaces the shown picture id; in static
				// mode the new picture is drawn at once.
				if ("C".equals(key)) {
					LiveEngine.this.currentPictureId = PreferenceManager.getDefaultSharedPreferences(LiveService.this.getApplicationContext())
							.getLong("C", 0);
					if (!LiveEngine.this.dynamicMode) {
						LiveEngine.this.drawStatic();
					}
				}

				if ("1".equals(key)) {
					LiveEngine.this.refreshOnVisible = Preferences.getBoolean(LiveService.this.getApplicationContext(), "1",
							true);
				}

				// Also reapplies settings, so frameDelay is recomputed. The new flag decides in
				// drawAndSchedule whether static mode keeps rescheduling.
				if ("2".equals(key)) {
					LiveEngine.this.scheduleEnabled = Preferences.getBoolean(LiveService.this.getApplicationContext(), "2",
							true);
					LiveEngine.this.applySettings();
				}

				// Recomputes frameDelay from the new seconds value. A tick that is already pending
				// keeps its old delay.
				if ("5".equals(key)) {
					LiveEngine.this.applySettings();
				}
			}
		};
	}
}
