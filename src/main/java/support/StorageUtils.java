package support;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * 应用的图片保存目录（不存在时创建）。
     */
    public static File getSaveDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }
}
