/*
 * Static helpers for screen metrics: the default display size in pixels, a view's position within
 * its window, the status bar height from the system dimension resource, dp/pixel conversion, and
 * whether the current configuration is portrait.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtil {

    private static final String TAG = "ScreenUtil";

    public static int[] getScreentSize(Context context){
        WindowManager  window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(dm);
        // Returned as {width, height} in pixels.
        return new int[]{dm.widthPixels,dm.heightPixels};
    }

    public static int[] getViewPosition(View view){
        int location[] = new int[2] ;
        // Fills {x, y} in window coordinates, not screen coordinates.
        view.getLocationInWindow(location);
        Log.e(TAG, "getlocation: "+"X坐标-="+location[0]+
                "y坐标" +" ==="+location[1]);
        return location ;
    }

    public static int getStatubarHeight(Context context){
        int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
        // Stays -1 when the system has no status_bar_height dimension.
        int height = -1;
        if(resourceId > 0){
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        System.out.println("StatubarHeight"+"    height="+height);
        return height;
    }

    public static float pxToDp(Context context,float px){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 480 dpi gives 480 / 160 = 3, so 300 px becomes 100 dp.
        float density=metrics.densityDpi/160F; //密度 densityDpi是一个应该一个DPI分辨率的分布情况像素点(单位英寸的像素点)，所谓的DPI是Dots Per Inch的缩写，一般翻译为“分辨率”
        return px/density;
    }

    public static int dpToPx(Context context,float dp){
        // Reads density from the system resources rather than the given context. Example: density
        // 2.75 and 10 dp give 27.5, which rounds to 28 px.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        Log.e(TAG, "dpToPx density = "+scale );
        return Math.round(dp * scale);
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
