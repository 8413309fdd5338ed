package ru.pelraro.fragments.adapter;

/**
 * The folder lists of the mailbox.
 */
public class FoldersAdapter {

    /**
     * Told when the user picks a folder.
     */
    public interface FolderAdapterListener {
        void onFolderSelected(Long folderId);
    }
}
