package app.ui.adapter;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Declares no members of its own beyond GridLayoutManager.SpanSizeLookup.
 */
public abstract class AbstractSpanLookup extends GridLayoutManager.SpanSizeLookup {
}
