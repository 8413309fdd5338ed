package ru.pelraro.fragments.mailbox;

/**
 * Callbacks for a change of the shown message's content height and for the end of its rendering.
 */
public interface MessageRenderListener {
  void onContentHeightChanged(int contentHeight);

  void onRendered(int index);
}
