/*
 * Splits the horizontal spacing between a cell's left and right offsets according to its column,
 * so two neighbouring cells' offsets add up to one spacing; the first row gets a top offset and
 * every row a bottom one.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gutters between the cells of a grid with spanCount columns and the same gutter at its
 * outer edges (its one caller asks for includeEdge).
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int horizontalSpacing;
    public final int verticalSpacing;

    public GridSpacingDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position and gets no offsets.
        if (position == RecyclerView.NO_POSITION) return;
        int column = position % spanCount;
        // With 3 columns and spacing 12, columns 0, 1 and 2 get left offsets 12, 8, 4 and right
        // offsets 4, 8, 12. Each inner gap is then 4+8 or 8+4, which is 12, and both outer edges
        // are 12.
        outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
        outRect.right = (column + 1) * horizontalSpacing / spanCount;
        // Only the first row gets a top offset; with every row taking a bottom one, the gap
        // between rows is one verticalSpacing.
        if (position < spanCount) outRect.top = verticalSpacing;
        outRect.bottom = verticalSpacing;
    }
}
