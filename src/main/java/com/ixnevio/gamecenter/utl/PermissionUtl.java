/*
 * Wraps Android runtime permission requests for one permission (checkPermission) or a set
 * (requestAllPermissions) and reports the outcome through PermissionCallBack: accept(requestCode)
 * when everything is granted, reject(FIRST_STEP, ...) when the user dismisses the explanation
 * dialog, and reject(SECOND_STEP, ...) when denied permissions no longer get a rationale. Where
 * the system says a rationale should be shown, a non-cancelable dialog with the caller's message
 * comes before the request. The static mMsg and reject fields are shared across calls.
 * onRequestPermissionsResult must be forwarded from the Activity's own callback so it can record
 * denials and re-ask. onActivityResult then requests those recorded denials again.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionUtl {

    /**
     * Passed as the first reject argument when the user taps the cancel button of the explanation
     * dialog.
     */
    public final static  int FIRST_STEP = 1001 ;
    /**
     * Passed as the first reject argument when denied permissions can no longer show a rationale,
     * so asking again would not show a prompt.
     */
    public final static  int SECOND_STEP = 1002 ;

    /**
     * Last message given to checkPermission or requestAllPermissions; reused when a denial is
     * re-requested later.
     */
    private static String  mMsg ;

    private static String  mPermission ;


    public static void checkPermission(final Activity context, final String permission, final int requestCode, String msg,final PermissionCallBack back){


        // Below API 23, or when the app targets below it, permissions are granted at install time,
        // so the request is reported as accepted without checking.
        if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M ) {
            back.accept(requestCode);
            return ;
        }

        // Stored before the grant check so a later onRequestPermissionsResult can re-prompt with
        // the same text.
        mMsg = msg ;

        mPermission = permission ;

        if (ActivityCompat.checkSelfPermission(context,
                permission)
                ==
                PackageManager.PERMISSION_GRANTED) {
                back.accept(requestCode);//有权限
        } else {//没有权限去权限

            // True when the user has denied this permission before without blocking further
            // prompts.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) { //提示内容
                // The dialog is non-cancelable, so only its two buttons close it: confirm issues
                // the request, cancel reports FIRST_STEP.
                new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(context,
                                new String[]{ permission },
                                requestCode) ;
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back.reject(FIRST_STEP,requestCode);
                    }
                }).setCancelable(false).show();
            }else { //不提示
                // No rationale applies either on the first request or after the user blocked
                // prompts; in both cases the answer arrives later through
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(context,   //直接申请权限
                        new String[]{ permission },
                        requestCode) ;
            }
        }

    }


    /**
     * 设置返回接口
     */
    public interface PermissionCallBack {
         /**
          * Receives the caller's own request code unchanged.
          */
         void accept(int requestCode) ;

         /**
          * code is FIRST_STEP or SECOND_STEP; requestCode is the caller's own.
          */
         void reject(int code, int requestCode) ;

    }


    /**
     * 被拒绝的权限
     */
    private static ArrayList<String > reject = new ArrayList<>() ;

    private static boolean singlePermissionGranted(int[] grantResults){
        return grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty result array counts as not granted, so it takes the rejection path.
     */
    private static boolean allPermissionGranted(int[] grantResults){
        if (grantResults.length<1)return false ;

        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) return  false ;
        }
        return true;

    }


    /**
     * 设置一个onRequestPermissionsResult 这个方法放到Activity的onRequestPermissionsResult方法中
     * @param requestCode
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,String[] permissons,int[] grantResults,PermissionCallBack back) {
        //无论成功否都清空拒绝列表
        reject.clear();




            // The reject list was cleared just above, so after this branch it holds only the
            // denials from this round.
            if (allPermissionGranted(grantResults)) {//授权完成
                back.accept(requestCode);
            } else {
                //收集被拒绝的权限
                for (int i = 0; i < permissons.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        reject.add(permissons[i]);
                    }
                }
                // Keeps only the denied permissions for which the system would still show a
                // rationale.
                ArrayList<String> notice = shouldNotice(activity, reject) ;
                // Example: CAMERA denied with further prompts blocked gives a false rationale, an
                // empty notice list, and reject(SECOND_STEP, requestCode).
                if (notice.size() == 0) {//禁止不再询问 只能手动设置了
                    back.reject(SECOND_STEP,requestCode);
                }else { //可以继续询问申请
                    // Re-requests every denied permission, not only those in notice, and shows the
                    // dialog again with the stored mMsg.
                    requestAllPermissions(activity,
                            reject.toArray(new String[reject.size()]),
                            requestCode,
                            mMsg,
                            back);
                }
            }
        }

    /**
     * 从设置界面返回后的回调，重新申请被拒绝的权限
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,PermissionCallBack back) {
        // Re-requests whatever the last onRequestPermissionsResult left in reject; resultCode and
        // data are not read. With an empty list, shouldReqPermissions returns nothing and accept
        // is called.
        requestAllPermissions(activity,
                reject.toArray(new String[reject.size()]),
                requestCode,
                mMsg,
                back);
    }

    /**
     * Same flow as checkPermission, but for a set: only ungranted permissions are requested, and
     * they go out in one system request.
     */
    public static void requestAllPermissions(final Activity context, String[] permissions, final int requestCode, String msg, final PermissionCallBack back){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M ) {
            back.accept(requestCode);
            return ;
        }

        mMsg = msg ;


        final ArrayList<String> request = shouldReqPermissions(context, permissions);
        // An empty list means every permission is already granted, or the platform needs no
        // runtime request.
        if (request.size() == 0) {//不需要再申请权限  证明都有权限
            System.out.println("已经具备所有权限 无需手动申请");
            back.accept(requestCode);
        }else {

            ArrayList<String> notice = shouldNotice(context, request);

            // One permission that needs a rationale is enough to show the dialog; the request that
            // follows still covers every ungranted permission.
            if (notice.size()>0) {
                System.out.println("提示的内容为："+msg);
                new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                        ActivityCompat.requestPermissions(context,
                                request.toArray(new String[request.size()]) ,
                                requestCode) ;
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back.reject(FIRST_STEP, requestCode);
                    }
                }).setCancelable(false).show();
            }else {

                ActivityCompat.requestPermissions(context,   //直接申请权限
                        request.toArray(new String[request.size()]) ,
                        requestCode) ;
            }

        }
    }

    /**
     * 返回申请权限
     * @param activity
     * @param permissions
     * @return
     */
    private static ArrayList<String > shouldReqPermissions(Activity activity,String[] permissions){
        // Returns the ungranted permissions in input order. Before API 23 it returns an empty
        // list, which callers read as all granted.
        ArrayList<String> request = new ArrayList<>();
        if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M ) {
            return request ;
        }

        for (String permission : permissions) {
            if (!(ActivityCompat.checkSelfPermission(activity,
                    permission)
                    ==
                    PackageManager.PERMISSION_GRANTED)){//未授权的权限加入申请列表
                request.add(permission) ;
            }
        }

        return request ;
    }

    /**
     * 返回需要提示的权限
     * @param activity
     * @param permissions
     * @return
     */
    private static ArrayList<String> shouldNotice(Activity activity,ArrayList<String> permissions){
        ArrayList<String> notice = new ArrayList<>();
        // Keeps input order; an empty input gives an empty result.
        for (int i = 0; i < permissions.size(); i++) if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions.get(i))) notice.add(permissions.get(i)) ;
        return notice ;
    }
    }
