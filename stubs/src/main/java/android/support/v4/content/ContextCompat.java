/*
 * Stand-in for the support library's android.support.v4.content.ContextCompat, which can't be had
 * here. It hands on to Context.checkPermission for this process.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
