/*
 * Supplies the app's FileProvider subclass and builds its authority string from the package name.
 */
package cn.zendatec.zmn.imagepicker.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * 功    能：Android 7+ 适配FileProvider类
 */
public class ImagePickerProvider extends FileProvider {
    /**
     * 获取FileProvider名称
     */
    public static String getFileProviderName(Context context){
        // For package name a.b this returns a.b.provider.
        return  context.getPackageName() + ".provider";
    }
}
