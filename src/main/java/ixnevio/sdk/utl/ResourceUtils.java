/*
 * Looks up resources by name and type in the app's own package, resolving ids at run time instead
 * of through compile-time constants. The getters differ only in the type string they pass to
 * Resources.getIdentifier. getString is the one that also fetches the text.
 */
package ixnevio.sdk.utl;

import android.content.Context;

/**
 * 按名称查找应用包中的资源 id，找不到时为 0
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Searches the context's own package, so every resource must be in the app that hosts this
        // code. A lookup by name is slower than using an id directly.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
