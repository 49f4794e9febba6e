/*
 * Picks one INotchScreen helper per process for the running Android version and ROM, and exposes
 * it through an eagerly created single instance. getNotchInfo asks that helper whether a cutout
 * exists and, if so, for its rectangles. It marks the NotchScreenInfo it reports as having a
 * cutout only when at least one rectangle came back. getNotchDetailInfo builds on getNotchInfo and
 * reduces the rectangles to a width, a height, a side and a position string relative to the real
 * display size. When no helper applies, queries report no cutout and setDisplayInNotch does
 * nothing.
 */
package com.ixnevio.gamecenter.utl.notch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import ixnevio.sdk.listener.CallBack;
import com.ixnevio.gamecenter.utl.notch.impl.AndroidPNotchScreen;
import com.ixnevio.gamecenter.utl.notch.impl.HuaweiNotchScreen;
import com.ixnevio.gamecenter.utl.notch.impl.MiNotchScreen;
import com.ixnevio.gamecenter.utl.notch.impl.OppoNotchScreen;
import com.ixnevio.gamecenter.utl.notch.utils.RomUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class NotchScreenManager {

    /**
     * Created at class load, so getNotchScreen runs once and its choice is fixed for the process.
     */
    private static final NotchScreenManager instance = new NotchScreenManager();

    /**
     * Null when no implementation matches; the methods that use it check for null first.
     */
    private final INotchScreen notchScreen;
    private String TAG = "NotchScreen";

    public static NotchScreenManager getInstance() {
        return instance;
    }

    private NotchScreenManager() {
        // 初始化刘海屏实现辅助类
        notchScreen = getNotchScreen();
    }

    /**
     * Does nothing, and never invokes callback, when no helper was chosen.
     */
    public void setDisplayInNotch(Activity activity, CallBack callback) {
        if (notchScreen != null) {
            notchScreen.setDisplayInNotch(activity,callback);
        }
    }

    /**
     * 获取刘海屏信息（是否存在刘海屏及其区域）
     */
    public void getNotchInfo(final Activity activity, final INotchScreen.NotchScreenCallback notchScreenCallback) {
        // hasNotch and notchRects are set only when the helper returns a non-empty list; otherwise
        // the object is passed on as constructed.
        final INotchScreen.NotchScreenInfo notchScreenInfo = new INotchScreen.NotchScreenInfo();
        if (notchScreen != null && notchScreen.hasNotch(activity)) {
            notchScreen.getNotchRect(activity, new INotchScreen.NotchSizeCallback() {
                @Override
                public void onResult(List<Rect> rects) {
                    if (rects != null && rects.size() > 0) {
                        notchScreenInfo.hasNotch = true;
                        notchScreenInfo.notchRects = rects;
                    }
                    notchScreenCallback.onResult(notchScreenInfo);
                }
            });
        } else {
            notchScreenCallback.onResult(notchScreenInfo);
        }
    }
    /**
     * 获取刘海屏具体信息
     * @param activity
     * @param notchScreenCallback
     */
    public void getNotchDetailInfo(final Activity activity,final INotchScreen.NotchScreenDetailInfoCallback notchScreenCallback) {
        // Goes through the shared instance, which is this same object. The reduction below matches
        // NotchManager.getNotchDetailInfo but uses the given activity.
        getInstance().getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                int width = 0;
                int height = 0;
                String locationDetail = "";
                String location = "";
                if (notchScreenInfo.hasNotch) {
                    // Each rectangle overwrites the results, so with several rectangles the last
                    // one matching a branch decides.
                    for (Rect rect : notchScreenInfo.notchRects) {
                        Display display = getDisplay(activity);
                        // Returning here leaves notchScreenCallback uncalled.
                        if (display == null) {
                            return;
                        }
                        int displayWidthPixels = 0;
                        int displayHeightPixels = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            display.getRealMetrics(displayMetrics);
                            displayWidthPixels = displayMetrics.widthPixels;
                            displayHeightPixels = displayMetrics.heightPixels;
                            System.out.println("displayWidthPixels：" + displayWidthPixels);
                            System.out.println("displayHeightPixels：" + displayHeightPixels);
                        }

                        int orientation = activity.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            System.out.println("rect横屏:" + rect);
                            // Landscape example on a 2340x1080 real size: Rect(2250,0,2340,300)
                            // has right 2340 > 1170, giving location right, width 2340 - 2250 = 90
                            // and height 300. Its bottom 300 < 540 makes locationDetail
                            // "right|top".
                            if (rect.right < displayWidthPixels / 2) {
                                location = "left";
                                width = rect.right;
                                height = Math.abs(rect.bottom - rect.top);
                            } else if (displayWidthPixels != 0 && rect.right > displayWidthPixels / 2) {
                                location = "right";
                                width = displayWidthPixels - rect.left<0?Math.abs(rect.right - rect.left):displayWidthPixels - rect.left;
                                height = Math.abs(rect.bottom - rect.top);

                            }

                            if (rect.bottom < displayHeightPixels / 2) {
                                locationDetail = location + "|top";
                            } else if (rect.top > displayHeightPixels / 2) {
                                locationDetail = location + "|bottom";
                            }else if (rect.top < displayHeightPixels / 2 && rect.bottom > displayHeightPixels / 2) {
                                locationDetail = location + "|center";
                            }

                        } else {

                            // Orientations other than portrait or landscape keep the defaults of 0
                            // and empty strings.
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                System.out.println("rect竖屏:" + rect);
                                if (rect.bottom < displayHeightPixels / 2) {
                                    width = Math.abs(rect.right - rect.left);
                                    height = rect.bottom;
                                    location = "top";
                                } else if (displayHeightPixels != 0 && rect.bottom > displayHeightPixels / 2) {
                                    location = "bottom";
                                    width = Math.abs(rect.right - rect.left);
                                    height = displayHeightPixels-rect.top<0?Math.abs(rect.bottom - rect.top):displayHeightPixels - rect.top;

                                }


                                // A left edge past mid-width means right, a right edge before it
                                // means left, and straddling it means center. A rectangle with an
                                // edge exactly on the midpoint matches none and keeps the earlier
                                // value.
                                if (rect.left > displayWidthPixels / 2) {
                                    locationDetail = location + "|right";
                                } else if (rect.right < displayWidthPixels / 2) {
                                    locationDetail = location + "|left";
                                }else if (rect.right > displayWidthPixels / 2 && rect.left < displayWidthPixels / 2) {
                                    locationDetail = location + "|center";
                                }

                            }

                        }
                    }
                }
                notchScreenCallback.onDetailResult(notchScreenInfo,width,height,location,locationDetail);
            }
        });
    }
    /**
     获取display对象
     */
    private static Display getDisplay(Context context){
        WindowManager windowManager = null;

        if (context instanceof Activity){
            windowManager = ((Activity) context).getWindowManager();
        }else {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (windowManager != null) {
            return windowManager.getDefaultDisplay();
        }
        return null;
    }
    /**
     * 获取指定版本系统的刘海屏实现类
     * @return INotchScreen
     */
    private INotchScreen getNotchScreen() {
        // API 28 and above use AndroidPNotchScreen. On API 26 and 27 the RomUtils checks are tried
        // in order and the first match picks the helper; two of the checks share
        // HuaweiNotchScreen. Below API 26, or when no ROM matches, the result is null.
        INotchScreen notchScreen = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            notchScreen = new AndroidPNotchScreen();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RomUtils.isHuawei()) {
                        notchScreen = new HuaweiNotchScreen();
            } else if (RomUtils.isOppo()) {
                        notchScreen = new OppoNotchScreen();
            } else if (RomUtils.isVivo()) {
                        notchScreen = new HuaweiNotchScreen();
            } else if (RomUtils.isXiaomi()) {
                        notchScreen = new MiNotchScreen();
            }
        }
        return notchScreen;
    }
    /**
     * Same parsing as NotchManager.getCpuName: the last word of the first Hardware line in
     * /proc/cpuinfo, or null.
     */
    public  String getCpuName() {
        String line;
        String[] parts;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            while ((line = reader.readLine()) != null) {
                if(line.contains("Hardware")) {
                    parts = line.split(":");
                    String hardware = parts[1].trim();
                    String words[] = hardware.split(" ");
                    return words[words.length-1];
                }
            }
        } catch (IOException e) {
            return null;
        }

        return null;
    }
    /**
     * Formats the default display's getMetrics size as WIDTHxHEIGHT, for example 1080x2160.
     */
    public  String ScreenWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return width+"x"+height;
    }
}
