/*
 * Carries out the action-dialog choices for one record and its picture, reaching ArtFragment
 * through the item listener that created it. Restart and continue both end with the fragment's
 * unlock check, and the callback given to it opens the artwork.
 */
package app.fragment;

import android.text.TextUtils;

import app.dialog.ArtActionDialog;
import app.util.LogUtils;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.ShareActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;

import java.io.File;

class ArtMenuListener implements ArtActionDialog.ArtActionListener {
    final ArtItemClickListener itemListener;
    final Record record;
    final ItemInfo info;

    ArtMenuListener(ArtItemClickListener itemClickListener, Record record, ItemInfo info) {
        this.itemListener = itemClickListener;
        this.record = record;
        this.info = info;
    }

    @Override
    public void onShare() {

        ShareActivity.startShare(itemListener.fragment.getActivity(), info);
    }

    @Override
    public void onRestart() {
        // The saved image file is removed before the record is reset; a failed delete is only
        // logged, and the restart goes on.
        String imgPath = record.getImgPath();
        if (!TextUtils.isEmpty(imgPath)) {
            File imageFile = new File(imgPath);
            if (imageFile.exists()) {
                if (!imageFile.delete())
                    LogUtils.logError("Delete old img file failed when restart fill color.");
            }
        }
        // Clears both progress fields, zeroes magic and sets the mode to "empty" with a new
        // modified time. The record is saved before the uuid is taken out of the unlocked set.
        record.setProgress(null);
        record.setSvgProgress(null);
        record.setMagic(0);
        record.setGameMode("empty");
        record.setModifiedTime(System.currentTimeMillis());
        GreenDaoManager.getInstance().updateRecord(record);
        AppDataManager.getInstance().removeUnlocked(info.Uuid);
        itemListener.fragment.restoreUnlocked();
        itemListener.fragment.checkUnlock(info.Uuid, new ProductUnlockCallback(this));
    }

    @Override
    public void onContinue() {
        itemListener.fragment.checkUnlock(info.Uuid, new UnlockCheckCallback(this));
    }

    @Override
    public void delete() {
        itemListener.fragment.showDeleteDialog(info, record);
    }

    @Override
    public void onDismiss() {
        // Releases the guard set in ArtItemClickListener so the next tap can open a dialog.
        itemListener.fragment.menuOpen = false;
    }
}
