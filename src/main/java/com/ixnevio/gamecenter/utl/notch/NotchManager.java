/*
 * Works out whether the device has a display cutout and reports it to callers as a JSON string,
 * and fetches and caches per-device information from a server. One process-wide instance holds
 * shared state for every call: the last Activity passed to getInstance, the request URL, the
 * hasNotch flag set during construction, and the last server reply in phoneInfoData.
 * yk_getNotchScreen gets cutout rectangles from NotchScreenManager through getNotchDetailInfo and
 * turns them into a width and location. When the system reports no cutout, it falls back to the
 * server or to the server's stored reply. getDeviceInfo serves a locally stored server reply until
 * its expiry, and otherwise calls getDeviceInfoNetwork, which posts model, CPU, resolution and
 * hasNotch and stores the reply with an expiry. getInstance must have been called with an Activity
 * before any other method, since they all read mActivity.
 */
package com.ixnevio.gamecenter.utl.notch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ixnevio.gamecenter.Basic;
import ixnevio.sdk.listener.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.ScreenUtil;
import com.ixnevio.gamecenter.utl.notch.utils.SharePreferencesUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotchManager {
    private final String TAG = "Notch";
    /**
     * Lazily created with double-checked locking; volatile makes the fully constructed instance
     * visible to other threads.
     */
    private static volatile NotchManager notch;
    /**
     * Static and overwritten on every getInstance call, so instance methods work against the most
     * recently supplied Activity, not the one present at construction.
     */
    static Activity mActivity;
    private String getNotchScreenUrl = Basic.jx + "/index.php/phone/phone_model/get_by_code";
    public String openNotchSuccess = "open_notch_success";
    /**
     * Parsed "data" object of the last cutout-endpoint reply; once set, yk_getNotchScreen answers
     * from it without posting again. It is kept only in memory for the life of the process.
     */
    private JSONObject phoneInfoData =null;
    private String isOpenNotch="false";
    /**
     * Set by hasNotch() from the constructor and sent to the server as is_shaped (1 or 0); it
     * holds false until the NotchScreenManager callback has run.
     */
    boolean hasNotch =false;

    private NotchManager() {
        // mActivity is already set here because getInstance assigns it before constructing.
        hasNotch();
    }

    public static NotchManager getInstance(Activity activity) {
        // Assigned before the null check so that the constructor's hasNotch() call sees this
        // Activity.
        mActivity=activity;
        if (notch == null) {
            synchronized (NotchManager.class) {
                if (notch == null) {
                    notch = new NotchManager();
                }
            }
        }
        return notch;
    }

    public void openNotchScreen() {
        Log.i(TAG, "openNotchScreen---");
        // The work is posted to the Activity's UI thread, so callers may invoke this from any
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below API 26 it returns without calling NotchScreenManager.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return;
                }

                // The result string is only logged; the caller of openNotchScreen receives no
                // notification.
                NotchScreenManager.getInstance().setDisplayInNotch(mActivity, new CallBack() {
                    @Override
                    public void callBack(String str) {
                        Log.d(TAG, "openNotchScreen str: " + str);
                    }
                });
            }
        });
    }

    /**
     * @param jx       接口域名
     * @param callBack
     */
    public void getNotchScreen(String jx, final CallBack callBack) {
        // Replaces the URL held by the singleton. getNotchScreenNetwork and getDeviceInfoNetwork
        // post to whichever jx was passed last.
        getNotchScreenUrl = jx + "/index.php/phone/phone_model/get_by_code";
        Log.d(TAG, "getNotchScreen getNotchScreenUrl: " + getNotchScreenUrl);
        // Unlike getDeviceInfo, the cutout query runs on the UI thread, and callBack is invoked
        // from there or from the network reply.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yk_getNotchScreen(callBack);
            }
        });
    }

    /**
     * Builds a report with keys hasNotchScreen (the string "true" or "false"), notchWight,
     * notchLocation and notchLocationDetail, and hands it to callBack.
     */
    public void yk_getNotchScreen(final CallBack callBack) {
        Log.i(TAG, "ykOpenNotchScreen");
        // Below API 26 the answer is a fixed no-cutout report, built without consulting the system
        // or the server.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            JSONObject json = new JSONObject();
            try {
                json.put("hasNotchScreen", "false");
                json.put("notchWight", 0);
                json.put("notchLocation", "");
                json.put("notchLocationDetail", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "hasNotchScreen():false");
            callBack.callBack(json.toString());
            return;
        }
        //获取刘海屏的宽高和位置，系统未检测到刘海时按服务器数据判断
        getNotchDetailInfo(new INotchScreen.NotchScreenDetailInfoCallback() {
            @Override
            public void onDetailResult(INotchScreen.NotchScreenInfo notchScreenInfo, int width, int height, String location, String locationDetail) {
                Log.i(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                JSONObject json = new JSONObject();
                if (notchScreenInfo.hasNotch) {
                    try {
                        json.put("hasNotchScreen", "true");
                        // When the rectangle gave no positive size, the status bar height is used
                        // instead. For example, an orientation other than portrait or landscape
                        // leaves both values at 0.
                        if (width <= 0) {
                            width = getStatusBarHeight(mActivity);
                        }
                        if (height <= 0) {
                            height = getStatusBarHeight(mActivity);
                        }
                        // notchWight is the cutout's depth from the screen edge: its height in
                        // portrait, its width in landscape. A top cutout Rect(400,0,680,90) in
                        // portrait gets height = bottom = 90, so notchWight is 90.
                        if (ScreenUtil.isPortrait(mActivity)) {
                            json.put("notchWight", height);
                        } else {
                            json.put("notchWight", width);
                        }

                        json.put("notchLocation", location);
                        json.put("notchLocationDetail", locationDetail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBack.callBack(json.toString());
                    Log.i(TAG, "hasNotchScreen():true");
                } else {
                    // With no system cutout, location and locationDetail arrive as empty strings,
                    // because getNotchDetailInfo fills them only for a cutout. The first call asks
                    // the server; later calls read the stored phoneInfoData instead.
                    if (phoneInfoData == null) getNotchScreenNetwork(mActivity, location, callBack);
                    else {
                        JSONObject json1 = new JSONObject();
                        try {
                            // A server flag f of 0 means no cutout. Any other value reports a
                            // cutout sized by the status bar height, since the system supplied no
                            // rectangle.
                            if (phoneInfoData.getInt("f") == 0) {
                                //没刘海
                                json1.put("hasNotchScreen", "false");
                                json1.put("notchWight", 0);
                                json1.put("notchLocation", location);
                                json1.put("notchLocationDetail", "");
                            } else {
                                //有刘海
                                json1.put("hasNotchScreen", "true");
                                json1.put("notchWight", getStatusBarHeight(mActivity));
                                json1.put("notchLocation", location);
                                json1.put("notchLocationDetail", locationDetail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "hasNotchScreen():false");
                        callBack.callBack(json1.toString());
                    }

                }
            }
        });
    }

    /**
     * 从网络获取数据
     **/
    private void getNotchScreenNetwork(final Activity activity, final String location, final CallBack callBack) {
        // Posts unit_type, cpu_type, resolution and is_shaped to getNotchScreenUrl. The reply is
        // read as JSON holding an int status and a data string, which parses to an object with an
        // int f.
        try {
            HttpConnect conn = new HttpConnect();
            Map map = new HashMap();
            // Only the model is URL-encoded here; the other values go into the map as they are.
            map.put("unit_type", URLEncoder.encode(getSystemModel(), "utf-8"));
            map.put("cpu_type", getCpuName());
            map.put("resolution", ScreenWH(activity));
            map.put("is_shaped", hasNotch ? 1 : 0);
            Log.i(TAG, "getNotchScreenNetwork getNotchScreenUrl:" + getNotchScreenUrl + "?" + "map=unit_type:" + map.get("unit_type") + " is_shaped:" + map.get("is_shaped"));
            conn.post(getNotchScreenUrl, map, new CallBack() {
                @Override
                public void callBack(String str) {
                    JSONObject json = new JSONObject();
                    Log.i(TAG, "NotchScreen str:" + str);
                    try {
                        JSONObject response = new JSONObject(str);
                        int status = response.getInt("status");
                        // Stored before status is checked; later yk_getNotchScreen calls read only
                        // f from it.
                        phoneInfoData = new JSONObject(response.getString("data"));
                        // A cutout is reported only when status is 1 and f is non-zero. The
                        // no-cutout reply built here carries no notchWight or notchLocationDetail
                        // key.
                        if (status == 1 && phoneInfoData.getInt("f") != 0) {
                            json.put("hasNotchScreen", "true");
                            json.put("notchWight", getStatusBarHeight(activity));
                            json.put("notchLocation", location);
                        } else {
                            isOpenNotch = "false";
                            json.put("hasNotchScreen", isOpenNotch);
                            json.put("notchLocation", location);

                        }
                        callBack.callBack(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            json.put("hasNotchScreen", "false");
                            json.put("notchWight", 0);
                            json.put("notchLocation", location);
                            json.put("notchLocationDetail", "");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        callBack.callBack(json.toString());
                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * hasNotch is true only when NotchScreenManager's helper reports a cutout and returns at least
     * one rectangle.
     */
    public void hasNotch() {

        //hasNotch===true表示有刘海屏 false 表示没有刘海屏
        NotchScreenManager.getInstance().getNotchInfo(mActivity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
            }
        });
    }

    //获取设备信息
    public void getDeviceInfo(String jx, final CallBack back) {
        getNotchScreenUrl = jx + "/index.php/phone/phone_model/get_by_code";
        Log.d(TAG, "getDeviceInfo getNotchScreenUrl: " + getNotchScreenUrl);

        JSONObject json = new JSONObject();

        // The stored object is read with expirationTime in epoch milliseconds and data as a JSON
        // string. A missing key or a bad value throws and falls through to the network.
        JSONObject jsonObject = SharePreferencesUtil.getDeviceInfo(mActivity);
        Log.d(TAG, "getDeviceInfo json: " + jsonObject);
        if (jsonObject != null) {
            try {
                long st = jsonObject.getLong("expirationTime");
                // Expired entries are cleared before refetching, so a failed refetch leaves
                // nothing stored.
                if (st < System.currentTimeMillis()) {
                    SharePreferencesUtil.clearDeviceInfo(mActivity);
                    Log.d(TAG, "getDeviceInfo expirationTime: " + st + " System.currentTimeMillis(): " + System.currentTimeMillis());
                    getDeviceInfoNetwork(back);
                } else {
                    jsonObject.remove("expirationTime");
                    // Only the data part is returned; the stored expiry is not part of the reply.
                    // This path runs on the caller's thread, with no UI-thread posting.
                    back.callBack(new JSONObject(jsonObject.getString("data")).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                getDeviceInfoNetwork(back);
            }
        } else {
            getDeviceInfoNetwork(back);
        }

    }

    //从网络获取设备信息并缓存到本地
    public void getDeviceInfoNetwork(final CallBack callBack) {
        // Sends the same request body as getNotchScreenNetwork. A failure at any stage is answered
        // with {"status":-1}.
        try {
            HttpConnect conn = new HttpConnect();
            Map map = new HashMap();
            map.put("unit_type", URLEncoder.encode(getSystemModel(), "utf-8"));
            map.put("cpu_type", getCpuName());
            map.put("resolution", ScreenWH(mActivity));
            map.put("is_shaped", hasNotch ? 1 : 0);
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                Log.w(TAG, key + " " + map.get(key));

            }
            Log.i(TAG, "getDeviceInfoNetwork getNotchScreenUrl:" + getNotchScreenUrl + "?" + "map=unit_type:" + map.get("unit_type") + " is_shaped:" + map.get("is_shaped"));
            conn.post(getNotchScreenUrl, map, new CallBack() {
                @Override
                public void callBack(String str) {
                    try {
                        Log.d(TAG, "getDeviceInfo str: " + str);
                        //保存到本地设备信息
                        JSONObject jsBack = new JSONObject(str);
                        // A status other than 1 answers {"status":-1} and stores nothing.
                        if (jsBack.getInt("status") != 1) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("status", -1);
                                callBack.callBack(json.toString());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        JSONObject jsonObject = jsBack.getJSONObject("data");
                        // The expiry is now plus out_time seconds, in milliseconds: out_time
                        // "3600" saved at time T expires at T + 3600000. The whole data object,
                        // out_time included, is what getDeviceInfo later returns.
                        SharePreferencesUtil.saveDeviceInfo(mActivity, jsonObject.toString(),
                                System.currentTimeMillis() + Long.parseLong(jsonObject.getString("out_time")) * 1000);

                        callBack.callBack(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject json = new JSONObject();
                            json.put("status", -1);
                            callBack.callBack(json.toString());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            try {
                JSONObject json = new JSONObject();
                json.put("status", -1);
                callBack.callBack(json.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度px值
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen status_bar_height by name; a missing resource yields id 0
        // and the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取手机系统model
     *
     * @return
     */

    private static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取刘海屏具体信息
     *
     * @param notchScreenCallback
     */
    public void getNotchDetailInfo(final INotchScreen.NotchScreenDetailInfoCallback notchScreenCallback) {
        // Reduces the rectangles to one width, height, location and locationDetail. Each rectangle
        // overwrites the results, so with several rectangles the last one that matches a branch
        // decides.
        NotchScreenManager.getInstance().getNotchInfo(mActivity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                int width = 0;
                int height = 0;
                String locationDetail = "";
                String location = "";
                if (notchScreenInfo.hasNotch) {
                    for (Rect rect : notchScreenInfo.notchRects) {
                        Display display = getDisplay(mActivity);
                        // Returning here means notchScreenCallback is never invoked.
                        if (display == null) {
                            return;
                        }
                        int displayWidthPixels = 0;
                        int displayHeightPixels = 0;
                        // Real metrics include system decoration, so rectangles are compared with
                        // the full panel size. Below API 17 both sizes stay 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            display.getRealMetrics(displayMetrics);
                            displayWidthPixels = displayMetrics.widthPixels;
                            displayHeightPixels = displayMetrics.heightPixels;
                            System.out.println("displayWidthPixels：" + displayWidthPixels);
                            System.out.println("displayHeightPixels：" + displayHeightPixels);
                        }

                        int orientation = mActivity.getResources().getConfiguration().orientation;
                        //横屏
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            System.out.println("rect横屏:" + rect);
                            // Landscape example on a 2340x1080 real size: Rect(0,400,90,680) has
                            // right 90 < 1170, giving location left, width 90 and height 280. Its
                            // top 400 < 540 < bottom 680 makes locationDetail "left|center".
                            if (rect.right < displayWidthPixels / 2) { //手机左边刘海
                                location = "left";
                                width = rect.right;
                                height = Math.abs(rect.bottom - rect.top);
                            } else if (displayWidthPixels != 0 && rect.right > displayWidthPixels / 2) { //手机右边刘海
                                location = "right";
                                // Width runs from the rectangle's left edge to the right screen
                                // edge, or is the rectangle's own width if left lies past the
                                // screen.
                                width =  displayWidthPixels-rect.left<0?Math.abs(rect.right - rect.left):displayWidthPixels - rect.left;
                                height = Math.abs(rect.bottom - rect.top);

                            }

                            if (rect.bottom < displayHeightPixels / 2) { //刘海在上面
                                locationDetail = location + "|top";
                            } else if (rect.top > displayHeightPixels / 2) { //刘海在下面
                                locationDetail = location + "|bottom";
                            }else if (rect.top < displayHeightPixels / 2 && rect.bottom > displayHeightPixels / 2) {//刘海在中间
                                locationDetail = location + "|center";
                            }

                        } else {

                            // Orientations other than portrait and landscape leave all four
                            // results at 0 or the empty string.
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                System.out.println("rect竖屏:" + rect);
                                // Portrait example on 1080x2340: Rect(400,0,680,90) ends above
                                // 1170, so location is top, width 280 and height 90. Its left 400
                                // < 540 < right 680 makes locationDetail "top|center".
                                if (rect.bottom < displayHeightPixels / 2) { //刘海在上面
                                    width = Math.abs(rect.right - rect.left);
                                    height = rect.bottom;
                                    location = "top";
                                } else if (displayHeightPixels != 0 && rect.bottom > displayHeightPixels / 2) {//刘海在下面
                                    width = Math.abs(rect.right - rect.left);
                                    // Height runs from the rectangle's top to the bottom screen
                                    // edge, or is the rectangle's own height if top lies past the
                                    // screen.
                                    height = displayHeightPixels-rect.top<0? Math.abs(rect.bottom - rect.top):(displayHeightPixels - rect.top);
                                    location = "bottom";
                                }


                                if (rect.left > displayWidthPixels / 2) { //刘海在右边
                                    locationDetail = location + "|right";
                                } else if (rect.right < displayWidthPixels / 2) {//刘海在左边
                                    locationDetail = location + "|left";
                                }else if (rect.right > displayWidthPixels / 2 && rect.left < displayWidthPixels / 2) {//刘海在中间
                                    locationDetail = location + "|center";
                                }

                            }

                        }
                    }
                }
                notchScreenCallback.onDetailResult(notchScreenInfo, width, height, location, locationDetail);
            }
        });
    }
    /**
     * Returns the last space-separated word after the colon on the first /proc/cpuinfo line
     * containing Hardware. "Hardware : Foo Bar" gives "Bar". It returns null when no such line
     * exists or the file cannot be read.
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
     * Uses getMetrics rather than getRealMetrics, so the reported resolution may leave out system
     * decoration and differ from the sizes used in getNotchDetailInfo.
     */
    public  String ScreenWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return width+"x"+height;
    }
    /**
     * An Activity supplies its own WindowManager; other contexts use the WINDOW_SERVICE system
     * service. The result is null only when no WindowManager is obtained.
     */
    private static Display getDisplay(Context context) {
        WindowManager windowManager = null;

        if (context instanceof Activity) {
            windowManager = ((Activity) context).getWindowManager();
        } else {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (windowManager != null) {
            return windowManager.getDefaultDisplay();
        }
        return null;
    }


}
