/*
 * Opens the action dialog for a tapped artwork, one at a time, by checking and setting the
 * fragment's menuOpen flag, which dismissal clears. A game mode of "complete", in any case, tells
 * the dialog the picture is finished.
 */
package app.fragment;

import app.ui.adapter.ArtListAdapter;
import app.dialog.ArtActionDialog;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;

class ArtItemClickListener implements ArtListAdapter.OnArtClickListener {
    final ArtFragment fragment;

    ArtItemClickListener(ArtFragment artFragment) {
        fragment = artFragment;
    }

    @Override
    public void onArtClick(int position, ItemInfo info, Record record) {

        if (fragment.menuOpen)
            return;
        fragment.menuOpen = true;

        boolean modeComplete = "complete".equalsIgnoreCase(record.getGameMode());
        new ArtActionDialog(fragment.getContext(), modeComplete, record.getImgPath(), new ArtMenuListener(this, record, info)).showDialog();
    }
}
