package landator.room.design;

/**
 * The type of the viewers' wallpaper task fields. The viewers set the wallpaper on the main
 * thread, so nothing creates one.
 */
public class WallpaperTask {
}
