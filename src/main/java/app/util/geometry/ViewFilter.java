/*
 * Pair of view predicates, accepts and rejects, each implemented separately.
 */
package app.util.geometry;

import android.view.View;

public interface ViewFilter {
    boolean accepts(View v);
    boolean rejects(View v);
}
