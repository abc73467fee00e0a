package app.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Declares no members of its own beyond RecyclerView.h_2.
 */
public abstract class AbstractSpanLookup extends RecyclerView.h_2 {
}
