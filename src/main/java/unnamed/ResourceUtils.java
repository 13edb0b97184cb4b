package unnamed;

import android.content.Context;

public class ResourceUtils {

    /**
     * Id of the drawable of that name in the app's resources (as "ic_charm_level_3"), 0 when none
     * has it.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
