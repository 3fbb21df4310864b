// Stand-in for com.ethanhua.skeleton.Skeleton of the Skeleton library (not served by any registry here).
// A plain stand-in written for this project.
package com.ethanhua.skeleton;

import android.view.View;

public class Skeleton {

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
