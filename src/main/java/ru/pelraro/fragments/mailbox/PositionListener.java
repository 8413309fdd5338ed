package ru.pelraro.fragments.mailbox;

/**
 * Callbacks for a position change and for a request to select a position.
 */
public interface PositionListener {
  void onPositionChanged(int newPosition);

  void onPositionSelected(int positionToSelect);
}
