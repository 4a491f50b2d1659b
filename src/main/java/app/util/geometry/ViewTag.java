/*
 * Immutable holder pairing a View with an arbitrary tag object; neither is checked for null.
 */
package app.util.geometry;

import android.view.View;

public final class ViewTag {
    public final View view;
    public final Object tag;

    public ViewTag(View view, Object tag) {
        this.view = view;
        this.tag = tag;
    }

    public final View getView() {
        return this.view;
    }

    public final Object getTag() {
        return this.tag;
    }
}
